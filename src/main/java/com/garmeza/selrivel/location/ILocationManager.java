/*
 * Declares adding and removing location listeners and provider-state listeners. It also offers a
 * direct read and a callback read of the last location, plus refresh and stop.
 */
package com.garmeza.selrivel.location;

import com.garmeza.selrivel.Location;

/**
 * The app's location service: many listeners, each with its own request, on one platform
 * listener.
 */
public interface ILocationManager {

    boolean addListener(LocationRequest request, ILocationListener listener);

    boolean removeListener(ILocationListener listener);

    boolean addProviderStateListener(ILocationProviderStateListener listener);

    boolean removeProviderStateListener(ILocationProviderStateListener listener);

    Location getLastLocation();

    boolean getLastLocationAsync(ILastLocationCallback callback);

    boolean refresh();

    boolean stop();
}
