/*
 * Stand-in for the two routing web APIs the app asks, which cannot be reached here: Google
 * Directions (/maps/api/directions/json) and Visicom distance (/data-api/5.0/core/distance.json).
 * It listens on 127.0.0.1 and answers each request with a straight path through the requested
 * points, in that API's own JSON shape. With --google-over-query-limit it answers every Google
 * request with status OVER_QUERY_LIMIT, so that the app's fallback to Visicom can be seen.
 *
 * Run: java stubs/RouteServer.java 7701 [--google-over-query-limit]
 * and start the app with -Dselrivel.google.url=http://127.0.0.1:7701 -Dselrivel.visicom.url=http://127.0.0.1:7701
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both routing paths on the loopback address; each handler decodes the query into a map and
 * builds its reply from the points given.
 */
public class RouteServer {

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 7701;
        boolean googleOverQueryLimit = (args.length > 1) && args[1].equals("--google-over-query-limit");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/directions/json", exchange -> {
            // Parameters other than the points, such as the key, are ignored, whereas the real
            // Directions API refuses requests without a valid key.
            Map<String, String> query = query(exchange);
            System.out.println("Google: " + query);
            if (googleOverQueryLimit) {
                answer(exchange, 200, "{\"status\":\"OVER_QUERY_LIMIT\",\"routes\":[]}");
                return;
            }
            // lat,lng points: origin, the waypoints split at '|', destination
            List<String> points = new ArrayList<>();
            points.add(query.get("origin"));
            if (query.containsKey("waypoints")) {
                for (String waypoint : query.get("waypoints").split("\\|")) {
                    points.add(waypoint);
                }
            }
            points.add(query.get("destination"));
            StringBuilder legs = new StringBuilder();
            for (int i = 1; i < points.size(); i++) {
                String[] start = points.get(i - 1).split(",");
                String[] end = points.get(i).split(",");
                // Each leg is a single straight step, with no distance, duration or polyline,
                // which real Directions legs carry.
                legs.append(i > 1 ? "," : "").append("{\"steps\":[{\"start_location\":{\"lat\":").append(start[0])
                        .append(",\"lng\":").append(start[1]).append("},\"end_location\":{\"lat\":").append(end[0])
                        .append(",\"lng\":").append(end[1]).append("}}]}");
            }
            answer(exchange, 200, "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}");
        });
        server.createContext("/data-api/5.0/core/distance.json", exchange -> {
            Map<String, String> query = query(exchange);
            System.out.println("Visicom: " + query);
            // lon,lat points; GeoJSON coordinates are [lon, lat] too
            answer(exchange, 200, "{\"type\":\"Feature\",\"properties\":{},\"geometry\":{\"type\":\"LineString\","
                    + "\"coordinates\":[[" + query.get("origin") + "],[" + query.get("destination") + "]]}}");
        });
        server.start();
        System.out.println("Route stand-in listening on 127.0.0.1:" + port + (googleOverQueryLimit ? ", Google over its query limit" : ""));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
