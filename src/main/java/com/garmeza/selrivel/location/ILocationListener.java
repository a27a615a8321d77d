/*
 * Receives each location update and reports a name for itself.
 */
package com.garmeza.selrivel.location;

import com.garmeza.selrivel.Location;

public interface ILocationListener {

    String getLocationListenerName();

    void onLocationUpdated(Location location);
}
