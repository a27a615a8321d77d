/*
 * Keeps a set of location listeners, each with its own LocationRequest, and drives the platform
 * location manager from them. Adding, changing or removing a listener recomputes one combined
 * request under the listenerMap lock, then applies it outside that lock in refreshListener, which
 * hands it to the platform or clears the platform listener when no active request is left. Each
 * platform fix goes to every listener whose own interval has elapsed and is then stored as the
 * last location. Provider states are reduced to available or not, and only a change between the
 * two reaches the provider-state listeners.
 */
package com.garmeza.selrivel.location;

import com.codename1.location.LocationListener;
import com.garmeza.selrivel.Comparator;
import com.garmeza.selrivel.Location;
import com.garmeza.selrivel.PlatformUtilities;
import com.garmeza.selrivel.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import static com.codename1.location.LocationManager.AVAILABLE;
import static com.codename1.location.LocationManager.OUT_OF_SERVICE;
import static com.codename1.location.LocationManager.TEMPORARILY_UNAVAILABLE;

public class LocationManager implements ILocationManager, LocationListener {
    public final static String GPS_PROVIDER = "gps";

    /**
     * Keys are wrappers around caller listeners, and each wrapper also records when its listener
     * last received a location. Read and changed only while holding this map's own lock.
     */
    private final HashMap<LocalLocationListener, LocationRequest> listenerMap = new HashMap<LocalLocationListener, LocationRequest>();
    /**
     * Whether a platform listener is registered; read and written only inside refreshListener.
     */
    private boolean isListenerSet = false;
    // the request last computed under the listenerMap lock; only it is handed to the platform
    private volatile LocationRequest latestRequest = null;

    private final Vector<ILocationProviderStateListener> providerStateListenerVector = new Vector<ILocationProviderStateListener>();
    /**
     * Updated in place under its own lock; getLastLocation returns null while it is not valid.
     */
    private final Location lastLocation = new Location();

    // AVAILABLE - provider available, otherwise not available
    private int gpsStatus = TEMPORARILY_UNAVAILABLE;

    /**
     * Must be called with the listenerMap lock held. Passive requests are ignored, and with no
     * active request the result is null, which refreshListener turns into removing the platform
     * listener. Example: intervals 1000 and 1600 give a minimum of 1000 and a next of 1600; since
     * 1600 / 2 = 800 is below 1000, the interval becomes 750. With 1000 and 3000, 1500 is not
     * below 1000, so 1000 stays.
     */
    private LocationRequest refreshListenerSafe() {
        // lowest priority value and smallest interval of all active requests
        int min_priority = -1;
        long min_interval = 0;
        // next smallest interval
        long next_min_interval = 0;
        for (Map.Entry<LocalLocationListener, LocationRequest> entry : listenerMap.entrySet()) {
            LocationRequest request = entry.getValue();
            if(request != null) {
                if(!request.isPassive()) {
                    // Priority takes the lowest value among active requests, for example 2 and 0
                    // give 0.
                    if (min_priority < 0 || min_priority > request.getPriority()) {
                        min_priority = request.getPriority();
                    }
                    if (min_interval <= 0 || min_interval > request.getInterval()) {
                        if(min_interval > 0){
                            next_min_interval = min_interval;
                        }
                        min_interval = request.getInterval();
                    } else {
                        if(next_min_interval <= 0 || next_min_interval > request.getInterval()){
                            next_min_interval = request.getInterval();
                        }
                    }
                }
            }
        }
        LocationRequest result = null;
        if(min_priority >= 0) {
            long interval_val = min_interval;
            if(next_min_interval > 0) {
                if ((next_min_interval / 2) < interval_val) {
                    // The compound assignment truncates back to long, so 1000 becomes 750.
                    interval_val *= 0.75;
                }
            }
            result = new LocationRequest(min_priority, interval_val);
        }
        // Stored as the latest, so refreshListener applies this request and skips any older one
        // still waiting for its lock.
        latestRequest = result;
        return result;
    }

