/*
 * The route lookup that GoogleRouteEngine provides; callers pass an initialObject that comes back
 * with either result.
 */
package com.garmeza.selrivel;

/**
 * Finds a route through the points; the answer reaches callbackObject with initialObject.
 * Returns false when the request could not be made.
 */
public interface IRouteEngine {
	boolean GetRoute(Iterable<Location> points, Object initialObject, IRouteEngineCallback callbackObject);
}
