/*
 * A mutable latitude and longitude pair that starts out invalid and can be filled from a Codename
 * One location or from another Location.
 */
package com.garmeza.selrivel;

/**
 * A point in decimal degrees; valid once both coordinates are set and within range.
 */
public class Location {

    /**
     * NaN fails every comparison, so isValid stays false until both coordinates are set.
     */
    protected double latitude = Double.NaN;
    protected double longitude = Double.NaN;

    public Location() {
    }

    public Location(com.codename1.location.Location location) {
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isValid() {
        // For example, a latitude of 91 or NaN gives false; -90 and 180 pass, because the bounds
        // are inclusive.
        return (Math.abs(latitude) <= 90) && (Math.abs(longitude) <= 180);
    }

    /**
     * Copies the coordinates of location; null makes this location invalid.
     */
    public void set(Location location) {
        setLatitude((location == null) ? Double.NaN : location.getLatitude());
        setLongitude((location == null) ? Double.NaN : location.getLongitude());
    }
}
