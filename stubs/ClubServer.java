/*
 * Stand-in for the club server (PHP scripts in front of a database) that the app talks to.
 * Players and places come from a text data file, one "player|place <id> <name>" a line; matches
 * sent to insmatch.php are kept in memory. Avatars are served from Players/<id>.png and
 * Places/<id>.png beside the data file.
 *
 * Start: java stubs/ClubServer.java [port] [data file]   (defaults: 8787 stubs/club.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ClubServer {

    /** One stored match: the query parameters of insmatch.php. */
    public final List<Map<String, String>> matches = new CopyOnWriteArrayList<>();
    private final Map<String, String> players = new LinkedHashMap<>();
    private final Map<String, String> places = new LinkedHashMap<>();
    private final File dir;
    private final HttpServer server;

    public ClubServer(int port, File data) throws IOException {
        dir = data.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length == 3 && f[0].equals("player")) players.put(f[1], f[2]);
            if (f.length == 3 && f[0].equals("place")) places.put(f[1], f[2]);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/getplayersplaces.php", ex -> reply(ex, 200,
                "{\"gracze\":" + records(players) + ",\"miejsca\":" + records(places) + "}"));
        server.createContext("/insmatch.php", ex -> {
            matches.add(query(ex));
            reply(ex, 200, "OK");
        });
        server.createContext("/getmatches.php", this::getMatches);
        server.createContext("/", this::avatar);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void getMatches(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String beg = q.getOrDefault("databeg", ""), end = q.getOrDefault("dataend", "");
        List<String> rows = new ArrayList<>();
        matches.stream()
                .filter(m -> m.get("data").compareTo(beg) >= 0 && m.get("data").compareTo(end) <= 0)
                .sorted(Comparator.comparing(m -> m.get("data")))
                .forEach(m -> rows.add("{\"mecz\":{\"WINID\":" + str(m.get("idwinner"))
                        + ",\"WINNAME\":" + str(players.get(m.get("idwinner")))
                        + ",\"WINSCR\":" + str(m.get("scorewinner"))
                        + ",\"LOSID\":" + str(m.get("idlooser"))
                        + ",\"LOSNAME\":" + str(players.get(m.get("idlooser")))
                        + ",\"LOSSCR\":" + str(m.get("scorelooser"))
                        + ",\"IDMIEJSCE\":" + str(m.get("idmiejsce"))
                        + ",\"CZAS\":" + str(m.get("czas"))
                        + ",\"DATA\":" + str(m.get("data")) + "}}"));
        // No match in the range: an empty body, which the app reports as no matches.
        reply(ex, 200, rows.isEmpty() ? "" : "{\"mecze\":[" + String.join(",", rows) + "]}");
    }

    private void avatar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = new File(dir, path);
        if (!path.matches("/(Players|Places)/\\d+\\.png") || !f.isFile()) {
            reply(ex, 404, "");
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String records(Map<String, String> items) {
        return items.entrySet().stream()
                .map(e -> "{\"record\":{\"ID\":" + str(e.getKey()) + ",\"NAZWA\":" + str(e.getValue()) + "}}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    private static String str(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        File data = new File(args.length > 1 ? args[1] : "stubs/club.txt");
        new ClubServer(port, data);
        System.out.println("Club server stand-in on http://localhost:" + port + "/");
    }
}
