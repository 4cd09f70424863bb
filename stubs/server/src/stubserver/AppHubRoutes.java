package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the app hub (recommend.AppHubApi): the recommended apps' update info, their
 * icons and their APK files. Data in stubs/server/data/apphub: apps.txt, one
 * "package TAB name TAB author TAB version TAB description TAB type" a line; apk/PACKAGE.apk, each
 * built by aapt from a manifest with only its package, version and label:
 *   aapt package -M AndroidManifest.xml -I framework-res.apk -F apk/PACKAGE.apk
 * An icon is a square in a colour the package's name gives.
 */
public class AppHubRoutes implements StubServer.Area {
    static final String HOST = "launcher.example";
    private final File data = StubServer.data("apphub");

    @Override
    public void register(StubServer server) {
        server.route(HOST, "/index.php/tools/fetch_app_update_info.php", this::updateInfo);
        for (String[] app : rows()) {
            server.route(HOST, "/apphub/icon/" + app[0] + ".png", request -> icon(app[0]));
            server.route(HOST, "/apphub/apk/" + app[0] + ".apk", request -> apk(new File(data, "apk/" + app[0] + ".apk")));
        }
    }

    /** Every app of apps.txt, for the launcher that asks (packName) in its locale; "error" for another. */
    Answer updateInfo(Request request) throws IOException {
        String locale = request.param("locale", "");
        boolean ok = "mobi.ralvoto.launcher6i".equals(request.param("packName", "")) && !locale.isEmpty();
        StringBuilder apps = new StringBuilder();
        for (String[] app : ok ? rows() : new java.util.ArrayList<String[]>()) {
            String base = "http://" + HOST + "/apphub/";
            String[] fields = { "app_update_type", app[5], "pack_name", app[0], "ver_name", app[3], "name", app[1],
                    "author", app[2], "short_desc", app[4], "ver_change", "null", "icon_url", base + "icon/" + app[0] + ".png",
                    "apk_url", base + "apk/" + app[0] + ".apk", "eai_info", "", "valid_period", "7", "updated_rate", "100" };
            apps.append(apps.length() == 0 ? "" : ",").append('{');
            for (int i = 0; i < fields.length; i += 2) {
                apps.append(i == 0 ? "" : ",").append(SearchRoutes.quote(fields[i])).append(':').append(SearchRoutes.quote(fields[i + 1]));
            }
            apps.append('}');
        }
        return Answer.text(200, "application/json", "{\"status\":" + SearchRoutes.quote(ok ? "ok" : "error")
                + ",\"locale\":" + SearchRoutes.quote(locale) + ",\"nr_apps\":" + (ok ? rows().size() : 0)
                + ",\"reset_type\":\"0\",\"app_update_infos\":[" + apps + "]}");
    }

    static Answer icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }

    static Answer apk(File file) throws IOException {
        return new Answer(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private java.util.List<String[]> rows() {
        try {
            return SearchRoutes.rows(new File(data, "apps.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
