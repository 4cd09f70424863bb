package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;

/**
 * Stand-in routes of the notifications that the guide's banner and the hub's notes show
 * (guide.notification.NotificationFetcher), and the pages that their links open. The request is
 * signed: secretKey is the HMAC-MD5 of sourcePackID under the fetcher's key. Data in
 * stubs/server/data/notes/notes.txt, one "id TAB type TAB package TAB title TAB description TAB
 * time" line a note; the notes newer than lastNotificationID are sent.
 */
public class NotesRoutes implements StubServer.Area {
    private final File notes = new File(StubServer.data("notes"), "notes.txt");

    @Override
    public void register(StubServer server) {
        server.route("api.example", "/index.php/tools/fetch_notifications_v5.php", this::notifications);
        server.route("api.example", "/index.php/tools/note.php", this::page);
    }

    Answer notifications(Request request) throws IOException {
        Mac mac;
        try {
            mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec("HMAC_SECRET_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        StringBuilder key = new StringBuilder();
        for (byte b : mac.doFinal(request.param("sourcePackID", "").getBytes(StandardCharsets.UTF_8))) {
            key.append(String.format("%02x", b));
        }
        if (!key.toString().equals(request.param("secretKey", ""))) {
            return Answer.text(200, "application/json", "{\"status\":\"denied\",\"apk_url\":\"\"}");
        }
        int last = Integer.parseInt(request.param("lastNotificationID", "0"));
        String locale = SearchRoutes.quote(request.param("locale", ""));
        StringBuilder list = new StringBuilder();
        String apk = "";
        for (String[] row : SearchRoutes.rows(notes)) {
            if (Integer.parseInt(row[0]) > last) {
                apk = "http://files.example/apks/" + row[2] + ".apk";
                list.append(list.length() == 0 ? "" : ",").append("{\"bID\":\"").append(row[0])
                        .append("\",\"locale\":").append(locale)
                        .append(",\"strAppPackName\":").append(SearchRoutes.quote(row[2]))
                        .append(",\"strTitle\":").append(SearchRoutes.quote(row[3]))
                        .append(",\"strDescription\":").append(SearchRoutes.quote(row[4]))
                        .append(",\"urlDetails\":\"http://api.example/index.php/tools/note.php?id=").append(row[0])
                        .append("\",\"updateTime\":").append(SearchRoutes.quote(row[5]))
                        .append(",\"urlIcon\":\"").append(GuideRoutes.imageUrl(row[2], 48))
                        .append("\",\"strType\":").append(SearchRoutes.quote(row[1])).append('}');
            }
        }
        return Answer.text(200, "application/json", "{\"status\":\"ok\",\"apk_url\":\"" + apk
                + "\",\"latest_notification_info\":[" + list + "]}");
    }

    /** The page of one note: its title and text. */
    Answer page(Request request) throws IOException {
        for (String[] row : SearchRoutes.rows(notes)) {
            if (row[0].equals(request.param("id", ""))) {
                return Answer.text(200, "text/html", "<html><head><title>" + row[3] + "</title></head><body><p>"
                        + row[4] + "</p></body></html>");
            }
        }
        return Answer.text(404, "text/plain", "no note " + request.param("id", ""));
    }
}
