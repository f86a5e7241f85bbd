// Stand-in for the app's REST backend, for local runs and tests: one parsed HTTP request
// (query, form-urlencoded, multipart/form-data with files, or a JSON body).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Request {

    /** A multipart part that carried a filename. */
    static final class FilePart {
        final String name, filename, contentType;
        final byte[] bytes;

        FilePart(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method, path, token, lang;
    /** The signed-in user's id, from the bearer token; null without a valid token. */
    Integer me;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<FilePart> files = new ArrayList<>();
    JsonObject json;

    Request(HttpExchange ex, String path) throws IOException {
        this.method = ex.getRequestMethod();
        this.path = path;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String t = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        this.token = t == null || t.isEmpty() ? null : t;
        String l = ex.getRequestHeaders().getFirst("Accept-Language");
        // Only the start of the header is read: any value beginning with ar gives Arabic and
        // anything else English, without weighing q-values or later languages, so "en, ar" gives
        // English.
        this.lang = l != null && l.toLowerCase().startsWith("ar") ? "ar" : "en";
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(body, headerParam(type, "boundary"));
        } else if (lower.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> m : json.entrySet()) {
                    if (m.getValue().isJsonPrimitive()) params.put(m.getKey(), m.getValue().getAsString());
                }
            }
        }
    }

    String str(String key) {
        String v = params.get(key);
        return v == null ? null : v.trim();
    }

    boolean has(String key) {
        String v = str(key);
        return v != null && !v.isEmpty();
    }

    int integer(String key, int def) {
        try {
            return has(key) ? (int) Double.parseDouble(str(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double dbl(String key, double def) {
        try {
            return has(key) ? Double.parseDouble(str(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            // A key that repeats keeps only its last value, and a form body field replaces a query
            // field of the same name because the query is parsed first.
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body on its boundary; parts with a filename are files. */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String h = line.substring(0, c).trim().toLowerCase(), v = line.substring(c + 1).trim();
                if (h.equals("content-disposition")) {
                    name = headerParam(v, "name");
                    filename = headerParam(v, "filename");
                } else if (h.equals("content-type")) {
                    type = v;
                }
            }
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            if (name != null) {
                if (filename != null) {
                    files.add(new FilePart(name, filename, type, data));
                } else {
                    params.put(name, scalar(new String(data, StandardCharsets.UTF_8), type));
                }
            }
            pos = next + 2;
        }
    }

    /**
     * A named scalar part may come JSON-encoded (a Gson converter sends application/json and
     * quotes strings) or as plain text: accept both.
     */
    private static String scalar(String v, String type) {
        if (type != null && type.toLowerCase().contains("json")) {
            try {
                JsonElement e = JsonParser.parseString(v.trim());
                if (e.isJsonPrimitive()) return e.getAsString();
            } catch (RuntimeException ignored) {
                // not JSON after all: keep the plain text
            }
        }
        return v;
    }

    /** Reads name="value" (or name=value) out of a header value such as Content-Disposition. */
    private static String headerParam(String header, String key) {
        for (String p : header.split(";")) {
            String s = p.trim();
            int i = s.indexOf('=');
            if (i > 0 && s.substring(0, i).trim().equalsIgnoreCase(key)) {
                String v = s.substring(i + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
