/*
 * Sends route requests to Google or Visicom. Google is used unless Visicom is set first or Google
 * reported a query limit within the last hour. Google requests carry a RequestObject and report
 * back here, so an over-limit error is retried on Visicom. Other results reach the caller's
 * callback with the caller's own initialObject.
 */
package com.garmeza.selrivel;

public class RouteEngine implements IRouteEngine, IRouteEngineCallback {
	/**
	 * Keeps the original request so an over-limit error can be retried on Visicom and results can
	 * be unwrapped for the caller.
	 */
	private class RequestObject {
		Iterable<Location> points;
		public Object initialObject;
		public IRouteEngineCallback callbackObject;

		public RequestObject(Iterable<Location> points, Object initialObject, IRouteEngineCallback callbackObject) {
			this.points = points;
			this.initialObject = initialObject;
			this.callbackObject = callbackObject;
		}
	}
	
	private static IRouteEngine instance = null;
	private static boolean isVisicomFirst = false;

	private long googleLastQueryLimitDatetime = 0;
	private long googleLastQueryLimitCheckInterval = 1000 * 60 * 60; //1 hour without Google requests after a query limit error.

	public static IRouteEngine getInstance() {
		if (instance == null)
			instance = new RouteEngine();
		return instance;
	}

	private GoogleRouteEngine googleRouteEngine = null;
	private VisicomRouteEngine visicomRouteEngine = null;

	public static void setVisicomFirst(boolean value) {
		isVisicomFirst = value;
	}

	private boolean visicomGetRoute(Iterable<Location> points, Object initialObject, IRouteEngineCallback callbackObject) {
		if (visicomRouteEngine == null)
			visicomRouteEngine = new VisicomRouteEngine();
		return visicomRouteEngine.GetRoute(points, initialObject, callbackObject);
	}
	
	public boolean GetRoute(Iterable<Location> points, Object initialObject, IRouteEngineCallback callbackObject) {
		synchronized (this) {
			// Example: a limit is hit at T. A request at T+30 min gives 1,800,000 <= 3,600,000 ms
			// and goes to Visicom; a request at T+61 min goes to Google and resets the timestamp.
			if (isVisicomFirst||(googleLastQueryLimitDatetime != 0)&&(Utilities.getNowDateLong() - googleLastQueryLimitDatetime <= googleLastQueryLimitCheckInterval))
				return visicomGetRoute(points, initialObject, callbackObject);
			googleLastQueryLimitDatetime = 0L;
			if (googleRouteEngine == null)
				googleRouteEngine = new GoogleRouteEngine();
			return googleRouteEngine.GetRoute(points, new RequestObject(points, initialObject, callbackObject), this);
		}
	}

	public void OnError(Object callbackObject, Throwable e) {
		if ((callbackObject != null)&&(callbackObject instanceof RequestObject)) {
			RequestObject obj = (RequestObject) callbackObject;
			// Only the two Google limit exceptions trigger the fallback. Callback objects that are
			// not RequestObject get neither errors nor results.
			if ((e != null)&&((e instanceof GoogleRouteEngine.OverQueryLimitException)||(e instanceof GoogleRouteEngine.OverDailyLimitException))) {
				synchronized (this) {
					googleLastQueryLimitDatetime = Utilities.getNowDateLong();
					visicomGetRoute(obj.points, obj.initialObject, obj.callbackObject);
				}
			}
			else {
				obj.callbackObject.OnError(obj.initialObject, e);
			}
		}
	}

	public void OnSuccess(Object callbackObject, Iterable<Iterable<Location>> paths) {
		if ((callbackObject != null)&&(callbackObject instanceof RequestObject)) {
			RequestObject obj = (RequestObject) callbackObject;
			obj.callbackObject.OnSuccess(obj.initialObject, paths);
		}
	}

}
