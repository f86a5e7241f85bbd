// Stand-in for the app's REST backend, for local runs and tests: the in-memory state, seeded only
// with the reference data of stub-data.json, and the JSON views of it that the app's models read.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** An uploaded file, served back at its media URL. */
    static final class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final JsonObject seed;
    final Map<Integer, JsonObject> users = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            portfolios = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), tickets = new LinkedHashMap<>(),
            notifications = new LinkedHashMap<>(), rooms = new LinkedHashMap<>(), messages = new LinkedHashMap<>(),
            transactions = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new HashMap<>(), codes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Blob> media = new HashMap<>();
    /** Per user: [available, held]. */
    final Map<Integer, double[]> balances = new HashMap<>();
    private final Map<Object, Integer> counters = new IdentityHashMap<>();

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IllegalStateException("stub-data.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives o the next id of its kind and keeps it in m. */
    JsonObject add(Map<Integer, JsonObject> m, JsonObject o) {
        int id = counters.merge(m, 1, Integer::sum);
        o.addProperty("id", id);
        m.put(id, o);
        return o;
    }

    int addMedia(Request.FilePart f) {
        int id = counters.merge(media, 1, Integer::sum);
        media.put(id, new Blob(f.bytes, f.contentType));
        return id;
    }

    String mediaUrl(int id, Request.FilePart f) {
        String ext = "jpg";
        int dot = f.filename.lastIndexOf('.');
        if (dot >= 0 && dot < f.filename.length() - 1) ext = f.filename.substring(dot + 1).toLowerCase();
        else if (f.contentType != null && f.contentType.contains("png")) ext = "png";
        return StubServer.BASE + "/media/" + id + "." + ext;
    }

    /** Stores an upload and gives its URL. */
    String upload(Request.FilePart f) {
        return mediaUrl(addMedia(f), f);
    }

    double[] balance(int userId) {
        return balances.computeIfAbsent(userId, k -> new double[2]);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** A seed text: {"en": ..., "ar": ...} in the asked language, or a plain string as is. */
    static String tr(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has(lang) ? o.get(lang).getAsString() : o.get("en").getAsString();
    }

    /** Seed entries as {id, name} in one language, with their nested lists done the same way. */
    JsonArray named(JsonArray src, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("name", tr(o.get("name"), lang));
            for (String nested : new String[]{"sub_categories", "cities"}) {
                if (o.has(nested)) o.add(nested, named(o.getAsJsonArray(nested), lang));
            }
            out.add(o);
        }
        return out;
    }

    JsonObject install(String lang) {
        JsonObject d = new JsonObject();
        d.add("categories", named(seed.getAsJsonArray("categories"), lang));
        d.add("countries", named(seed.getAsJsonArray("countries"), lang));
        for (String page : new String[]{"about", "privacy", "terms"}) d.addProperty(page, tr(seed.get(page), lang));
        return d;
    }

    /** A category or subcategory of the seed by id, or null. */
    JsonObject category(int id) {
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sub_categories")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The parent category of a subcategory id, or 0. */
    int parentOf(int subId) {
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sub_categories")) {
                if (s.getAsJsonObject().get("id").getAsInt() == subId) return c.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    JsonObject city(int id) {
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            for (JsonElement city : c.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsInt() == id) return city.getAsJsonObject();
            }
        }
        return null;
    }

    int countryOfCity(int cityId) {
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            for (JsonElement city : c.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsInt() == cityId) return c.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    String statusText(int status, String lang) {
        return tr(seed.getAsJsonObject("order_statuses").get(String.valueOf(status)), lang);
    }

    // ---- views: what the app's models read ----

    /** A user as others see it; token only on the signed-in user's own account. */
    JsonObject userView(int userId, String lang, String token) {
        JsonObject u = users.get(userId);
        if (u == null) return null;
        JsonObject v = u.deepCopy();
        JsonObject city = city(u.get("city_id").getAsInt());
        if (city != null) {
            JsonObject c = new JsonObject();
            c.addProperty("id", city.get("id").getAsInt());
            c.addProperty("name", tr(city.get("name"), lang));
            v.add("city", c);
        }
        int unread = 0, rated = 0;
        double sum = 0;
        for (JsonObject n : notifications.values()) {
            if (n.get("user_id").getAsInt() == userId && !n.get("read").getAsBoolean()) unread++;
        }
        for (JsonObject o : orders.values()) {
            if (o.get("freelancer_id").getAsInt() == userId && o.get("rate").getAsDouble() > 0) {
                rated++;
                sum += o.get("rate").getAsDouble();
            }
        }
        v.addProperty("notification_count", unread);
        v.addProperty("rate", rated == 0 ? 0 : round(sum / rated));
        v.addProperty("profile_completed", u.has("avatar") && u.has("bio") && u.get("city_id").getAsInt() > 0);
        if (token != null) v.addProperty("token", token);
        else v.remove("device_token");
        return v;
    }

    JsonObject productView(JsonObject p, String lang) {
        JsonObject v = p.deepCopy();
        JsonObject c = category(p.get("category_id").getAsInt());
        if (c != null) v.addProperty("category_name", tr(c.get("name"), lang));
        return v;
    }

    JsonObject orderView(JsonObject o, String lang) {
        JsonObject v = o.deepCopy();
        JsonArray statuses = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("order_statuses")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("text", statusText(s.get("id").getAsInt(), lang));
            statuses.add(s);
        }
        v.add("order_statuses", statuses);
        v.add("product", productView(o.getAsJsonObject("product"), lang));
        v.add("user", userView(o.get("user_id").getAsInt(), lang, null));
        v.add("freelancer", userView(o.get("freelancer_id").getAsInt(), lang, null));
        return v;
    }

    JsonObject roomView(JsonObject room, int me, String lang) {
        JsonObject v = new JsonObject();
        v.addProperty("id", room.get("id").getAsInt());
        int a = room.get("user_a").getAsInt(), b = room.get("user_b").getAsInt();
        v.add("user", userView(a == me ? b : a, lang, null));
        if (room.has("last_message")) v.add("last_message", room.get("last_message"));
        v.add("updated_at", room.get("updated_at"));
        return v;
    }

    /** Newest first. */
    static List<JsonObject> newestFirst(Iterable<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) out.add(0, o);
        return out;
    }
}
