package app.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        server.createContext("/api/getTestingFeatures",
                exchange -> UpdateServer.reply(exchange, "{\"status_code\":\"40300\"}"));
        server.start();
        return server;
    }

    /** Runs until killed and prints the address to pass as -Dlorbelix.testingServer. */
    public static void main(String[] args) throws IOException {
        System.out.println(UpdateServer.base(start()));
    }
}
