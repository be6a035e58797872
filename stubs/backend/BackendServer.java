package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on the
 * JDK's com.sun.net.httpserver: the app posts {"ParamObj":{...}} to /<MethodName> and gets
 * {"d":...} back, computed from state kept in memory and seeded from seed.json beside this file.
 * Every method but login needs the token that login issued; errors are non-2xx replies carrying
 * the Danish phrases the app looks for. GET serves the web pages and pictures the app opens.
 */
public class BackendServer {

    public static final int PORT = 8765;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";
    static final String WRONG_LOGIN = "Brugerid/loginnavn og/eller adgangskode er ikke korrekt";
    static final String NOT_LOGGED_IN = "Du er ikke logget ind";

    /** One backend method: answers the call with the value of "d". */
    public interface Method {
        Object call(Call call) throws JSONException;
    }

    /** One GET page or file: answers the query with a body (under the server's lock, as methods). */
    public interface Page {
        Reply get(String path, Map<String, String> query) throws JSONException;
    }

    /** A request's ParamObj and the user its token belongs to (null for login). */
    public static class Call {
        public final JSONObject param;
        public final JSONObject user;

        Call(JSONObject param, JSONObject user) {
            this.param = param;
            this.user = user;
        }
    }

    public static class Reply {
        final String type;
        final byte[] body;

        public Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a method to answer with an error status and body. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static BackendServer instance;

    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private JSONObject data;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend replacement listening on " + BASE_URL);
    }

    /** Starts the one server of this process, or returns it if it runs already. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer(PORT);
        }
        return instance;
    }

    private BackendServer(int port) throws IOException {
        reset();
        Users.register(this);
        Messages.register(this);
        WebPages.register(this);
        Catalogue.register(this);
        Shops.register(this);
        WorkNotes.register(this);
        Favourites.register(this);
        QualityForms.register(this);
        Media.register(this);
        Orders.register(this);
        Consumption.register(this);
        Hours.register(this);
        Express.register(this);
        Scanner.register(this);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Back to the seed state, with every session dropped. */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        sessions.clear();
    }

    /** Forgets every token, as when the server's sessions expire. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    public synchronized JSONObject data() {
        return data;
    }

    void register(String name, Method method) {
        methods.put(name, method);
    }

    /** A method that answers without a token as well (call.user is then null): public information. */
    void registerOpen(String name, Method method) {
        register(name, method);
        open.add(name);
    }

    void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    synchronized String newSession(String login) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, login);
        return token;
    }

    /** The user a token belongs to, or null. */
    synchronized JSONObject sessionUser(String token) throws JSONException {
        String login = token == null ? null : sessions.get(token);
        return login == null ? null : user(login);
    }

    synchronized JSONObject user(String login) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("LoginNavn").equalsIgnoreCase(login)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod())) {
                reply = json(post(path, readBody(exchange.getRequestBody())));
            } else {
                reply = get(path, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (Failure f) {
            status = f.status;
            reply = new Reply("text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            reply = new Reply("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private JSONObject post(String name, String body) throws JSONException {
        Method method = methods.get(name);
        if (method == null) {
            throw new Failure(404, "Ukendt metode: " + name);
        }
        JSONObject param = body.isEmpty() ? new JSONObject() : new JSONObject(body).optJSONObject("ParamObj");
        if (param == null) {
            param = new JSONObject();
        }
        synchronized (this) {
            JSONObject user = null;
            if (!"GetBrugerToken".equals(name)) {
                user = sessionUser(param.optString("BrugerToken", null));
                if (user == null && !open.contains(name)) {
                    throw new Failure(500, NOT_LOGGED_IN);
                }
            }
            Object d = method.call(new Call(param, user));
            return new JSONObject().put("d", d == null ? JSONObject.NULL : d);
        }
    }

    private synchronized Reply get(String path, Map<String, String> query) throws JSONException {
        for (Map.Entry<String, Page> entry : pages.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return entry.getValue().get(path.substring(entry.getKey().length()), query);
            }
        }
        throw new Failure(404, "Ikke fundet: " + path);
    }

    private static Reply json(JSONObject object) {
        return new Reply("application/json; charset=utf-8", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8), java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    /** A Key/DisplayValue list with its selected key, as the app's KeyValueList reads it. */
    static JSONObject keyValueList(String selectedKey, JSONArray pairs) throws JSONException {
        return new JSONObject().put("SelectedKey", selectedKey == null ? "" : selectedKey).put("KeyValuePairList", pairs);
    }

    static JSONObject pair(String key, String displayValue) throws JSONException {
        return new JSONObject().put("Key", key).put("DisplayValue", displayValue);
    }

    static boolean contains(JSONArray values, int value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** The first of the rows whose key holds the value, or null. */
    static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The first of the rows whose number key holds the value, or null. */
    static JSONObject find(JSONArray rows, String key, int value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt(key) == value) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** An answer's StatusCode and StatusMessage: 0 and "" without an error, else the code and the error. */
    static JSONObject status(String error, int code) throws JSONException {
        return new JSONObject().put("StatusCode", error == null ? 0 : code).put("StatusMessage", error == null ? "" : error);
    }

    /** The highest id (the rows' key) of the rows, 0 when there are none: one above it is the next row's. */
    static int maxId(JSONArray rows, String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getInt(key));
        }
        return max;
    }
}
