// Stands in for the servers the app talks to: the TG SDK's ad server (creatives JSON, the media and
// companion page it names, tracking URLs) and the app's update check ("/update?channel=": the
// channel's newest version, from update_<channel>.json).
// Runs on 127.0.0.1 at the address of the manifest meta-data TG_AD_SERVER. Its data files sit beside
// it and are read from the project directory (the working directory of `mvn test` and the start).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    private static final File DATA_DIR = new File("stubs/java/stub/server");
    private static final File MANIFEST = new File("src/main/AndroidManifest.xml");
    private static final Pattern ADDRESS = Pattern.compile("\"TG_AD_SERVER\"\\s+android:value=\"([^\"]+)\"");
    private static final Pattern CHANNEL = Pattern.compile("(?:^|&)channel=([A-Za-z0-9_-]+)");
    private static final Pattern MEDIA_FILE = Pattern.compile("(\"mediaFile\"\\s*:\\s*\")([^\"]*)\"");
    private static LocalServer running;

    public final String base;
    /** Every request received, as path plus query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private LocalServer(String base) throws IOException {
        this.base = base;
        URI uri = URI.create(base);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(query == null ? path : path + "?" + query);
                HttpHandler handler = null;
                String prefix = "";
                for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
                    if (path.startsWith(route.getKey()) && route.getKey().length() > prefix.length()) {
                        prefix = route.getKey();
                        handler = route.getValue();
                    }
                }
                if (handler == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    handler.handle(exchange);
                }
            }
        });
        server.start();
        reset();
    }

    /** Starts the server once per JVM at the manifest's TG_AD_SERVER address; later calls return it. */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            Matcher m = ADDRESS.matcher(new String(Files.readAllBytes(MANIFEST.toPath()), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IOException("No TG_AD_SERVER meta-data in " + MANIFEST);
            }
            running = new LocalServer(m.group(1));
        }
        return running;
    }

    /** Adds or replaces the handler of the paths that start with the prefix; returns the one replaced. */
    public HttpHandler route(String prefix, HttpHandler handler) {
        return routes.put(prefix, handler);
    }

    /** Forgets the requests received and restores the standard routes. */
    public void reset() {
        requests.clear();
        routes.clear();
        route("/ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", creatives().getBytes(StandardCharsets.UTF_8));
            }
        });
        route("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(DATA_DIR, new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    send(exchange, 200, file.getName().endsWith(".html") ? "text/html" : "video/mp4",
                            Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        route("/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The app's update check: the channel's newest version, from update_<channel>.json.
                String query = exchange.getRequestURI().getQuery();
                Matcher m = CHANNEL.matcher(query == null ? "" : query);
                File file = new File(DATA_DIR, "update_" + (m.find() ? m.group(1) : "") + ".json");
                if (file.isFile()) {
                    send(exchange, 200, "application/json", new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        route("/track/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/plain", new byte[0]);
            }
        });
    }

    /** How many requests had a path (with query) starting with the prefix. */
    public int count(String prefix) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * creatives.json with ${base} as this server's address and ${expires} one hour from now (epoch
     * seconds); each mediaFile URL-encoded, as AdManager2 decodes it.
     */
    private String creatives() throws IOException {
        String json = new String(Files.readAllBytes(new File(DATA_DIR, "creatives.json").toPath()), StandardCharsets.UTF_8)
                .replace("${base}", base)
                .replace("${expires}", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        Matcher m = MEDIA_FILE.matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + URLEncoder.encode(m.group(2), "UTF-8") + "\""));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Serving at " + start().base);
    }
}
