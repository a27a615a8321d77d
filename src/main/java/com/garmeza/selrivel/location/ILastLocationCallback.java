/*
 * Receives the answer to an asynchronous request for the last known location.
 */
package com.garmeza.selrivel.location;

import com.garmeza.selrivel.Location;

public interface ILastLocationCallback {

    /**
     * location is null when none is known.
     */
    void onLastLocation(Location location);
}
