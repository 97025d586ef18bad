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
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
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
        String host;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    /** A web page, served as HTML rather than JSON. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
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
    private final List<String> requests = new ArrayList<>();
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
            // Times may be given as "-Nd HH:MM": N days before the server's start, at that local time.
            for (JsonObject times : order == null ? new JsonObject[]{job} : new JsonObject[]{job, order}) {
                for (Map.Entry<String, JsonElement> field : times.entrySet()) {
                    if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isString()) field.setValue(new com.google.gson.JsonPrimitive(dataTime(field.getValue().getAsString())));
                }
            }
            // An order the data file gives as completed was picked up at its completed_at.
            if (job.has("completed_at")) order(job).add("complete_dt", job.get("completed_at"));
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
        NetworkPrinters.load(data.getAsJsonArray("printers"));
        // A data-file notification without times was sent at the server's start and lasts a day.
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (!notification.has("created_dt")) notification.addProperty("created_dt", System.currentTimeMillis());
            if (!notification.has("expiry_dt")) notification.addProperty("expiry_dt", System.currentTimeMillis() + DAY_MS);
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
        String type = "application/json; charset=utf-8";
        try {
            Request request = parse(exchange);
            Object result = dispatch(request);
            body = result == null ? "" : result instanceof Html ? ((Html) result).text : GSON.toJson(result);
            if (result instanceof Html) type = "text/html; charset=utf-8";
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
        exchange.getResponseHeaders().add("Content-Type", type);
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
        // A request through this server as the network's proxy names its host in the request line.
        request.host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost() : exchange.getRequestHeaders().getFirst("Host");
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) request.headers.put(header.getKey(), String.join(", ", header.getValue()));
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
        requests.add(request.method + " " + request.path);
        JsonObject pages = data.has("web_pages") ? data.getAsJsonObject("web_pages") : new JsonObject();
        if (request.host != null && pages.has(request.host)) return webPage(request, pages.get(request.host).getAsString());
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

    /** Serves a data-file web page and keeps each visit with the headers it came with (web_visits). */
    private Html webPage(Request request, String html) {
        JsonObject visit = new JsonObject();
        visit.addProperty("url", "https://" + request.host + request.path);
        visit.add("headers", GSON.toJsonTree(request.headers));
        if (!data.has("web_visits")) data.add("web_visits", new JsonArray());
        data.getAsJsonArray("web_visits").add(visit);
        System.out.println("stub server: web page " + visit);
        return new Html(html);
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

    /** The account named by the Basic email:api_key header or by a token that authenticate handed out, or 401. */
    private JsonObject account(Request request) throws StubError {
        String[] user = basic(request.authorization);
        String token = request.authorization == null ? "" : request.authorization.replaceFirst("^Bearer token-", "");
        if (!token.equals(request.authorization)) {
            JsonObject account = findBy("accounts", "api_key", token);
            if (account != null) return account;
        }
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

    /**
     * The entry of a per-place list (product_places, a SKU's inventories) kept for a knapsack
     * place, else the entry without a place that all places share; with a seed, a place that has
     * none gets its own, copied from the shared entry or from the seed.
     */
    private static JsonObject forPlace(JsonObject owner, String key, String place, JsonObject seed) {
        if (owner == null) return null;
        if (!owner.has(key) || !owner.get(key).isJsonArray()) owner.add(key, new JsonArray());
        JsonObject shared = null;
        for (JsonElement element : owner.getAsJsonArray(key)) {
            JsonObject entry = element.getAsJsonObject();
            if (place.equals(str(entry, "place_uuid"))) return entry;
            if (str(entry, "place_uuid") == null) shared = entry;
        }
        if (seed == null) return shared;
        JsonObject entry = (shared != null ? shared : seed).deepCopy();
        entry.addProperty("place_uuid", place);
        owner.getAsJsonArray(key).add(entry);
        return entry;
    }

    private static JsonObject firstSku(JsonObject owner, String key) {
        JsonElement skus = owner.get(key);
        return skus == null || !skus.isJsonArray() || skus.getAsJsonArray().size() == 0 ? null : skus.getAsJsonArray().get(0).getAsJsonObject();
    }

    private static JsonObject seed(String key1, JsonElement value1, String key2, JsonElement value2) {
        JsonObject seed = new JsonObject();
        seed.add(key1, value1);
        seed.add(key2, value2);
        return seed;
    }

    /** Where a product's availability at a knapsack place is kept. */
    private static JsonObject productPlace(JsonObject product, String place, boolean write) {
        return forPlace(product, "product_places", place, write ? seed("is_available", new com.google.gson.JsonPrimitive(true), "nixed_until", JsonNull.INSTANCE) : null);
    }

    /** Where a product's price at a knapsack place is kept: its SKU's inventory there, or the product itself. */
    private static JsonObject productPrice(JsonObject product, String place, boolean write) {
        JsonObject sku = firstSku(product, "skus");
        if (sku == null) return product;
        JsonObject inventory = forPlace(sku, "inventories", place, write ? seed("price", product.get("base_price"), "price_currency", product.get("base_price_currency")) : null);
        return inventory != null ? inventory : product;
    }

    /** Where a modifier choice's availability and price at a knapsack place are kept: its SKU's inventory there, or the choice itself. */
    private static JsonObject choicePlace(JsonObject choice, String place, boolean write) {
        JsonObject sku = firstSku(choice, "skus_choices");
        if (sku == null) return choice;
        JsonObject inventory = forPlace(sku, "inventories_choices", place, write ? seed("is_available", choice.get("is_available"), "price", choice.get("price_modification")) : null);
        return inventory != null ? inventory : choice;
    }

    /** A product as the products route gives it to a knapsack place: that place's availability, price and inventory. */
    private static JsonObject productAt(JsonObject product, String place) {
        JsonObject copy = product.deepCopy();
        JsonObject available = productPlace(product, place, false);
        JsonArray places = new JsonArray();
        if (available != null) places.add(available);
        copy.add("product_places", places);
        JsonObject price = productPrice(product, place, false);
        if (price != product) copy.add("sku_base_price", price.get("price"));
        JsonObject sku = firstSku(copy, "skus");
        if (sku != null) {
            // The SKU keeps only the place's inventory, under its own id there.
            JsonObject inventory = price != product ? price.deepCopy() : new JsonObject();
            inventory.addProperty("place_uuid", place);
            inventory.addProperty("inventory_uuid", inventoryId(sku, place));
            JsonArray inventories = new JsonArray();
            inventories.add(inventory);
            sku.add("inventories", inventories);
        }
        return copy;
    }

    /** A SKU's inventory id at a knapsack place: the inventory service keeps one inventory per SKU and place. */
    private static String inventoryId(JsonObject sku, String place) {
        return sku == null ? null : "inv-" + str(sku, "sku_uuid") + "-" + place;
    }

    /**
     * A modifier group as a knapsack place sees it: with the products (and their categories) that
     * offer it, and each choice's SKU keeping only that place's inventory.
     */
    private static JsonObject modifierGroupAt(JsonObject menu, JsonObject group, String place) {
        JsonObject copy = group.deepCopy();
        JsonArray users = new JsonArray();
        for (JsonObject product : each(menu, "products")) {
            for (JsonObject link : each(product, "product_modifier_groups")) {
                if (!String.valueOf(str(group, "modifier_group_uuid")).equals(str(link, "modifier_group_uuid"))) continue;
                JsonObject user = new JsonObject();
                user.addProperty("product_uuid", str(product, "product_uuid"));
                JsonObject category = new JsonObject();
                category.addProperty("category_uuid", str(product, "category_uuid"));
                user.add("category", category);
                user.add("product_modifier_groups", new JsonArray());
                users.add(user);
            }
        }
        copy.add("products", users);
        JsonArray choices = group.has("modifier_choices") ? group.getAsJsonArray("modifier_choices") : new JsonArray();
        for (int i = 0; i < choices.size(); i++) {
            JsonObject choice = choices.get(i).getAsJsonObject();
            JsonObject sku = firstSku(copy.getAsJsonArray("modifier_choices").get(i).getAsJsonObject(), "skus_choices");
            if (sku == null) continue;
            JsonObject inventory = choicePlace(choice, place, false);
            JsonArray inventories = new JsonArray();
            if (inventory != choice) inventories.add(inventory);
            sku.add("inventories_choices", inventories);
        }
        return copy;
    }

    private static List<JsonObject> each(JsonObject menu, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (menu.has(key)) menu.getAsJsonArray(key).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    /** Stores the fields of an inventory-service update on the entry it names. */
    private static JsonObject copyFields(JsonObject from, JsonObject into, String... skip) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            if (!java.util.Arrays.asList(skip).contains(field.getKey())) into.add(field.getKey(), field.getValue());
        }
        return into;
    }

    // ---- the catalog service: GraphQL over the same menus ----

    /** The account whose knapsack token (from authenticate) the Bearer header carries, or 401. */
    private JsonObject knapsackAccount(Request request) throws StubError {
        String header = String.valueOf(request.authorization);
        JsonObject account = header.startsWith("Bearer token-") ? findBy("accounts", "api_key", header.substring(13)) : null;
        if (account == null) throw new StubError(401, "Not signed in");
        return account;
    }

    private Object graphql(Request request) throws StubError {
        JsonObject body = request.json.getAsJsonObject();
        JsonObject variables = body.has("variables") ? body.getAsJsonObject("variables") : new JsonObject();
        JsonObject result = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            JsonObject account = knapsackAccount(request);
            switch (String.valueOf(str(body, "operationName"))) {
                case "CatalogQuery":
                    data.add("catalog", catalog(account, str(variables, "id")));
                    break;
                case "ProductUpdate":
                    data.add("updateProduct", updateCatalogProduct(account, variables.getAsJsonObject("updateProductInput")));
                    break;
                case "ModifierChoiceUpdate":
                    data.add("updateModifierChoice", updateCatalogChoice(account, variables.getAsJsonObject("updateModifierChoiceInput")));
                    break;
                default:
                    throw new StubError(400, "Unknown operation " + str(body, "operationName"));
            }
        } catch (StubError | RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            result.add("errors", errors);
            data = null;
        }
        result.add("data", data);
        return result;
    }

    private static JsonObject typed(String typename) {
        JsonObject object = new JsonObject();
        object.addProperty("__typename", typename);
        return object;
    }

    private static JsonObject money(JsonElement unit, JsonElement value) {
        JsonObject money = typed("Money");
        money.add("unit", unit == null || unit.isJsonNull() ? new com.google.gson.JsonPrimitive("USD") : unit);
        money.add("value", value == null || value.isJsonNull() ? new com.google.gson.JsonPrimitive(0) : value);
        return money;
    }

    /** A DateTime as the catalog gives it back (ISO-8601 in UTC, whole seconds), or null. */
    private static JsonElement dateTime(JsonElement value) {
        if (value == null || value.isJsonNull()) return JsonNull.INSTANCE;
        return new com.google.gson.JsonPrimitive(iso(Date.from(java.time.Instant.parse(value.getAsString().replace("+0000", "Z")))));
    }

    /** The catalog of a place (by its uuid): the menu of its knapsack merchant, with that place's availability and prices. */
    private JsonObject catalog(JsonObject account, String placeUuid) throws StubError {
        JsonObject place = findBy("places", "uuid", placeUuid);
        if (place == null || !owns(account, placeUuid)) throw new StubError(404, "Unknown catalog " + placeUuid);
        String at = str(place, "knapsack_place_uuid");
        JsonObject menu = menu(str(place, "knapsack_merchant_uuid"));
        JsonObject catalog = typed("Catalog");
        catalog.addProperty("id", placeUuid);
        JsonArray categories = new JsonArray();
        for (JsonObject category : each(menu, "categories")) {
            JsonObject entry = typed("Category");
            entry.addProperty("id", str(category, "category_uuid"));
            entry.addProperty("name", str(category, "name"));
            entry.add("priority", category.has("priority") ? category.get("priority") : JsonNull.INSTANCE);
            JsonArray products = new JsonArray();
            for (JsonObject product : each(menu, "products")) {
                if (str(product, "category_uuid").equals(str(category, "category_uuid"))) products.add(catalogProduct(product, at));
            }
            entry.add("products", products);
            categories.add(entry);
        }
        catalog.add("categories", categories);
        JsonArray groups = new JsonArray();
        for (JsonObject group : each(menu, "modifier_groups")) groups.add(catalogGroup(menu, group, at));
        catalog.add("modifierGroups", groups);
        return catalog;
    }

    private static JsonObject catalogProduct(JsonObject product, String place) {
        JsonObject entry = typed("Product");
        entry.addProperty("id", str(product, "product_uuid"));
        entry.addProperty("name", str(product, "name"));
        entry.addProperty("description", str(product, "description"));
        JsonObject price = productPrice(product, place, false);
        JsonElement value = price == product ? product.get("base_price") : price.get("price");
        entry.add("basePrice", money(product.get("base_price_currency"), value));
        entry.add("price", money(product.get("base_price_currency"), value));
        entry.add("photo", JsonNull.INSTANCE);
        JsonArray modifiers = new JsonArray();
        for (JsonObject link : each(product, "product_modifier_groups")) {
            JsonObject modifier = typed("ProductModifier");
            modifier.addProperty("id", str(link, "product_modifier_group_uuid"));
            JsonObject group = typed("ModifierGroup");
            group.addProperty("id", str(link, "modifier_group_uuid"));
            modifier.add("modifierGroup", group);
            modifiers.add(modifier);
        }
        entry.add("productModifiers", modifiers);
        entry.add("tags", product.has("delivery_tags") ? product.get("delivery_tags") : new JsonArray());
        // An unpublished product is one that is not available at the place at all.
        JsonObject available = productPlace(product, place, false);
        boolean published = available == null || !available.has("is_available") || bool(available, "is_available");
        entry.add("publishedAt", published ? new com.google.gson.JsonPrimitive(product.has("published_at") ? str(product, "published_at") : now()) : JsonNull.INSTANCE);
        entry.add("unavailableUntil", dateTime(available == null ? null : available.get("nixed_until")));
        return entry;
    }

    private static JsonObject catalogGroup(JsonObject menu, JsonObject group, String place) {
        String uuid = str(group, "modifier_group_uuid");
        JsonObject entry = typed("ModifierGroup");
        entry.addProperty("id", uuid);
        entry.addProperty("name", str(group, "name"));
        entry.addProperty("description", str(group, "description"));
        entry.add("maxAllowed", group.get("max_allowed"));
        entry.add("minAllowed", group.has("min_allowed") ? group.get("min_allowed") : new com.google.gson.JsonPrimitive(0));
        entry.add("parentChoice", JsonNull.INSTANCE);
        JsonArray choices = new JsonArray();
        for (JsonObject choice : each(group, "modifier_choices")) {
            JsonObject state = choicePlace(choice, place, false);
            JsonObject option = typed("ModifierChoice");
            option.addProperty("id", str(choice, "modifier_choice_uuid"));
            option.addProperty("name", str(choice, "choice"));
            option.addProperty("description", str(choice, "description"));
            option.add("priority", choice.has("priority") ? choice.get("priority") : JsonNull.INSTANCE);
            JsonElement value = state == choice ? choice.get("price_modification") : state.get("price");
            option.add("basePrice", money(state.get("price_currency"), value));
            option.add("price", money(state.get("price_currency"), value));
            // The catalog has no flag for a choice that is off for good: it gets a date that never comes.
            boolean off = state.has("is_available") && !bool(state, "is_available");
            option.add("unavailableUntil", off ? new com.google.gson.JsonPrimitive("9999-12-31T23:59:59Z") : dateTime(state.get("nixed_until")));
            choices.add(option);
        }
        entry.add("modifierChoices", choices);
        JsonArray users = new JsonArray();
        for (JsonObject product : each(menu, "products")) {
            for (JsonObject link : each(product, "product_modifier_groups")) {
                if (!uuid.equals(str(link, "modifier_group_uuid"))) continue;
                JsonObject user = typed("Product");
                user.addProperty("id", str(product, "product_uuid"));
                JsonObject category = typed("Category");
                category.addProperty("id", str(product, "category_uuid"));
                user.add("category", category);
                JsonObject modifier = typed("ProductModifier");
                modifier.add("product", user);
                users.add(modifier);
            }
        }
        entry.add("productModifiers", users);
        return entry;
    }

    /** The knapsack places of the account's places that are on the catalog service and sell from this menu. */
    private List<String> catalogPlaces(JsonObject account, JsonObject menu) {
        List<String> places = new ArrayList<>();
        for (JsonElement uuid : account.getAsJsonArray("places")) {
            JsonObject place = findBy("places", "uuid", uuid.getAsString());
            JsonObject menus = data.getAsJsonObject("menus");
            if (place != null && bool(place, "is_catalog_api") && menus.get(str(place, "knapsack_merchant_uuid")) == menu) {
                places.add(str(place, "knapsack_place_uuid"));
            }
        }
        return places;
    }

    private JsonObject updateCatalogProduct(JsonObject account, JsonObject input) throws StubError {
        String id = str(input, "id");
        JsonObject product = product(id);
        List<String> places = new ArrayList<>();
        for (Map.Entry<String, JsonElement> menu : data.getAsJsonObject("menus").entrySet()) {
            if (each(menu.getValue().getAsJsonObject(), "products").contains(product)) places = catalogPlaces(account, menu.getValue().getAsJsonObject());
        }
        if (product == null || places.isEmpty()) throw new StubError(404, "Unknown product " + id);
        for (String place : places) {
            JsonObject available = productPlace(product, place, true);
            if (input.has("publish")) available.add("is_available", input.get("publish"));
            if (input.has("unavailableUntil")) available.add("nixed_until", dateTime(input.get("unavailableUntil")));
            if (input.has("basePrice")) setPrice(productPrice(product, place, true), product, "base_price", input.getAsJsonObject("basePrice"));
        }
        JsonObject updated = typed("Product");
        updated.addProperty("id", id);
        return updated;
    }

    private JsonObject updateCatalogChoice(JsonObject account, JsonObject input) throws StubError {
        String id = str(input, "id");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("menus").entrySet()) {
            JsonObject menu = entry.getValue().getAsJsonObject();
            for (JsonObject group : each(menu, "modifier_groups")) {
                for (JsonObject choice : each(group, "modifier_choices")) {
                    if (!id.equals(str(choice, "modifier_choice_uuid"))) continue;
                    List<String> places = catalogPlaces(account, menu);
                    if (places.isEmpty()) break;
                    JsonObject state = choice;
                    for (String place : places) {
                        state = choicePlace(choice, place, true);
                        if (input.has("unavailableUntil")) {
                            state.addProperty("is_available", true);
                            state.add("nixed_until", dateTime(input.get("unavailableUntil")));
                        }
                        if (input.has("basePrice")) setPrice(state, choice, "price_modification", input.getAsJsonObject("basePrice"));
                    }
                    JsonObject updated = typed("ModifierChoice");
                    updated.addProperty("id", id);
                    updated.add("basePrice", money(state.get("price_currency"), state == choice ? choice.get("price_modification") : state.get("price")));
                    updated.add("unavailableUntil", dateTime(state.get("nixed_until")));
                    return updated;
                }
            }
        }
        throw new StubError(404, "Unknown modifier choice " + id);
    }

    /** A catalog price: on an inventory entry as price and price_currency, on the item itself under its own field. */
    private static void setPrice(JsonObject state, JsonObject item, String ownField, JsonObject money) {
        JsonElement value = new com.google.gson.JsonPrimitive(new java.math.BigDecimal(money.get("value").getAsString()).setScale(2, java.math.RoundingMode.HALF_EVEN));
        state.add(state == item ? ownField : "price", value);
        if (money.has("unit")) state.add(state == item && ownField.equals("base_price") ? "base_price_currency" : "price_currency", money.get("unit"));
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

    /** Keeps what the tablet reported (push tokens, device info, events) under the data's "received", by kind. */
    private Object received(String kind, JsonElement body) {
        if (!data.has("received")) data.add("received", new JsonObject());
        JsonObject received = data.getAsJsonObject("received");
        if (!received.has(kind)) received.add(kind, new JsonArray());
        received.getAsJsonArray(kind).add(body);
        return null;
    }

    /** What the tablet reported of this kind, oldest first. */
    public synchronized JsonArray getReceived(String kind) {
        JsonObject received = data.getAsJsonObject("received");
        return received != null && received.has(kind) ? received.getAsJsonArray(kind) : new JsonArray();
    }

    /** Each request the server answered, as "METHOD /path", oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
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
        route("GET", "experiments", (r, m) -> {
            // An experiment with a place_uuid is that place's, known by the coordinates the app asks with.
            JsonArray experiments = new JsonArray();
            for (JsonElement experiment : data.getAsJsonArray("experiments")) {
                JsonObject place = findBy("places", "uuid", str(experiment.getAsJsonObject(), "place_uuid"));
                if (!experiment.getAsJsonObject().has("place_uuid") || place != null
                        && distanceKm(Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lng")),
                                place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()) < 0.01) {
                    experiments.add(experiment);
                }
            }
            return wrap("experiments", experiments);
        });
        route("GET", "merchant_update_config", (r, m) -> data.has("update_config") ? data.get("update_config") : new JsonObject());
        route("GET", "countries.json", (r, m) -> data.has("countries") ? data.get("countries") : new JsonObject());
        route("GET", "merchant_device/([^/]+)/is_in_unenrollment_cohort", (r, m) -> {
            JsonObject status = new JsonObject();
            status.addProperty("model", "tablet");
            status.addProperty("deploy_target", "knox_manage");
            // The data file's unenrollment_cohort: whether the Knox Manage tablets asking are to leave it.
            status.addProperty("unenroll", data.has("unenrollment_cohort") && data.get("unenrollment_cohort").getAsBoolean());
            return status;
        });
        route("POST", "merchant_devices", (r, m) -> received("devices", r.json));
        route("POST", "merchant_register_device", (r, m) -> received("push_tokens", new com.google.gson.JsonPrimitive(r.form.get("registration_id"))));
        route("POST", "events/([^/]+)", (r, m) -> received("events/" + m.group(1), r.json));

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
            JsonObject place = place(r, m.group(1));
            JsonObject throttle = throttle(place);
            for (Map.Entry<String, JsonElement> field : r.json.getAsJsonObject().entrySet()) {
                throttle.add(field.getKey(), field.getValue());
            }
            // Taking orders again while the open prompt waits answers it: the store is open.
            if (bool(throttle, "is_accepting")) answerOpenPrompt(place, str(place, "open_prompt_pending"), "open", false);
            return pause(throttle, bool(throttle, "is_accepting") ? 0 : throttle.get("throttle_end_minutes").getAsInt());
        });
        route("POST", "merchant_places/([^/]+)/throttle", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            JsonObject throttle = throttle(place);
            throttle.addProperty("is_accepting", false);
            return pause(throttle, place.has("default_reject_time") ? place.get("default_reject_time").getAsInt() : 30);
        });
        route("GET", "merchant_places/([^/]+)/open_status", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            JsonObject status = new JsonObject();
            boolean open = isOpen(place);
            status.addProperty("is_open", open);
            // Open: the end of the segment under way (or the next one), then the start after it;
            // closed: the next start, then its end.
            Date closes = null, opens = null;
            for (Date[] segment : openSegments(place)) {
                if (open && closes == null) closes = segment[1];
                else if (opens == null && segment[0].getTime() > (closes != null ? closes.getTime() : System.currentTimeMillis())) {
                    opens = segment[0];
                    if (!open) closes = segment[1];
                }
            }
            if (closes != null) status.addProperty("closes_next_at_dt", iso(closes));
            if (opens != null) status.addProperty("opens_next_at_dt", iso(opens));
            return status;
        });
        route("GET", "merchant_places/([^/]+)/prep_time_details", (r, m) -> prepTime(place(r, m.group(1))));
        route("POST", "merchant_places/([^/]+)/prep_time_details", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            // The tablet sends the new default; the place keeps its own valid prep times.
            JsonObject details = prepTime(place).getAsJsonObject().deepCopy();
            details.add("prepTimes", r.json.getAsJsonObject().get("prepTimes"));
            place.add("prep_time_details", details);
            return details;
        });
        route("GET", "merchant_places/([^/]+)/merchant_open_prompt_dates/([^/]+)", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            // A place that asks (open_prompt_required) asks each day until that day's prompt is answered.
            JsonObject answers = place.has("open_prompt_answers") ? place.getAsJsonObject("open_prompt_answers") : new JsonObject();
            boolean required = bool(place, "open_prompt_required") && !answers.has(m.group(2));
            if (required) place.addProperty("open_prompt_pending", m.group(2));
            JsonObject prompt = new JsonObject();
            prompt.addProperty("place_uuid", m.group(1));
            prompt.addProperty("date", m.group(2));
            prompt.addProperty("is_open_prompt_required", required);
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
        route("POST", "places/([^/]+)/special_hours", (r, m) -> {
            JsonObject place = place(r, m.group(1));
            // Requests give the date as MM/dd/yyyy; the place keeps it, and answers with it, as yyyy-MM-dd.
            try {
                Date day = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(String.valueOf(r.form.get("date")));
                r.form.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day));
            } catch (java.text.ParseException e) {
                // A date in another form is kept as it came.
            }
            // Closed hours for the day the open prompt asks about answer it: the store stays closed.
            if (Boolean.parseBoolean(r.form.get("closed"))) answerOpenPrompt(place, r.form.get("date"), "closed", true);
            return addHours(place, "special_hours", r);
        });
        route("DELETE", "places/([^/]+)/special_hours/([^/]+)", (r, m) -> removeHours(place(r, m.group(1)), "special_hours", m.group(2)));

        // menu (inventory service)
        route("GET", "merchants/([^/]+)/categories", (r, m) -> wrap("categories", menu(m.group(1)).get("categories")));
        route("GET", "merchants/([^/]+)/places/([^/]+)/products", (r, m) -> {
            JsonArray products = new JsonArray();
            for (JsonObject product : each(menu(m.group(1)), "products")) products.add(productAt(product, m.group(2)));
            return wrap("products", products);
        });
        route("GET", "merchants/([^/]+)/places/([^/]+)/modifier_groups", (r, m) -> {
            JsonArray groups = new JsonArray();
            for (JsonObject group : each(menu(m.group(1)), "modifier_groups")) groups.add(modifierGroupAt(menu(m.group(1)), group, m.group(2)));
            return wrap("modifier_groups", groups);
        });
        route("POST", "merchants/([^/]+)/products/([^/]+)/stockings", (r, m) -> {
            JsonObject product = product(m.group(2));
            if (product == null) throw new StubError(404, "Unknown product " + m.group(2));
            JsonObject stocking = r.json.getAsJsonObject();
            JsonObject available = productPlace(product, String.valueOf(str(stocking, "place_uuid")), true);
            // A stocking without an end date has none.
            if (!stocking.has("nixed_until")) available.add("nixed_until", JsonNull.INSTANCE);
            return wrap("stocking", copyFields(stocking, available));
        });
        route("POST", "merchants/([^/]+)/places/([^/]+)/inventory/skus/([^/]+)", (r, m) -> {
            for (JsonObject product : each(menu(m.group(1)), "products")) {
                JsonObject sku = firstSku(product, "skus");
                if (sku == null || !m.group(3).equals(str(sku, "sku_uuid"))) continue;
                JsonObject inventory = copyFields(r.json.getAsJsonObject(), productPrice(product, m.group(2), true), "base_price_currency", "sku_uuid");
                if (r.json.getAsJsonObject().has("base_price_currency")) inventory.add("price_currency", r.json.getAsJsonObject().get("base_price_currency"));
                JsonObject update = inventory.deepCopy();
                update.addProperty("sku_uuid", m.group(3));
                return wrap("inventory", update);
            }
            throw new StubError(404, "Unknown SKU " + m.group(3));
        });
        route("PATCH", "merchants/([^/]+)/places/([^/]+)/inventory_choices/skus/([^/]+)", (r, m) -> {
            for (JsonObject group : each(menu(m.group(1)), "modifier_groups")) {
                for (JsonObject choice : each(group, "modifier_choices")) {
                    JsonObject sku = firstSku(choice, "skus_choices");
                    if (sku == null || !m.group(3).equals(str(sku, "sku_uuid"))) continue;
                    JsonObject update = r.json.getAsJsonObject();
                    JsonObject inventory = copyFields(update, choicePlace(choice, m.group(2), true), "base_price_currency", "sku_uuid");
                    if (!update.has("nixed_until")) inventory.add("nixed_until", JsonNull.INSTANCE);
                    if (update.has("base_price_currency")) inventory.add("price_currency", update.get("base_price_currency"));
                    return wrap("inventory", update);
                }
            }
            throw new StubError(404, "Unknown SKU " + m.group(3));
        });

        // menu (catalog service, GraphQL)
        route("POST", "graphql", (r, m) -> graphql(r));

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
        route("GET", "metrics/key-stats/([^/]+)", (r, m) -> keyStats(place(r, m.group(1))));
        route("GET", "metrics/closing-report/([^/]+)", (r, m) -> closingReport(place(r, m.group(1))));
        route("GET", "places/([^/]+)/notifications", (r, m) -> {
            // A notification with a place_uuid is that place's; one without goes to every place.
            JsonArray notifications = new JsonArray();
            for (JsonElement notification : data.getAsJsonArray("notifications")) {
                String placeUuid = str(notification.getAsJsonObject(), "place_uuid");
                if (placeUuid == null || placeUuid.equals(m.group(1))) notifications.add(notification);
            }
            JsonObject list = new JsonObject();
            list.add("notifications", notifications);
            return list;
        });
        route("POST", "places/([^/]+)/notifications/([^/]+)/([^/]+)/complete", (r, m) -> {
            JsonObject notification = findBy("notifications", "remote_id", m.group(3));
            if (notification == null) throw new StubError(404, "Unknown notification " + m.group(3));
            notification.addProperty("is_completed", true);
            return notification;
        });
        route("GET", "food_fight_status/([^/]+)", (r, m) -> foodFightStatus(foodFight(r, m.group(1))));
        route("GET", "food_fight/([^/]+)/deliveries", (r, m) -> {
            JsonObject entry = foodFight(r, m.group(1));
            return wrap("deliveries", entry == null ? new JsonArray() : entry.getAsJsonArray("deliveries"));
        });
        route("POST", "food_fight/([^/]+)/deliveries", (r, m) -> requestFoodFight(foodFight(r, m.group(1)), r.json.getAsJsonObject()));
        // the feedback store (Firebase Realtime Database's REST form): an update sets each of its paths
        route("POST", "(.*)\\.json", (r, m) -> {
            // Only a POST carrying the PATCH method-override header is kept here. The Firebase
            // Realtime Database REST API also takes PUT, GET and DELETE, and takes PATCH sent
            // directly. It also takes a plain POST, which pushes a new child. Here a direct PATCH,
            // PUT, GET or DELETE matches no route and gets 404, and any other POST gets 405.
            if (!"PATCH".equals(r.headers.get("X-http-method-override"))) throw new StubError(405, "Only updates are kept");
            for (Map.Entry<String, JsonElement> entry : r.json.getAsJsonObject().entrySet()) databaseSet(m.group(1) + "/" + entry.getKey(), entry.getValue());
            return r.json;
        });
    }

    /** Sets a value of the data's "database" tree at a path such as feedback/messages/key. */
    private void databaseSet(String path, JsonElement value) {
        if (!data.has("database")) data.add("database", new JsonObject());
        JsonObject node = data.getAsJsonObject("database");
        String[] names = path.replaceAll("^/+|/+$", "").split("/+");
        for (int i = 0; i < names.length - 1; i++) {
            if (!node.has(names[i]) || !node.get(names[i]).isJsonObject()) node.add(names[i], new JsonObject());
            node = node.getAsJsonObject(names[i]);
        }
        // A null value is stored as a JSON null at the path in this stub, unlike Firebase, where
        // writing null deletes the node there.
        node.add(names[names.length - 1], value);
    }

    /** The place's entry of the data file's food_fight, or null when the place takes no part. */
    private JsonObject foodFight(Request request, String placeUuid) throws StubError {
        place(request, placeUuid);
        JsonObject entry = data.has("food_fight") ? findBy("food_fight", "place_uuid", placeUuid) : null;
        if (entry == null) return null;
        if (!entry.has("deliveries")) entry.add("deliveries", new JsonArray());
        if (!entry.has("requests_made")) entry.addProperty("requests_made", 0);
        for (JsonElement delivery : entry.getAsJsonArray("deliveries")) {
            JsonObject job = delivery.getAsJsonObject();
            if (job.has("pickup_in_minutes") && !job.has("pickup_eta")) job.addProperty("pickup_eta", minutesFromNow(job.get("pickup_in_minutes").getAsLong()));
        }
        return entry;
    }

    /** A pickup can be asked for while none is under way and the place is under its request limit. */
    private static JsonObject foodFightStatus(JsonObject entry) {
        JsonObject status = new JsonObject();
        status.addProperty("eligible_for_food_fight", entry != null);
        if (entry == null) return status;
        JsonArray deliveries = entry.getAsJsonArray("deliveries");
        boolean shelter = !entry.has("shelter_available") || bool(entry, "shelter_available");
        int limit = entry.has("request_limit") ? entry.get("request_limit").getAsInt() : Integer.MAX_VALUE;
        status.addProperty("request_availability", !shelter ? "SHELTER_UNAVAILABLE"
                : entry.get("requests_made").getAsInt() >= limit ? "LIMIT_EXCEEDED" : "AVAILABLE");
        status.add("weight_options", entry.get("weight_options"));
        return status;
    }

    private JsonObject requestFoodFight(JsonObject entry, JsonObject request) throws StubError {
        if (entry == null) throw new StubError(404, "The place takes no part in food fight");
        if (!"AVAILABLE".equals(str(foodFightStatus(entry), "request_availability")) || entry.getAsJsonArray("deliveries").size() > 0) {
            throw new StubError(422, "No pickup can be requested now");
        }
        JsonObject weight = request.getAsJsonObject("weight_option");
        JsonObject option = null;
        for (JsonElement element : entry.getAsJsonArray("weight_options")) {
            if (weight != null && element.getAsJsonObject().get("value").equals(weight.get("value"))) option = element.getAsJsonObject();
        }
        if (option == null) throw new StubError(422, "Unknown weight option");
        entry.addProperty("requests_made", entry.get("requests_made").getAsInt() + 1);
        JsonObject job = new JsonObject();
        job.addProperty("uuid", "food-fight-" + str(entry, "place_uuid") + "-" + entry.get("requests_made").getAsInt());
        job.addProperty("created_dt", now());
        job.addProperty("customer_name", str(entry, "shelter"));
        job.addProperty("courier_name", str(entry, "courier"));
        job.addProperty("pickup_eta", minutesFromNow(30));
        job.add("weight_option", option);
        entry.getAsJsonArray("deliveries").add(job);
        return job;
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

    /** The place's throttle status; a pause ends by itself, and until then its minutes count down. */
    private JsonObject throttle(JsonObject place) {
        if (!place.has("throttle_status")) {
            JsonObject throttle = new JsonObject();
            throttle.addProperty("is_accepting", true);
            place.add("throttle_status", throttle);
        }
        JsonObject throttle = place.getAsJsonObject("throttle_status");
        Date until = time(throttle, "throttle_until");
        if (until != null) {
            long left = until.getTime() - System.currentTimeMillis();
            if (left <= 0) {
                throttle.addProperty("is_accepting", true);
                throttle.remove("throttle_until");
            }
            throttle.addProperty("throttle_end_minutes", left <= 0 ? 0 : (int) ((left + 59_999) / 60_000));
        }
        return throttle;
    }

    /** Pauses new orders for these minutes from now, or with none, takes them again. */
    private static JsonObject pause(JsonObject throttle, int minutes) {
        throttle.addProperty("throttle_end_minutes", minutes);
        if (minutes > 0 && !bool(throttle, "is_accepting")) {
            throttle.addProperty("throttle_until", minutesFromNow(minutes));
        } else {
            throttle.remove("throttle_until");
        }
        return throttle;
    }

    /** Records the merchant's answer to the open prompt of that date; [replace] lets it overrule an earlier one. */
    private static void answerOpenPrompt(JsonObject place, String date, String answer, boolean replace) {
        if (date == null) return;
        if (!place.has("open_prompt_answers")) place.add("open_prompt_answers", new JsonObject());
        JsonObject answers = place.getAsJsonObject("open_prompt_answers");
        if (replace || !answers.has(date)) answers.addProperty(date, answer);
        if (date.equals(str(place, "open_prompt_pending"))) place.remove("open_prompt_pending");
    }

    /**
     * Open unless the data file says it is not (is_open) or today's special hours close it. Today is
     * the service day, as the tablet counts it: before 05:00 it is still the day before.
     */
    private static boolean isOpen(JsonObject place) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 5 * 3600_000L));
        JsonArray special = place.has("special_hours") && place.get("special_hours").isJsonArray() ? place.getAsJsonArray("special_hours") : new JsonArray();
        for (JsonElement hours : special) {
            if (today.equals(str(hours.getAsJsonObject(), "date")) && bool(hours.getAsJsonObject(), "is_closed")) return false;
        }
        return !place.has("is_open") || bool(place, "is_open");
    }

    /**
     * The place's open segments (start and end) that end after now, for a week ahead, by start:
     * a date's special hours (closed, or their own times) stand for that day's regular hours, whose
     * day 0 is Monday. An end at or before its start is on the next day.
     */
    private static List<Date[]> openSegments(JsonObject place) {
        List<Date[]> segments = new ArrayList<>();
        JsonArray special = place.has("special_hours") && place.get("special_hours").isJsonArray() ? place.getAsJsonArray("special_hours") : new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int ahead = 0; ahead < 8; ahead++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            List<JsonObject> hours = new ArrayList<>();
            boolean specialDay = false;
            for (JsonElement element : special) {
                if (!date.equals(str(element.getAsJsonObject(), "date"))) continue;
                specialDay = true;
                if (!bool(element.getAsJsonObject(), "is_closed")) hours.add(element.getAsJsonObject());
            }
            for (JsonElement element : place.has("hours") && !specialDay ? place.getAsJsonArray("hours") : new JsonArray()) {
                if (element.getAsJsonObject().get("day").getAsInt() == (day.get(Calendar.DAY_OF_WEEK) + 5) % 7) hours.add(element.getAsJsonObject());
            }
            for (JsonObject segment : hours) {
                if (str(segment, "start_time") == null || str(segment, "end_time") == null) continue;
                Calendar start = timeOn(day, str(segment, "start_time"));
                Calendar end = timeOn(day, str(segment, "end_time"));
                if (!end.after(start)) end.add(Calendar.DAY_OF_MONTH, 1);
                if (end.getTimeInMillis() > System.currentTimeMillis()) segments.add(new Date[] {start.getTime(), end.getTime()});
            }
        }
        segments.sort((a, b) -> a[0].compareTo(b[0]));
        return segments;
    }

    /** That day at a time written HH:mm or HH:mm:ss. */
    private static Calendar timeOn(Calendar day, String time) {
        String[] parts = time.split(":");
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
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
        response.addProperty("is_open", isOpen(place));
        return response;
    }

    /** The place's orders that were picked up or cancelled and placed from start_date to end_date (ISO times), each with its state. */
    private Object completedJobs(Request request, String placeUuid) throws StubError {
        place(request, placeUuid);
        Date start = request.query.containsKey("start_date") ? parseIso(request.query.get("start_date")) : null;
        Date end = request.query.containsKey("end_date") ? parseIso(request.query.get("end_date")) : null;
        JsonArray jobs = new JsonArray();
        for (JsonObject job : finishedJobs(placeUuid)) {
            Date created = parseIso(String.valueOf(str(job, "created_dt")));
            if (created == null || (start != null && created.before(start)) || (end != null && created.after(end))) continue;
            JsonObject completed = job.deepCopy();
            completed.addProperty("state", str(job, "cancelled_by") != null ? "cancelled" : "completed");
            jobs.add(completed);
        }
        JsonObject response = new JsonObject();
        response.add("jobs", jobs);
        return response;
    }

    /** The place's orders that were picked up or cancelled. */
    private List<JsonObject> finishedJobs(String placeUuid) {
        List<JsonObject> finished = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("jobs")) {
            JsonObject job = element.getAsJsonObject();
            boolean done = str(order(job), "complete_dt") != null || str(job, "cancelled_by") != null;
            if (placeUuid.equals(str(job, "place_uuid")) && done) finished.add(job);
        }
        return finished;
    }

    private JsonObject confirm(JsonObject job, Request request) {
        int minutes = intParam(request.form, "prep_time_minutes", 20);
        JsonObject order = order(job);
        order.addProperty("state", "confirmed");
        if (!order.has("confirmed_dt")) order.addProperty("confirmed_dt", now());
        order.addProperty("prep_time_minutes", minutes);
        order.addProperty("ready_dt", minutesFromNow(minutes));
        return job;
    }

    private static String minutesFromNow(long minutes) {
        return iso(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    private static final Pattern DAYS_AGO = Pattern.compile("-(\\d+)d (\\d\\d):(\\d\\d)");

    /** A data-file time "-Nd HH:MM" as an ISO time; any other text stays as it is. */
    static String dataTime(String text) {
        Matcher match = DAYS_AGO.matcher(text);
        if (!match.matches()) return text;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -Integer.parseInt(match.group(1)));
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(match.group(2)));
        day.set(Calendar.MINUTE, Integer.parseInt(match.group(3)));
        day.set(Calendar.SECOND, 0);
        return iso(day.getTime());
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

    // ---- metrics, computed from the place's finished orders ----

    private static final long DAY_MS = 86_400_000L;

    private static long dayStart(Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static Date time(JsonObject object, String key) {
        String text = str(object, key);
        return text == null ? null : parseIso(text);
    }

    /** The mean of the samples of the days from [from] up to [to], or null without any. */
    private static Double mean(Map<Long, List<Double>> byDay, long from, long to) {
        double sum = 0;
        int count = 0;
        for (Map.Entry<Long, List<Double>> day : byDay.entrySet()) {
            if (day.getKey() < from || day.getKey() >= to) continue;
            for (double value : day.getValue()) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    /** 1 when [value] is better than [before], -1 when worse, 0 when the same or unknown. */
    private static int trend(Double value, Double before, boolean lowerIsBetter) {
        if (value == null || before == null) return 0;
        int sign = (int) Math.signum(value - before);
        return lowerIsBetter ? -sign : sign;
    }

    private static JsonObject point(long timestamp, Number value) {
        JsonObject point = new JsonObject();
        point.addProperty("timestamp", timestamp);
        point.addProperty("value", value);
        return point;
    }

    private static JsonObject metric(String name, JsonArray points, JsonObject... aggregates) {
        JsonObject metric = new JsonObject();
        metric.addProperty("metricName", name);
        if (points != null) metric.add("datapoints", points);
        JsonArray list = new JsonArray();
        for (JsonObject aggregate : aggregates) list.add(aggregate);
        metric.add("aggregates", list);
        return metric;
    }

    private static JsonObject aggregate(int period, long timestamp, Double average, int trend) {
        JsonObject aggregate = new JsonObject();
        aggregate.addProperty("period", period);
        if (average != null) aggregate.add("average", point(timestamp, Math.round(average * 100) / 100.0));
        aggregate.addProperty("trend", trend);
        return aggregate;
    }

    /**
     * Time to confirm and to prepare (milliseconds) and the share of orders accepted (percent), per
     * day over the 28 days before today, with yesterday's, the week's and the 28 days' averages.
     */
    private JsonArray keyStats(JsonObject place) {
        long today = dayStart(new Date());
        String[] names = {"TimeToConfirmAvg", "TimeToPrepareAvg", "OrderAcceptanceRate"};
        List<Map<Long, List<Double>>> samples = new ArrayList<>();
        for (String ignored : names) samples.add(new TreeMap<>());
        for (JsonObject job : finishedJobs(str(place, "uuid"))) {
            Date created = time(job, "created_dt");
            if (created == null || dayStart(created) >= today || dayStart(created) < today - 28 * DAY_MS) continue;
            long day = dayStart(created);
            Date confirmed = time(order(job), "confirmed_dt");
            Date ready = time(order(job), "ready_dt");
            if (confirmed != null) sample(samples.get(0), day, confirmed.getTime() - created.getTime());
            if (confirmed != null && ready != null) sample(samples.get(1), day, ready.getTime() - confirmed.getTime());
            sample(samples.get(2), day, "merchant".equals(str(job, "cancelled_by")) ? 0 : 100);
        }
        JsonArray metrics = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            Map<Long, List<Double>> byDay = samples.get(i);
            boolean lowerIsBetter = i < 2;
            JsonArray points = new JsonArray();
            for (long day : byDay.keySet()) points.add(point(day, Math.round(mean(byDay, day, day + DAY_MS))));
            Double yesterday = mean(byDay, today - DAY_MS, today);
            Double week = mean(byDay, today - 7 * DAY_MS, today);
            Double month = mean(byDay, today - 28 * DAY_MS, today);
            metrics.add(metric(names[i], points,
                    aggregate(1, today - DAY_MS, yesterday, trend(yesterday, week, lowerIsBetter)),
                    aggregate(7, today - DAY_MS, week, trend(week, month, lowerIsBetter)),
                    aggregate(28, today - DAY_MS, month, 0)));
        }
        return metrics;
    }

    private static void sample(Map<Long, List<Double>> byDay, long day, double value) {
        byDay.computeIfAbsent(day, d -> new ArrayList<>()).add(value);
    }

    /**
     * The last day on which the place handed over orders: their count against the same day a week
     * before, and their sales (totals, subtotals, tax and fee lines).
     */
    private JsonArray closingReport(JsonObject place) {
        TreeMap<Long, List<JsonObject>> byDay = new TreeMap<>();
        for (JsonObject job : finishedJobs(str(place, "uuid"))) {
            Date completed = time(order(job), "complete_dt");
            if (str(job, "cancelled_by") == null && completed != null && !completed.after(new Date())) {
                byDay.computeIfAbsent(dayStart(completed), d -> new ArrayList<>()).add(job);
            }
        }
        // A place that has handed over nothing yet reports today, with no orders.
        long day = byDay.isEmpty() ? dayStart(new Date()) : byDay.lastKey();
        List<JsonObject> jobs = byDay.getOrDefault(day, new ArrayList<>());
        int weekBefore = byDay.getOrDefault(day - 7 * DAY_MS, new ArrayList<>()).size();
        JsonObject orders = aggregate(1, day, (double) weekBefore, (int) Math.signum(jobs.size() - weekBefore));
        orders.add("sum", point(day, jobs.size()));
        JsonArray metrics = new JsonArray();
        metrics.add(metric("CompletedOrders", null, orders));
        String[][] lines = {{"GrossSales", "total"}, {"NetSales", "subtotal"}, {"TaxWithheld", "tax"}, {"MerchantFee", "fee"}};
        for (String[] line : lines) {
            double sum = 0;
            for (JsonObject job : jobs) {
                JsonArray items = job.has("pricing_line_items") ? job.getAsJsonArray("pricing_line_items") : new JsonArray();
                for (JsonElement item : items) {
                    JsonObject price = item.getAsJsonObject();
                    String name = String.valueOf(str(price, "name")).toLowerCase(Locale.US);
                    boolean matches = line[1].equals("total") ? bool(price, "is_total") : line[1].equals("fee") ? name.contains("fee") : name.equals(line[1]);
                    if (matches) sum += price.get("value").getAsDouble();
                }
            }
            JsonObject aggregate = aggregate(1, day, null, 0);
            aggregate.add("sum", point(day, Math.round(sum * 100) / 100.0));
            metrics.add(metric(line[0], null, aggregate));
        }
        return metrics;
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
            } else if (field.getKey().endsWith("_time") && field.getValue().matches("\\d\\d:\\d\\d")) {
                // Times come as HH:mm; the place keeps, and answers with, HH:mm:ss.
                hours.addProperty(field.getKey(), field.getValue() + ":00");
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

    /** Fills a discount's product name, price, inventory at the promotion's place and promotion from the menu. */
    private JsonObject describe(JsonObject promo, JsonObject discount) throws StubError {
        JsonObject product = product(str(discount, "product_uuid"));
        if (product == null) throw new StubError(422, "Unknown product " + str(discount, "product_uuid"));
        JsonObject place = findBy("places", "uuid", str(promo, "postal_place_id"));
        if (str(discount, "inventory_uuid") == null && place != null) discount.addProperty("inventory_uuid", inventoryId(firstSku(product, "skus"), str(place, "knapsack_place_uuid")));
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
