package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the log server at AppLog.APP_LOG_URL, which can't be had here. It takes the AppLog
 * records POSTed to that URL, keeps them in memory and prints each one.
 */
public class LogServerStub {

    private final HttpServer server;
    public final List<JsonObject> records = Collections.synchronizedList(new ArrayList<>());

    public LogServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/logs/", this::handle);
        server.start();
    }

    /** The value AppLog.APP_LOG_URL takes; AppLogService POSTs to it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/logs/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/api/v1/logs/")) {
            PatrolApiStub.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonObject record = JsonParser.parseString(body).getAsJsonObject();
            records.add(record);
            System.out.println("[log-server] " + record);
            PatrolApiStub.send(exchange, 201, "application/json", "{\"stored\":" + records.size() + "}");
        } catch (RuntimeException e) {
            PatrolApiStub.send(exchange, 400, "text/plain", "Not a log record: " + e.getMessage());
        }
    }
}
