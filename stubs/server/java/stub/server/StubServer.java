// Stand-in for the app's REST backend, for local runs and tests: an in-memory HTTP server on
// 127.0.0.1:18080 that serves, under /api/, the paths of RetrofitService that ConnectionManager calls.
package stub.server;

import app.brarizo.Manager.RootManager;
import app.brarizo.WebService.model.response.ChatRoomMessageResponse;
import app.brarizo.WebService.model.response.ChatRoomMessagesResponse;
import app.brarizo.WebService.model.response.FaqsResponse;
import app.brarizo.WebService.model.response.InstallResponse;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.NotificationsResponse;
import app.brarizo.WebService.model.response.OrderResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
import app.brarizo.WebService.model.response.PortfolioResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;
import app.brarizo.WebService.model.response.ProductsResponse;
import app.brarizo.WebService.model.response.RoomChatResponse;
import app.brarizo.WebService.model.response.RoomChatsResponse;
import app.brarizo.WebService.model.response.RootResponse;
import app.brarizo.WebService.model.response.TicketResponse;
import app.brarizo.WebService.model.response.TicketsResponse;
import app.brarizo.WebService.model.response.TransactionResponse;
import app.brarizo.WebService.model.response.TransactionsResponse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Every reply is a body of the app's own response class for that path (the JSON is read back into
 * that class and written from it, so its shape is the app's by construction): HTTP 200 with status
 * "success", or "fail" with a message for a refused request; 401 (status "fail") when a path needs
 * a signed-in user and the bearer token is missing or unknown. Test controls, outside /api/:
 * POST /stub/reset (back to the seed data) and POST /stub/transactions/mark_paid?transaction_id=N.
 */
public final class StubServer {

    static final int PORT = 18080;
    static final String BASE = "http://127.0.0.1:" + PORT;
    private static final int CUSTOMER = RootManager.UserTypesCustomer, PARTNER = RootManager.UserTypesPartner;
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static Store db;

    private interface Handler {
        JsonObject handle(Request r);
    }

    private static final class Route {
        final Class<?> type;
        final Handler handler;

        Route(Class<?> type, Handler handler) {
            this.type = type;
            this.handler = handler;
        }
    }

