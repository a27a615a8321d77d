/*
 * Builds a Directions query from a point list, sends it asynchronously with OkHttp and turns the
 * JSON reply into one location path per leg. GetRoute returns at once: true means only that the
 * request was queued. The result later reaches OnSuccess or OnError from OkHttp's worker thread,
 * not the UI thread. Quota statuses become their own exception types, so a callback can tell them
 * apart from other failures.
 */
package com.garmeza.selrivel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Routes a point sequence with one Google Directions request: the first point is the origin, the
 * last the destination and those between are waypoints. Each leg of the route gives one path.
 */
public class GoogleRouteEngine implements IRouteEngine {
	public static class OverQueryLimitException extends Exception {
		public OverQueryLimitException(String message) { super(message); }
	}

	public static class OverDailyLimitException extends Exception {
		public OverDailyLimitException(String message) { super(message); }
	}

	/**
	 * One client serves all requests of this engine, so connections can be reused.
	 */
	private final OkHttpClient client = new OkHttpClient();

	public boolean GetRoute(Iterable<Location> points, final Object initialObject, final IRouteEngineCallback callbackObject) {
		Vector<String> pointVector = new Vector<String>();
		if (points != null) {
			for (Location point : points)
				pointVector.add(String.format(Locale.US, "%f,%f", point.getLatitude(), point.getLongitude()));
		}
		// Null or single-point input fails synchronously: OnError is called before false is
		// returned.
		if (pointVector.size() < 2) {
			callbackObject.OnError(initialObject, new Throwable("incorrect points"));
			return false;
		}
		HttpUrl.Builder url = HttpUrl.get(Preferences.getInstance().getGoogleURL() + "/maps/api/directions/json").newBuilder()
				.addQueryParameter("origin", pointVector.firstElement())
				.addQueryParameter("destination", pointVector.lastElement());
		if (pointVector.size() > 2) {
			// With four points p0..p3 the waypoints value is p1|p2.
			StringBuilder waypoints = new StringBuilder(pointVector.elementAt(1));
			for (int i = 2; i < pointVector.size() - 1; i++)
				waypoints.append('|').append(pointVector.elementAt(i));
			url.addQueryParameter("waypoints", waypoints.toString());
		}
		client.newCall(new Request.Builder().url(url.build()).get().build()).enqueue(new Callback() {
			public void onFailure(Call call, IOException e) {
				callbackObject.OnError(initialObject, e);
			}

			public void onResponse(Call call, Response response) {
				Iterable<Iterable<Location>> paths;
				try {
					paths = parseRoute(response.body().string());
				}
				catch (Exception e) {
					callbackObject.OnError(initialObject, e);
					return;
				}
				finally {
					// The body is closed even when parsing throws, and always before OnSuccess
					// runs.
					response.close();
				}
				callbackObject.OnSuccess(initialObject, paths);
			}
		});
		return true;
	}

	/**
	 * Each leg's path runs from the start of its first step through the end of every step.
	 */
	private static Iterable<Iterable<Location>> parseRoute(String data) throws Exception {
		JSONObject root = new JSONObject(data);
		String status = root.optString("status");
		if ("OVER_QUERY_LIMIT".equals(status))
			throw new OverQueryLimitException(status);
		if ("OVER_DAILY_LIMIT".equals(status))
			throw new OverDailyLimitException(status);
		if (!"OK".equals(status))
			throw new IOException("status " + status);
		// Only the first route is used; a reply with status OK but no routes throws here and
		// reaches OnError.
		JSONArray legs = root.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
		Vector<Iterable<Location>> paths = new Vector<Iterable<Location>>();
		for (int i = 0; i < legs.length(); i++) {
			JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
			Vector<Location> path = new Vector<Location>();
			for (int j = 0; j < steps.length(); j++) {
				// A leg of n steps gives n+1 locations, since each step starts where the one
				// before it ends; a leg without steps gives an empty path.
				if (j == 0)
					path.add(parseLocation(steps.getJSONObject(j).getJSONObject("start_location")));
				path.add(parseLocation(steps.getJSONObject(j).getJSONObject("end_location")));
			}
			paths.add(path);
		}
		return paths;
	}

	private static Location parseLocation(JSONObject object) {
		Location location = new Location();
		location.setLatitude(object.getDouble("lat"));
		location.setLongitude(object.getDouble("lng"));
		return location;
	}
}