    /**
     * Runs outside the listenerMap lock, one call at a time; a request older than the latest one
     * computed is skipped, as the call that computed the latest applies it. With the location
     * ability off, it reports the provider as unavailable and only updates isListenerSet, without
     * touching the platform manager.
     */
    private synchronized void refreshListener(LocationRequest request){
        // Compared by identity, so an equal but different request object also counts as stale.
        if(request != latestRequest){
            return;
        }
        com.codename1.location.LocationManager locationManager = null;
        // A nonzero status means location is off; reporting OUT_OF_SERVICE marks the provider
        // unavailable, and that path never calls refresh, so it does not come back here.
        if(PlatformUtilities.getAbilityEnabledStatus(1, false) != 0){
            // location ability is not enabled
            providerStateChanged(OUT_OF_SERVICE);
        }else{
            locationManager = com.codename1.location.LocationManager.getLocationManager();
        }
        if(request == null){
            if(isListenerSet){
                if(locationManager != null) {
                    locationManager.setLocationListener(null);
                }
                isListenerSet = false;
            }
        }else{
            if(locationManager != null) {
                locationManager.setLocationListener(this, request);
            }
            isListenerSet = true;
        }

    }

    /**
     * Sets newListener's request and returns true only if the map changed. A null request, or one
     * with an interval at or below zero and a negative priority, removes the listener instead. A
     * request equal to the stored one changes nothing and returns false.
     */
    private boolean updateListener(LocationRequest request, ILocationListener newListener){
        boolean result = false;
        if(newListener == null){
            return result;
        }
        if(request == null || (request.getInterval() <= 0 && request.getPriority() < 0)){
            return removeListener(newListener);
        }
        LocationRequest refreshRequest = null;
        synchronized (listenerMap) {
            LocalLocationListener listener = findLocationListenerSafe(newListener);
            LocationRequest oldRequest = (listener == null ? null : listenerMap.get(listener));
            if (oldRequest == null || !oldRequest.equals(request)) {
                // An existing wrapper is reused so its last delivery time is kept. A new caller
                // gets a new wrapper with time 0, so its first fix passes the interval check.
                listenerMap.put((listener == null ? new LocalLocationListener(newListener) : listener), request);
                refreshRequest = refreshListenerSafe();
                result = true;
            }
        }
        if(result) {
            refreshListener(refreshRequest);
        }
        return result;
    }

    /**
     * Must be called with the listenerMap lock held. Matches the caller's listener by identity,
     * walking all keys rather than using a hash lookup.
     */
    private LocalLocationListener findLocationListenerSafe(ILocationListener locationListener){
        if(locationListener == null){
            return null;
        }
        for (LocalLocationListener listener : listenerMap.keySet()) {
            if(listener != null){
                if(listener.isParentLocationListener(locationListener)){
                    return listener;
                }
            }
        }
        return null;
    }

    @Override
    public boolean addListener(LocationRequest request, ILocationListener listener) {
        return updateListener(request, listener);
    }

    @Override
    public boolean removeListener(ILocationListener listener) {
        boolean result = false;
        if(listener == null){
            return result;
        }
        LocationRequest refreshRequest = null;
        synchronized (listenerMap) {
            // A listener that was never added gives a null wrapper, so nothing changes and false
            // is returned.
            if (removeListenerSafe(findLocationListenerSafe(listener))) {
                refreshRequest = refreshListenerSafe();
                result = true;
            }
        }
        if(result) {
            refreshListener(refreshRequest);
        }
        return result;
    }

    private boolean removeListenerSafe(LocalLocationListener listener){
        boolean result = false;
        if(listener == null){
            return result;
        }
        if(listenerMap.remove(listener) != null){
            result = true;
        }
        return result;
    }

    @Override
    public void locationUpdated(com.codename1.location.Location location) {
        Location l_location = locationConvert(location);
        if(l_location == null){
            return;
        }
        // Listeners are called while the listenerMap lock is held, and each one is filtered by its
        // own request. A copy is walked, so a listener may add or remove listeners meanwhile.
        synchronized (listenerMap) {
            for (Map.Entry<LocalLocationListener, LocationRequest> entry : new HashMap<LocalLocationListener, LocationRequest>(listenerMap).entrySet()) {
                LocalLocationListener listener = entry.getKey();
                if(listener != null){
                    LocationRequest request = entry.getValue();
                    if(request != null) {
                        if(checkListenerLocationSafe(listener, l_location, request)) {
                            listener.onLocationUpdated(l_location);
                        }
                    }
                }
            }
        }
        // Stored only after delivery, so listeners called above still get the previous fix from
        // getLastLocation.
        setLastLocation(l_location);
    }

