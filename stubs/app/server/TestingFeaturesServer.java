package app.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the testing-features server https://api.service.example
 * (GET /api/getTestingFeatures), which grants an unlock for a number of days: a trial-like check
 * that stays in force, so this stand-in always refuses with {"status_code":"40300"} and makes no
 * key or signature. The app reaches it when the system property lorbelix.testingServer names its
 * base address.
 */
public class TestingFeaturesServer {

    /** Starts on a free loopback port; UpdateServer.base(server) is its base address. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/getTestingFeatures", exchange -> {
            byte[] bytes = "{\"status_code\":\"40300\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Runs until killed and prints the address to pass as -Dlorbelix.testingServer. */
    public static void main(String[] args) throws IOException {
        System.out.println(UpdateServer.base(start()));
    }
}
