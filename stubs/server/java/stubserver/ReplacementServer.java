package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the company's PHP server, for running and testing the app here.
 * The real server can't be had, so this one serves every endpoint the app calls (AppConfig.URL_*,
 * login included) on 127.0.0.1 with the JDK's HTTP server.
 *
 * Downloads (login.php, get_outlet.php, get_products.php, get_lucky_draws.php, get_works.php) are
 * computed from plain JSON data files and the user id: users.json (logins, way, route_no, menus
 * allowed ...), outlets.json, products.json, lucky_draws.json and works.json. They are read from
 * the class path "server-data/" (stubs/server/data) or from a directory passed in. In the data,
 * "__MAIN_URL__" stands for this server's main URL and "__TODAY__" for today's date (yyyy-MM-dd),
 * so image URLs and dates that must be "today" fit whatever port and day the server runs on.
 * Images (outlet thumbs and photos, avatars, product pictures) are solid-colour JPEG squares made
 * from the id.
 *
 * Uploads (everything StoreData2ServerService posts) are parsed, kept in memory per user id,
 * upserted by each record's local id (Volley may send the same request again) and answered with
 * the keys the service reads back: the ids, or for survey, merc-using and other-info the records
 * as they were posted, which the service reads with its "yyyy-MM-dd HH:mm:ss" Gson and writes
 * back. A van-stock request the server pushed is pushed again as the user last sent it back
 * (status, accepted quantities). A missing parameter or a body that is not the JSON expected is
 * answered {"error":true,"error_msg":"..."}. received(endpoint) shows what was stored.
 *
 * Run on its own: ReplacementServer [port (default 8080)] [data directory].
 */
public class ReplacementServer {

    /**
     * Uploads whose records come as a JSON array in one form parameter:
     * endpoint, form parameter, record fields that identify a record, reply key.
     * A record's day (created_date) identifies it where the app keeps one row per product, outlet
     * and day.
     */
    private static final String[][] LIST_UPLOADS = {
            {"store_locations.php", "locations", "id", "location_ids"},
            {"store_mobile_action.php", "actions", "id", "action_ids"},
            {"store_checkins.php", "checkins", "id", "ids"},
            {"store_req_inv.php", "data", "id", "ids"},
            {"store_vendor.php", "data", "vendor_id", "vendor_ids"},
            {"store_outlet_inv.php", "data", "id", "inv_ids"},
            {"store_lucky_draw.php", "data", "id", "ids"},
            {"store_order.php", "data", "id", "order_ids"},
            {"store_rental_payment.php", "data", "id", "rental_payment_ids"},
            {"store_interest_point.php", "data", "id", "ids"},
            {"store_return_item.php", "data", "id", "ids"},
            {"store_inv_tran.php", "data", "id", "ids"},
            {"store_survey_outlet.php", "data", "product_id,vendor_id,created_date", "survey_outlets"},
            {"store_merc_using.php", "data", "product_id,vendor_id,created_date", "merc_usings"},
            {"store_vendor_other_info.php", "data", "vendor_id", "merc_usings"},
    };

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonArray users;
    private final JsonObject outlets;
    private final JsonObject products;
    private final JsonObject luckyDraws;
    private final JsonObject works;

    /** endpoint -> (user id | record id) -> stored record, in arrival order. */
    private final Map<String, Map<String, JsonObject>> stored = new HashMap<>();
    private volatile boolean failUploads = false;

    private HttpServer httpServer;
    private ExecutorService executor;

    private ReplacementServer(Path dataDir) throws IOException {
        users = readData(dataDir, "users.json").getAsJsonArray();
        outlets = readData(dataDir, "outlets.json").getAsJsonObject();
        products = readData(dataDir, "products.json").getAsJsonObject();
        luckyDraws = readData(dataDir, "lucky_draws.json").getAsJsonObject();
        works = readData(dataDir, "works.json").getAsJsonObject();
    }

