/*
 * Adds two fixed flags to the Codename One request. Equality and the hash cover priority, interval
 * and both flags, so equal requests match as one key in hash-based collections.
 */
package com.garmeza.selrivel.location;

/**
 * A platform location request that may also be passive (served only by others' requests) or ask
 * for every location (send all).
 */
public class LocationRequest extends com.codename1.location.LocationRequest {

    private final boolean isPassive;
    private final boolean isSendAll;

    public LocationRequest(int priority, long interval) {
        // The short form makes an active request that does not ask for every location.
        this(priority, interval, false, false);
    }

    public LocationRequest(int priority, long interval, boolean isPassive, boolean isSendAll) {
        super(priority, interval);
        this.isPassive = isPassive;
        this.isSendAll = isSendAll;
    }

    public boolean isPassive() {
        return isPassive;
    }

    public boolean isSendAll() {
        return isSendAll;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocationRequest)) {
            return false;
        }
        LocationRequest request = (LocationRequest) obj;
        return (getPriority() == request.getPriority()) && (getInterval() == request.getInterval())
                && (isPassive == request.isPassive) && (isSendAll == request.isSendAll);
    }

    @Override
    public int hashCode() {
        // The two lowest values carry the flags, passive 2 and send all 1. For example, priority
        // 1, interval 1000 and passive give (31+1000)*4+2 = 4126.
        return (int) (getPriority() * 31 + getInterval()) * 4 + (isPassive ? 2 : 0) + (isSendAll ? 1 : 0);
    }
}
