package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the theme store (theme.manager.online.ThemeControl, ThemeJsonParser,
 * service.HttpDownloader): the store page, the installed-themes report, each theme's detail JSON,
 * its images and its apk (with Content-Length, ETag, Last-Modified and Range). Data in
 * stubs/server/data/theme: themes.txt, one "package TAB name TAB author TAB version_code TAB
 * version_name TAB downloads TAB rate TAB user_rate TAB created (seconds) TAB theme_type TAB
 * description" a line, and a folder per package with theme.apk, thumbnail.png and preview*.png.
 * Reports are kept in target/stub-store/theme/CLIENT.properties and mark the themes that the
 * client's store page shows as installed.
 */
public class ThemeRoutes implements StubServer.Area {
    static final String HOST = "3g.themes.example";
    /** The key that the launcher signs its reports with (ThemeControl.reportInstalledThemes). */
    static final String KEY = "SECRET_KEY_PLACEHOLDER";

    private final File data = StubServer.data("theme");

    @Override
    public void register(StubServer server) {
        server.route(HOST, "/index.php/tools/el_themes.php", this::store);
        server.route(HOST, "/index.php/tools/installed_el_themes.php", this::report);
        server.route(HOST, "/index.php/tools/el_theme_detail.php", this::detail);
        for (String[] theme : themes()) {
            File[] files = new File(data, theme[0]).listFiles();
            for (File file : files == null ? new File[0] : files) {
                server.route(HOST, "/themes/" + theme[0] + "/" + file.getName(), request -> file(request, file));
            }
        }
    }

    /** The store page: every theme, those that the client reported marked installed. */
    Answer store(Request request) throws IOException {
        Properties installed = reported(request.param("clientID", ""));
        StringBuilder page = new StringBuilder("<html><head><title>Themes (" + request.param("locale", "")
                + ")</title></head><body><ul>");
        for (String[] theme : themes()) {
            String version = installed.getProperty(theme[0]);
            String mark = version == null ? "" : version.equals(theme[4]) ? " [installed]" : " [update from " + version + "]";
            page.append("<li><img src=\"http://" + HOST + "/themes/" + theme[0] + "/thumbnail.png\">")
                    .append("<a href=\"http://" + HOST + "/index.php/tools/el_theme_detail.php?package=" + theme[0] + "\">")
                    .append(theme[1]).append("</a> by ").append(theme[2]).append(' ').append(theme[4]).append(mark)
                    .append(" <a href=\"http://" + HOST + "/themes/" + theme[0] + "/theme.apk\">download</a></li>");
        }
        return Answer.text(200, "text/html", page.append("</ul></body></html>").toString());
    }

    /** Keeps the installed themes of a client whose report is signed with the key. */
    Answer report(Request request) throws IOException {
        String client = request.param("clientID", "");
        String key = digest(KEY, client + request.param("channelID", ""));
        if (!"POST".equals(request.method) || client.isEmpty() || !key.equals(request.param("secretKey", ""))) {
            return Answer.text(403, "text/plain", "unsigned report");
        }
        Properties installed = new Properties();
        int count = Integer.parseInt(request.param("nrInstalledThemes", "0"));
        for (int i = 0; i < count; i++) {
            installed.setProperty(request.param("themePackName" + i, ""), request.param("themeVersion" + i, ""));
        }
        installed.store(Files.newOutputStream(reportFile(client).toPath()), null);
        return Answer.text(200, "text/plain", count + " themes");
    }

    /** One theme as ThemeJsonParser reads it. */
    Answer detail(Request request) throws IOException {
        String pkg = request.param("package", "");
        for (String[] t : themes()) {
            if (t[0].equals(pkg)) {
                String base = "\"http://" + HOST + "/themes/" + pkg + "/";
                StringBuilder previews = new StringBuilder();
                String[] names = new File(data, pkg).list();
                Arrays.sort(names);
                for (String name : names) {
                    if (name.startsWith("preview")) {
                        previews.append(previews.length() == 0 ? "" : ",").append(base).append(name).append('"');
                    }
                }
                return Answer.text(200, "application/json", "{\"data\":{\"apk\":" + base + "theme.apk\",\"author\":"
                        + quote(t[2]) + ",\"created_time\":" + t[8] + ",\"description\":" + quote(t[10])
                        + ",\"downloads\":" + t[5] + ",\"size\":" + new File(data, pkg + "/theme.apk").length()
                        + ",\"thumbnail\":" + base + "thumbnail.png\",\"name\":" + quote(t[1]) + ",\"package\":"
                        + quote(pkg) + ",\"rate\":" + t[6] + ",\"user_rate\":" + t[7] + ",\"version_code\":" + t[3]
                        + ",\"version_name\":" + quote(t[4]) + ",\"_id\":" + quote(pkg) + ",\"theme_type\":"
                        + quote(t[9]) + ",\"previews\":[" + previews + "]}}");
            }
        }
        return Answer.text(404, "application/json", "{\"error\":\"no theme " + pkg.replace("\"", "") + "\"}");
    }

    /** A theme's file; "Range: bytes=FROM-" gives its tail, unless If-Range names another version. */
    Answer file(Request request, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String etag = "\"" + digest(null, new String(bytes, StandardCharsets.ISO_8859_1)).substring(0, 16) + "\"";
        String range = request.headers.getFirst("Range");
        String ifRange = request.headers.getFirst("If-Range");
        boolean partial = range != null && range.matches("bytes=\\d+-") && (ifRange == null || ifRange.equals(etag));
        int from = partial ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= bytes.length && partial) {
            Answer none = new Answer(416, "text/plain", new byte[0]);
            none.headers.put("Content-Range", "bytes */" + bytes.length);
            return none;
        }
        String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        Answer answer = new Answer(partial ? 206 : 200, type, Arrays.copyOfRange(bytes, from, bytes.length));
        if (partial) {
            answer.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        answer.headers.put("ETag", etag);
        answer.headers.put("Accept-Ranges", "bytes");
        answer.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
        return answer;
    }

    private List<String[]> themes() {
        try {
            return Files.readAllLines(new File(data, "themes.txt").toPath(), StandardCharsets.UTF_8).stream()
                    .filter(line -> !line.trim().isEmpty()).map(line -> line.split("\t")).toList();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Properties reported(String client) throws IOException {
        Properties installed = new Properties();
        File file = reportFile(client);
        if (file.isFile()) {
            installed.load(Files.newInputStream(file.toPath()));
        }
        return installed;
    }

    private static File reportFile(String client) {
        return new File(StubServer.store("theme"), client.replaceAll("[^A-Za-z0-9_-]", "_") + ".properties");
    }

    /** Hex HmacMD5 of text with the key, or its MD5 without one. */
    private static String digest(String key, String text) throws IOException {
        byte[] bytes;
        try {
            if (key == null) {
                bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
                bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
