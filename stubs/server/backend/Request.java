package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** One request to the backend stand-in: its form, query or multipart parameters and uploaded files. */
public class Request {

    /** Where uploaded files are kept; served back under /files/. */
    public static final File UPLOADS = new File("target/uploads");

    public final Backend backend;
    public final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    Request(Backend backend, HttpExchange exchange) throws IOException {
        this.backend = backend;
        this.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = Backend.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                UPLOADS.mkdirs();
                File file = File.createTempFile("upload", ".png", UPLOADS);
                Files.write(file.toPath(), bytes);
                files.put(name.group(1), file);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter, or null when it was not sent. */
    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /** A parameter that must be there: its absence is refused with PARAM_ERROR. */
    public String need(String name) throws Backend.Reply {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Backend.Reply("PARAM_ERROR", "缺少参数 " + name);
        }
        return value;
    }

    public int integer(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public double number(String name, double otherwise) {
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public File file(String name) {
        return files.get(name);
    }

    /** The URL under which an uploaded file is served back. */
    public String fileUrl(File file) {
        return backend.url() + "files/" + file.getName();
    }

    /** The user of the request's sessionId; a missing or unknown session is refused. */
    public Backend.User user() throws Backend.Reply {
        Backend.User user = params.get("sessionId") == null ? null : backend.sessions.get(params.get("sessionId"));
        if (user == null) {
            throw new Backend.Reply("SESSION_INVALID", "登录已失效，请重新登录");
        }
        return user;
    }

    /** The user of the request's sessionId, or null when there is none. */
    public Backend.User userOrNull() {
        return params.get("sessionId") == null ? null : backend.sessions.get(params.get("sessionId"));
    }

    /**
     * The page that page.curPage (1-based; 0 counts as 1) and page.rowsPerPage (default 10) ask
     * for, put under listName in data, with data.pageInfo.totalRows the size of the whole list.
     */
    public JSONObject page(JSONArray all, String listName) {
        int rows = Math.max(1, integer("page.rowsPerPage", 10));
        int cur = Math.max(1, integer("page.curPage", 1));
        JSONArray list = new JSONArray();
        for (int i = (cur - 1) * rows; i < Math.min(all.length(), cur * rows); i++) {
            list.put(all.opt(i));
        }
        JSONObject data = new JSONObject();
        try {
            data.put(listName, list);
            data.put("pageInfo", new JSONObject().put("totalRows", all.length())
                    .put("curPage", cur).put("rowsPerPage", rows));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
