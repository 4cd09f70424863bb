package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in server for the placeholder hosts (*.example) that the launcher's URLs name, where
 * nothing answers here. Each answer is computed from the request and the data folder
 * stubs/server/data/AREA; what is posted is kept under target/stub-store/AREA.
 *
 * Areas: every class of this package whose name ends in "Routes" implements Area and is found at
 * start; its register method adds its routes with route(host, path, handler). A later area adds
 * its own file and its own data folder; nothing here changes.
 *
 * In tests and the start, start() binds port 80 on a free loopback address 127.x.y.z and writes
 * the route hosts at that address into the JVM's hosts file (the setting jdk.net.hosts.file, which
 * pom.xml gives the test JVM), so every client (HttpURLConnection, Apache HttpClient) reaches it
 * with the code's own URLs. By hand, after mvn test-compile:
 *   java -cp target/test-classes stubserver.StubServer [port]
 * listens on 127.0.0.1:port (8080) and answers as an HTTP proxy too:
 *   curl -x 127.0.0.1:8080 'http://3g.launcher.example/index.php/tools/fetch_hot_words.php?locale=en_US'
 */
public class StubServer {
    /** One area's routes. */
    public interface Area {
        void register(StubServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Answer answer(Request request) throws IOException;
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        /** Query and form parameters, decoded. */
        public final Map<String, String> params = new HashMap<String, String>();
        public byte[] body;

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value != null ? value : otherwise;
        }
    }

    public static class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(int status, String type, String text) {
            return new Answer(status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StubServer running;
    /** The address of a stopped server, which the next start() binds again. */
    private static InetSocketAddress stopped;

    private final HttpServer server;
    private final Map<String, Handler> routes = new TreeMap<String, Handler>();

    public StubServer(InetSocketAddress address) throws Exception {
        server = HttpServer.create(address, 0);
        server.createContext("/", this::serve);
        File dir = new File(StubServer.class.getResource("StubServer.class").toURI()).getParentFile();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Routes.class")) {
                String className = "stubserver." + name.substring(0, name.length() - 6);
                ((Area) Class.forName(className).getDeclaredConstructor().newInstance()).register(this);
            }
        }
        server.start();
    }

    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** The data folder of an area. */
    public static File data(String area) {
        return new File(System.getProperty("stubs.data", "stubs/server/data"), area);
    }

    /** The folder where an area keeps what is posted to it. */
    public static File store(String area) {
        File dir = new File(System.getProperty("stubs.store", "target/stub-store"), area);
        dir.mkdirs();
        return dir;
    }

    /** Starts the server for this JVM once, and points the route hosts at it. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) {
            return running;
        }
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null) {
            throw new IllegalStateException("the JVM needs -Djdk.net.hosts.file (pom.xml's argLine)");
        }
        Random random = new Random();
        for (int i = 0; running == null; i++) {
            String address = "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + "."
                    + (1 + random.nextInt(254));
            try {
                running = new StubServer(stopped != null ? stopped : new InetSocketAddress(address, 80));
            } catch (BindException e) {
                if (i == 9) {
                    throw e;
                }
            }
        }
        StringBuilder hosts = new StringBuilder(new String(Files.readAllBytes(Paths.get("/etc/hosts"))));
        String address = running.server.getAddress().getAddress().getHostAddress();
        for (String key : running.routes.keySet()) {
            hosts.append('\n').append(address).append(' ').append(key.substring(0, key.indexOf('/')));
        }
        Files.write(Paths.get(hostsFile), hosts.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        return running;
    }

    /** Stops the server, as a test's network outage; the next start() answers at the same address. */
    public static synchronized void stop() {
        if (running != null) {
            stopped = running.server.getAddress();
            running.server.stop(0);
            running = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        URI uri = exchange.getRequestURI();
        // a proxied request names its host in the URI, a direct one in the Host header
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.method = exchange.getRequestMethod();
        request.path = uri.getPath();
        request.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Handler handler = routes.get(request.host + request.path);
        Answer answer;
        try {
            parse(request.params, uri.getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(request.params, new String(request.body, StandardCharsets.UTF_8));
            }
            answer = handler != null ? handler.answer(request)
                    : Answer.text(404, "text/plain", "no route for " + request.host + request.path);
        } catch (Exception e) {
            answer = Answer.text(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static void parse(Map<String, String> params, String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(new InetSocketAddress("127.0.0.1", port));
        System.out.println("stand-in server on 127.0.0.1:" + port + ", routes:");
        for (String route : server.routes.keySet()) {
            System.out.println("  http://" + route);
        }
    }
}
