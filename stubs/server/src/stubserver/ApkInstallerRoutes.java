package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.List;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the APK installer (apkinstaller.AppListHelper): the remote app list of a
 * language, the filter of a channel and the APK files. Data in stubs/server/data/apkinstaller:
 * apps-LANGUAGE.txt, one "package TAB label TAB description TAB category" a line;
 * filter-CHANNEL.txt, "exclude" (drop the packages listed below) or "only" (keep just them), then
 * one package a line; apk/PACKAGE.apk, built as AppHubRoutes says.
 */
public class ApkInstallerRoutes implements StubServer.Area {
    static final String HOST = "apps.example";
    static final String PATH = "/download/apk-installer/";
    private final File data = StubServer.data("apkinstaller");

    @Override
    public void register(StubServer server) {
        for (String name : data.list()) {
            File file = new File(data, name);
            if (name.startsWith("apps-")) {
                server.route(HOST, PATH + "apps-list-v1.0-" + name.substring(5, name.length() - 4) + ".json", request -> list(file));
            } else if (name.startsWith("filter-")) {
                server.route(HOST, PATH + "filter-v1.0-" + name.substring(7, name.length() - 4) + ".json", request -> filter(file));
            }
        }
        for (String name : new File(data, "apk").list()) {
            server.route(HOST, PATH + "apk/" + name, request -> AppHubRoutes.apk(new File(data, "apk/" + name)));
        }
    }

    Answer list(File file) throws IOException {
        StringBuilder apps = new StringBuilder();
        for (String[] app : SearchRoutes.rows(file)) {
            apps.append(apps.length() == 0 ? "" : ",").append("{\"package\":").append(SearchRoutes.quote(app[0]))
                    .append(",\"label\":").append(SearchRoutes.quote(app[1]))
                    .append(",\"description\":").append(SearchRoutes.quote(app[2])).append(",\"category\":").append(app[3])
                    .append(",\"url\":").append(SearchRoutes.quote("http://" + HOST + PATH + "apk/" + app[0] + ".apk")).append('}');
        }
        return Answer.text(200, "application/json", "{\"apps\":[" + apps + "]}");
    }

    static Answer filter(File file) throws IOException {
        List<String[]> rows = SearchRoutes.rows(file);
        StringBuilder packages = new StringBuilder();
        for (String[] row : rows.subList(1, rows.size())) {
            packages.append(packages.length() == 0 ? "" : ",").append(SearchRoutes.quote(row[0]));
        }
        return Answer.text(200, "application/json", "{\"exclude\":" + "exclude".equals(rows.get(0)[0])
                + ",\"packages\":[" + packages + "]}");
    }
}
