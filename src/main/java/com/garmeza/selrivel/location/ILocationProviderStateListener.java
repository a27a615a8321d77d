/*
 * Told when a named location provider changes state, and gives a name for itself.
 */
package com.garmeza.selrivel.location;

public interface ILocationProviderStateListener {

    String getLocationProviderStateListenerName();

    /**
     * state 0 means the provider is available, any other value that it is not.
     */
    void onLocationProviderStateChanged(String provider, int state);
}