    @Override
    public boolean addProviderStateListener(ILocationProviderStateListener listener) {
        if(listener == null){
            return false;
        }
        synchronized (providerStateListenerVector){
            // Duplicates are not checked, so a listener added twice is notified twice and needs
            // two removals; the emptiness check is only logged.
            boolean wasListenersVectorEmpty = providerStateListenerVector.isEmpty();
            Utilities.log("PTNPNH:LocationManager.addProviderStateListener(listener="+listener.getLocationProviderStateListenerName()+"):wasVectorEmpty="+wasListenersVectorEmpty);
            providerStateListenerVector.add(listener);
        }
        return true;
    }

    @Override
    public boolean removeProviderStateListener(ILocationProviderStateListener listener) {
        if(listener == null){
            return false;
        }
        synchronized (providerStateListenerVector){
            // Vector.remove drops only the first matching entry.
            if(!providerStateListenerVector.remove(listener)){
                return false;
            }
            // Takes the same lock again, which Java monitors allow.
            boolean isVectorEmpty = isProviderStateListenerVectorEmpty();
            Utilities.log("PTNPNH:LocationManager.removeProviderStateListener(listener="+listener.getLocationProviderStateListenerName()+"):isVectorEmpty="+isVectorEmpty);

        }
        return true;
    }

    private boolean isProviderStateListenerVectorEmpty(){
        synchronized (providerStateListenerVector){
            return providerStateListenerVector.isEmpty();
        }
    }

    @Override
    public void providerStateChanged(int newState) {
        // Example: from AVAILABLE, both OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE count as a
        // change to unavailable, but a later switch between those two is ignored.
        boolean isProviderEnabled = (newState == AVAILABLE);
        boolean providerStateNotChanged = isProviderEnabled == (this.gpsStatus == AVAILABLE);
        // Only AVAILABLE or TEMPORARILY_UNAVAILABLE is ever stored.
        this.gpsStatus = (isProviderEnabled ? newState : TEMPORARILY_UNAVAILABLE);
        if(providerStateNotChanged){
            return;
        }

        if(isProviderEnabled) {
            // gps is on now, refresh listeners
            refresh();
        }

        synchronized (providerStateListenerVector){
            // a copy, so a listener may remove itself
            for (ILocationProviderStateListener listener : new Vector<ILocationProviderStateListener>(providerStateListenerVector)) {
                Utilities.log("PTNPNH:LocationManager.onGpsStatusChanged(newState="+newState+"):listener="+listener.getLocationProviderStateListenerName());
                // Listeners receive the reduced state, never OUT_OF_SERVICE.
                listener.onLocationProviderStateChanged(GPS_PROVIDER, (isProviderEnabled ? AVAILABLE : TEMPORARILY_UNAVAILABLE));
            }
        }
    }

    /**
     * Called with the listenerMap lock held; decides whether one listener gets this fix and, if
     * so, stamps its delivery time. Example: interval 1000 gives a tolerance of 200, raised to
     * 250, so a fix is delivered once at least 750 have passed since the last one; interval 5000
     * gives a tolerance of 1000 and a gap of 4000. With an interval at or below zero the tolerance
     * is 0, and unless the request sends all, no fix is delivered.
     */
    private boolean checkListenerLocationSafe(LocalLocationListener listener, Location location, LocationRequest listenerRequest){
        if(listener == null || location == null || listenerRequest == null){
            return false;
        }
        long now_datetime = Utilities.getNowDateLong();
        if(listenerRequest.isSendAll()){
            listener.setLastDatetime(now_datetime);
            return true;
        }
        // tolerance: a fifth of the interval, at least 250
        long tolerance = listenerRequest.getInterval();
        if(tolerance > 0){
            tolerance /= 5;
            if(tolerance < 250){
                tolerance = 250;
            }
        }else{
            tolerance = 0;
        }
        // true if no location was sent yet or the time since the last send reached the interval minus the tolerance
        boolean res = (tolerance > 0 && (listener.getLastDatetime() <= 0 || (now_datetime - listener.getLastDatetime() - listenerRequest.getInterval()) >= -tolerance));
        if(res){
            listener.setLastDatetime(now_datetime);
        }
        return res;
    }

    @Override
    public Location getLastLocation() {
        synchronized (lastLocation) {
            // a copy, as a new fix rewrites lastLocation in place
            Location result = new Location();
            result.set(lastLocation);
            return (result.isValid() ? result : null);
        }
    }

