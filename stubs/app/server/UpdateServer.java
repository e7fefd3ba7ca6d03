package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the update server https://api.lorbelix.example (GET /api/getVersion?app=NAME),
 * which can't be had here. It answers from a data file of apps and versions (name=versionName,versionCode,
 * by default stubs/app/server/versions.properties): {"status_code":"10000","versionName":..,"versionCode":..}
 * for an app it lists, {"status_code":"40400"} for any other. The app reaches it when the system
 * property lorbelix.updateServer names its base address (see start).
 */
public class UpdateServer {

    /** Starts on a free loopback port; base(server) is its base address. */
    public static HttpServer start(String versionsFile) throws IOException {
        Properties versions = new Properties();
        try (FileReader reader = new FileReader(versionsFile)) {
            versions.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/getVersion", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String app = query != null && query.startsWith("app=") ? query.substring(4) : "";
            String entry = versions.getProperty(app);
            String body = entry == null ? "{\"status_code\":\"40400\"}"
                    : "{\"status_code\":\"10000\",\"versionName\":\"" + entry.split(",")[0]
                    + "\",\"versionCode\":\"" + entry.split(",")[1] + "\"}";
            reply(exchange, body);
        });
        server.start();
        return server;
    }

    /** Answers 200 with the JSON body. */
    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String base(HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Runs until killed and prints the address to pass as -Dlorbelix.updateServer. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? args[0] : "stubs/app/server/versions.properties");
        System.out.println(base(server));
    }
}
