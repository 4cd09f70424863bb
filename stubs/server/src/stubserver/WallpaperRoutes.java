package stubserver;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the online wallpapers (mobi.ralvoto.wallpaper.remote.ApiClient): the hot and
 * latest lists, the categories, one category's pages (page p holds its pictures p*100 on, at most
 * count of them), the rating of a picture, and the picture files, each a PNG of one colour in the
 * size that the lists give (the thumbnail a quarter of it). Data in stubs/server/data/wallpaper:
 * categories.txt (the categories and their pictures, see its head) and ratings.txt; the ratings
 * posted are kept in target/stub-store/wallpaper/ratings.txt.
 */
public class WallpaperRoutes implements StubServer.Area {
    static final String HOST = "wallpapers.example";
    static final String PATH = "/index.php/tools/blocks/search_wallpapers/";

    private final File data = StubServer.data("wallpaper");
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();

    /** One picture of a category. */
    static class Picture {
        int entryId;
        String[] category;
        int width;
        int height;
        int colour;
        String date;
        double rate;
        int ratings;
    }

    @Override
    public void register(StubServer server) {
        server.route(HOST, PATH + "fetch_hot_wallpapers.php", request -> list(request, pictures(null), Comparator
                .comparingDouble((Picture p) -> -p.rate).thenComparingInt(p -> -p.ratings).thenComparingInt(p -> p.entryId)));
        server.route(HOST, PATH + "fetch_latest_wallpapers.php", request -> list(request, pictures(null),
                Comparator.comparing((Picture p) -> p.date).thenComparingInt(p -> p.entryId).reversed()));
        server.route(HOST, PATH + "fetch_wallpapers_one_category.php", this::category);
        server.route(HOST, PATH + "fetch_wallpaper_categories.php", this::categories);
        server.route(HOST, PATH + "rate_one_wallpaper.php", this::rate);
        server.route(HOST, PATH + "picture.php", this::picture);
    }

    /** The pictures of one category id, or of all for null, with their rates. */
    List<Picture> pictures(String categoryId) throws IOException {
        Map<Integer, double[]> sums = new HashMap<Integer, double[]>();
        List<String[]> ratings = rows(new File(data, "ratings.txt"));
        ratings.addAll(rows(new File(StubServer.store("wallpaper"), "ratings.txt")));
        for (String[] rating : ratings) {
            double[] sum = sums.computeIfAbsent(Integer.valueOf(rating[0]), id -> new double[2]);
            sum[0] += Integer.parseInt(rating[1]);
            sum[1]++;
        }
        List<Picture> pictures = new ArrayList<Picture>();
        for (String[] category : rows(new File(data, "categories.txt"))) {
            if (categoryId != null && !category[0].equals(categoryId)) {
                continue;
            }
            String[] colours = category[7].split(" ");
            for (int i = 0; i < Integer.parseInt(category[3]); i++) {
                Picture picture = new Picture();
                picture.entryId = Integer.parseInt(category[0]) * 1000 + i;
                picture.category = category;
                picture.width = Integer.parseInt(category[4]);
                picture.height = Integer.parseInt(category[5]);
                picture.colour = Integer.parseInt(colours[i % colours.length].substring(1), 16);
                picture.date = LocalDate.parse(category[6]).plusDays(i).toString();
                double[] sum = sums.get(picture.entryId);
                picture.rate = sum == null ? 0 : sum[0] / sum[1];
                picture.ratings = sum == null ? 0 : (int) sum[1];
                pictures.add(picture);
            }
        }
        return pictures;
    }

    Answer list(Request request, List<Picture> pictures, Comparator<Picture> order) throws IOException {
        pictures.sort(order);
        return wallpapers(request, pictures, 0, Integer.parseInt(request.param("count", "" + pictures.size())));
    }

    Answer category(Request request) throws IOException {
        List<Picture> pictures = pictures(request.param("categoryid", ""));
        int count = Integer.parseInt(request.param("count", "100"));
        return wallpapers(request, pictures, Integer.parseInt(request.param("page", "0")) * 100, count);
    }