    /**
     * Answers from the stored location at once when it is valid. Otherwise, when the ability check
     * returns 0 and a platform manager exists, it fetches the platform's last known location on a
     * new thread and returns true before that arrives. In every other case, including an
     * exception, the callback gets null and false is returned.
     */
    @Override
    public boolean getLastLocationAsync(final ILastLocationCallback finalCallback) {
        if(finalCallback == null){
            return false;
        }

        synchronized (lastLocation) {
            if(lastLocation.isValid()) {
                // Gets the stored object itself while its lock is held, so a callback that keeps
                // it sees later fixes written into it.
                finalCallback.onLastLocation(lastLocation);
                return true;
            }
        }
        try {
            if (PlatformUtilities.getAbilityEnabledStatus(1, false) == 0) {
                final com.codename1.location.LocationManager locationManager = com.codename1.location.LocationManager.getLocationManager();
                if (locationManager != null){
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Location location = locationConvert(locationManager
                                    .getLastKnownLocation());
                            // The callback gets null here if the platform has no last known
                            // location, and that result is stored as well.
                            finalCallback.onLastLocation(location);
                            setLastLocation(location);
                        }
                    });
                    thread.start();
                    return true;
                }
            }
        } catch (Exception e) {
            Utilities.log("LocationManager.getLastLocation():Exception="+e.getMessage());
        }
        finalCallback.onLastLocation(null);
        return false;
    }

    private void setLastLocation(Location locationToBeSet) {
        synchronized (lastLocation) {
            lastLocation.set(locationToBeSet);
        }
    }

    /**
     * Recomputes the combined request from the current listeners and reapplies it, as done when
     * the provider becomes available again.
     */
    @Override
    public boolean refresh() {
        LocationRequest listenerRequest = null;
        synchronized(listenerMap) {
            listenerRequest = refreshListenerSafe();
        }
        refreshListener(listenerRequest);
        return true;
    }

    @Override
    public boolean stop() {
        synchronized (listenerMap) {
            listenerMap.clear();
            // Cleared under the same lock, so the refreshListener(null) call below is not skipped
            // as stale and the platform listener is removed.
            latestRequest = null;
        }
        synchronized (providerStateListenerVector){
            providerStateListenerVector.clear();
            Utilities.log("PTNPNH:LocationManager.stop()");
        }
        refreshListener(null);
        return true;
    }

    private static Location locationConvert(com.codename1.location.Location location){
        // A null platform location stays null instead of being wrapped.
        return (location == null ? null : new Location(location));
    }

    /**
     * Wraps a caller's listener so the manager can keep a last delivery time per listener; lookups
     * use isParentLocationListener, which compares the wrapped object by identity.
     */
    private class LocalLocationListener implements ILocationListener{
        private long datetime = 0;
        private ILocationListener parentListener;

        private LocalLocationListener(ILocationListener parent){
            this.parentListener = parent;
        }

        private boolean isParentLocationListener(ILocationListener listener){
            return listener != null && parentListener == listener;
        }

        @Override
        public String getLocationListenerName() {
            return (parentListener == null ? null : parentListener.getLocationListenerName());
        }

        @Override
        public void onLocationUpdated(Location location) {
            if(parentListener != null){
                parentListener.onLocationUpdated(location);
            }
        }

        private long getLastDatetime(){
            return datetime;
        }

        private void setLastDatetime(long newDatetime){
            datetime = newDatetime;
        }

        /**
         * Hashes by the wrapped listener's name when isStringEmpty does not flag it, otherwise by
         * this wrapper's identity, so wrappers of listeners sharing a name hash alike.
         */
        @Override
        public int hashCode() {
            String parentListenerName = getLocationListenerName();
            return Utilities.isStringEmpty(parentListenerName,false) ? super.hashCode() : parentListenerName.hashCode();
        }

        /**
         * Two wrappers are equal when Comparator.compare of this wrapper's name and the other's
         * returns 1, and a plain String is compared the same way. When isStringEmpty flags this
         * wrapper's name, it equals no String and no other wrapper.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof LocalLocationListener) {
                return this.equals(((LocalLocationListener)obj).getLocationListenerName());
            }else if(obj instanceof String){
                String parentListenerName = getLocationListenerName();
                return !Utilities.isStringEmpty(parentListenerName,false) && Comparator.compare(parentListenerName, (String) obj) == 1;
            }
            return super.equals(obj);
        }
    }
}
