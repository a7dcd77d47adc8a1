/*
 * Part of the backend stand-in (see StubServer): one request, with its query and form fields
 * merged into params, uploaded files, and the user that its token header names.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    public String method;
    public String host;
    public String path;
    public String token;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private com.sun.net.httpserver.Headers headers;
    /** The logged-in user, or null. */
    public JsonObject user;

    static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        req.path = exchange.getRequestURI().getRawPath();
        req.token = exchange.getRequestHeaders().getFirst("token");
        req.headers = exchange.getRequestHeaders();
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A request header, or null. */
    public String header(String name) {
        return headers == null ? null : headers.getFirst(name);
    }

    public String param(String key) {
        return params.get(key);
    }

    /** The param, or the default when it is absent or empty. */
    public String param(String key, String def) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? def : value;
    }

    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(param(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The param; a missing or empty one is refused. */
    public String required(String key) throws StubServer.ApiError {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "缺少参数 " + key);
        }
        return value;
    }

    /** The logged-in user; refused when there is none. */
    public JsonObject login() throws StubServer.ApiError {
        if (user == null) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_LOGIN, "请先登录");
        }
        return user;
    }
}
