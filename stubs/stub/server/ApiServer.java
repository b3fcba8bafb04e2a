/*
 * Stands in for the app's REST server (network/Services.java): a small HTTP server on the
 * loopback interface that answers every endpoint the app calls from in-memory state (Store) and,
 * when it runs in the app's JVM, writes what the app reads from Firestore (RealtimeSync).
 *
 * Alone:  java -cp <classes>:<gson.jar> stub.server.ApiServer [port]   (0 or none picks a free port)
 * In a JVM with the app or tests: ApiServer.start(port), baseUrl(), stop().
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a JDK HttpServer to the loopback address and sends every request through handle. Image and
 * short-link GETs are answered before any token check. For other requests, PUT is treated as PATCH
 * and each numeric path segment becomes "#" (the first number is kept as the id), giving a key
 * such as "GET lot/#" that route maps to a Store method. Only login and refresh-token go without a
 * bearer token. A Store.Fail keeps its own status, JSON and argument errors give 400 and any other
 * runtime error gives 500, each with a JSON error body. start(port) asks RealtimeSync to be active
 * and writes the app config once the server is up; main starts with it off.
 */
public final class ApiServer {

    /** Purchase tokens known as paid, with the karma they buy. Only tests fill it. */
    private static final Map<String, Integer> PAID = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson(); // leaves out null members

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final String baseUrl;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(baseUrl);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
        System.out.println(server.baseUrl());
    }

    /** Starts a server in this JVM; it also writes the realtime (Firestore) data the app reads. */
    public static ApiServer start(int port) throws IOException {
        return start(port, true);
    }

    private static ApiServer start(int port, boolean realtime) throws IOException {
        RealtimeSync.setActive(realtime);
        ApiServer server = new ApiServer(port);
        server.http.start();
        RealtimeSync.appConfig(server.baseUrl);
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * For tests only: marks a purchase token as paid. Play's verification can't be had here, so
     * nothing outside the tests calls this, and user/pay refuses every other token.
     */
    public static void markPaidForTests(String token, int karma) {
        PAID.put(token, karma);
    }

    /** The complaints (user/complaint) the servers of this JVM took, each as "user target id type". */
    static final List<String> COMPLAINTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** For tests only: a copy of the complaints taken so far. */
    public static List<String> complaintsForTests() {
        return new ArrayList<>(COMPLAINTS);
    }

    /** The karma a paid token buys, once; null for a token not known as paid. */
    static Integer takePaid(String token) {
        return PAID.remove(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().equals("PUT") ? "PATCH" : ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (method.equals("GET") && path.startsWith("images/")) {
                byte[] image = store.imageBytes(path.substring("images/".length()));
                if (image == null) throw new Store.Fail(404, "Image not found");
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                return;
            }
            if (method.equals("GET") && path.startsWith("l/")) {
                String target = store.deepLinkTarget(path.substring(2));
                if (target == null) throw new Store.Fail(404, "Link not found");
                ex.getResponseHeaders().set("Location", target);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            List<Long> ids = new ArrayList<>();
            StringBuilder route = new StringBuilder(method).append(' ');
            for (String segment : path.split("/")) {
                if (segment.matches("\\d+")) {
                    ids.add(Long.parseLong(segment));
                    segment = "#";
                }
                route.append(segment).append('/');
            }
            route.setLength(route.length() - 1);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonElement out;
            if (route.toString().equals("POST user/login")) {
                out = store.login(body);
            } else if (route.toString().equals("POST user/refresh-token")) {
                out = store.refresh(body);
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Store.User me = store.auth(auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
                if (me == null) throw new Store.Fail(401, "Your request was made with invalid credentials.");
                out = route(ex, me, route.toString(), ids.isEmpty() ? 0 : ids.get(0), query, body);
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Store.Fail f) {
            error(ex, f.status, f.getMessage());
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException
                 | ClassCastException | UnsupportedOperationException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, "Internal server error");
        }
    }

    private JsonElement route(HttpExchange ex, Store.User me, String route, long id, Map<String, String> q,
                              JsonObject b) {
        switch (route) {
            case "GET chat": return store.chats(me, q.get("status"), (int) num(q, "page"));
            case "GET user/notifications": return store.notifications(me, num(q, "id"), q.get("type"));
            case "GET user/profile": return store.profile(me);
            case "GET user/#": return store.user(id);
            case "DELETE user-review/delete/#": return store.deleteReview(me, id);
            case "POST user/complaint": return store.complaint(me, b);
            case "POST user/save-invite": return store.saveInvite(me, b);
            case "POST chat/add-message": return store.addMessage(me, b);
            case "POST chat/read": return store.readChat(me, b);
            case "POST lot/create": return store.createLot(me, b);
            case "POST lot/require": return store.require(me, b);
            case "POST lot/favorite": return store.favorite(me, b);
            case "POST lot/trigger": return store.trigger(me, b);
            case "POST lot/change-winner": return store.changeWinner(me, b);
            case "POST lot/bet": return store.bet(me, b);
            case "GET lot/check-updates": return store.checkUpdates(me);
            case "GET lot/feed": return store.feed(me, num(q, "id"), num(q, "category"), q.get("area"));
            case "GET lot/feed-count":
                return store.feedCount(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")),
                        (int) num(q, "distance"));
            case "GET user/feed/#": return store.userFeed(me, id, num(q, "lot_id"), q.get("type"), q.get("status"));
            case "GET user/feed-count": return store.userFeedCount(me, num(q, "id"), q.get("type"));
            case "PATCH lot/update": return store.updateLot(me, b);
            case "DELETE lot/delete/#": return store.deleteLot(me, id);
            case "POST lot/up/#": return store.upLot(me, id);
            case "POST user/pay": return store.pay(me, b);
            case "GET user-review/#":
                ex.getResponseHeaders().set("has-reviews", store.hasReviewsToWrite(me) ? "1" : "0");
                return store.userReviews(id, num(q, "review_id"));
            case "POST user-review/create": return store.createReview(me, b);
            case "PATCH user-review/update/#": return store.updateReview(me, id, b);
            case "GET chat/view/#": return store.chat(me, id);
            case "GET lot/bets/#": return store.bets(id, (int) num(q, "page"));
            case "GET lot/search": return store.search(me, num(q, "id"), q.get("q"));
            case "POST user/create-deeplink": return store.deepLink(me, b);
            case "PATCH user/update": return store.updateProfile(me, b);
            case "GET lot/categories": return store.categories();
            case "GET lot/info/#": return store.lotInfo(me, id);
            case "PATCH lot/update-additional": return store.updateAdditional(me, b);
            case "GET chat/count": return store.chatCount(me);
            case "GET lot/similar/#": return store.similar(me, id, num(q, "lot_id"));
            case "GET lot/#": return store.lot(me, id);
            default: throw new Store.Fail(404, "Page not found.");
        }
    }

    private static long num(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A Yii-style error body: {name, message, code, status, type}. */
    private static void error(HttpExchange ex, int status, String message) throws IOException {
        String name;
        switch (status) {
            case 400: name = "Bad Request"; break;
            case 401: name = "Unauthorized"; break;
            case 403: name = "Forbidden"; break;
            case 404: name = "Not Found"; break;
            default: name = "Internal Server Error";
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("message", message);
        o.addProperty("code", 0);
        o.addProperty("status", status);
        o.addProperty("type", name.replace(" ", "") + "HttpException");
        send(ex, status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The JDK server sets the Date header itself on every answer ("EEE, dd MMM yyyy HH:mm:ss zzz",
     * GMT), replacing any set here; the app's pattern "EEE, d MMM yyyy H:mm:ss Z" parses it.
     */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
