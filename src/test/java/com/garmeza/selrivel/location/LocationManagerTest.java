/*
 * Checks how LocationManager merges its listeners' requests into one platform request, filters
 * each delivered location by that listener's own request, relays provider state and answers
 * last-location queries. Two reflection helpers look inside: one reads the listener registered
 * with the platform manager, the other calls the private method that rebuilds the merged request
 * and returns it. Listener records every callback as a string, so deliveries compare as an ordered
 * list. Each test builds its own manager, but the platform listener slot it registers in is
 * shared.
 */
package com.garmeza.selrivel.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garmeza.selrivel.AppTestSupport;
import com.garmeza.selrivel.Location;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LocationManagerTest extends AppTestSupport {

    /** Records what it hears as "lat,lon" or "provider:state". */
    private static class Listener implements ILocationListener, ILocationProviderStateListener {
        final List<String> heard = new Vector<String>();
        /**
         * Names differ between instances through hashCode.
         */
        public String getLocationListenerName() { return "listener" + hashCode(); }
        public String getLocationProviderStateListenerName() { return getLocationListenerName(); }
        public void onLocationUpdated(Location location) { heard.add(location.getLatitude() + "," + location.getLongitude()); }
        public void onLocationProviderStateChanged(String provider, int state) { heard.add(provider + ":" + state); }
    }

    /** Removes itself on the first location it hears. */
    private static class OneShot extends Listener {
        final LocationManager manager;
        OneShot(LocationManager manager) { this.manager = manager; }
        /**
         * Removing itself from inside a delivery checks what the manager does when its listeners
         * change during a dispatch.
         */
        public void onLocationUpdated(Location location) { super.onLocationUpdated(location); manager.removeListener(this); }
    }

    /** The platform's listener; the port makes a new platform manager for each call, and shares only this. */
    private static Object platformListener() throws Exception {
        Method method = com.codename1.location.LocationManager.class.getDeclaredMethod("getLocationListener");
        method.setAccessible(true);
        return method.invoke(com.codename1.location.LocationManager.getLocationManager());
    }

    /** The request that manager hands the platform. */
    private static void assertPlatformRequest(LocationManager manager, int priority, long interval) throws Exception {
        // refreshListenerSafe returns the merged request it hands the platform, compared here as
        // priority/interval.
        Method method = LocationManager.class.getDeclaredMethod("refreshListenerSafe");
        method.setAccessible(true);
        LocationRequest request = (LocationRequest) method.invoke(manager);
        assertEquals(priority + "/" + interval, request.getPriority() + "/" + request.getInterval());
    }

    private static com.codename1.location.Location at(double latitude, double longitude) {
        com.codename1.location.Location location = new com.codename1.location.Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void listenersRequestsMakeOnePlatformRequest() throws Exception {
        LocationManager manager = new LocationManager();
        Listener a = new Listener(), b = new Listener(), passive = new Listener();
        // One listener alone sets the platform request to its own priority and interval.
        assertTrue(manager.addListener(new LocationRequest(2, 1000), a));
        assertPlatformRequest(manager, 2, 1000);
        assertTrue(manager.addListener(new LocationRequest(1, 1500), b));
        // Adding b at priority 1 and 1500 ms gives 1/750, not simply the smaller of the two
        // intervals.
        assertPlatformRequest(manager, 1, 750);
        // The same listener with an equal request is refused, and the passive request with true,
        // false leaves the merged request as it was.
        assertFalse(manager.addListener(new LocationRequest(1, 1500), b));
        assertTrue(manager.addListener(new LocationRequest(0, 100, true, false), passive));
        assertPlatformRequest(manager, 1, 750);
        // A new request for b replaces its old one rather than adding a second entry: 1/1000 now,
        // then 1/3000 once a is gone.
        assertTrue(manager.addListener(new LocationRequest(1, 3000), b));
        assertPlatformRequest(manager, 1, 1000);
        assertTrue(manager.removeListener(a));
        assertPlatformRequest(manager, 1, 3000);
        // While listeners remain, the manager is the platform's listener; removing the last one
        // unregisters it, and a second removal returns false.
        assertSame(manager, platformListener());
        assertTrue(manager.removeListener(b));
        assertNull(platformListener());
        assertFalse(manager.removeListener(b));
    }

    @Test
    public void eachListenerGetsLocationsAsItsRequestAllows() throws Exception {
        LocationManager manager = new LocationManager();
        Listener all = new Listener(), second = new Listener(), slow = new Listener(), noInterval = new Listener();
        // all, built with false, true, hears every update, while the others are filtered by their
        // intervals.
        manager.addListener(new LocationRequest(1, 5000, false, true), all);
        manager.addListener(new LocationRequest(1, 1000), second);
        manager.addListener(new LocationRequest(1, 5000), slow);
        manager.addListener(new LocationRequest(1, 0), noInterval);
        OneShot once = new OneShot(manager), alsoOnce = new OneShot(manager);
        manager.addListener(new LocationRequest(1, 1000), once);
        manager.addListener(new LocationRequest(1, 1000), alsoOnce);
        manager.locationUpdated(at(50, 30));
        manager.locationUpdated(at(51, 31));
        // After the pause second hears the third update but not the second, which came right after
        // the first; slow at 5000 ms hears only the first, and an interval of 0 hears nothing.
        Thread.sleep(800);
        manager.locationUpdated(at(52, 32));
        assertEquals(Arrays.asList("50.0,30.0", "51.0,31.0", "52.0,32.0"), all.heard);
        assertEquals(Arrays.asList("50.0,30.0", "52.0,32.0"), second.heard);
        assertEquals(Arrays.asList("50.0,30.0"), slow.heard);
        assertTrue(noInterval.heard.isEmpty());
        // Each OneShot hears only the first location, and once removing itself mid-delivery does
        // not stop alsoOnce from hearing it too.
        assertEquals(Arrays.asList("50.0,30.0"), once.heard);
        assertEquals(once.heard, alsoOnce.heard);
    }

    @Test
    public void providerStateListenersHearOnlyChangesUntilStop() {
        LocationManager manager = new LocationManager();
        Listener listener = new Listener();
        assertTrue(manager.addProviderStateListener(listener));
        manager.addListener(new LocationRequest(1, 1000, false, true), listener);
        // Of 2, 0, 0, 1, 2 only the 0 and the last 2 reach the listener, with gps as provider; the
        // repeated 0 is dropped.
        manager.providerStateChanged(2);
        manager.providerStateChanged(0);
        manager.providerStateChanged(0);
        manager.providerStateChanged(1);
        manager.providerStateChanged(2);
        assertEquals(Arrays.asList("gps:0", "gps:2"), listener.heard);
        // After stop neither state changes nor locations are delivered, and the state listener has
        // already been dropped.
        manager.stop();
        manager.providerStateChanged(0);
        manager.locationUpdated(at(50, 30));
        assertEquals(2, listener.heard.size());
        assertFalse(manager.removeProviderStateListener(listener));
    }

    @Test
    public void lastLocationComesFromTheLastDeliveryOrThePlatform() throws Exception {
        LocationManager manager = new LocationManager();
        // Nothing has been delivered yet, so there is no last location.
        assertNull(manager.getLastLocation());
        final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        // With nothing stored, the answer comes from another thread with the platform's location,
        // latitude 0.0 here.
        assertTrue(manager.getLastLocationAsync(location -> answers.add(Thread.currentThread().getName() + " " + location.getLatitude())));
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(answer, !answer.startsWith(Thread.currentThread().getName() + " ") && answer.endsWith(" 0.0"));
        // that thread stores the platform's location after answering; waited for, so it cannot overwrite the delivery below
        for (long end = System.currentTimeMillis() + 10000; (manager.getLastLocation() == null) && (System.currentTimeMillis() < end); ) {
            Thread.sleep(10);
        }

        manager.locationUpdated(at(50, 30));
        assertEquals(50.0, manager.getLastLocation().getLatitude(), 0);
        // Once a location has been delivered, the async query answers at once on the calling
        // thread with it, so poll needs no wait.
        assertTrue(manager.getLastLocationAsync(location -> answers.add(Thread.currentThread().getName() + " " + location.getLatitude())));
        assertEquals(Thread.currentThread().getName() + " 50.0", answers.poll());
    }
}
