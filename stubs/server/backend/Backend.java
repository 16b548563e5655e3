package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the paths the app sends in the envelope the app reads
 * ({"status":"SUCCESS"|code,"message":...,"data":...}). State is kept in memory; catalogue data
 * comes from the plain files in stubs/server/data, whose images it serves under /img/.
 * Each area's paths live in one class of this package (see {@link #Backend()}).
 */
public class Backend {

    /** One area's paths. */
    public interface Api {
        void register(Backend backend);
    }

    /**
     * Answers one path; returns the reply's data (a JSONObject, JSONArray, String page or null).
     * Any other exception than a Reply is a slip of this stand-in and answers 500.
     */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A non-SUCCESS reply, or a plain page, thrown from a handler. */
    public static class Reply extends Exception {
        public final String status;
        public final Object data;

        public Reply(String status, String message) {
            this(status, message, null);
        }

        public Reply(String status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** A logged-in user: the profile fields user/login.do returns, plus the session. */
    public static class User {
        public final int ids;
        public final String tel;
        public final JSONObject profile = new JSONObject();
        public String sessionId;

        User(int ids, String tel) {
            this.ids = ids;
            this.tel = tel;
        }
    }

    public static final File DATA = new File("stubs/server/data");

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Api> apis = new LinkedHashMap<>();
    public final Map<String, User> usersByTel = new ConcurrentHashMap<>();
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    private int nextUserId = 1000;

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        for (Api api : new Api[] {new CommonApi(), new UserApi(), new CarApi(), new InsuranceApi(),
                new MallApi(), new RecordApi()}) {
            apis.put(api.getClass(), api);
            api.register(this);
        }
    }

    /** Starts a server on a free loopback port. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's requests are sent to, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @SuppressWarnings("unchecked")
    public <T extends Api> T api(Class<T> type) {
        return (T) apis.get(type);
    }

    /** Registers a path such as "user/login.do". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public synchronized User userFor(String tel) {
        User user = usersByTel.get(tel);
        if (user == null) {
            user = new User(nextUserId++, tel);
            usersByTel.put(tel, user);
        }
        return user;
    }

    /** Reads a data file of stubs/server/data as text. */
    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray readArray(String name) {
        try {
            return new JSONArray(read(name));
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    public static JSONObject readObject(String name) {
        try {
            return new JSONObject(read(name));
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The objects of a JSON array, as a list. */
    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the key/value pairs into o and answers o. */
    static JSONObject put(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL under which this server serves the image file stubs/server/data/img/NAME. */
    public String image(String name) {
        return url() + "img/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("//+", "/");
        try {
            if (path.startsWith("img/") || path.startsWith("files/")) {
                File file = new File(path.startsWith("img/") ? new File(DATA, "img") : Request.UPLOADS,
                        path.substring(path.indexOf('/') + 1));
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png",
                            Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Handler handler = handlers.get(path);
            Request request = new Request(this, exchange);
            JSONObject body = new JSONObject();
            if (handler == null) {
                body.put("status", "NOT_FOUND").put("message", "没有此接口: " + path);
            } else {
                try {
                    Object data = handler.handle(request);
                    if (data instanceof String) {
                        send(exchange, 200, "text/html; charset=utf-8", ((String) data).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    body.put("status", "SUCCESS").put("message", "成功").put("data", data == null ? new JSONObject() : data);
                } catch (Reply reply) {
                    body.put("status", reply.status).put("message", reply.getMessage());
                    if (reply.data != null) {
                        body.put("data", reply.data);
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
