package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the patrol API server (AppConstants.BASE_URL, every call of Sevice/WebService),
 * which can't be had here. It keeps branches, users, QR points, registered tour points and
 * contacts in memory, loaded from stubs/seed.json, and answers the actions of api.php (and the PIN
 * check POSTed to the base URL) from that data. Refusals are HTTP errors with a message body.
 */
public class PatrolApiStub {

    private final HttpServer server;
    private final JsonArray branches, users, qrPoints, tourPoints, contacts;
    private int nextId = 1000;

    /** Tours started, by tour id: user_id, tour_type, closed. */
    public final Map<Integer, JsonObject> tours = Collections.synchronizedMap(new HashMap<>());
    /** Checkpoints recorded: user_id, branch_id, tour_id, qrcode_id. */
    public final List<JsonObject> checkpoints = Collections.synchronizedList(new ArrayList<>());
    /** Messages of the refusals sent, in order. */
    public final List<String> refusals = Collections.synchronizedList(new ArrayList<>());
    /** Images received: user_id, tour_id, and the file's name and size or the image text. */
    public final List<JsonObject> images = Collections.synchronizedList(new ArrayList<>());

    public PatrolApiStub(String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        branches = seed.getAsJsonArray("branches");
        users = seed.getAsJsonArray("users");
        qrPoints = seed.getAsJsonArray("qr_points");
        contacts = seed.getAsJsonArray("contacts");
        tourPoints = new JsonArray();
        for (JsonElement point : seed.getAsJsonArray("tour_points")) {
            JsonObject p = point.getAsJsonObject();
            addTourPoint(p.get("branch_id").getAsInt(), p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        String action = params.getOrDefault("action", "");
        System.out.println("[patrol-api] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            JsonElement answer;
            switch (action) {
                case "": answer = login(find(users, "pin", params.get("pin"), "Wrong PIN")); break;
                case "login": answer = login(params); break;
                case "get_branches": answer = branches; break;
                case "list_employee": answer = employees(intParam(params, "branch_id"), intParam(params, "emp_level")); break;
                case "get_tour_info": answer = select(tourPoints, "branch_id", intParam(params, "branch_id")); break;
                case "register_location": answer = registerLocation(parseJson(body)); break;
                case "get_qr_info": answer = select(qrPoints, "qrcode_branch_id", intParam(params, "branch_id")); break;
                case "branch_contact_details": answer = select(contacts, "branch_id", intParam(params, "branch_id")); break;
                case "token_update": answer = tokenUpdate(params); break;
                case "update_tour_status": answer = startTour(params); break;
                case "create_checkpoint": answer = createCheckpoint(params); break;
                case "update_tour_image": answer = tourImage(contentType, body); break;
                case "update_tour_close_status": answer = closeTour(params); break;
                case "change_password": answer = changePassword(params); break;
                default: throw new Refusal(404, "Unknown action " + action);
            }
            send(exchange, 200, "application/json", new Gson().toJson(answer));
        } catch (Refusal refusal) {
            refusals.add(refusal.getMessage());
            send(exchange, refusal.status, "text/plain", refusal.getMessage());
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

    private JsonObject login(Map<String, String> params) {
        JsonObject user = find(users, "login_name", params.get("login_id"), "Unknown user");
        if (!user.get("password").getAsString().equals(params.get("password"))) {
            throw new Refusal(401, "Wrong password");
        }
        return login(user);
    }

    private JsonObject login(JsonObject user) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"user_id", "username", "level", "branch_id", "user_title"}) {
            answer.add(key, user.get(key));
        }
        answer.add("branch_name", find(branches, "branch_id", user.get("branch_id").getAsString(), "Unknown branch").get("branch_name"));
        return answer;
    }

    private JsonArray employees(int branchId, int level) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : select(users, "branch_id", branchId)) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("level").getAsInt() == level) {
                JsonObject employee = new JsonObject();
                employee.add("user_id", user.get("user_id"));
                employee.add("app_employee_name", user.get("username"));
                employee.add("login_name", user.get("login_name"));
                answer.add(employee);
            }
        }
        return answer;
    }

    private JsonObject registerLocation(JsonObject data) {
        int branchId = data.get("branch_id").getAsInt();
        find(branches, "branch_id", String.valueOf(branchId), "Unknown branch");
        JsonArray tour = data.getAsJsonArray("tour");
        if (tour == null || tour.size() == 0) {
            throw new Refusal(400, "No points to register");
        }
        for (JsonElement point : tour) {
            JsonObject p = point.getAsJsonObject();
            addTourPoint(branchId, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
        }
        return message("Registered " + tour.size() + " points");
    }

    private void addTourPoint(int branchId, double latitude, double longitude) {
        JsonObject point = new JsonObject();
        point.addProperty("tour_detail_id", nextId++);
        point.addProperty("branch_id", branchId);
        point.addProperty("tour_detail_latitude", latitude);
        point.addProperty("tour_detail_longitude", longitude);
        point.addProperty("tour_detail_sno", select(tourPoints, "branch_id", branchId).size() + 1);
        tourPoints.add(point);
    }

    private JsonObject tokenUpdate(Map<String, String> params) {
        JsonObject user = find(users, "user_id", params.get("user_id"), "Unknown user");
        user.addProperty("notification_token", params.get("notification_token"));
        return message("Token updated");
    }

    private JsonObject startTour(Map<String, String> params) {
        find(users, "user_id", params.get("user_id"), "Unknown user");
        int tourId = nextId++;
        JsonObject tour = new JsonObject();
        tour.addProperty("user_id", intParam(params, "user_id"));
        tour.addProperty("tour_type", params.get("tour_type"));
        tour.addProperty("closed", false);
        tours.put(tourId, tour);
        JsonObject answer = new JsonObject();
        answer.addProperty("tour_status", 1);
        answer.addProperty("tour_start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        answer.addProperty("tour_id", tourId);
        return answer;
    }

    private JsonObject openTour(int tourId) {
        JsonObject tour = tours.get(tourId);
        if (tour == null) {
            throw new Refusal(404, "Unknown tour " + tourId);
        }
        if (tour.get("closed").getAsBoolean()) {
            throw new Refusal(409, "Tour " + tourId + " is closed");
        }
        return tour;
    }

    private JsonObject createCheckpoint(Map<String, String> params) {
        int tourId = intParam(params, "tour_id");
        openTour(tourId);
        JsonObject point = find(qrPoints, "qrcode_id", params.get("qrcode_id"), "Unknown QR code");
        JsonObject checkpoint = new JsonObject();
        checkpoint.addProperty("app_checkpoint_id", nextId++);
        checkpoint.addProperty("app_checkpoint_tour_id", String.valueOf(tourId));
        checkpoint.addProperty("app_checkpoint_employee_id", params.get("user_id"));
        checkpoint.addProperty("app_checkpoint_branch_id", params.get("branch_id"));
        checkpoint.addProperty("app_checkpoint_qrcode_id", point.get("qrcode_id").getAsString());
        checkpoints.add(checkpoint);
        return checkpoint;
    }

    private JsonObject tourImage(String contentType, byte[] body) {
        JsonObject image = new JsonObject();
        if (contentType.startsWith("multipart/form-data")) {
            Map<String, String> names = new HashMap<>();
            Map<String, String> parts = parseMultipart(contentType, body, names);
            image.addProperty("user_id", Integer.parseInt(parts.get("user_id").trim()));
            image.addProperty("tour_id", Integer.parseInt(parts.get("tour_id").trim()));
            String file = parts.get("tour_image");
            if (file == null || file.isEmpty()) {
                throw new Refusal(400, "No image");
            }
            image.addProperty("file_name", names.get("tour_image"));
            image.addProperty("size", file.length());
        } else {
            JsonObject data = parseJson(body);
            image.add("user_id", data.get("user_id"));
            image.add("tour_id", data.get("tour_id"));
            if (data.get("tour_image") == null) {
                throw new Refusal(400, "No image");
            }
            image.add("tour_image", data.get("tour_image"));
        }
        openTour(image.get("tour_id").getAsInt());
        find(users, "user_id", image.get("user_id").getAsString(), "Unknown user");
        images.add(image);
        return message("Image saved");
    }

    private JsonObject closeTour(Map<String, String> params) {
        JsonObject tour = openTour(intParam(params, "tour_id"));
        tour.addProperty("closed", true);
        return message("Tour closed");
    }

    private JsonObject changePassword(Map<String, String> params) {
        JsonObject user = find(users, "user_id", params.get("user_id"), "Unknown user");
        if (!user.get("password").getAsString().equals(params.get("old_password"))) {
            throw new Refusal(401, "Old password is wrong");
        }
        user.addProperty("password", params.get("new_password"));
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", params.get("user_id"));
        answer.addProperty("new_password", params.get("new_password"));
        return answer;
    }

    public synchronized JsonArray registeredPoints(int branchId) {
        return select(tourPoints, "branch_id", branchId);
    }

    public synchronized JsonObject user(String loginName) {
        return find(users, "login_name", loginName, "Unknown user");
    }

    private static JsonObject find(JsonArray items, String key, String value, String refusal) {
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw new Refusal(404, refusal);
    }

    private static JsonArray select(JsonArray items, String key, int value) {
        JsonArray answer = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsInt() == value) {
                answer.add(item);
            }
        }
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static int intParam(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) {
            throw new Refusal(400, "Missing " + key);
        }
        return Integer.parseInt(value);
    }

    private static JsonObject parseJson(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Parts of a multipart/form-data body by field name, each as ISO-8859-1 text so that bytes
     * survive; file names go into fileNames.
     */
    private static Map<String, String> parseMultipart(String contentType, byte[] body, Map<String, String> fileNames) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name=\"");
            if (name != null) {
                parts.put(name, content);
                String fileName = headerValue(headers, "filename=\"");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
        }
        return parts;
    }

    private static String headerValue(String headers, String prefix) {
        int start = headers.indexOf(prefix);
        // "name" comes before "filename" in a part's Content-Disposition.
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A refusal answered as an HTTP error whose body is the message. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
