package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in route of the crash reports (report.ReportUploadTask's POST of packName, type and
 * report). Each report is kept as one file under the store's report folder.
 */
public class ReportRoutes implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("launcher.example", "/index.php/tools/report.php", this::report);
    }

    /** Keeps the report as PACKAGE-TYPE-N.txt; 400 for a request without one. */
    Answer report(Request request) throws IOException {
        String pack = request.param("packName", "");
        String report = request.param("report", "");
        if (!"POST".equals(request.method) || pack.isEmpty() || report.isEmpty()) {
            return Answer.text(400, "text/plain", "a report is a POST of packName, type and report");
        }
        File dir = StubServer.store("report");
        String name = pack + "-" + request.param("type", "0") + "-" + dir.list().length + ".txt";
        Files.write(new File(dir, name).toPath(), report.getBytes(StandardCharsets.UTF_8));
        return Answer.text(200, "text/plain", "kept " + name);
    }
}