    private Answer wallpapers(Request request, List<Picture> pictures, int from, int count) throws IOException {
        StringBuilder json = new StringBuilder();
        for (int i = from; i < Math.min(pictures.size(), from + count); i++) {
            Picture p = pictures.get(i);
            json.append(json.length() == 0 ? "" : ",").append("{\"entryID\":").append(p.entryId)
                    .append(",\"category\":").append(quote(p.category[2]))
                    .append(",\"description\":").append(quote(p.category[1] + " " + (p.entryId % 1000 + 1)))
                    .append(",\"width\":").append(p.width).append(",\"height\":").append(p.height)
                    .append(",\"thumbnailFile\":\"thumbs/").append(p.entryId).append(".png\"")
                    .append(",\"originalFile\":\"pictures/").append(p.entryId).append(".png\"")
                    .append(",\"originalFileSize\":").append(png(p.width, p.height, p.colour).length)
                    .append(",\"imageType\":\"png\",\"rate\":").append(Math.round(p.rate))
                    .append(",\"entryDate\":").append(quote(p.date)).append(",\"adURL\":\"\"}");
        }
        int found = Math.max(0, Math.min(pictures.size(), from + count) - from);
        return json(head(request, found) + ",\"wallpapers\":[" + json + "]}");
    }

    Answer categories(Request request) throws IOException {
        StringBuilder json = new StringBuilder();
        List<String[]> categories = rows(new File(data, "categories.txt"));
        for (String[] category : categories) {
            json.append(json.length() == 0 ? "" : ",").append("{\"categoryID\":").append(category[0])
                    .append(",\"name\":").append(quote(category[1])).append(",\"count\":").append(category[3])
                    .append(",\"thumbnailFile\":\"thumbs/").append(Integer.parseInt(category[0]) * 1000).append(".png\"}");
        }
        return json(head(request, categories.size()) + ",\"categories\":[" + json + "]}");
    }

    /** Keeps a rating of 1 to 5 for a known picture (status 1) and answers its new rate; else status 0. */
    Answer rate(Request request) throws IOException {
        String entryId = request.param("entryid", "");
        String rating = request.param("rating", "");
        Picture picture = find(entryId);
        boolean valid = picture != null && rating.matches("[1-5]");
        if (valid) {
            synchronized (WallpaperRoutes.class) {
                Files.write(new File(StubServer.store("wallpaper"), "ratings.txt").toPath(),
                        (entryId + "\t" + rating + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            picture = find(entryId);
        }
        return json("{\"status\":" + (valid ? 1 : 0) + ",\"entryID\":" + quote(entryId) + ",\"rate\":"
                + (picture == null ? 0 : Math.round(picture.rate)) + "}");
    }

    /** file=thumbs/ID.png (a quarter of each side) or pictures/ID.png. */
    Answer picture(Request request) throws IOException {
        String[] file = request.param("file", "").split("[/.]");
        Picture picture = file.length == 3 && file[2].equals("png") ? find(file[1]) : null;
        if (picture == null || !file[0].matches("thumbs|pictures")) {
            return Answer.text(404, "text/plain", "no picture " + request.param("file", ""));
        }
        int scale = file[0].equals("thumbs") ? 4 : 1;
        return new Answer(200, "image/png", png(Math.max(1, picture.width / scale),
                Math.max(1, picture.height / scale), picture.colour));
    }

    private Picture find(String entryId) throws IOException {
        if (!entryId.matches("\\d{4,}")) {
            return null;
        }
        for (Picture picture : pictures(entryId.substring(0, entryId.length() - 3))) {
            if (picture.entryId == Integer.parseInt(entryId)) {
                return picture;
            }
        }
        return null;
    }

    /** A PNG of one colour, made once for each size and colour. */
    private byte[] png(int width, int height, int colour) {
        return pngs.computeIfAbsent(width + "x" + height + "#" + colour, key -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), colour);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static String head(Request request, int count) {
        return "{\"locale\":" + quote(request.param("locale", "")) + ",\"status\":1,\"count\":" + count
                + ",\"baseURL\":\"http://" + HOST + PATH + "picture.php?file=\"";
    }

    private static Answer json(String body) {
        return Answer.text(200, "application/json", body);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }
}