    public static ReplacementServer start(int port) {
        return start(port, null);
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port) with the data files of dataDir, or of the class
     * path "server-data/" when dataDir is null.
     */
    public static ReplacementServer start(int port, Path dataDir) {
        try {
            ReplacementServer server = new ReplacementServer(dataDir);
            server.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.httpServer.createContext("/", server::handle);
            server.executor = Executors.newCachedThreadPool();
            server.httpServer.setExecutor(server.executor);
            server.httpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Replacement server could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    public String mainUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String loginUrl() {
        return mainUrl() + "login.php";
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    /**
     * The records stored for an upload endpoint (e.g. "store_order.php"), one per record, with
     * "uid" added where the app posted one. Empty when nothing was stored.
     */
    public synchronized List<JsonObject> received(String endpoint) {
        List<JsonObject> result = new ArrayList<>();
        Map<String, JsonObject> records = stored.get(endpoint);
        if (records != null) {
            for (JsonObject record : records.values()) {
                result.add(record.deepCopy());
            }
        }
        return result;
    }

    /** While true, uploads are answered with an error and nothing is stored. */
    public void setFailUploads(boolean failUploads) {
        this.failUploads = failUploads;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("CTrac replacement server on " + server.mainUrl());
        System.out.println("Login URL: " + server.loginUrl());
        for (JsonElement element : server.users) {
            JsonObject user = element.getAsJsonObject();
            System.out.println("  user " + user.get("username").getAsString() + " / " + user.get("password").getAsString()
                    + "  (uid " + user.get("uid").getAsString() + ", " + user.get("name").getAsString()
                    + ", " + user.get("user_type").getAsString() + ", way " + user.get("way").getAsString()
                    + ", route " + user.get("route_no").getAsString() + ")");
        }
        System.out.println("Stop with Ctrl+C.");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream body = exchange.getRequestBody()) {
                parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
            }

            switch (endpoint) {
                case "get_thumb_outlet.php":
                    sendImage(exchange, params.get("id"), sizeParam(params, 400));
                    return;
                case "get_photo_outlet.php":
                    sendImage(exchange, params.get("id"), sizeParam(params, 800));
                    return;
                case "get_avatar_photo.php":
                case "get_product_photo.php":
                    sendImage(exchange, params.get("id"), sizeParam(params, 200));
                    return;
                case "login.php":
                    sendJson(exchange, 200, login(params));
                    return;
                case "get_outlet.php":
                case "get_products.php":
                case "get_works.php": {
                    JsonObject user = findUser(params.get("uid"));
                    if (user == null) {
                        sendJson(exchange, 200, error("Unknown user id: " + params.get("uid")));
                    } else if (endpoint.equals("get_outlet.php")) {
                        sendJson(exchange, 200, outlet(user));
                    } else if (endpoint.equals("get_products.php")) {
                        sendJson(exchange, 200, products(user));
                    } else {
                        sendJson(exchange, 200, works(user));
                    }
                    return;
                }
                case "get_lucky_draws.php":
                    sendJson(exchange, 200, luckyDraws.deepCopy());
                    return;
                default:
                    if (endpoint.equals("store_merchandise.php") || endpoint.equals("update_vndr_photo.php") || listUpload(endpoint) != null) {
                        sendJson(exchange, 200, failUploads ? error("Uploads are switched off on this server.") : upload(endpoint, params));
                    } else {
                        sendJson(exchange, 404, error("No such endpoint: " + endpoint));
                    }
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        String text = GSON.toJson(json)
                .replace("__MAIN_URL__", mainUrl())
                .replace("__TODAY__", LocalDate.now().toString());
        send(exchange, status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int sizeParam(Map<String, String> params, int size) {
        try {
            size = Integer.parseInt(params.getOrDefault("size", String.valueOf(size)));
        } catch (NumberFormatException ignored) {
        }
        return Math.max(1, Math.min(size, 1600));
    }

    /** A solid-colour square JPEG whose colour follows the id. */
    private static void sendImage(HttpExchange exchange, String id, int size) throws IOException {
        int rgb = Color.HSBtoRGB((Math.floorMod(String.valueOf(id).hashCode(), 360)) / 360f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        send(exchange, 200, "image/jpeg", bytes.toByteArray());
    }

    // ------------------------------------------------------------------ downloads

    private JsonObject login(Map<String, String> params) {
        String username = params.get("username");
        String password = params.get("password");
        if (username == null || password == null) {
            return error("Missing parameter username or password.");
        }
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                JsonObject userJson = new JsonObject();
                userJson.addProperty("uid", user.get("uid").getAsString());
                for (String key : new String[]{"name", "email", "user_type", "created_at"}) {
                    userJson.add(key, user.get(key));
                }
                JsonObject result = new JsonObject();
                result.addProperty("error", false);
                result.add("user", userJson);
                result.addProperty("main_url", mainUrl());
                result.add("worktime", user.get("worktime"));
                return result;
            }
        }
        return error("Incorrect username or password.");
    }

    private JsonObject findUser(String uid) {
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's way (its outlets), route, interest points and ship orders. */
    private JsonObject outlet(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("branch_district_township", outlets.get("branch_district_township").deepCopy());
        result.add("interest_points", select(outlets.getAsJsonArray("interest_points"), "user_id", user.get("uid")));
        result.add("outlets", select(outlets.getAsJsonArray("outlets"), "way_name", user.get("way")));
        result.addProperty("way", user.get("way").getAsString());
        result.addProperty("can_req_item_whs", user.get("can_req_item_whs").getAsString());
        result.addProperty("route_no", user.get("route_no").getAsString());
        result.add("ship_orders", select(outlets.getAsJsonArray("ship_orders"), "user_id", user.get("uid")));
        return result;
    }

    /** Products, prices, discounts ... for everyone; outlet ids, van stock and order type per user. */
    private JsonObject products(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("result", products.get("result").deepCopy());

        // Reserved ids for new outlets, less those the user already sent in.
        JsonArray dummies = new JsonArray();
        synchronized (this) {
            Map<String, JsonObject> newOutlets = stored.getOrDefault("store_vendor.php", new HashMap<>());
            for (JsonElement id : user.getAsJsonArray("vendor_dummies")) {
                if (!newOutlets.containsKey(user.get("uid").getAsString() + "|" + id.getAsString())) {
                    dummies.add(id);
                }
            }
        }
        result.add("vendor_dummies", dummies);
        result.add("vendor_selling_prices", products.get("vendor_selling_prices").deepCopy());
        JsonArray requestStock = select(products.getAsJsonArray("request_stock"), "user_id", user.get("uid"));
        if (requestStock.size() > 0) {
            // Once the user has sent the request back (received, in part or whole), it comes as sent.
            JsonObject request = requestStock.get(0).getAsJsonObject();
            synchronized (this) {
                JsonObject sent = stored.getOrDefault("store_req_inv.php", new HashMap<>())
                        .get(user.get("uid").getAsString() + "|" + request.get("id").getAsString());
                if (sent != null) {
                    request = sent.deepCopy();
                    request.addProperty("synced", "Y");
                }
            }
            result.add("request_stock", request);
        }
        result.add("samplings", products.get("samplings").deepCopy());
        result.addProperty("order_type", user.get("order_type").getAsString());
        result.add("channels", products.get("channels").deepCopy());
        return result;
    }

    /** The main menus and store menus the user is allowed, in the order of works.json. */
    private JsonObject works(JsonObject user) {
        JsonObject menus = new JsonObject();
        menus.add("menus", select(works.getAsJsonArray("menus"), "code", user.getAsJsonArray("menus")));
        menus.add("store-menus", select(works.getAsJsonArray("store-menus"), "code", user.getAsJsonArray("store_menus")));
        JsonObject result = new JsonObject();
        result.add("result", menus);
        return result;
    }

    /** Copies of the objects whose field equals the value (or one of the values of an array). */
    private static JsonArray select(JsonArray items, String field, JsonElement value) {
        List<String> wanted = new ArrayList<>();
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) wanted.add(element.getAsString());
        } else {
            wanted.add(value.getAsString());
        }
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonElement itemValue = item.getAsJsonObject().get(field);
            if (itemValue != null && wanted.contains(itemValue.getAsString())) {
                result.add(item.deepCopy());
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ uploads

    private static String[] listUpload(String endpoint) {
        for (String[] upload : LIST_UPLOADS) {
            if (upload[0].equals(endpoint)) return upload;
        }
        return null;
    }

    private JsonObject upload(String endpoint, Map<String, String> params) {
        String uid = params.get("uid");
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);

        if (endpoint.equals("update_vndr_photo.php")) {
            // One outlet photo as plain form fields; the reply echoes the local photo id.
            for (String name : new String[]{"id", "vendor_id", "user_id", "vendor_photo"}) {
                if (params.get(name) == null) return error("Missing parameter " + name + ".");
            }
            JsonObject record = new JsonObject();
            params.forEach(record::addProperty);
            store(endpoint, params.get("user_id"), params.get("id"), record);
            reply.add("id", number(params.get("id")));
            return reply;
        }

        if (uid == null && !endpoint.equals("store_locations.php") && !endpoint.equals("store_mobile_action.php")
                && !endpoint.equals("store_checkins.php")) {
            return error("Missing parameter uid.");
        }

        if (endpoint.equals("store_merchandise.php")) {
            // One merchandise record (a single object) and its photo; the reply echoes its id.
            if (params.get("data") == null || params.get("image") == null) return error("Missing parameter data or image.");
            JsonElement data = parse(params.get("data"));
            if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("id")) {
                return error("Parameter data is not a merchandise record.");
            }
            JsonObject record = data.getAsJsonObject().deepCopy();
            record.addProperty("image", params.get("image"));
            record.addProperty("uid", uid);
            store(endpoint, uid, record.get("id").getAsString(), record);
            reply.add("id", record.get("id"));
            return reply;
        }

        String[] upload = listUpload(endpoint);
        String text = params.get(upload[1]);
        if (text == null) return error("Missing parameter " + upload[1] + ".");
        JsonElement data = parse(text);
        if (data == null || !data.isJsonArray()) return error("Parameter " + upload[1] + " is not a JSON array.");

        // Check every record before storing any.
        List<String> keys = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray()) {
            if (!element.isJsonObject()) return error("Parameter " + upload[1] + " holds something that is not a record.");
            StringBuilder key = new StringBuilder();
            for (String field : upload[2].split(",")) {
                JsonElement value = element.getAsJsonObject().get(field);
                if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) return error("A record has no " + field + ".");
                String part = value.getAsString();
                key.append(key.length() > 0 ? "," : "").append(field.equals("created_date") ? dayOf(part) : part);
            }
            keys.add(key.toString());
        }

        JsonArray ids = new JsonArray();
        JsonArray photoIds = new JsonArray();
        for (int index = 0; index < keys.size(); index++) {
            JsonObject posted = data.getAsJsonArray().get(index).getAsJsonObject();
            JsonObject record = posted.deepCopy();
            if (uid != null) record.addProperty("uid", uid);
            JsonElement userId = posted.get("user_id");
            store(endpoint, uid != null ? uid : (userId != null && userId.isJsonPrimitive() ? userId.getAsString() : ""), keys.get(index), record);

            if (upload[3].equals("survey_outlets") || upload[3].equals("merc_usings")) {
                ids.add(posted);
            } else {
                ids.add(posted.get(upload[2]));
            }
            if (endpoint.equals("store_interest_point.php") && posted.has("photos") && posted.get("photos").isJsonArray()) {
                for (JsonElement photo : posted.getAsJsonArray("photos")) {
                    if (photo.isJsonObject() && photo.getAsJsonObject().has("id")) photoIds.add(photo.getAsJsonObject().get("id"));
                }
            }
        }
        reply.add(upload[3], ids);
        if (endpoint.equals("store_interest_point.php")) reply.add("photo_ids", photoIds);
        return reply;
    }

    private synchronized void store(String endpoint, String uid, String id, JsonObject record) {
        stored.computeIfAbsent(endpoint, name -> new LinkedHashMap<>()).put(uid + "|" + id, record);
    }

    private static String dayOf(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private static JsonElement number(String text) {
        try {
            return new JsonPrimitive(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(text);
        }
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", true);
        error.addProperty("error_msg", message);
        return error;
    }

    private static JsonElement readData(Path dataDir, String name) throws IOException {
        InputStream in = dataDir != null
                ? Files.newInputStream(dataDir.resolve(name))
                : ReplacementServer.class.getClassLoader().getResourceAsStream("server-data/" + name);
        if (in == null) throw new IOException("Data file server-data/" + name + " not found on the class path.");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
