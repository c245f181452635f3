/*
 * Stand-in for the house-ad server on banner-server.example that com.almevel.bannermob calls,
 * which isn't reachable here. It answers getbanner.php?id_banner=N from banners.tsv beside it,
 * each answer with a new iid, serves the banners' images under /img/, and counts the clicks that
 * setclicklink.php?iid=N records, printing a line for each.
 *
 * Start: java stubs/server/bannerserver/BannerServer.java PORT [DATA_FOLDER]
 * The app's URLs stay as they are: the JVM reaches this server through http.proxyHost=127.0.0.1
 * and http.proxyPort=PORT.
 */
package bannerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerServer {
    private final Path dataFolder;
    /** id_banner to its row: banner_type, time_to_view, link, image. */
    private final Map<String, String[]> banners = new HashMap<>();
    private final Map<Integer, Integer> clicks = new ConcurrentHashMap<>();
    private final AtomicInteger lastIid = new AtomicInteger();
    private final HttpServer server;

    public BannerServer(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        List<String> lines = Files.readAllLines(dataFolder.resolve("banners.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] fields = line.split("\t");
                banners.put(fields[0], new String[] {fields[1], fields[2], fields[3], fields[4]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getbanner.php", this::getBanner);
        server.createContext("/setclicklink.php", this::setClickLink);
        server.createContext("/img/", this::image);
        server.start();
    }

    private void getBanner(HttpExchange exchange) throws IOException {
        String[] banner = banners.get(parameter(exchange, "id_banner"));
        if (banner == null) {
            send(exchange, 200, "text/plain", "no banner".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String json = "{\"time_to_view\":\"" + banner[1] + "\",\"iid\":" + lastIid.incrementAndGet()
                + ",\"url_image\":\"http://" + host + "/img/" + banner[3] + "\",\"link\":\"" + banner[2]
                + "\",\"banner_type\":" + banner[0] + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void setClickLink(HttpExchange exchange) throws IOException {
        int iid = Integer.parseInt(parameter(exchange, "iid"));
        int count = clicks.merge(iid, 1, Integer::sum);
        System.out.println("banner server: click on iid " + iid + " (" + count + " in all)");
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = dataFolder.resolve("img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The clicks recorded for one iid. */
    public int clicks(int iid) {
        return clicks.getOrDefault(iid, 0);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BannerServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/bannerserver"));
        System.out.println("banner server stand-in on 127.0.0.1:" + port);
    }
}
