/*
 * Stand-in for the maker's HTTP backend (device login and tokens, calls, orders and packs,
 * interface logs; every endpoint of link.zhidou.appdata.Apis). A small HTTP server on loopback;
 * its state lives in memory (Backend) and its data (devices, packs) in
 * stubs/main/resources/stubs/backend/backend-data.json.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import link.zhidou.appdata.DataManager;

/**
 * The backend stand-in's HTTP side: parses a request (query, form or JSON body, headers), hands
 * it to {@link Backend} and writes the answer as JSON; a refusal is an HTTP error with
 * {"errCode", "errMsg"}. Files under stubs/backend/files/ are served at /files/NAME.
 */
public class BackendServer {
    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Backend mBackend;

    private BackendServer(Backend backend) throws IOException {
        mBackend = backend;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free loopback port with fresh state from the data file, and points
     * DataManager at it (system property DataManager.PROP_BASE_URL).
     */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(Backend.load());
        server.mServer.start();
        System.setProperty(DataManager.PROP_BASE_URL, server.url());
        return server;
    }

    /**
     * Runs the stand-in on its own and prints its base URL.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }

    /**
     * Base URL, e.g. "http://127.0.0.1:41234/".
     */
    public String url() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
    }

    /**
     * The state behind the server.
     */
    public Backend backend() {
        return mBackend;
    }

    /**
     * Stops the server and clears the base URL it set.
     */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        if (url().equals(System.getProperty(DataManager.PROP_BASE_URL))) {
            System.clearProperty(DataManager.PROP_BASE_URL);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] file = Backend.resource("files/" + path.substring("/files/".length()));
                if (file == null) {
                    throw new Backend.Refusal(404, "NOT_FOUND", path);
                }
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json") && body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer = mBackend.answer(ex.getRequestMethod(), path, params,
                    ex.getRequestHeaders().getFirst("Authorization"));
            sendJson(ex, 200, answer);
        } catch (Backend.Refusal r) {
            Map<String, String> err = new HashMap<>();
            err.put("errCode", r.errCode);
            err.put("errMsg", r.getMessage());
            sendJson(ex, r.status, err);
        } catch (RuntimeException e) {
            Map<String, String> err = new HashMap<>();
            err.put("errCode", "BAD_REQUEST");
            err.put("errMsg", String.valueOf(e));
            sendJson(ex, 400, err);
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
