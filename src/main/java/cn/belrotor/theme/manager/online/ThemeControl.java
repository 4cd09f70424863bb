/*
 * Static helpers for theme switching and online reporting. restartLauncher stores the chosen theme
 * and restarts through ThemeHelper. createThemeIntent and reportInstalledThemes identify the
 * device with getClientId, an MD5 hex digest of the Wi-Fi MAC, and a manifest channel. The report
 * posts a form listing installed theme packages, signed with hmacMd5 over client ID plus channel.
 * The remaining methods are standalone utilities for hex encoding, locale text and
 * drawable-to-bitmap conversion.
 */
package cn.belrotor.theme.manager.online;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.belrotor.theme.manager.appinfo.ThemePrefs;
import cn.belrotor.theme2.IconThemeManager;
import cn.belrotor.theme2.ThemeScanner;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class ThemeControl {

    /**
     * Saves the theme first so the restarted process reads it. A non-null restartIntent is handed
     * to ThemeHelper and suppresses the toast; otherwise the path depends on whether the icon size
     * changed.
     */
    public static void restartLauncher(Context context, String pkg, int packageType, PendingIntent restartIntent) {
        ThemePrefs.saveCurrentTheme(context, pkg, packageType);
        boolean toast = true;
        if (restartIntent != null) {
            ThemeHelper.setRestartIntent(restartIntent);
            toast = false;
        }
        if (toast) {
            // After an icon-size change the launcher is started before the process is restarted,
            // the reverse of the order at the end of the method.
            if (ChangedIconSizeActivity.changed) {
                ThemeHelper.startLauncher(context);
                ThemeHelper.restartProcess(context, ChangedIconSizeActivity.changed);
                return;
            } else {
                new ToastThread("toast", context).start();
                try {
                    // Pauses one second so the toast thread can run before restartProcess, which
                    // ends the process when a restart intent is set.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // When a restart intent is set, restartProcess kills the process and exits, so
        // startLauncher only runs when no intent is set.
        ThemeHelper.restartProcess(context, ChangedIconSizeActivity.changed);
        ThemeHelper.startLauncher(context);
    }

    /**
     * Builds an ACTION_VIEW intent for the theme site, carrying client ID, "el-"-prefixed channel
     * and locale as query values; they are concatenated as is, without URL encoding.
     */
    public static Intent createThemeIntent(Context context) {

        String clientID = getClientId(context);
        String channelID = "el-" + getChannel(context);
        String locale = getLocaleString();
        String data = "http://3g.themes.example/index.php/tools/el_themes.php?clientID=" + clientID
                + "&channelID=" + channelID + "&locale=" + locale;


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));

        return intent;
    }

    public static void reportInstalledThemes(Context context) {
        String clientID = getClientId(context);
        String channelID = ThemeControl.getChannel(context);
        // The signature binds the client ID and channel together, so the same pair always yields
        // the same secretKey value.
        String key = ThemeControl.hmacMd5(clientID + channelID, "SECRET_KEY_PLACEHOLDER");

        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        // Theme entries come first, then the identifying fields. The whole post runs on the
        // calling thread and any failure is only printed.
        addInstalledThemeParams(context, datas);

        datas.add(new BasicNameValuePair("clientID", clientID));
        datas.add(new BasicNameValuePair("channelID", channelID));
        datas.add(new BasicNameValuePair("secretKey", key));
        try {
            String url = "http://3g.themes.example/index.php/tools/installed_el_themes.php";
            ThemeControl.postForm(datas, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends params as a UTF-8 form body with 10-second connect and read timeouts. The response is
     * neither read nor checked; only I/O errors reach the caller.
     */
    public static void postForm(List params, String url) throws IOException {
        HttpPost httpRequest = new HttpPost(url);

        HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");

        httpRequest.setEntity(httpEntity);
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
        httpClient.execute(httpRequest);
    }

    /**
     * Falls back to "111111" for a null context, a missing MAC or a failed digest; otherwise it
     * returns the 32-character lowercase MD5 hex of the MAC string.
     */
    public static String getClientId(Context context) {
        if (context == null) {
            return "111111";
        }
        String macAddress = getMacAddress(context);
        if (macAddress != null) {
            Log.d("ThemeControl", "Mac: " + macAddress);
            String encryptAddr = md5(macAddress);
            if (encryptAddr == null) {
                Log.e("ThemeControl", "encrypt mac address error!");
                return "111111";
            }
            Log.d("ThemeControl", "encrypt mac: " + encryptAddr);
            return encryptAddr;
        } else {
            Log.e("ThemeControl", "get mac address error!");
            return "111111";
        }
    }

    public static String getMacAddress(Context context) {
        String mac = null;
        if (context == null) {
            return mac;
        }
        // Reads the MAC of the current Wi-Fi connection info, so the result depends on the
        // platform returning one.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        return mac;
    }

    /**
     * A length is never negative, so this check always passes; a null s throws
     * NullPointerException. Bytes come from the platform default charset, and any digest error
     * yields null.
     */
    public static String md5(String s) {
        String result = null;
        if (s.length() >= 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();
                result = toHex(messageDigest);
            } catch (Exception ex) {
                Log.e("ThemeControl", ex.toString());
            }
        }
        return result;
    }

    /**
     * Writes each byte as two lowercase hex digits; masking with 0xFF removes sign extension. For
     * example, byte -1 becomes 255, giving "ff", and byte 10 gives "a", padded to "0a". An empty
     * array gives an empty string.
     */
    public static String toHex(byte[] buffer) {
        String s = "";
        String s2 = "";
        for (int i = 0; i < buffer.length; i++) {
            s2 = Integer.toHexString(0xFF & buffer[i]);
            if (s2.length() == 1) {
                s = s + "0" + s2;
            } else {
                s = s + s2;
            }
        }
        return s;
    }

    /**
     * Appends themePackName<n> and themeVersion<n> pairs numbered from 0, then nrInstalledThemes.
     * For example, three found packages, one of which is the base theme, give indexes 0 and 1 and
     * a count of "2".
     */
    public static void addInstalledThemeParams(Context context, List datas) {
        if (context == null || datas == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        int index = 0;
        // The loop bound of 1 means only the first entry of themePackages is queried.
        for (int k = 0; k < 1; k++) {
            List<String> queryThemes = IconThemeManager.queryThemes(context, pm, IconThemeManager.themePackages[k]);

            for (int i = 0; i < queryThemes.size(); i++) {
                String pkg = queryThemes.get(i);
                if (ThemeScanner.getBaseThemePackage(context).equals(pkg)) {
                    continue;
                }
                PackageInfo pInfo = null;
                try {
                    pInfo = pm.getPackageInfo(pkg, 16384);
                } catch (PackageManager.NameNotFoundException e) {

                }
                // A package that vanished between the query and this lookup is skipped without
                // using up an index, so the numbering stays contiguous.
                if (pInfo == null) {
                    continue;
                }
                String version = pInfo.versionName;
                datas.add(new BasicNameValuePair("themePackName" + index, pkg));
                datas.add(new BasicNameValuePair("themeVersion" + index, version));
                index++;
            }
        }
        datas.add(new BasicNameValuePair("nrInstalledThemes", String.valueOf(index)));
    }

    /**
     * Returns the HMAC-MD5 of the string's default-charset bytes as 32 lowercase hex characters;
     * %02x formats a negative byte such as -1 as "ff". A missing algorithm or an invalid key
     * yields an empty string.
     */
    public static String hmacMd5(String string, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));
            byte[] macResult = mac.doFinal(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : macResult) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the RALVOTO_CHANNEL manifest meta-data; any failure, including a null context, gives
     * "Unknown".
     */
    public static String getChannel(Context context) {
        Object channelObj = null;
        String channelID = "Unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                channelObj = applicationInfo.metaData.get("RALVOTO_CHANNEL");
                if (channelObj != null) {
                    // toString also covers non-string meta-data values, such as a number written
                    // in the manifest.
                    channelID = channelObj.toString();
                }
            }
            if (channelID == null) {
                channelID = "Unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            channelID = "Unknown";
        }
        return channelID;
    }

    /**
     * Language and country joined by a space, for example "en US".
     */
    public static String getLocaleString() {
        return Locale.getDefault().getLanguage() + " " + Locale.getDefault().getCountry();
    }

    /**
     * Renders the drawable at its intrinsic size. Opaque drawables get RGB_565 and all others
     * ARGB_8888 to keep alpha. setBounds is required, or draw would paint nothing into the canvas.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
