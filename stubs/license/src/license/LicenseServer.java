package license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Stand-in for the licence server, which cannot be had here. It refuses every check, whatever it
 * is asked: the answer is the status "invalid", with the store's app-info page of the asked app
 * (the query's appName) as the renewal link and as the config that "Get a licence" opens. It
 * makes no key, and nothing changes its answer.
 */
public class LicenseServer {

    /** Answers on this machine at the port and path of url (the setting license_server) until stopped. */
    public static HttpServer start(String url) throws IOException {
        URL address = new URL(url);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
        server.createContext(address.getPath(), LicenseServer::refuse);
        server.start();
        return server;
    }

    static void refuse(HttpExchange exchange) throws IOException {
        String app = "";
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("appName=")) {
                app = pair.substring("appName=".length());
            }
        }
        String store = "http://store.example/zhcn/apps/app-info?pack_name=" + app;
        byte[] body = ("{\"status\":\"invalid\",\"renewUrl\":\"" + store + "\",\"config\":\"" + store + "\"}")
                .getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        System.out.println("licence stand-in: " + app + " refused");
    }
}
