/*
 * Downloads a theme's JSON description and maps it onto an AppInfo. parseThemePreview fetches the
 * text with downloadText, takes its "data" object and lets fillThemeInfo copy each field,
 * including the preview image URIs used as cache keys. parseThemeType turns the theme_type text
 * into a preview mode.
 */
package cn.belrotor.theme.manager.online;

import android.net.Uri;

import cn.belrotor.lib.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeJsonParser {

    /**
     * Returns null for a null URL, unparsable text or a missing "data" object; otherwise a new
     * AppInfo, which may be only partly filled.
     */
    public static AppInfo parseThemePreview(String url) {
        if (url == null) {
            Logger.debug("JSONHelper", "url is null !");
            return null;
        }
        String jsonString = downloadText(url);
        if (jsonString == null) {
            Logger.debug("JSONHelper", "get preview data from server error !");
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            json = json.getJSONObject("data");
            if (json == null) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        AppInfo info = new AppInfo();
        fillThemeInfo(info, json);

        return info;
    }

    /**
     * Fields are read in order, and any missing or mistyped key throws at that point. Fields
     * before it stay set and later ones keep their defaults, because the exception is only
     * printed.
     */
    private static void fillThemeInfo(AppInfo info, JSONObject json) {
        if (info == null || json == null) return;
        try {
            info.detailUrl = json.getString("apk");
            info.author = json.getString("author");
            // The server sends seconds; for example, 1500000000 becomes 1500000000000 ms.
            info.createdTime = json.getLong("created_time") * 1000;
            info.description = json.getString("description");
            info.downloads = json.getInt("downloads");
            info.size = json.getLong("size");
            info.iconUri = Uri.parse(json.getString("thumbnail"));
            info.label = json.getString("name");
            info.packageName = json.getString("package");
            info.ratingScore = (float) json.getDouble("rate");
            info.ratingWeight = (float) json.getDouble("user_rate");
            info.versionCode = json.getInt("version_code");
            info.version = json.getString("version_name");
            info.id = json.getString("_id");
            info.setPreviewMode(parseThemeType(json.getString("theme_type")));

            JSONArray jsonArray = json.getJSONArray("previews");
            if (jsonArray != null) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    // Each entry must be a string; a non-string entry throws ClassCastException
                    // and ends the loop along with the rest of the parsing.
                    info.addCacheKey(Uri.parse((String) jsonArray.get(j)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The builder is created before anything that can fail, so a failed connection or read returns
     * the text gathered so far; only a null URL returns null.
     */
    public static String downloadText(String url) {
        if (url == null) {
            Logger.debug("JSONHelper", "url is null !");
            return null;
        }
        InputStream inputStream = null;
        StringBuilder stringBuilder = null;
        String result = null;
        try {
            stringBuilder = new StringBuilder();
            URL uri = new URL(url);
            inputStream = uri.openStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buffer = new char[1024 * 10];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = reader.read(buffer)) > 0) {
                // The reader decodes the whole stream with the platform charset, so a multi-byte
                // character split across a read boundary stays intact.
                stringBuilder.append(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        if (stringBuilder != null) {
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Only the exact text "go" maps to mode 1; anything else, null included, maps to 0.
     */
    private static int parseThemeType(String typeString) {
        int type = 0;
        if (typeString != null) {
            if ("go".equals(typeString)) {
                type = 1;
            }
        }
        return type;
    }

}
