/*
 * Stand-in for the servers the app reads over HTTP and that can't be had here: the rate
 * providers, the rate history, the old update page, x-rates, the RSS feeds and the app list.
 * A small HTTP server on this machine (127.0.0.1). start() also sets the JVM's http.proxyHost and
 * http.proxyPort, so the http:// URLs written in the code reach it unchanged; a resource URL may
 * point here directly. It answers each request with the body put() for its path and query (the
 * host is not compared), else with the body for the path alone, else 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedServer {

    private static final Map<String, byte[]> BODIES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private FeedServer() {}

    /** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", FeedServer::answer);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Stops the server and forgets every body; URLs in the code reach no server after this. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        BODIES.clear();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Serves {@code body} for the URL's path and query (a full URL or a path). */
    public static void put(String url, String body) {
        put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void put(String url, byte[] body) {
        BODIES.put(key(URI.create(url.replace(" ", "%20"))), body);
    }

    /** The base URL of this server, for resource settings that name a host. */
    public static String baseUrl() throws IOException {
        return "http://127.0.0.1:" + start();
    }

    private static String key(URI uri) {
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = BODIES.get(key(uri));
        if (body == null) {
            body = BODIES.get(uri.getRawPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
