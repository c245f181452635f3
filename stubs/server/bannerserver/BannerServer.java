/*
 * Stand-in for the house-ad server on banner-server.example that com.almevel.bannermob calls,
 * which isn't reachable here. It answers getbanner.php?id_banner=N from banners.tsv beside it,
 * each answer with a new iid, serves the banners' images under /img/, and counts the clicks that
 * setclicklink.php?iid=N records, printing a line for each. It speaks HTTPS with the key and
 * certificate for banner-server.example in banner-server.p12 beside it (password "changeit").
 *
 * Start: java stubs/server/bannerserver/BannerServer.java PORT [DATA_FOLDER]
 * The app's URLs stay as they are: the JVM reaches this server through https.proxyHost=127.0.0.1
 * and https.proxyPort=PORT, answered here as a proxy's CONNECT, and trusts its certificate through
 * javax.net.ssl.trustStore=banner-server.p12.
 */
package bannerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BannerServer {
    private final Path dataFolder;
    /** id_banner to its row: banner_type, time_to_view, link, image. */
    private final Map<String, String[]> banners = new HashMap<>();
    private final Map<Integer, Integer> clicks = new ConcurrentHashMap<>();
    private final AtomicInteger lastIid = new AtomicInteger();
    private final HttpsServer server;
    private final ServerSocket proxy;

    public BannerServer(int port, Path dataFolder) throws Exception {
        this.dataFolder = dataFolder;
        List<String> lines = Files.readAllLines(dataFolder.resolve("banners.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] fields = line.split("\t");
                banners.put(fields[0], new String[] {fields[1], fields[2], fields[3], fields[4]});
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dataFolder.resolve("banner-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/getbanner.php", this::getBanner);
        server.createContext("/setclicklink.php", this::setClickLink);
        server.createContext("/img/", this::image);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread tunnels = new Thread(this::acceptTunnels, "banner server proxy");
        tunnels.setDaemon(true);
        tunnels.start();
    }

    /** Answers each CONNECT as a proxy does, then joins the connection to the HTTPS server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                int last4 = 0;
                while (last4 != 0x0d0a0d0a) {
                    int b = in.read();
                    if (b < 0) {
                        throw new IOException("closed before the CONNECT ended");
                    }
                    last4 = (last4 << 8) | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                pipe(in, target);
                pipe(target.getInputStream(), client);
            } catch (IOException e) {
                if (!proxy.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void pipe(InputStream in, Socket to) {
        Thread thread = new Thread(() -> {
            try (Socket out = to) {
                in.transferTo(out.getOutputStream());
            } catch (IOException ignored) {
                // the other side closed the tunnel
            }
        }, "banner server tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    private void getBanner(HttpExchange exchange) throws IOException {
        String[] banner = banners.get(parameter(exchange, "id_banner"));
        if (banner == null) {
            send(exchange, 200, "text/plain", "no banner".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String json = "{\"time_to_view\":\"" + banner[1] + "\",\"iid\":" + lastIid.incrementAndGet()
                + ",\"url_image\":\"https://" + host + "/img/" + banner[3] + "\",\"link\":\"" + banner[2]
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

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new BannerServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/bannerserver"));
        System.out.println("banner server stand-in on 127.0.0.1:" + port);
    }
}
