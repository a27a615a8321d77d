/*
 * Stand-in for the taxi dispatch server, which cannot be had here. It only listens on 127.0.0.1
 * at the port given (7700 by default), accepts the app's connections and prints every line
 * (one XML message) that it receives. It answers nothing.
 *
 * Run: java stubs/DispatcherServer.java 7700
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Accepts connections on the loopback address and gives each client its own thread, which prints
 * every received UTF-8 line until the client closes.
 */
public class DispatcherServer {

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 7700;
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("Dispatcher stand-in listening on 127.0.0.1:" + port);
        while (true) {
            final Socket client = server.accept();
            System.out.println("Connected: " + client.getRemoteSocketAddress());
            new Thread(() -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        System.out.println(line);
                    }
                } catch (Exception e) {
                    System.out.println("Connection failed: " + e.getMessage());
                }
                System.out.println("Disconnected: " + client.getRemoteSocketAddress());
            }).start();
        }
    }
}
