/*
 * Stand-in for the app's two API servers (versions.example and api.example), which can't be had here:
 * a small HTTP server on 127.0.0.1 that answers from a data file (stubs/api-data.txt), read at each request.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort.
 * Run on its own: java stubs/apiserver/ApiServer.java PORT stubs/api-data.txt
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApiServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("API server replacement on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        List<String[]> rows = Files.readAllLines(data).stream().map(String::trim)
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\\s+", 5))
                .collect(Collectors.toList());
        String body;
        if (path.endsWith("/CheckVersion.aspx")) {
            body = rows.stream().filter(r -> r[0].equals("service") && r[1].equals(q.get("IDService"))).findFirst()
                    .map(r -> "{\"Error\":0,\"currentVer\":" + Integer.parseInt(r[2]) + ",\"isForceUpdate\":" + Boolean.parseBoolean(r[3]) + "}")
                    .orElse("{\"Error\":1}");
        } else if (path.endsWith("/LookUP.aspx")) {
            String[] entry = rows.stream().filter(r -> r[0].equals("subscriber") && r[1].equals(q.get("MSISDN"))
                    && r[2].equals(q.get("serviceid"))).findFirst()
                    .orElse(new String[]{"subscriber", "", "", "3", "Not subscribed"});
            body = "{\"Error\":0,\"Result\":{\"Status\":" + Integer.parseInt(entry[3]) + ",\"Description\":\""
                    + entry[4].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        } else if (path.endsWith("/GoogleWalletCallBack.aspx")) {
            System.out.println("GoogleWalletCallBack: Receiver=" + q.get("Receiver") + " serviceid=" + q.get("serviceid")
                    + " status=" + q.get("status"));
            body = "{\"Error\":0}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
