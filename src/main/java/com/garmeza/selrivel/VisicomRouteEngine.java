/*
 * Plans a route through a sequence of points by asking the Visicom distance web service for the
 * path between each pair of consecutive points. GetRoute checks that there are at least two
 * points, builds one HTTP GET per pair, wraps each in a RouteRequest and enqueues all of them at
 * once on this instance's OkHttp client. Each RouteRequest parses its reply, a GeoJSON Feature
 * holding a LineString, into a list of Locations and then signals a callback shared by all
 * requests of that route. Once every request has completed, that callback reports the successful
 * segments in point order, or an error if none succeeded.
 */
package com.garmeza.selrivel;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Position;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VisicomRouteEngine implements IRouteEngine {
    /**
     * One client per engine instance, reused for every segment request it builds.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Static, so a mode set through setMode applies to every instance and every later request;
     * null leaves the mode parameter out of the URL.
     */
    private static String mode = null;

    public static void setMode(String new_mode){
        // Input that isStringEmpty flags (second argument true) clears the mode to null; any other
        // value is stored trimmed, so " x " is kept as "x".
        mode = Utilities.isStringEmpty(new_mode,true) ? null : new_mode.trim();
    }

    /**
     * Returns true only when at least two points were given and the segment requests were
     * enqueued; the route itself arrives later through callbackObject, on OkHttp's callback
     * threads. With fewer points it calls OnError at once and returns false. points is iterated
     * twice, so it must yield the same sequence both times.
     */
    @Override
    public boolean GetRoute(Iterable<Location> points, final Object requestObject, final IRouteEngineCallback callbackObject) {
        boolean result = false;
        final Vector<RouteRequest> calls = new Vector<RouteRequest>();
        if(points != null){
            Iterator<Location> it_points = points.iterator();
            if(it_points.hasNext()){
                it_points.next();
                // at least two points are needed for a route
                result = it_points.hasNext();
            }
        }
        if(result){
            Request request_object = null;
            Location last_point = null;
            // one request per pair of consecutive points
            for (final Location l_point : points) {
                if(last_point != null){
                    // Coordinates are formatted with Locale.US and %f, so they use a dot and six
                    // decimals, longitude before latitude. For example, three points A, B, C give
                    // two requests: A to B and B to C.
                    request_object = new Request.Builder()
                            .url(String.format(Preferences.getInstance().getVisicomURL() + "/data-api/5.0/core/distance.json?origin=%s,%s&destination=%s,%s&geometry=path%s&key=YOUR_VISICOM_API_KEY",
                                    String.format(Locale.US,"%f", last_point.getLongitude()),
                                    String.format(Locale.US,"%f", last_point.getLatitude()),
                                    String.format(Locale.US,"%f", l_point.getLongitude()),
                                    String.format(Locale.US,"%f", l_point.getLatitude()),
                                    (mode == null ? "" : "&mode="+mode))
                            )
                            .get()
                            .build();
                    // Order in calls follows point order, and segments are reported in that same
                    // order.
                    calls.add(new RouteRequest(client.newCall(request_object)));
                }
                last_point = l_point;
            }
            // Each finished request calls this. The lock makes the checks run one at a time, and
            // only the first call that finds every request completed reports; later ones return.
            IRouteRequestCallback routeRequestCallback = new IRouteRequestCallback() {
                // Created per GetRoute call, so this flag is shared only by the requests of one
                // route.
                private boolean isReported = false;

                @Override
                public void OnCompleted() {
                    synchronized (calls){
                        if(isReported){
                            return;
                        }
                        // Stays null until a successful request is seen, and from then on
                        // error_string no longer changes. For example, with A-B failed and B-C
                        // succeeded, the route is reported as a success holding only the B-C
                        // segment.
                        Vector<Iterable<Location>> routeResults = null;
                        String error_string = null;
                        for (RouteRequest request : calls) {
                            if(request.isCompleted){
                                if(request.isSuccessful){
                                    if(routeResults == null){
                                        routeResults = new Vector<Iterable<Location>>();
                                    }
                                    routeResults.add(request.routeResult);
                                } else if (routeResults == null) {
                                    error_string = request.error;
                                }
                            }else{
                                // wait until all requests are completed
                                return;
                            }
                        }
                        isReported = true;
                        if(routeResults == null){
                            if(callbackObject != null){
                                // Every segment failed, so error_string holds the message of the
                                // last one in calls, which may be null if its exception carried no
                                // message.
                                callbackObject.OnError(requestObject, new Throwable(error_string));
                            }
                        }else{
                            if(callbackObject != null){
                                callbackObject.OnSuccess(requestObject, routeResults);
                            }
                        }
                    }
                }
            };

            // The shared callback is assigned before enqueue, so a reply that arrives at once
            // still finds it. Every request must be enqueued, or OnCompleted would keep returning
            // early and nothing would be reported.
            for (RouteRequest route_request_el : calls) {
                route_request_el.callback = routeRequestCallback;
                route_request_el.call.enqueue(route_request_el);
            }
        }else{
            if(callbackObject != null){
                callbackObject.OnError(requestObject, new Throwable("incorrect points"));
            }
        }
        return result;
    }

    private interface IRouteRequestCallback {
        void OnCompleted();
    }

    /**
     * Holds one segment's outcome and serves as OkHttp's callback for it; every outcome path fills
     * the result fields, sets isCompleted and then signals the shared callback.
     */
    private class RouteRequest implements Callback{
        // Volatile and written last, so a request seen completed is seen with its result.
        public volatile boolean isCompleted = false;
        public boolean isSuccessful = false;
        public String error = null;
        public Iterable<Location> routeResult = null;
        public IRouteRequestCallback callback = null;
        public Call call;

        public RouteRequest(Call call){
            this.call = call;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            isSuccessful = false;
            error = e.getMessage();
            isCompleted = true;
            if(callback != null){
                callback.OnCompleted();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if(!response.isSuccessful()){
                // Any non-2xx status counts as a failure; the body is closed to free the connection.
                response.close();
                onFailure(call, new IOException("Unexpected code " + response));
            }else{
                try {
                    ResponseBody responseBody = response.body();
                    if(responseBody == null){
                        onFailure(call, new IOException("empty body"));
                    }else{
                        // string() reads the whole body into memory and closes it.
                        String data_string = responseBody.string();
                        if(Utilities.isStringEmpty(data_string, false)){
                            onFailure(call, new IOException("empty response"));
                        }else{
                            // Anything but a Feature whose geometry is a non-empty LineString ends
                            // in onFailure, each case with its own message; exceptions thrown
                            // while parsing are caught below.
                            GeoJSONObject responseObject = GeoJSON.parse(data_string);
                            if(responseObject == null || responseObject.getType() != "Feature"){
                                onFailure(call, new IOException("incorrect geometry type"));
                            }else{
                                Geometry geometry = ((Feature)responseObject).getGeometry();
                                if(geometry == null){
                                    onFailure(call, new IOException("empty geometry"));
                                }else if(geometry.getType() != "LineString"){
                                    onFailure(call, new IOException("not a line"));
                                }else{
                                    List<Position> routePoints = ((LineString)geometry).getPositions();
                                    if(routePoints == null || routePoints.isEmpty()){
                                        onFailure(call, new IOException("line empty"));
                                    }else{
                                        Vector<Location> route = null;
                                        // Each GeoJSON position becomes a Location carrying only
                                        // latitude and longitude, in the order of the line.
                                        for (Position route_point : routePoints) {
                                            if(route == null){
                                                route = new Vector<Location>();
                                            }
                                            Location location = new Location();
                                            location.setLatitude(route_point.getLatitude());
                                            location.setLongitude(route_point.getLongitude());
                                            route.add(location);
                                        }
                                        routeResult = route;
                                        isSuccessful = true;
                                        isCompleted = true;
                                        if(callback != null){
                                            callback.OnCompleted();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if(isCompleted){
                        // thrown by the completion callback: the result stands and is not reported again
                        throw e;
                    }
                    // Read or parse errors raised before completion become an ordinary failure
                    // carrying the exception's message.
                    onFailure(call, new IOException(e.getMessage()));
                }

            }
        }
    }
}
