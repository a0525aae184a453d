// Stand-in for the app's web service (http://api.example), which can't be reached here: a small
// HTTP server on 127.0.0.1. POST /service/app_2019 registers a device token; GET
// /app_link/<name>/ answers the file <name>.json of the data folder.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class AppService {

    /** Starts the service on 127.0.0.1 at the given port (0 picks a free one). */
    public static HttpServer start(int port, final File dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/app_2019", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A"));
                boolean registered = !isEmpty(form.get("app_id")) && !isEmpty(form.get("device_token"));
                reply(exchange, 200, ("{\"status\":" + registered + "}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/app_link/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/app_link/".length()).replace("/", "");
                File file = new File(dataFolder, name + ".json");
                if (name.isEmpty() || !file.isFile()) reply(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseForm(Scanner body) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (!body.hasNext()) return form;
        for (String pair : body.next().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
