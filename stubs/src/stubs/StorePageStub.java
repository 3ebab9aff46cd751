package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the app's store listing page, which RootActivity's VersionChecker reads. The page
 * lists the app's details as ".hAyfc .htlgb" cells; the eighth cell holds the version this
 * stand-in was started with.
 */
public class StorePageStub {

    private static final String[] DETAILS = {"Updated", "Size", "Installs", "Current Version", "Requires Android",
            "Content Rating", "Offered By", "Version"};

    private final HttpServer server;
    private final String version;

    public StorePageStub(String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", this::handle);
        server.start();
    }

    /** The listing URL without the package name, which VersionChecker appends. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String app = PatrolApiStub.parseQuery(query).get("id");
        if (app == null || app.isEmpty()) {
            PatrolApiStub.send(exchange, 404, "text/plain", "No such app");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>" + app + "</h1>");
        for (int i = 0; i < DETAILS.length; i++) {
            String value = i == DETAILS.length - 1 ? version : "-";
            page.append("<div class=\"hAyfc\"><div>").append(DETAILS[i]).append("</div><span class=\"htlgb\">")
                    .append(value).append("</span></div>");
        }
        PatrolApiStub.send(exchange, 200, "text/html", page.append("</body></html>").toString());
    }
}