    /** A refused request: HTTP code and the message of the "fail" status. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer() {
    }

    /**
     * Starts the server once. When the port is already bound by a server that another class loader
     * of this JVM started, that one is taken to be running and this returns; while another process
     * holds it (a second test run), this waits for it to be freed.
     */
    public static synchronized void start() {
        if (server != null) return;
        HttpServer s = null;
        long end = System.currentTimeMillis() + 600_000;
        while (s == null) {
            try {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            } catch (BindException e) {
                if (System.getProperty("stub.server.running") != null || System.currentTimeMillis() > end) return;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("stub.server.running", "true");
        db = new Store();
        s.createContext("/", StubServer::exchange);
        // The dispatcher thread takes its daemon flag from the thread that starts it, so a test JVM
        // is not kept alive by the server.
        Thread t = new Thread(s::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    /** Stops the server this class loader started, so that requests fail until start() is called again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        System.clearProperty("stub.server.running");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on " + BASE + "/api/ (POST /stub/reset, POST /stub/transactions/mark_paid?transaction_id=N)");
        new CountDownLatch(1).await();
    }

    /** Test control over HTTP, so it reaches the running server whichever class loader started it. */
    public static void reset() {
        post("/stub/reset");
    }

    public static void markPaid(int transactionId) {
        post("/stub/transactions/mark_paid?transaction_id=" + transactionId);
    }

    private static void post(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException(path + " gave HTTP " + c.getResponseCode());
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP plumbing ----

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/media/") && method.equals("GET")) {
                String name = path.substring(7);
                Store.Blob b = null;
                try {
                    b = db.media.get(Integer.parseInt(name.contains(".") ? name.substring(0, name.indexOf('.')) : name));
                } catch (NumberFormatException ignored) {
                    // not a media id: 404 below
                }
                if (b == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, b.type == null || b.type.contains("*") ? "application/octet-stream" : b.type, b.bytes);
                }
                return;
            }
            String key = method + " " + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            Route route = key.startsWith(method + " /api/") ? ROUTES.get(method + " " + key.substring(method.length() + 6)) : null;
            if (key.equals("POST /stub/reset")) {
                db = new Store();
                route = new Route(RootResponse.class, r -> ok("The stub server was reset"));
            } else if (key.equals("POST /stub/transactions/mark_paid")) {
                route = new Route(TransactionResponse.class, StubServer::markPaid);
            }
            if (route == null) {
                json(ex, 404, null, status("fail", "Not found: " + method + " " + path));
                return;
            }
            Request r = new Request(ex, path);
            r.me = r.token == null ? null : db.tokens.get(r.token);
            JsonObject body;
            int code = 200;
            try {
                body = route.handler.handle(r);
            } catch (Fail f) {
                code = f.code;
                body = status("fail", f.getMessage());
            }
            json(ex, code, route.type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, null, status("error", String.valueOf(e)));
        }
    }

    /** Writes body through the app's class type (when given), so only what the app reads goes out. */
    private static void json(HttpExchange ex, int code, Class<?> type, JsonObject body) throws IOException {
        String text = type == null ? GSON.toJson(body) : GSON.toJson(GSON.fromJson(body, type));
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject status(String status, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        JsonArray m = new JsonArray();
        if (message != null) m.add(message);
        s.add("message", m);
        JsonObject body = new JsonObject();
        body.add("status", s);
        return body;
    }

    private static JsonObject ok(String message) {
        return status("success", message);
    }

    private static Fail fail(String message) {
        return new Fail(200, message);
    }

    private static int me(Request r) {
        if (r.me == null) throw new Fail(401, "Unauthenticated");
        return r.me;
    }

    private static int partner(Request r) {
        int me = me(r);
        if (db.users.get(me).get("type").getAsInt() != PARTNER) throw fail("Only partner accounts can do this");
        return me;
    }

    /** Adds one page (page, per_page from the query; 1 and 10 by default) of items and the total. */
    private static JsonObject page(JsonObject out, String key, List<JsonObject> items, Request r) {
        int page = Math.max(1, r.integer("page", 1)), per = Math.max(1, r.integer("per_page", 10));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(items.size(), page * per); i++) a.add(items.get(i));
        out.add(key, a);
        JsonObject paging = new JsonObject();
        paging.addProperty("total", items.size());
        out.add("paging", paging);
        return out;
    }

    private static JsonObject owned(Map<Integer, JsonObject> m, int id, String owner, int me, String what) {
        JsonObject o = m.get(id);
        if (o == null || o.get(owner).getAsInt() != me) throw fail(what + " was not found");
        return o;
    }

    private static void on(String method, String path, Class<?> type, Handler h) {
        ROUTES.put(method + " " + path, new Route(type, h));
    }

    static {
        on("GET", "home/install", InstallResponse.class, r -> with(ok(null), "data", db.install(r.lang)));
        on("GET", "home/faqs", FaqsResponse.class, StubServer::faqs);
        on("POST", "auth/register", LoginResponse.class, StubServer::register);
        on("POST", "auth/login", LoginResponse.class, StubServer::login);
        on("GET", "auth/me", LoginResponse.class, r -> self(ok(null), r, me(r), r.token));
        on("POST", "auth/update", LoginResponse.class, StubServer::update);
        on("POST", "auth/change_password", RootResponse.class, StubServer::changePassword);
        on("POST", "auth/verify", LoginResponse.class, StubServer::verify);
        on("GET", "auth/resend_verify", RootResponse.class, r -> ok("A verification code was sent: " + issueCode(me(r))));
        on("POST", "auth/forget_password", RootResponse.class, StubServer::forgetPassword);
        on("POST", "auth/reset_password", RootResponse.class, StubServer::resetPassword);
        on("POST", "auth/logout", RootResponse.class, r -> {
            me(r);
            db.tokens.remove(r.token);
            return ok("Logged out");
        });
        on("GET", "products", ProductsResponse.class, StubServer::products);
        on("POST", "products/store", RootResponse.class, StubServer::storeProduct);
        on("POST", "products/update", RootResponse.class, StubServer::updateProduct);
        on("POST", "products/media/destroy", RootResponse.class, StubServer::destroyMedia);
        on("POST", "products/destroy", RootResponse.class, r -> {
            JsonObject p = owned(db.products, r.integer("product_id", 0), "user_id", me(r), "The service");
            db.products.remove(r.integer("product_id", 0));
            return ok(kind(p) + " was deleted");
        });
        on("GET", "portfolios", PortfoliosResponse.class, r -> {
            int user = r.has("user_id") && r.integer("user_id", 0) > 0 ? r.integer("user_id", 0) : me(r);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : Store.newestFirst(db.portfolios.values())) if (p.get("user_id").getAsInt() == user) items.add(p);
            return page(ok(null), "portfolios", items, r);
        });
        on("POST", "portfolios/store", PortfolioResponse.class, StubServer::storePortfolio);
        on("POST", "portfolios/destroy", RootResponse.class, r -> {
            owned(db.portfolios, r.integer("portfolio_id", 0), "user_id", me(r), "The portfolio item");
            db.portfolios.remove(r.integer("portfolio_id", 0));
            return ok("The portfolio item was deleted");
        });
        on("POST", "orders/store", RootResponse.class, StubServer::storeOrder);
        on("GET", "orders", OrdersResponse.class, StubServer::orders);
        on("GET", "orders/show", OrderResponse.class, r -> with(ok(null), "order", db.orderView(party(r), r.lang)));
        on("POST", "orders/update", OrderResponse.class, StubServer::updateOrder);
        on("POST", "orders/review", OrderResponse.class, StubServer::reviewOrder);
        on("GET", "tickets", TicketsResponse.class, r -> {
            int me = me(r);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : Store.newestFirst(db.tickets.values())) if (t.get("user_id").getAsInt() == me) items.add(t);
            return page(ok(null), "tickets", items, r);
        });
        on("GET", "tickets/show", TicketResponse.class, r -> with(ok(null), "ticket", owned(db.tickets, r.integer("ticket_id", 0), "user_id", me(r), "The ticket")));
        on("POST", "tickets/store", RootResponse.class, StubServer::storeTicket);
        on("POST", "tickets/response", RootResponse.class, StubServer::respondTicket);
        on("GET", "notifications", NotificationsResponse.class, r -> {
            int me = me(r);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject n : Store.newestFirst(db.notifications.values())) if (n.get("user_id").getAsInt() == me) items.add(n);
            return page(ok(null), "notifications", items, r);
        });
        on("POST", "notifications/read/all", RootResponse.class, r -> {
            int me = me(r);
            for (JsonObject n : db.notifications.values()) if (n.get("user_id").getAsInt() == me) n.addProperty("read", true);
            return ok("All notifications were marked as read");
        });
        on("GET", "chats/rooms", RoomChatsResponse.class, StubServer::rooms);
        on("POST", "chats/rooms/create", RoomChatResponse.class, StubServer::openRoom);
        on("GET", "chats/rooms/messages", ChatRoomMessagesResponse.class, StubServer::messages);
        on("POST", "chats/rooms/messages/create", ChatRoomMessageResponse.class, StubServer::sendMessage);
        on("GET", "transactions/my_balance", MyBalanceResponse.class, StubServer::myBalance);
        on("GET", "transactions", TransactionsResponse.class, r -> page(ok(null), "transactions", transactionsOf(me(r)), r));
        on("POST", "transactions/generate_checkout", TransactionResponse.class, StubServer::generateCheckout);
        on("GET", "transactions/check_payment", TransactionResponse.class, StubServer::checkPayment);
        on("POST", "transactions/request_refund", TransactionResponse.class, StubServer::requestRefund);
    }

    private static JsonObject with(JsonObject out, String key, JsonElement value) {
        out.add(key, value);
        return out;
    }

    // ---- accounts ----

    private static final String[] PROFILE_TEXTS = {"name", "email", "mobile", "provider_type", "company_name", "bio",
            "iban_number", "lat", "lng", "app_locale", "device_token", "device_type"};
    private static final String[] PROFILE_FILES = {"identity_image", "maroof_cert", "commercial_cert"};

    /** The signed-in user's own account, with its token, under "user". */
    private static JsonObject self(JsonObject out, Request r, int id, String token) {
        return with(out, "user", db.userView(id, r.lang, token));
    }

    private static JsonObject byField(String field, String value) {
        for (JsonObject u : db.users.values()) {
            if (u.has(field) && u.get(field).getAsString().equalsIgnoreCase(value)) return u;
        }
        return null;
    }

    private static String issueToken(int id) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        db.tokens.put(t.toString(), id);
        return t.toString();
    }

    /** A new 4-digit code for the user (verification or password reset); printed as an SMS would carry it. */
    private static String issueCode(int id) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        db.codes.put(id, code);
        System.out.println("[stub server] code for user " + id + ": " + code);
        return code;
    }

    /**
     * Copies the profile fields the request gives (text fields when non-empty, ints when non-zero;
     * a token, rating or counters sent in a body are ignored) and stores uploaded profile images.
     */
    private static void applyProfile(JsonObject u, Request r) {
        for (String f : new String[]{"mobile", "email"}) {
            JsonObject other = r.has(f) ? byField(f, r.str(f)) : null;
            if (other != null && other != u) throw fail("The " + f + " has already been taken");
        }
        for (String f : PROFILE_TEXTS) if (r.has(f)) u.addProperty(f, r.str(f));
        for (String f : new String[]{"gender", "country_id"}) if (r.integer(f, 0) != 0) u.addProperty(f, r.integer(f, 0));
        int city = r.integer("city_id", 0);
        if (city != 0) {
            if (db.city(city) == null) throw fail("Choose a city");
            u.addProperty("city_id", city);
            u.addProperty("country_id", db.countryOfCity(city));
        }
        for (Request.FilePart f : r.files) {
            String field = "avatar";
            for (String name : PROFILE_FILES) if (name.equals(f.name)) field = name;
            u.addProperty(field, db.upload(f));
        }
    }

    private static JsonObject register(Request r) {
        if (!r.has("name") || !r.has("mobile") || !r.has("password")) throw fail("The name, mobile and password are required");
        JsonObject u = new JsonObject();
        int type = r.integer("type", 0);
        u.addProperty("type", type == CUSTOMER ? CUSTOMER : PARTNER);
        u.addProperty("gender", 0);
        u.addProperty("city_id", 0);
        u.addProperty("country_id", 0);
        applyProfile(u, r);
        int id = db.add(db.users, u).get("id").getAsInt();
        db.passwords.put(id, r.str("password"));
        issueCode(id);
        return self(ok("Your account was created"), r, id, issueToken(id));
    }

    private static JsonObject login(Request r) {
        JsonObject u = r.has("mobile") ? byField("mobile", r.str("mobile")) : null;
        if (u == null || !db.passwords.get(u.get("id").getAsInt()).equals(r.str("password"))) {
            throw fail("Wrong mobile or password");
        }
        for (String f : new String[]{"app_locale", "device_token", "device_type"}) if (r.has(f)) u.addProperty(f, r.str(f));
        int id = u.get("id").getAsInt();
        return self(ok("Welcome back"), r, id, issueToken(id));
    }

    private static JsonObject update(Request r) {
        int me = me(r);
        applyProfile(db.users.get(me), r);
        return self(ok("Your profile was updated"), r, me, r.token);
    }

    private static JsonObject changePassword(Request r) {
        int me = me(r);
        if (!db.passwords.get(me).equals(r.str("old_password"))) throw fail("The old password is wrong");
        newPassword(me, r);
        return ok("Your password was changed");
    }

    private static void newPassword(int id, Request r) {
        if (!r.has("password")) throw fail("The password is required");
        if (!r.str("password").equals(r.str("password_confirmation"))) throw fail("The password confirmation does not match");
        db.passwords.put(id, r.str("password"));
    }

    private static JsonObject verify(Request r) {
        int me = me(r);
        if (!r.has("code") || !r.str("code").equals(db.codes.get(me))) throw fail("The code is invalid");
        db.codes.remove(me);
        db.users.get(me).addProperty("verified", true);
        return self(ok("Your account was verified"), r, me, r.token);
    }

    private static JsonObject forgetPassword(Request r) {
        JsonObject u = r.has("mobile") ? byField("mobile", r.str("mobile")) : null;
        if (u == null) throw fail("No account has this mobile");
        return ok("A reset code was sent to " + r.str("mobile") + ": " + issueCode(u.get("id").getAsInt()));
    }

    private static JsonObject resetPassword(Request r) {
        JsonObject u = r.has("mobile") ? byField("mobile", r.str("mobile")) : null;
        if (u == null) throw fail("No account has this mobile");
        int id = u.get("id").getAsInt();
        if (!r.has("code") || !r.str("code").equals(db.codes.get(id))) throw fail("The code is invalid");
        newPassword(id, r);
        db.codes.remove(id);
        return ok("Your password was reset");
    }

    private static JsonObject faqs(Request r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : db.seed.getAsJsonArray("faqs")) {
            JsonObject f = new JsonObject(), s = e.getAsJsonObject();
            f.add("id", s.get("id"));
            f.addProperty("question", Store.tr(s.get("question"), r.lang));
            f.addProperty("answer", Store.tr(s.get("answer"), r.lang));
            a.add(f);
        }
        return with(ok(null), "faqs", a);
    }

    // ---- services and products, portfolio ----

    private static JsonObject products(Request r) {
        int user = r.has("user_id") && r.integer("user_id", 0) > 0 ? r.integer("user_id", 0) : me(r);
        int type = r.integer("type", 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(db.products.values())) {
            if (p.get("user_id").getAsInt() == user && (type == 0 || p.get("type").getAsInt() == type)) {
                items.add(db.productView(p, r.lang));
            }
        }
        return page(ok(null), "products", items, r);
    }

    /** Sets the product fields the request gives, checked against the seed's categories. */
    private static void applyProduct(JsonObject p, Request r) {
        if (r.has("name")) p.addProperty("name", r.str("name"));
        if (r.has("description")) p.addProperty("description", r.str("description"));
        if (r.has("price")) p.addProperty("price", r.dbl("price", 0));
        for (String f : new String[]{"category_id", "sub_category_id", "type"}) if (r.integer(f, 0) != 0) p.addProperty(f, r.integer(f, 0));
        if (!p.has("name")) throw fail("The name is required");
        if (!p.has("price") || p.get("price").getAsDouble() <= 0) throw fail("The price must be more than 0");
        int category = p.has("category_id") ? p.get("category_id").getAsInt() : 0;
        JsonObject c = db.category(category);
        if (c == null || db.parentOf(category) != 0) throw fail("Choose a category");
        int sub = p.has("sub_category_id") ? p.get("sub_category_id").getAsInt() : 0;
        if (sub != 0 && db.parentOf(sub) != category) throw fail("Choose a subcategory of the category");
        if (!p.has("type")) p.addProperty("type", RootManager.Type_Service);
        int type = p.get("type").getAsInt();
        if (type != RootManager.Type_Service && type != RootManager.Type_Product) throw fail("Choose services or products");
        if (c.get(type == RootManager.Type_Product ? "has_product" : "has_service").getAsInt() != 1) {
            throw fail(type == RootManager.Type_Product ? "This category has no products" : "This category has no services");
        }
        for (Request.FilePart f : r.files) {
            JsonObject m = new JsonObject();
            int id = db.addMedia(f);
            m.addProperty("id", id);
            m.addProperty("file", db.mediaUrl(id, f));
            p.getAsJsonArray("media").add(m);
        }
    }

    private static JsonObject storeProduct(Request r) {
        if (r.has("product_id")) return updateProduct(r);
        int me = partner(r);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", me);
        p.add("media", new JsonArray());
        applyProduct(p, r);
        db.add(db.products, p);
        return ok(kind(p) + " was added");
    }

    private static JsonObject updateProduct(Request r) {
        JsonObject p = owned(db.products, r.integer("product_id", 0), "user_id", me(r), "The service");
        JsonObject copy = p.deepCopy();
        applyProduct(copy, r);
        db.products.put(p.get("id").getAsInt(), copy);
        return ok(kind(copy) + " was updated");
    }

    private static String kind(JsonObject p) {
        return p.get("type").getAsInt() == RootManager.Type_Product ? "The product" : "The service";
    }

    private static JsonObject destroyMedia(Request r) {
        int me = me(r), id = r.integer("media_id", 0);
        for (JsonObject p : db.products.values()) {
            if (p.get("user_id").getAsInt() != me) continue;
            for (Iterator<JsonElement> it = p.getAsJsonArray("media").iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("id").getAsInt() == id) {
                    it.remove();
                    db.media.remove(id);
                    return ok("The image was deleted");
                }
            }
        }
        throw fail("The image was not found");
    }

    /** type 1: a photo (an uploaded file); type 2: a video (a link in "media"). */
    private static JsonObject storePortfolio(Request r) {
        int me = me(r);
        int type = r.integer("type", r.files.isEmpty() ? 2 : 1);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", me);
        p.addProperty("type", type);
        if (r.has("description")) p.addProperty("description", r.str("description"));
        if (type == 1) {
            if (r.files.isEmpty()) throw fail("Choose a photo");
            p.addProperty("media", db.upload(r.files.get(0)));
        } else if (type == 2) {
            if (!r.has("media") || !r.str("media").matches("(?i)https?://\\S+")) throw fail("Write a valid video link");
            p.addProperty("media", r.str("media"));
        } else {
            throw fail("Choose a photo or a video");
        }
        return with(ok("The portfolio item was added"), "Portfolio", db.add(db.portfolios, p));
    }

    // ---- orders ----

    /** Status changes: {from, to, who may make it}. 3 and 9 need a reject reason, 4 and 10 a cancel reason. */
    private static final int[][] MOVES = {{1, 2, PARTNER}, {1, 3, PARTNER}, {1, 4, CUSTOMER}, {2, 5, CUSTOMER},
            {5, 6, PARTNER}, {6, 7, PARTNER}, {6, 9, PARTNER}, {7, 8, CUSTOMER}, {7, 10, CUSTOMER}};

    private static JsonObject storeOrder(Request r) {
        int me = me(r);
        if (db.users.get(me).get("type").getAsInt() != CUSTOMER) throw fail("Only customer accounts can place orders");
        JsonObject product = db.products.get(r.integer("product_id", 0));
        if (product == null) throw fail("The service was not found");
        int partner = product.get("user_id").getAsInt();
        if (partner == me) throw fail("You cannot order your own service");
        int quantity = r.integer("quantity", 1);
        if (quantity < 1) throw fail("The quantity must be at least 1");
        if (!r.has("delivered_date") || !r.has("delivered_time")) throw fail("Choose the delivery date and time");
        double price = product.get("price").getAsDouble(), amount = Store.round(price * quantity);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("order_statuses", new JsonArray());
        o.addProperty("delivered_date", r.str("delivered_date"));
        o.addProperty("delivered_time", r.str("delivered_time"));
        o.addProperty("quantity", quantity);
        o.addProperty("price", price);
        o.addProperty("amount", amount);
        o.addProperty("discount_amount", 0);
        o.addProperty("total", amount);
        if (r.has("note")) o.addProperty("note", r.str("note"));
        o.addProperty("home_service", r.integer("home_service", 0) != 0 ? 1 : 0);
        o.addProperty("rate", 0);
        o.add("product", product.deepCopy());
        o.addProperty("user_id", me);
        o.addProperty("freelancer_id", partner);
        db.add(db.orders, o);
        addStatus(o, 1);
        notify(partner, "New order #" + o.get("id").getAsInt(), db.users.get(me).get("name").getAsString() + " ordered " + product.get("name").getAsString(), "order", o.get("id").getAsInt());
        return with(ok("Your order was sent"), "order", db.orderView(o, r.lang));
    }

    private static void addStatus(JsonObject o, int status) {
        JsonObject s = new JsonObject();
        s.addProperty("id", status);
        s.addProperty("created_at", Store.now());
        o.getAsJsonArray("order_statuses").add(s);
        o.addProperty("status", status);
    }

    /** The order of order_id, when the signed-in user is its customer or its partner. */
    private static JsonObject party(Request r) {
        int me = me(r);
        JsonObject o = db.orders.get(r.integer("order_id", 0));
        if (o == null || o.get("user_id").getAsInt() != me && o.get("freelancer_id").getAsInt() != me) throw fail("The order was not found");
        return o;
    }

    /** is_completed=true: rejected, cancelled and received orders; false: the others. */
    private static JsonObject orders(Request r) {
        int me = me(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : Store.newestFirst(db.orders.values())) {
            if (o.get("user_id").getAsInt() != me && o.get("freelancer_id").getAsInt() != me) continue;
            int s = o.get("status").getAsInt();
            boolean done = s == 3 || s == 4 || s == 8;
            if (!r.has("is_completed") || Boolean.parseBoolean(r.str("is_completed")) == done) items.add(db.orderView(o, r.lang));
        }
        return page(ok(null), "orders", items, r);
    }

    private static JsonObject updateOrder(Request r) {
        JsonObject o = party(r);
        int me = me(r), from = o.get("status").getAsInt(), to = r.integer("status", 0);
        int customer = o.get("user_id").getAsInt(), partner = o.get("freelancer_id").getAsInt();
        int[] move = null;
        for (int[] m : MOVES) if (m[0] == from && m[1] == to) move = m;
        if (move == null || (move[2] == PARTNER ? partner : customer) != me) throw fail("This status change is not allowed");
        String reason = to == 3 || to == 9 ? "reject_reason" : to == 4 || to == 10 ? "cancel_reason" : null;
        if (reason != null) {
            if (!r.has(reason)) throw fail("Write the reason");
            o.addProperty(reason, r.str(reason));
        }
        double total = o.get("total").getAsDouble();
        if (to == 5) {
            double[] pays = db.balance(customer);
            if (pays[0] < total) throw fail("Your balance is not enough to pay this order");
            pays[0] = Store.round(pays[0] - total);
            db.balance(partner)[1] = Store.round(db.balance(partner)[1] + total);
            transaction(customer, total, "payment", "completed");
            o.addProperty("earning_id", transaction(partner, total, "earning", "held").get("id").getAsInt());
        } else if (to == 8) {
            double[] gets = db.balance(partner);
            gets[1] = Store.round(gets[1] - total);
            gets[0] = Store.round(gets[0] + total);
            db.transactions.get(o.get("earning_id").getAsInt()).addProperty("status", "completed");
        }
        addStatus(o, to);
        notify(me == customer ? partner : customer, "Order #" + o.get("id").getAsInt(), db.statusText(to, "en"), "order", o.get("id").getAsInt());
        return with(ok("The order status was updated"), "order", db.orderView(o, r.lang));
    }

    private static JsonObject reviewOrder(Request r) {
        JsonObject o = party(r);
        if (o.get("user_id").getAsInt() != me(r) || o.get("status").getAsInt() != 8) throw fail("Only a received order can be rated");
        if (o.get("rate").getAsDouble() > 0) throw fail("This order was already rated");
        double rate = r.dbl("rate", 0);
        if (rate < 1 || rate > 5) throw fail("Choose a rating from 1 to 5");
        o.addProperty("rate", rate);
        if (r.has("review")) o.addProperty("review", r.str("review"));
        notify(o.get("freelancer_id").getAsInt(), "Order #" + o.get("id").getAsInt(), "Your order was rated " + rate, "order", o.get("id").getAsInt());
        return with(ok("Thanks for your rating"), "order", db.orderView(o, r.lang));
    }

    // ---- tickets and notifications ----

    private static JsonObject storeTicket(Request r) {
        int me = me(r);
        if (!r.has("title") || !r.has("message")) throw fail("The title and message are required");
        JsonObject t = new JsonObject();
        t.addProperty("user_id", me);
        t.addProperty("title", r.str("title"));
        t.addProperty("message", r.str("message"));
        t.addProperty("status", 1);
        t.add("ticket_responses", new JsonArray());
        t.addProperty("created_at", Store.now());
        return with(ok("Your ticket was sent"), "ticket", db.add(db.tickets, t));
    }

    private static JsonObject respondTicket(Request r) {
        int me = me(r);
        JsonObject t = owned(db.tickets, r.integer("ticket_id", 0), "user_id", me, "The ticket");
        if (t.get("status").getAsInt() != 1) throw fail("The ticket is closed");
        if (!r.has("response")) throw fail("The response is required");
        JsonArray responses = t.getAsJsonArray("ticket_responses");
        JsonObject s = new JsonObject();
        s.addProperty("id", responses.size() + 1);
        s.addProperty("response", r.str("response"));
        s.addProperty("user_id", me);
        s.addProperty("created_at", Store.now());
        responses.add(s);
        notify(me, "Ticket #" + t.get("id").getAsInt(), "A response was added to: " + t.get("title").getAsString(), "ticket", t.get("id").getAsInt());
        return with(ok("Your response was sent"), "ticket", t);
    }

    /** type and ref_id tell what it refers to, as a push's data do. */
    private static void notify(int userId, String title, String body, String type, int refId) {
        JsonObject n = new JsonObject();
        n.addProperty("user_id", userId);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("type", type);
        n.addProperty("ref_id", refId);
        n.addProperty("read", false);
        n.addProperty("created_at", Store.now());
        db.add(db.notifications, n);
    }

    // ---- chat ----

    private static JsonObject rooms(Request r) {
        int me = me(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject room : db.rooms.values()) {
            if (room.get("user_a").getAsInt() == me || room.get("user_b").getAsInt() == me) mine.add(room);
        }
        mine.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()) != 0
                ? b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString())
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject room : mine) items.add(db.roomView(room, me, r.lang));
        return page(ok(null), "chat_rooms", items, r);
    }

    /** The room of the signed-in user with user_id, made on first use. */
    private static JsonObject openRoom(Request r) {
        int me = me(r), other = r.integer("user_id", 0);
        if (other == me || !db.users.containsKey(other)) throw fail("The user was not found");
        for (JsonObject room : db.rooms.values()) {
            int a = room.get("user_a").getAsInt(), b = room.get("user_b").getAsInt();
            if (a == me && b == other || a == other && b == me) return with(ok(null), "ChatRoom", db.roomView(room, me, r.lang));
        }
        JsonObject room = new JsonObject();
        room.addProperty("user_a", me);
        room.addProperty("user_b", other);
        room.addProperty("updated_at", Store.now());
        return with(ok(null), "ChatRoom", db.roomView(db.add(db.rooms, room), me, r.lang));
    }

    private static JsonObject room(Request r, int me) {
        JsonObject room = db.rooms.get(r.integer("chat_room_id", 0));
        if (room == null || room.get("user_a").getAsInt() != me && room.get("user_b").getAsInt() != me) throw fail("The chat was not found");
        return room;
    }

    /** Newest first, so page 1 holds the latest messages. */
    private static JsonObject messages(Request r) {
        int room = room(r, me(r)).get("id").getAsInt();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : Store.newestFirst(db.messages.values())) if (m.get("chat_room_id").getAsInt() == room) items.add(m);
        return page(ok(null), "messages", items, r);
    }

    /** type 1: text in "message"; type 2: an uploaded image, whose URL becomes the message. */
    private static JsonObject sendMessage(Request r) {
        int me = me(r);
        JsonObject room = room(r, me);
        int type = r.integer("type", r.files.isEmpty() ? 1 : 2);
        JsonObject m = new JsonObject();
        m.addProperty("chat_room_id", room.get("id").getAsInt());
        m.addProperty("sender_id", me);
        m.addProperty("type", type);
        if (type == 2) {
            if (r.files.isEmpty()) throw fail("Choose an image");
            m.addProperty("message", db.upload(r.files.get(0)));
        } else {
            if (!r.has("message")) throw fail("Write a message");
            m.addProperty("message", r.str("message"));
        }
        m.addProperty("created_at", Store.now());
        db.add(db.messages, m);
        room.addProperty("last_message", type == 2 ? "Image" : r.str("message"));
        room.addProperty("updated_at", m.get("created_at").getAsString());
        int other = room.get("user_a").getAsInt() == me ? room.get("user_b").getAsInt() : room.get("user_a").getAsInt();
        notify(other, "New message", db.users.get(me).get("name").getAsString() + ": " + room.get("last_message").getAsString(), "chat", me);
        return with(ok(null), "ChatRoomMessage", m);
    }

    // ---- wallet ----

    private static JsonObject transaction(int userId, double amount, String type, String status) {
        JsonObject t = new JsonObject();
        t.addProperty("user_id", userId);
        t.addProperty("amount", Store.round(amount));
        t.addProperty("type", type);
        t.addProperty("status", status);
        t.addProperty("created_at", Store.now());
        return db.add(db.transactions, t);
    }

    private static List<JsonObject> transactionsOf(int userId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : Store.newestFirst(db.transactions.values())) if (t.get("user_id").getAsInt() == userId) items.add(t);
        return items;
    }

    private static String money(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }

    /** Available, held (paid orders not yet received, pending withdrawals) and their total. */
    private static JsonObject myBalance(Request r) {
        int me = me(r);
        double[] b = db.balance(me);
        JsonObject balance = new JsonObject();
        balance.addProperty("AvailableBalance", money(b[0]));
        balance.addProperty("HeldBalance", money(b[1]));
        balance.addProperty("TotalBalance", money(b[0] + b[1]));
        JsonObject paging = new JsonObject();
        paging.addProperty("total", transactionsOf(me).size());
        return with(with(ok(null), "Balance", balance), "paging", paging);
    }

    /** A top-up: a pending deposit with a checkout id; it becomes paid only through the test control. */
    private static JsonObject generateCheckout(Request r) {
        int me = me(r);
        double value = r.dbl("value", 0);
        if (value <= 0) throw fail("The amount must be more than 0");
        JsonObject t = transaction(me, value, "deposit", "pending");
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) id.append(String.format("%02X", x));
        t.addProperty("checkout_id", id.toString());
        if (r.has("payment_type")) t.addProperty("payment_type", r.str("payment_type"));
        return with(ok(null), "transaction", t);
    }

    private static JsonObject checkPayment(Request r) {
        JsonObject t = owned(db.transactions, r.integer("transaction_id", 0), "user_id", me(r), "The payment");
        if (!"paid".equals(t.get("status").getAsString())) throw fail("The payment was not completed");
        return with(ok("The payment was completed"), "transaction", t);
    }

    private static JsonObject markPaid(Request r) {
        JsonObject t = db.transactions.get(r.integer("transaction_id", 0));
        if (t == null || !t.has("checkout_id")) throw fail("No checkout has this transaction id");
        if (!"paid".equals(t.get("status").getAsString())) {
            t.addProperty("status", "paid");
            double[] b = db.balance(t.get("user_id").getAsInt());
            b[0] = Store.round(b[0] + t.get("amount").getAsDouble());
        }
        return with(ok("Marked paid"), "transaction", t);
    }

    /** With an amount: a withdraw request to the given bank account; without: the whole available balance. */
    private static JsonObject requestRefund(Request r) {
        int me = me(r);
        double[] b = db.balance(me);
        boolean withdraw = r.has("amount");
        double amount = withdraw ? r.dbl("amount", 0) : b[0];
        if (amount <= 0) throw fail(withdraw ? "The amount must be more than 0" : "You have no balance to refund");
        if (amount > b[0]) throw fail("The amount is more than your available balance");
        if (withdraw && (!r.has("name") || !r.has("iban"))) throw fail("The name and IBAN are required");
        b[0] = Store.round(b[0] - amount);
        b[1] = Store.round(b[1] + amount);
        JsonObject t = transaction(me, amount, withdraw ? "withdraw" : "refund", "pending");
        for (String f : new String[]{"name", "swift_code", "iban", "address_1", "address_2", "address_3"}) {
            if (r.has(f)) t.addProperty(f, r.str(f));
        }
        return with(ok("Your request was sent"), "transaction", t);
    }
}
