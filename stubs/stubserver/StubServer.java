// Stand-in for the merchant backend (its servers cannot be reached here): a small HTTP server on
// this machine that keeps accounts, places, orders, menus, promotions and hours in memory, loaded
// from a JSON data file, and answers the routes the app calls. Routes under /_admin/ let a run
// add, cancel or inspect orders and activate PINs while the app runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A handler gets the request and the groups its route pattern captured. */
    interface Handler {
        Object handle(Request request, Matcher match) throws StubError;
    }

    static class StubError extends Exception {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Request {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        JsonElement json = JsonNull.INSTANCE;
        String authorization;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            // Routes match the end of the path, whatever base-URL prefix the app puts before it.
            this.pattern = Pattern.compile("(?:^|.*/)" + regex + "/?$");
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> intents = new LinkedHashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    private int nextOrderNumber = 100;
    private int nextHourId = 1000;

    public StubServer(JsonObject data) {
        this.data = data;
        for (String key : new String[]{"accounts", "places", "jobs", "promotions", "experiments", "notifications"}) {
            if (!data.has(key)) data.add(key, new JsonArray());
        }
        for (JsonElement element : data.getAsJsonArray("jobs")) {
            JsonObject job = element.getAsJsonObject();
            JsonObject order = job.getAsJsonObject("order");
            if (order != null && order.has("order_number")) {
                nextOrderNumber = Math.max(nextOrderNumber, order.get("order_number").getAsInt() + 1);
            }
            // A data file gives a confirmed order's ready time relative to the server's start.
            if (order != null && order.has("ready_in_minutes")) {
                order.addProperty("ready_dt", minutesFromNow(order.get("ready_in_minutes").getAsLong()));
            }
            // ... and a courier's pickup time the same way.
            if (job.has("pickup_in_minutes")) job.addProperty("pickup_eta", minutesFromNow(job.get("pickup_in_minutes").getAsLong()));
        }
        // A promotion in the data file runs from the start of a day to the end of another, in days from today.
        for (JsonElement element : data.getAsJsonArray("promotions")) {
            JsonObject promo = element.getAsJsonObject();
            long today = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
            if (promo.has("starts_in_days")) promo.addProperty("start_time", iso(new Date(today + promo.get("starts_in_days").getAsLong() * 86_400_000L)));
            if (promo.has("ends_in_days")) promo.addProperty("end_time", iso(new Date(today + (promo.get("ends_in_days").getAsLong() + 1) * 86_400_000L - 60_000L)));
            for (JsonElement discount : promo.getAsJsonArray("discounts")) {
                try {
                    describe(promo, discount.getAsJsonObject());
                } catch (StubError e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        }
        registerRoutes();
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        StubServer stub = new StubServer(data);
        stub.listen(port);
        return stub;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Root URL of this server, e.g. http://127.0.0.1:8080 */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized JsonObject getData() {
        return data;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Request request = parse(exchange);
            Object result = dispatch(request);
            body = result == null ? "" : GSON.toJson(result);
        } catch (StubError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("status", e.status);
            error.addProperty("message", e.getMessage());
            body = GSON.toJson(error);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("message", String.valueOf(e));
            body = GSON.toJson(error);
        }
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        if (bytes.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        decode(exchange.getRequestURI().getRawQuery(), request.query);
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(text, request.form);
        } else if (!text.trim().isEmpty()) {
            request.json = JsonParser.parseString(text);
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void decode(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private synchronized Object dispatch(Request request) throws StubError {
        for (Route route : routes) {
            if (!route.method.equals(request.method)) continue;
            Matcher match = route.pattern.matcher(request.path);
            if (match.matches()) return route.handler.handle(request, match);
        }
        throw new StubError(404, "No route for " + request.method + " " + request.path);
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    // ---- helpers over the stored data ----

    static String now() {
        return iso(new Date());
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date parseIso(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static JsonObject wrap(String key, JsonElement payload) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 200);
        response.add(key, payload);
        return response;
    }

    private JsonObject findBy(String array, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (value != null && value.equals(str(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    /** The account named by the Basic email:api_key header, or 401. */
    private JsonObject account(Request request) throws StubError {
        String[] user = basic(request.authorization);
        if (user != null) {
            for (JsonElement element : data.getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                boolean named = user[0].equalsIgnoreCase(str(account, "email")) || user[0].equals(str(account, "merchant_uuid"));
                if (named && user[1].equals(str(account, "api_key"))) return account;
            }
        }
        throw new StubError(401, "Not signed in");
    }

    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** A place of the signed-in account, or 401/404. */
    private JsonObject place(Request request, String uuid) throws StubError {
        JsonObject account = account(request);
        JsonObject place = findBy("places", "uuid", uuid);
        if (place == null || !owns(account, uuid)) throw new StubError(404, "Unknown place " + uuid);
        return place;
    }

    private static boolean owns(JsonObject account, String placeUuid) {
        for (JsonElement element : account.getAsJsonArray("places")) {
            if (element.getAsString().equals(placeUuid)) return true;
        }
        return false;
    }

    private JsonObject job(Request request, String uuid) throws StubError {
        JsonObject job = findBy("jobs", "uuid", uuid);
        if (job == null) throw new StubError(404, "Unknown job " + uuid);
        place(request, str(job, "place_uuid"));
        return job;
    }

    private static JsonObject order(JsonObject job) {
        if (!job.has("order") || job.get("order").isJsonNull()) job.add("order", new JsonObject());
        return job.getAsJsonObject("order");
    }

    private static boolean isActive(JsonObject job) {
        if (str(job, "cancelled_by") != null) {
            // A cancelled order stays in the list for two hours so the tablet can show it.
            Date cancelled = parseIso(String.valueOf(str(job, "cancelled_dt")));
            return cancelled != null && new Date().getTime() - cancelled.getTime() < 2 * 3600_000L;
        }
        return str(order(job), "complete_dt") == null;
    }

    private JsonObject menu(String knapsackMerchantUuid) throws StubError {
        JsonObject menus = data.getAsJsonObject("menus");
        if (menus == null || !menus.has(knapsackMerchantUuid)) throw new StubError(404, "No menu for " + knapsackMerchantUuid);
        return menus.getAsJsonObject(knapsackMerchantUuid);
    }

    private JsonObject product(String uuid) {
        JsonObject menus = data.getAsJsonObject("menus");
        if (menus == null || uuid == null) return null;
        for (Map.Entry<String, JsonElement> menu : menus.entrySet()) {
            for (JsonElement product : menu.getValue().getAsJsonObject().getAsJsonArray("products")) {
                if (uuid.equals(str(product.getAsJsonObject(), "product_uuid"))) return product.getAsJsonObject();
            }
        }
        return null;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    // ---- admin: a run adds, cancels and inspects orders, and activates PINs ----

    /** Adds an order for a place: the body is a job; uuid, order number, state and dates are filled in. */
    public synchronized JsonObject addOrder(JsonObject job) throws StubError {
        String placeUuid = str(job, "place_uuid");
        if (findBy("places", "uuid", placeUuid) == null) throw new StubError(404, "Unknown place " + placeUuid);
        if (str(job, "uuid") == null) job.addProperty("uuid", UUID.randomUUID().toString());
        if (str(job, "created_dt") == null) job.addProperty("created_dt", now());
        JsonObject order = order(job);
        if (!order.has("order_number")) order.addProperty("order_number", nextOrderNumber++);
        if (!order.has("state")) order.addProperty("state", "new");
        if (!order.has("items")) order.add("items", new JsonArray());
        data.getAsJsonArray("jobs").add(job);
        return job;
    }

    public synchronized JsonObject cancelOrder(String uuid, String by) throws StubError {
        JsonObject job = findBy("jobs", "uuid", uuid);
        if (job == null) throw new StubError(404, "Unknown job " + uuid);
        job.addProperty("cancelled_by", by);
        job.addProperty("cancelled_dt", now());
        return job;
    }

    /** The PIN of the onboarding intent asked for last, or null. */
    public synchronized String getLatestPin() {
        String pin = null;
        for (String key : intents.keySet()) pin = key;
        return pin;
    }

    /** Marks the PIN of an onboarding intent as activated for the account with this email. */
    public synchronized JsonObject activatePin(String pin, String email) throws StubError {
        JsonObject intent = intents.get(pin);
        JsonObject account = findBy("accounts", "email", email);
        if (intent == null || account == null) throw new StubError(404, "Unknown PIN or account");
        intent.addProperty("merchant_uuid", str(account, "merchant_uuid"));
        return intent;
    }

    // ---- routes ----

    private void registerRoutes() {
        route("POST", "_admin/orders", (r, m) -> addOrder(r.json.getAsJsonObject()));
        route("POST", "_admin/orders/([^/]+)/cancel", (r, m) -> cancelOrder(m.group(1), r.query.getOrDefault("by", "customer")));
        route("POST", "_admin/pins/([^/]+)/activate", (r, m) -> activatePin(m.group(1), r.query.get("email")));
        route("GET", "_admin/state", (r, m) -> data);

        // sign-in and onboarding
        route("POST", "login_merchant", (r, m) -> login(r));
        route("POST", "logout", (r, m) -> null);
        route("POST", "merchant_onboard_intent", (r, m) -> onboardIntent(r));
        route("GET", "merchant_pin_activation_status", (r, m) -> pinStatus(r));
        route("POST", "authenticate", (r, m) -> {
            // A tablet signed in by PIN gives its merchant uuid in place of an email.
            JsonObject account = findBy("accounts", "email", r.form.get("email"));
            if (account == null) account = findBy("accounts", "merchant_uuid", r.form.get("email"));
            if (account == null || !String.valueOf(r.form.get("merchant_api_key")).equals(str(account, "api_key"))) {
                throw new StubError(401, "Invalid credentials");
            }
            return wrap("token", new com.google.gson.JsonPrimitive("token-" + str(account, "api_key")));
        });

        // app configuration
        route("GET", "experiments", (r, m) -> wrap("experiments", data.getAsJsonArray("experiments")));
        route("GET", "merchant_update_config", (r, m) -> data.has("update_config") ? data.get("update_config") : new JsonObject());
        route("GET", "countries.json", (r, m) -> data.has("countries") ? data.get("countries") : new JsonObject());
        route("GET", "merchant_device/([^/]+)/is_in_unenrollment_cohort", (r, m) -> {
            JsonObject status = new JsonObject();
            status.addProperty("model", "tablet");
            status.addProperty("deploy_target", "play_store");
            status.addProperty("unenroll", false);
            return status;
        });
        route("POST", "merchant_devices", (r, m) -> null);
        route("POST", "merchant_register_device", (r, m) -> null);
        route("POST", "events/([^/]+)", (r, m) -> null);

        // places
        route("GET", "merchant_places", (r, m) -> nearbyPlaces(r));
        route("GET", "merchant_places/([^/]+)", (r, m) -> place(r, m.group(1)));
        route("PATCH", "merchant_places/([^/]+)", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            for (Map.Entry<String, JsonElement> field : r.json.getAsJsonObject().entrySet()) {
                place.add(field.getKey(), field.getValue());
            }
            return place;
        });
        route("POST", "merchant_places/([^/]+)/enable_kiosk_mode", (r, m) -> {
            place(r, m.group(1)).addProperty("kiosk_mode_enabled", true);
            return null;
        });
        route("GET", "merchant_places/([^/]+)/throttle_status", (r, m) -> throttle(place(r, m.group(1))));
        route("POST", "merchant_places/([^/]+)/throttle_status", (r, m) -> {
            JsonObject throttle = throttle(place(r, m.group(1)));
            for (Map.Entry<String, JsonElement> field : r.json.getAsJsonObject().entrySet()) {
                throttle.add(field.getKey(), field.getValue());
            }
            return throttle;
        });
        route("POST", "merchant_places/([^/]+)/throttle", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            JsonObject throttle = throttle(place);
            throttle.addProperty("is_accepting", false);
            throttle.addProperty("throttle_end_minutes", place.has("default_reject_time") ? place.get("default_reject_time").getAsInt() : 30);
            return throttle;
        });
        route("GET", "merchant_places/([^/]+)/open_status", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            JsonObject status = new JsonObject();
            status.addProperty("is_open", !place.has("is_open") || bool(place, "is_open"));
            return status;
        });
        route("GET", "merchant_places/([^/]+)/prep_time_details", (r, m) -> prepTime(place(r, m.group(1))));
        route("POST", "merchant_places/([^/]+)/prep_time_details", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            place.add("prep_time_details", r.json);
            return prepTime(place);
        });
        route("GET", "merchant_places/([^/]+)/merchant_open_prompt_dates/([^/]+)", (r, m) -> {
            place(r, m.group(1));
            JsonObject prompt = new JsonObject();
            prompt.addProperty("place_uuid", m.group(1));
            prompt.addProperty("date", m.group(2));
            prompt.addProperty("is_open_prompt_required", false);
            return prompt;
        });

        // orders
        route("GET", "merchant_places/([^/]+)/jobs", (r, m) -> activeJobs(r, m.group(1)));
        route("GET", "merchant_places/([^/]+)/completed_jobs", (r, m) -> completedJobs(r, m.group(1)));
        route("GET", "merchant_places/([^/]+)/jobs/([^/]+)", (r, m) -> job(r, m.group(2)));
        route("POST", "jobs/([^/]+)/order/confirm", (r, m) -> confirm(job(r, m.group(1)), r));
        route("POST", "jobs/([^/]+)/order/set_prep_time", (r, m) -> {
            JsonObject job = confirm(job(r, m.group(1)), r);
            job.addProperty("needs_substitution_reconfirm", false);
            return job;
        });
        route("POST", "jobs/([^/]+)/order/ready", (r, m) -> {
            JsonObject job = job(r, m.group(1));
            order(job).addProperty("state", "ready");
            order(job).addProperty("ready_dt", now());
            return job;
        });
        route("POST", "jobs/([^/]+)/order/customer_complete_pickup", (r, m) -> {
            JsonObject job = job(r, m.group(1));
            order(job).addProperty("complete_dt", now());
            return job;
        });
        route("POST", "jobs/([^/]+)/update_order", (r, m) -> updateOrder(job(r, m.group(1)), r.json.getAsJsonObject()));
        route("POST", "jobs/([^/]+)/buyer_phone_mask", (r, m) -> {
            JsonObject job = job(r, m.group(1));
            JsonObject mask = new JsonObject();
            mask.addProperty("buyer_mask", data.has("buyer_phone_mask") ? data.get("buyer_phone_mask").getAsString() : "+1 415 555 0100");
            mask.addProperty("buyer_extension", String.format(Locale.US, "%04d", order(job).get("order_number").getAsInt() % 10000));
            job.add("buyer_phone_mask", mask);
            return mask;
        });
        route("GET", "jobs/([^/]+)/buyer_phone_mask", (r, m) -> {
            JsonObject job = job(r, m.group(1));
            if (!job.has("buyer_phone_mask")) throw new StubError(404, "No masked number requested");
            job.addProperty("buyer_called", true);
            return null;
        });
        route("POST", "jobs/([^/]+)/seller/redispatch", (r, m) -> {
            JsonObject job = job(r, m.group(1));
            job.add("courier_uuid", JsonNull.INSTANCE);
            job.add("courier_name", JsonNull.INSTANCE);
            job.addProperty("redispatched", true);
            return job;
        });

        // issues
        route("GET", "places/([^/]+)/jobs/([^/]+)/issue_types", (r, m) -> {
            job(r, m.group(2));
            return data.has("issue_types") ? data.get("issue_types") : new JsonObject();
        });
        route("POST", "places/([^/]+)/jobs/([^/]+)/merchant_issues", (r, m) -> {
            JsonObject job = job(r, m.group(2));
            if (!job.has("issues") || job.get("issues").isJsonNull()) job.add("issues", new JsonArray());
            for (JsonElement issue : r.json.getAsJsonObject().getAsJsonArray("issues")) {
                JsonObject stored = issue.getAsJsonObject().deepCopy();
                stored.addProperty("uuid", UUID.randomUUID().toString());
                stored.addProperty("state", "open");
                job.getAsJsonArray("issues").add(stored);
            }
            JsonObject created = new JsonObject();
            created.addProperty("message", "Issue reported");
            return created;
        });

        // hours
        route("POST", "places/([^/]+)/hours", (r, m) -> addHours(place(r, m.group(1)), "hours", r));
        route("DELETE", "places/([^/]+)/hours/([^/]+)", (r, m) -> removeHours(place(r, m.group(1)), "hours", m.group(2)));
        route("POST", "places/([^/]+)/special_hours", (r, m) -> addHours(place(r, m.group(1)), "special_hours", r));
        route("DELETE", "places/([^/]+)/special_hours/([^/]+)", (r, m) -> removeHours(place(r, m.group(1)), "special_hours", m.group(2)));

        // menu (inventory service)
        route("GET", "merchants/([^/]+)/categories", (r, m) -> wrap("categories", menu(m.group(1)).get("categories")));
        route("GET", "merchants/([^/]+)/places/([^/]+)/products", (r, m) -> wrap("products", menu(m.group(1)).get("products")));
        route("GET", "merchants/([^/]+)/places/([^/]+)/modifier_groups", (r, m) -> wrap("modifier_groups", menu(m.group(1)).get("modifier_groups")));
        route("POST", "merchants/([^/]+)/products/([^/]+)/stockings", (r, m) -> {
            JsonObject product = product(m.group(2));
            if (product == null) throw new StubError(404, "Unknown product " + m.group(2));
            for (Map.Entry<String, JsonElement> field : r.json.getAsJsonObject().entrySet()) {
                product.add(field.getKey(), field.getValue());
            }
            return wrap("stocking", r.json);
        });
        route("POST", "merchants/([^/]+)/places/([^/]+)/inventory/skus/([^/]+)", (r, m) -> wrap("inventory", r.json));
        route("PATCH", "merchants/([^/]+)/places/([^/]+)/inventory_choices/skus/([^/]+)", (r, m) -> wrap("inventory", r.json));

        // promotions (limited-time offers), listed by the state their dates and active flag give them
        route("GET", "merchants/([^/]+)/limited_time_offers", (r, m) -> {
            JsonArray list = new JsonArray();
            for (JsonElement promo : data.getAsJsonArray("promotions")) {
                JsonObject p = withState(promo.getAsJsonObject());
                boolean samePlace = m.group(1).equals(str(p, "postal_place_id"));
                String state = r.query.get("state");
                if (samePlace && (state == null || state.equalsIgnoreCase(str(p, "state")))) list.add(p);
            }
            return wrap("limited_time_offers", list);
        });
        // Overlaps are accepted: the app warns of them itself and "Launch anyway" sends the same request.
        route("POST", "merchants/([^/]+)/limited_time_offers", (r, m) -> {
            JsonObject promo = r.json.getAsJsonObject().deepCopy();
            promo.addProperty("limited_time_offer_uuid", UUID.randomUUID().toString());
            promo.addProperty("postal_place_id", m.group(1));
            Date start = parseIso(String.valueOf(str(promo, "start_time")));
            Date end = parseIso(String.valueOf(str(promo, "end_time")));
            if (start == null || end == null || !end.after(start)) throw new StubError(422, "The promotion must end after it starts");
            JsonArray discounts = promo.getAsJsonArray("discounts");
            if (discounts == null || discounts.size() == 0) throw new StubError(422, "The promotion has no discounts");
            for (JsonElement discount : discounts) checkDiscount(describe(promo, discount.getAsJsonObject()));
            data.getAsJsonArray("promotions").add(promo);
            return wrap("limited_time_offer", withState(promo));
        });
        route("GET", "merchants/([^/]+)/limited_time_offers/([^/]+)", (r, m) -> wrap("limited_time_offer", withState(promotion(m.group(2)))));
        route("DELETE", "merchants/([^/]+)/limited_time_offers/([^/]+)", (r, m) -> {
            JsonObject promo = withState(promotion(m.group(2)));
            if (!"ready".equals(str(promo, "state"))) throw new StubError(409, "Only a promotion that has not started can be deleted");
            data.getAsJsonArray("promotions").remove(promo);
            return wrap("limited_time_offer", promo);
        });
        // Stopping sends active false and the end time.
        route("PATCH", "merchants/([^/]+)/limited_time_offers/([^/]+)", (r, m) -> {
            JsonObject promo = promotion(m.group(2));
            for (Map.Entry<String, JsonElement> field : r.json.getAsJsonObject().entrySet()) {
                promo.add(field.getKey(), field.getValue());
            }
            return wrap("limited_time_offer", withState(promo));
        });

        // metrics, notifications, food fight
        route("GET", "metrics/key-stats/([^/]+)", (r, m) -> data.has("metrics") ? data.get("metrics") : new JsonArray());
        route("GET", "metrics/closing-report/([^/]+)", (r, m) -> data.has("closing_report") ? data.get("closing_report") : new JsonArray());
        route("GET", "places/([^/]+)/notifications", (r, m) -> {
            JsonObject list = new JsonObject();
            list.add("notifications", data.getAsJsonArray("notifications"));
            return list;
        });
        route("POST", "places/([^/]+)/notifications/([^/]+)/([^/]+)/complete", (r, m) -> {
            JsonObject notification = findBy("notifications", "remote_id", m.group(3));
            if (notification == null) throw new StubError(404, "Unknown notification " + m.group(3));
            notification.addProperty("is_completed", true);
            return notification;
        });
        route("GET", "food_fight_status/([^/]+)", (r, m) -> data.has("food_fight") ? data.get("food_fight") : new JsonObject());
        route("GET", "food_fight/([^/]+)/deliveries", (r, m) -> wrap("deliveries", new JsonArray()));
    }

    private Object login(Request request) throws StubError {
        String[] user = basic(request.authorization);
        if (user != null) {
            for (JsonElement element : data.getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                boolean byPassword = user[0].equalsIgnoreCase(str(account, "email")) && user[1].equals(str(account, "password"));
                JsonObject intent = intents.get(user[1]);
                boolean byPin = intent != null && user[0].equals(str(account, "merchant_uuid")) && user[0].equals(str(intent, "merchant_uuid"));
                if (byPassword || byPin) {
                    JsonObject response = new JsonObject();
                    response.addProperty("api_key", str(account, "api_key"));
                    return response;
                }
            }
        }
        throw new StubError(401, "The email or password is not right");
    }

    private Object onboardIntent(Request request) {
        String pin = String.format(Locale.US, "%04d", random.nextInt(10_000));
        JsonObject intent = new JsonObject();
        intent.addProperty("activation_pin", pin);
        intent.addProperty("activation_phone_number", data.has("activation_phone_number") ? data.get("activation_phone_number").getAsString() : "+1 415 555 0123");
        intent.addProperty("activation_ttl", 600);
        intent.add("request", request.json);
        intents.put(pin, intent);
        return intent;
    }

    private Object pinStatus(Request request) throws StubError {
        JsonObject intent = intents.get(request.query.get("pin"));
        if (intent == null) throw new StubError(404, "Unknown PIN");
        JsonObject status = new JsonObject();
        String merchant = str(intent, "merchant_uuid");
        status.addProperty("activation_state", merchant == null ? "INACTIVE" : "ACTIVE");
        status.addProperty("uuid", merchant == null ? "" : merchant);
        status.addProperty("error_reason", "");
        return status;
    }

    private Object nearbyPlaces(Request request) throws StubError {
        JsonObject account = account(request);
        double lat = Double.parseDouble(request.query.getOrDefault("lat", "0"));
        double lng = Double.parseDouble(request.query.getOrDefault("lng", "0"));
        double radius = data.has("nearby_radius_km") ? data.get("nearby_radius_km").getAsDouble() : 50;
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double d = distanceKm(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (owns(account, str(place, "uuid")) && d <= radius) {
                place.addProperty("distance_km", d);
                near.add(place);
            }
        }
        near.sort((a, b) -> Double.compare(a.get("distance_km").getAsDouble(), b.get("distance_km").getAsDouble()));
        JsonArray list = new JsonArray();
        near.forEach(list::add);
        return wrap("places", list);
    }

    private JsonObject throttle(JsonObject place) {
        if (!place.has("throttle_status")) {
            JsonObject throttle = new JsonObject();
            throttle.addProperty("is_accepting", true);
            place.add("throttle_status", throttle);
        }
        return place.getAsJsonObject("throttle_status");
    }

    private JsonElement prepTime(JsonObject place) {
        if (place.has("prep_time_details")) return place.get("prep_time_details");
        JsonObject details = new JsonObject();
        details.addProperty("isPrepTimeRequired", true);
        return details;
    }

    private Object activeJobs(Request request, String placeUuid) throws StubError {
        JsonObject place = place(request, placeUuid);
        if (bool(place, "kiosk_mode_required") && !bool(place, "kiosk_mode_enabled")) {
            throw new StubError(412, "Kiosk mode must be enabled for this place");
        }
        JsonArray jobs = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("jobs")) {
            JsonObject job = element.getAsJsonObject();
            if (placeUuid.equals(str(job, "place_uuid")) && isActive(job)) jobs.add(job);
        }
        JsonObject response = new JsonObject();
        response.add("jobs", jobs);
        response.addProperty("is_open", !place.has("is_open") || bool(place, "is_open"));
        return response;
    }

    private Object completedJobs(Request request, String placeUuid) throws StubError {
        place(request, placeUuid);
        String start = request.query.get("start_date");
        String end = request.query.get("end_date");
        JsonArray jobs = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("jobs")) {
            JsonObject job = element.getAsJsonObject();
            String completed = str(order(job), "complete_dt");
            if (!placeUuid.equals(str(job, "place_uuid")) || completed == null) continue;
            String day = completed.substring(0, 10);
            if ((start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)) jobs.add(job);
        }
        JsonObject response = new JsonObject();
        response.add("jobs", jobs);
        return response;
    }

    private JsonObject confirm(JsonObject job, Request request) {
        int minutes = intParam(request.form, "prep_time_minutes", 20);
        JsonObject order = order(job);
        order.addProperty("state", "confirmed");
        order.addProperty("prep_time_minutes", minutes);
        order.addProperty("ready_dt", minutesFromNow(minutes));
        return job;
    }

    private static String minutesFromNow(long minutes) {
        return iso(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    private JsonObject updateOrder(JsonObject job, JsonObject update) {
        if (bool(update, "cancel_order")) {
            job.addProperty("cancelled_by", "merchant");
            job.addProperty("cancelled_dt", now());
            return job;
        }
        JsonObject changes = update.getAsJsonObject("order_items");
        JsonArray items = order(job).getAsJsonArray("items");
        if (changes != null) {
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                JsonObject sub = change.getValue().getAsJsonObject();
                JsonObject item = null;
                for (JsonElement element : items) {
                    if (change.getKey().equals(str(element.getAsJsonObject(), "uuid"))) item = element.getAsJsonObject();
                }
                if (item == null) {
                    item = new JsonObject();
                    item.addProperty("uuid", change.getKey());
                    items.add(item);
                }
                String productUuid = str(sub, "product_uuid");
                JsonObject product = product(productUuid);
                if (product != null) {
                    item.addProperty("knapsack_product_uuid", productUuid);
                    item.addProperty("name", str(product, "name"));
                    if (product.has("base_price")) item.add("base_price", product.get("base_price"));
                }
                if (sub.has("quantity")) item.add("quantity", sub.get("quantity"));
                if (sub.has("special_instructions")) item.add("special_instructions", sub.get("special_instructions"));
                if (item.has("quantity") && item.get("quantity").getAsInt() <= 0) items.remove(item);
            }
        }
        job.addProperty("needs_substitution_reconfirm", false);
        job.addProperty("updated_dt", now());
        return job;
    }

    private Object addHours(JsonObject place, String key, Request request) {
        if (!place.has(key) || place.get(key).isJsonNull()) place.add(key, new JsonArray());
        JsonObject hours = new JsonObject();
        hours.addProperty("id", nextHourId++);
        for (Map.Entry<String, String> field : request.form.entrySet()) {
            if (field.getKey().equals("day_of_week")) {
                hours.addProperty("day", Integer.parseInt(field.getValue()));
            } else if (field.getKey().equals("closed")) {
                hours.addProperty("is_closed", Boolean.parseBoolean(field.getValue()));
            } else {
                hours.addProperty(field.getKey(), field.getValue());
            }
        }
        place.getAsJsonArray(key).add(hours);
        return hours;
    }

    private Object removeHours(JsonObject place, String key, String id) throws StubError {
        JsonArray list = place.has(key) ? place.getAsJsonArray(key) : new JsonArray();
        for (JsonElement element : list) {
            if (id.equals(str(element.getAsJsonObject(), "id"))) {
                list.remove(element);
                return null;
            }
        }
        throw new StubError(404, "Unknown hours " + id);
    }

    private JsonObject promotion(String uuid) throws StubError {
        JsonObject promo = findBy("promotions", "limited_time_offer_uuid", uuid);
        if (promo == null) throw new StubError(404, "Unknown promotion " + uuid);
        return promo;
    }

    /** Sets a promotion's state: archived once stopped or ended, ready before it starts, else live. */
    private static JsonObject withState(JsonObject promo) {
        Date now = new Date();
        Date start = parseIso(String.valueOf(str(promo, "start_time")));
        Date end = parseIso(String.valueOf(str(promo, "end_time")));
        boolean over = (promo.has("active") && !bool(promo, "active")) || end == null || !end.after(now);
        promo.addProperty("state", over ? "archived" : start != null && start.after(now) ? "ready" : "live");
        return promo;
    }

    /** Fills a discount's product name, price and promotion from the menu. */
    private JsonObject describe(JsonObject promo, JsonObject discount) throws StubError {
        JsonObject product = product(str(discount, "product_uuid"));
        if (product == null) throw new StubError(422, "Unknown product " + str(discount, "product_uuid"));
        if (str(discount, "discount_uuid") == null) discount.addProperty("discount_uuid", UUID.randomUUID().toString());
        discount.addProperty("limited_time_offer_uuid", str(promo, "limited_time_offer_uuid"));
        discount.addProperty("product_name", str(product, "name"));
        discount.add("original_price", product.get("base_price"));
        return discount;
    }

    /** A discount must bring the price down and not below zero. */
    private static void checkDiscount(JsonObject discount) throws StubError {
        double price = discount.get("original_price").getAsDouble();
        double value = discount.get("discount_value").getAsDouble();
        String type = String.valueOf(str(discount, "discount_type"));
        double left = type.equals("percentage_off") ? price * (100 - value) / 100
                : type.equals("fixed_value_off") ? price - value : type.equals("specified") ? value : Double.NaN;
        if (!(left >= 0 && left < price)) {
            throw new StubError(422, String.format(Locale.US, "A %s discount of %s does not fit %s at %.2f", type, value, str(discount, "product_name"), price));
        }
    }

    /** Runs the server from a shell: java stubserver.StubServer <port> <data.json> */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stub server on " + server.getRootUrl());
    }
}
