/*
 * Stand-in for the notifications server: serves /notifications?page=N from notifications.json (one
 * item a line) in pages of PAGE_SIZE, and the files beside it. Run: java THIS_FILE PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class NotificationsServer {

    static final int PAGE_SIZE = 5;
    static final Path DIR = Path.of("stubs/server");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/notifications", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int page = Integer.parseInt(query.substring(query.indexOf("page=") + 5));
            List<String> items = Files.readAllLines(DIR.resolve("notifications.json")).stream()
                    .filter(line -> line.startsWith("{")).map(line -> line.replaceAll(",$", "")).collect(Collectors.toList());
            int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
            String json = "{\"total_pages\": " + (items.size() + PAGE_SIZE - 1) / PAGE_SIZE + ", \"list\": ["
                    + String.join(",", items.subList(from, Math.min(items.size(), from + PAGE_SIZE))) + "]}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(DIR) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
