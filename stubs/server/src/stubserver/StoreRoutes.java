package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in route of the app store's page (TaskManager's and the licence dialogs' store link). An
 * app-store stand-in: every app it lists is shown as not bought, and nothing here buys one. Data in
 * stubs/server/data/store/apps.txt, one "package TAB name TAB price" a line.
 */
public class StoreRoutes implements StubServer.Area {
    private final File data = StubServer.data("store");

    @Override
    public void register(StubServer server) {
        server.route("store.example", "/zhcn/apps/app-info", this::appInfo);
    }

    /** The page of the app named by pack_name, 404 for an app the store doesn't list. */
    Answer appInfo(Request request) throws IOException {
        String pack = request.param("pack_name", "");
        for (String line : Files.readAllLines(new File(data, "apps.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (app.length == 3 && app[0].equals(pack)) {
                return Answer.text(200, "text/html", "<h1>" + app[1] + "</h1><p>" + app[0] + "</p><p>Price: " + app[2]
                        + "</p><p>Not bought</p>");
            }
        }
        return Answer.text(404, "text/plain", "no app '" + pack + "' in the store");
    }
}
