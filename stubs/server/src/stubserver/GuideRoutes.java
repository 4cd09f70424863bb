package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the setup guide (mobi.ralvoto.guide): the guide of a package
 * (support.GuideFetcher), the apps' icons and pictures, and the apk files (guide.service's
 * download). Data in stubs/server/data/guide: PACKAGE.txt, the guide of that package, one
 * "version TAB n" line, then "group TAB package TAB title TAB description TAB weight TAB
 * install percent TAB version" lines (group curr_app, dependencies or options); apks/NAME.apk,
 * served at files.example/apks/NAME.apk.
 */
public class GuideRoutes implements StubServer.Area {
    private final File data = StubServer.data("guide");

    @Override
    public void register(StubServer server) {
        server.route("guide.example", "/index.php/tools/fetch_guide.php", this::guide);
        server.route("guide.example", "/image.php", this::image);
        File[] apks = new File(data, "apks").listFiles((dir, name) -> name.endsWith(".apk"));
        for (File apk : apks != null ? apks : new File[0]) {
            server.route("files.example", "/apks/" + apk.getName(), request ->
                    new Answer(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath())));
        }
    }

    /** The guide of packName: the package itself, then the apps it works with and the suggested ones. */
    Answer guide(Request request) throws IOException {
        String pack = request.param("packName", "");
        File file = new File(data, pack + ".txt");
        if (pack.isEmpty() || pack.contains("/") || !file.isFile()) {
            return Answer.text(200, "application/json", "{\"status\":\"error\",\"url_full_guide\":\"\"}");
        }
        List<String[]> rows = SearchRoutes.rows(file);
        StringBuilder curr = new StringBuilder();
        StringBuilder dependencies = new StringBuilder();
        StringBuilder options = new StringBuilder();
        for (String[] row : rows.subList(1, rows.size())) {
            StringBuilder group = row[0].equals("curr_app") ? curr : row[0].equals("dependencies") ? dependencies : options;
            group.append(group.length() == 0 ? "" : ",").append(item(row));
        }
        return Answer.text(200, "application/json", "{\"status\":\"ok\",\"url_full_guide\":\"http://guide.example/\","
                + "\"guide\":{\"version\":" + SearchRoutes.quote(rows.get(0)[1]) + ",\"locale\":"
                + SearchRoutes.quote(request.param("locale", "")) + ",\"style\":\"default\",\"curr_app\":" + curr
                + ",\"dependencies\":[" + dependencies + "],\"options\":[" + options + "]}}");
    }

    private static String item(String[] row) {
        String pack = row[1];
        return "{\"packName\":" + SearchRoutes.quote(pack) + ",\"strTitle\":" + SearchRoutes.quote(row[2])
                + ",\"strDesc\":" + SearchRoutes.quote(row[3]) + ",\"urlIcon\":\"" + imageUrl(pack, 48)
                + "\",\"urlImage\":\"" + imageUrl(pack, 320) + "\",\"weight\":" + SearchRoutes.quote(row[4])
                + ",\"instPercent\":" + SearchRoutes.quote(row[5]) + ",\"strLatestVerName\":"
                + SearchRoutes.quote(row[6]) + ",\"urlAPK\":\"http://files.example/apks/" + pack + ".apk\"}";
    }

    static String imageUrl(String pack, int size) {
        return "http://guide.example/image.php?pkg=" + pack + "&size=" + size;
    }

    /** A square PNG of size pixels in the package's own colour. */
    Answer image(Request request) throws IOException {
        int size = Math.min(512, Math.max(1, Integer.parseInt(request.param("size", "48"))));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((request.param("pkg", "").hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }
}
