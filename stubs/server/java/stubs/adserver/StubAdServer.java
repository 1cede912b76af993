// Stands in for the ad network's server: the fetchAds endpoint that ads.dispatch.AdServerRequest
// posts to, and the hosts that serve the ads' images, videos and landing pages.
package stubs.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server on localhost. {@code POST /union/fetchAds} answers with the reply that
 * {@code <data>/ads/<upId>.json} holds for the form param upId (status 0, adInfos, adSdkControl),
 * or with an error envelope (status 1, code 1001) for an upId it has no file for.
 * {@code GET /assets/<name>} serves {@code <data>/assets/<name>}. Every "{base}" in a reply becomes
 * this server's own http://localhost:PORT, so asset and landing URLs point back here.
 *
 * <p>By hand: {@code java stubs/server/java/stubs/adserver/StubAdServer.java [port] [dataDir]},
 * then point the SDK at the printed URL with {@code -Dmimo.server=<url>}.
 */
public final class StubAdServer {
    public static final String FETCH_ADS_PATH = "/union/fetchAds";
    public static final String ASSETS_PATH = "/assets/";
    public static final int UNKNOWN_UPID_CODE = 1001;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File adsDir;
    private final File assetsDir;
    private final String baseUrl;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> fetchRequests =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> replies = new ConcurrentHashMap<String, String>();

    private StubAdServer(int port, File dataDir) throws IOException {
        this.adsDir = new File(dataDir, "ads").getCanonicalFile();
        this.assetsDir = new File(dataDir, "assets").getCanonicalFile();
        if (!adsDir.isDirectory()) {
            throw new IOException("no ad data in " + adsDir);
        }
        InetAddress localhost = InetAddress.getByName("localhost");
        server = HttpServer.create(new InetSocketAddress(localhost, port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StubAdServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext(FETCH_ADS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFetchAds(exchange);
            }
        });
        server.createContext(ASSETS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleAsset(exchange);
            }
        });
        server.start();
    }

    /** Starts on a free port with the data in stubs/server/data (relative to the working dir). */
    public static StubAdServer start() throws IOException {
        return start(0, new File("stubs/server/data"));
    }

    /** Port 0 picks a free port. */
    public static StubAdServer start(int port, File dataDir) throws IOException {
        return new StubAdServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://localhost:PORT, what "{base}" in the data becomes. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The value for the {@code mimo.server} system property. */
    public String fetchAdsUrl() {
        return baseUrl + FETCH_ADS_PATH;
    }

    /** One line per request, in arrival order: "POST /union/fetchAds upId=..." or "GET /assets/...". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The form params (clientInfo, upId, v, nonce, appKey, sign) of each fetchAds request. */
    public List<Map<String, String>> fetchRequests() {
        synchronized (fetchRequests) {
            return new ArrayList<Map<String, String>>(fetchRequests);
        }
    }

    /**
     * Answers fetchAds for upId with this body instead of its data file ("{base}" is still
     * replaced); for replies the data does not hold, such as an empty list or a broken body.
     */
    public void setReply(String upId, String body) {
        replies.put(upId, body);
    }

    private void handleFetchAds(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        String upId = params.get("upId");
        requests.add(exchange.getRequestMethod() + " " + FETCH_ADS_PATH + " upId=" + upId);
        fetchRequests.add(Collections.unmodifiableMap(params));
        String body = upId == null ? null : replies.get(upId);
        if (body == null) {
            File file = new File(adsDir, upId + ".json");
            if (file.isFile()) {
                body = new String(readAll(new FileInputStream(file)), "UTF-8");
            } else {
                body = "{\"status\":1,\"code\":" + UNKNOWN_UPID_CODE + ",\"message\":\"no ads for this upId\"}";
            }
        }
        body = body.replace("{base}", baseUrl);
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    private void handleAsset(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        File file = new File(assetsDir, path.substring(ASSETS_PATH.length()));
        if (!file.isFile()) {
            send(exchange, 404, null, null);
            return;
        }
        send(exchange, 200, contentType(file.getName()), readAll(new FileInputStream(file)));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    /** The body HttpUrlClient writes: URL-encoded key=value pairs joined by "&". */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Args: [port] [dataDir]; runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubAdServer server = start(port, dataDir);
        System.out.println("Stand-in ad server at " + server.baseUrl());
        System.out.println("fetchAds URL (-Dmimo.server=...): " + server.fetchAdsUrl());
        Thread.currentThread().join();
    }
}
