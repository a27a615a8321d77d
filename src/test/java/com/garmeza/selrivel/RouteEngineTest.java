/*
 * Checks the two route engines against a local HTTP server, started once for the class, that
 * imitates both route services. The Google-style endpoint returns one leg per consecutive pair of
 * requested points, and the Visicom-style endpoint returns a two-point line per origin and
 * destination, so expected paths follow directly from the points sent. Handlers run on server
 * threads and log every query; tests steer them through the static status and failing-origin
 * fields, and reset restores those and the engines' static switches after each test. route sends
 * points, waits for the callback and returns the tag with the paths or the error.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RouteEngineTest extends AppTestSupport {
    /**
     * Vector so server threads can add while the test thread reads and clears.
     */
    private static final List<String> googleQueries = new Vector<String>();
    private static final List<String> visicomQueries = new Vector<String>();
    /**
     * Status the Google-style handler writes into each reply; volatile because the handler reads
     * it on a server thread.
     */
    private static volatile String googleStatus = "OK";
    /**
     * null lets every Visicom request succeed, "*" fails all of them with 500, and any other value
     * fails only the request whose origin equals it.
     */
    private static volatile String failingVisicomOrigin = null;

    /** Answers of one request: the tag, then the paths or the error. */
    private static class Answer extends LinkedBlockingQueue<Object[]> implements IRouteEngineCallback {
        public void OnError(Object tag, Throwable e) { add(new Object[] {tag, e}); }
        public void OnSuccess(Object tag, Iterable<Iterable<Location>> paths) { add(new Object[] {tag, paths}); }

        /**
         * Waits up to ten seconds for the engine's callback and fails the test if none came, so a
         * missing callback cannot hang the run.
         */
        Object[] next() throws InterruptedException {
            Object[] answer = poll(10, TimeUnit.SECONDS);
            assertTrue("no answer", answer != null);
            return answer;
        }
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        // Reads the raw query so pairs are split on & before decoding; returns the first matching
        // value decoded, or null when the name is absent.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        // The content length is the character count, which equals the byte count here because
        // every body is ASCII.
        exchange.sendResponseHeaders(status, body.length());
        exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }

    @BeforeClass
    public static void startRouteServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below to build the base URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/directions/json", exchange -> {
            googleQueries.add(exchange.getRequestURI().getQuery());
            // Joins origin, any waypoints and destination into one |-separated list; for
            // 50,30|51,31|52,32 the loop builds two legs, each a single step from one point to the
            // next.
            String[] points = (query(exchange, "origin") + (query(exchange, "waypoints") == null ? "" : "|" + query(exchange, "waypoints"))
                    + "|" + query(exchange, "destination")).split("\\|");
            StringBuilder legs = new StringBuilder();
            for (int i = 1; i < points.length; i++) {
                String[] start = points[i - 1].split(",");
                String[] end = points[i].split(",");
                legs.append(i > 1 ? "," : "").append(String.format("{\"steps\":[{\"start_location\":{\"lat\":%s,\"lng\":%s},"
                        + "\"end_location\":{\"lat\":%s,\"lng\":%s}}]}", start[0], start[1], end[0], end[1]));
            }
            answer(exchange, 200, "{\"status\":\"" + googleStatus + "\",\"routes\":[{\"legs\":[" + legs + "]}]}");
        });
        server.createContext("/data-api/5.0/core/distance.json", exchange -> {
            visicomQueries.add(exchange.getRequestURI().getQuery());
            // Visicom origins arrive as longitude,latitude, so a failing origin must be given in
            // that order.
            String origin = query(exchange, "origin");
            if ((failingVisicomOrigin != null) && (failingVisicomOrigin.equals("*") || failingVisicomOrigin.equals(origin))) {
                answer(exchange, 500, "failed");
                return;
            }
            // Echoes origin and destination as the two coordinates of a GeoJSON LineString.
            answer(exchange, 200, "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[["
                    + origin + "],[" + query(exchange, "destination") + "]]}}");
        });
        server.start();
        // Both services point at the same server, and the two contexts tell them apart.
        setProperty("selrivel.google.url", "http://127.0.0.1:" + server.getAddress().getPort());
        setProperty("selrivel.visicom.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Also called at the start of each pass in the quota test so every pass begins from a clean
     * state.
     */
    @After
    public void reset() {
        googleStatus = "OK";
        failingVisicomOrigin = null;
        RouteEngine.setVisicomFirst(false);
        VisicomRouteEngine.setMode(null);
        googleQueries.clear();
        visicomQueries.clear();
    }

    private static List<Location> points(int count) {
        List<Location> points = new Vector<Location>();
        for (int i = 0; i < count; i++) {
            Location point = new Location();
            // Point i lies at latitude 50+i and longitude 30+i, so neighbours differ by one degree
            // in each.
            point.setLatitude(50 + i);
            point.setLongitude(30 + i);
            points.add(point);
        }
        return points;
    }

    /** Paths as "lat,lon lat,lon|..." */
    @SuppressWarnings("unchecked")
    private static String paths(Object paths) {
        StringBuilder result = new StringBuilder();
        for (Iterable<Location> path : (Iterable<Iterable<Location>>) paths) {
            result.append(result.length() > 0 ? "|" : "");
            for (Location point : path) {
                // Each point is written with a leading space in whole degrees and paths are joined
                // by |, giving " 50,30 51,31| 51,31 52,32" for three points.
                result.append(String.format(" %.0f,%.0f", point.getLatitude(), point.getLongitude()));
            }
        }
        return result.toString();
    }

    private static Object[] route(IRouteEngine engine, int pointCount) throws InterruptedException {
        Answer answer = new Answer();
        // GetRoute must return true only for more than one point; the callback is awaited even
        // when it returns false, which the one-point Visicom case relies on.
        assertEquals(pointCount > 1, engine.GetRoute(points(pointCount), "tag", answer));
        Object[] result = answer.next();
        assertEquals("tag", result[0]);
        return result;
    }

    @Test
    public void googleGivesOnePathALegOfTheRoute() throws Exception {
        // Three points give two legs and so two paths; the middle point goes in waypoints with six
        // decimals, and Visicom is never asked.
        assertEquals(" 50,30 51,31| 51,31 52,32", paths(route(new RouteEngine(), 3)[1]));
        assertTrue(googleQueries.get(0).contains("waypoints=51.000000,31.000000"));
        assertTrue(visicomQueries.isEmpty());
    }

    @Test
    public void googleQuotaErrorsSendRequestsToVisicomForAnHour() throws Exception {
        for (String status : new String[] {"OVER_QUERY_LIMIT", "OVER_DAILY_LIMIT"}) {
            reset();
            RouteEngine engine = new RouteEngine();
            googleStatus = status;
            // A quota status still yields the route, built from two Visicom pair requests; the
            // next two-point route on the same engine goes straight to Visicom, leaving one Google
            // query against three Visicom ones.
            assertEquals(" 50,30 51,31| 51,31 52,32", paths(route(engine, 3)[1]));
            googleStatus = "OK";
            route(engine, 2);
            assertEquals(1, googleQueries.size());
            assertEquals(3, visicomQueries.size());
        }
        // With visicom-first set directly, a new engine also skips Google, so the count stays at
        // one.
        RouteEngine.setVisicomFirst(true);
        route(new RouteEngine(), 2);
        assertEquals(1, googleQueries.size());
    }

    @Test
    public void otherGoogleErrorsReachTheCaller() throws Exception {
        googleStatus = "ZERO_RESULTS";
        // Any other status reaches OnError with the status in its message, and there is no Visicom
        // fallback.
        assertTrue(((Throwable) route(new RouteEngine(), 2)[1]).getMessage().contains("ZERO_RESULTS"));
        assertTrue(visicomQueries.isEmpty());
    }

    @Test
    public void visicomAsksEachPairAndKeepsTheSegmentsThatSucceeded() throws Exception {
        // The mode is sent trimmed, and the query carries it between other parameters.
        VisicomRouteEngine.setMode(" driving ");
        // Four points make three pair requests and three paths.
        assertEquals(" 50,30 51,31| 51,31 52,32| 52,32 53,33", paths(route(new VisicomRouteEngine(), 4)[1]));
        assertEquals(3, visicomQueries.size());
        assertTrue(visicomQueries.get(0).contains("&mode=driving&"));

        // Failing the request from the second point drops only that segment; the other two still
        // come back.
        failingVisicomOrigin = "31.000000,51.000000";
        assertEquals(" 50,30 51,31| 52,32 53,33", paths(route(new VisicomRouteEngine(), 4)[1]));
        failingVisicomOrigin = "*";
        // When every pair fails the caller gets an error, and a single point is rejected with its
        // own message.
        assertTrue(((Throwable) route(new VisicomRouteEngine(), 3)[1]).getMessage().startsWith("Unexpected code"));
        assertEquals("incorrect points", ((Throwable) route(new VisicomRouteEngine(), 1)[1]).getMessage());
    }
}
