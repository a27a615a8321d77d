/*
 * Receives a GetRoute result; the first argument is the initialObject that was given to GetRoute.
 */
package com.garmeza.selrivel;

public interface IRouteEngineCallback {
	void OnError(Object callbackObject, Throwable e);

	/**
	 * paths holds one path of locations for each leg of the route.
	 */
	void OnSuccess(Object callbackObject, Iterable<Iterable<Location>> paths);
}
