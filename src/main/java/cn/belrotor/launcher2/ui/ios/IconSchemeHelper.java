package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.StoragePaths;
import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;
import java.io.InputStream;

public class IconSchemeHelper {

    /**
     * Prefixes the value with the scheme of the given icon type; other types return it unchanged.
     *
     * @param pkgOrCls
     * @param type
     * @return uri
     */
    public static String toSchemeUri(String pkgOrCls, int type) {
        String uri = null;
        if (pkgOrCls == null) {
            return uri;
        }

        switch (type) {
            case 0:
                uri = "theme://" + pkgOrCls;
                break;
            case 1:
                uri = "apps://" + pkgOrCls;
                break;
            case 2:
                uri = "sg://" + pkgOrCls;
                break;
            default:
                uri = pkgOrCls;
                break;
        }
        return uri;
    }

    /**
     * Returns the icon type encoded by the scheme prefix.
     *
     * @param uriorName
     * @return type, or -1 if none matches
     */
    public static int getSchemeType(String uriorName) {
        int type = -1;

        if (uriorName == null) {
            return type;
        }

        if (uriorName.contains("theme://")) {
            type = 0;
        } else if (uriorName.contains("apps://")) {
            type = 1;
        } else if (uriorName.contains("sg://")) {
            type = 2;
        }

        return type;

    }

    public static String stripScheme(String uriOrName) {
        String ret = null;
        if (uriOrName.contains("theme://")) {
            ret = uriOrName.substring("theme://".length());
        } else if (uriOrName.contains("apps://")) {
            ret = uriOrName.substring("apps://".length());
        } else if (uriOrName.contains("sg://")) {
            ret = uriOrName.substring("sg://".length());
        }
        return ret;
    }

    /**
     * Returns null for a null reference, an unknown type, an unparsable or missing component, or
     * any failure while reading a type-2 URI, since those exceptions are swallowed. Type 1 here
     * always uses the package manager's activity icon, unlike loadIconBitmapForLauncher.
     */
    public static Bitmap loadIconBitmap(Context context, String uriorName, int type) {
        Bitmap iconbmp = null;
        if (uriorName == null) {
            return iconbmp;
        }
        final IconThemeManager iconThemeManager = IconThemeManager.getInstance(context);
        final LauncherConfig config = LauncherConfig.getInstance(context);
        if (type == 0) {
            iconbmp = iconThemeManager.getNamedIcon(uriorName);
        } else if (1 == type) {
            // unflattenFromString returns null for a string without a '/' separator, which leaves
            // the result null.
            final ComponentName cn = ComponentName.unflattenFromString(uriorName);
            if (cn != null) {
                try {
                    // Non-bitmap activity icons are drawn into a bitmap; a missing component leaves
                    // the result null.
                    iconbmp = LauncherUtils.drawableToBitmap(context.getPackageManager().getActivityIcon(cn));
                } catch (PackageManager.NameNotFoundException e) {

                }
            } else {
                iconbmp = null;
            }
        } else if (2 == type) {
            try {
                final Uri uri = Uri.parse(uriorName);
                final ContentResolver cr = context.getContentResolver();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the image size. The stream it consumes is not reused,
                // so a second stream is opened for the real decode at the computed inSampleSize.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
                opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, config.cellWidth, config.cellHeight);
                opts.inJustDecodeBounds = false;
                iconbmp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
            } catch (Exception e) {
            }

        }
        return iconbmp;
    }

    /**
     * Same lookup as loadIconBitmap, but outside system icon mode the icons go through the
     * launcher's own processing. For type 1 it uses the LauncherApplication icon getter when the
     * context is the application object, otherwise IconThemeManager.getBitmap. For type 2 the
     * decoded bitmap is passed to createIconBitmap or scaleBitmap in the same way. In system icon
     * mode it behaves like loadIconBitmap.
     */
    public static Bitmap loadIconBitmapForLauncher(Context context, String uriorName,
            int type) {
        Bitmap iconbmp = null;
        if (uriorName == null) {
            return iconbmp;
        }
        final IconThemeManager iconThemeManager = IconThemeManager.getInstance(context);
        final LauncherConfig config = LauncherConfig.getInstance(context);
        if (type == 0) {
            iconbmp = iconThemeManager.getNamedIcon(uriorName);
        } else if (1 == type) {
            final ComponentName cn = ComponentName.unflattenFromString(uriorName);
            if (cn != null) {
                if (!LauncherApplication.isSystemIconMode()) {
                    // Only the application-context check picks the LauncherApplication path; an
                    // Activity context falls back to IconThemeManager.
                    if (context instanceof LauncherApplication) {
                        iconbmp = ((LauncherApplication) context).getIcon(cn, null);
                    } else {
                        iconbmp = iconThemeManager.getBitmap(cn);
                    }
                } else {
                    try {
                        iconbmp = LauncherUtils.drawableToBitmap(context.getPackageManager().getActivityIcon(cn));
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            } else {
                iconbmp = null;
            }
        } else if (2 == type) {
            try {
                final Uri uri = Uri.parse(uriorName);
                final ContentResolver cr = context.getContentResolver();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
                opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, config.cellWidth, config.cellHeight);
                opts.inJustDecodeBounds = false;
                iconbmp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
                if (!LauncherApplication.isSystemIconMode() && iconbmp != null) {
                    if (context instanceof LauncherApplication) {
                        iconbmp = ((LauncherApplication) context).createIconBitmap(iconbmp, 0, 0, null);
                    } else {
                        iconbmp = iconThemeManager.scaleBitmap(iconbmp, 0, 0);
                    }
                }
            } catch (Exception e) {

            }

        }
        return iconbmp;
    }

    /**
     * Splits the scheme reference and loads it with loadIconBitmap. A string with none of the
     * three prefixes strips to null and so yields null.
     */
    public static Bitmap loadSchemeIcon(Context context, String schemeUri) {
        if (schemeUri == null) {
            return null;

        }
        String pkgActivityOrPic = stripScheme(schemeUri);
        int type = getSchemeType(schemeUri);
        return loadIconBitmap(context, pkgActivityOrPic, type);
    }

    /**
     * Same as loadSchemeIcon but goes through loadIconBitmapForLauncher, so the result follows the
     * current icon mode.
     */
    public static Bitmap loadSchemeIconCached(Context context, String schemeUri){
        if(schemeUri == null) {
            return null;
        }
        String pkgActivityOrPic = stripScheme(schemeUri);
        int type = getSchemeType(schemeUri);
        return loadIconBitmapForLauncher(context, pkgActivityOrPic, type);
    }

    /**
     * Returns a file URI to a PNG copy of the image, decoded with a sample size computed for 300
     * by 300. It returns the unchanged iconUri when the directory cannot be ensured, decoding
     * fails or the save fails. The file name is the original URI string's hashCode plus the
     * stream's available() value; for example, hashCode 12345 and 2048 give "<thumbnail
     * dir>/12345-2048.png". An existing file with that name is reused without being rewritten.
     */
    public static Uri resolveCachedUri(Context context, Uri iconUri){
        final String destDirPath = StoragePaths.getInstance(context)
                .getThumbnailDir();
        final String oriUriString = iconUri.toString();
        if(LauncherUtils.ensureDirectory(destDirPath)){
            Bitmap targetBmp = null;
            InputStream in = null;
            int available = 0;
            ContentResolver cr = context.getContentResolver();
            try {
                in = cr.openInputStream(iconUri);
                if(in!=null){
                    // available() is read while the stream is still at its start, before the
                    // bounds pass reads from it.
                    available = in.available();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, opts);
                    opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, 300,
                            300);
                    opts.inJustDecodeBounds = false;
                    // The bounds pass consumed in, so the bitmap is decoded from a newly opened
                    // stream.
                    targetBmp = BitmapFactory.decodeStream(cr.openInputStream(iconUri), null, opts);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if(targetBmp!=null){
                StringBuilder sb = new StringBuilder();
                sb.append(destDirPath);
                sb.append("/");
                sb.append(oriUriString.hashCode());
                sb.append("-");
                sb.append(available);
                sb.append(".png");
                final String chachedPath = sb.toString();
                final File cached = new File(chachedPath);
                if(cached.exists()){
                    iconUri = Uri.fromFile(cached);
                } else {
                    if(BitmapUtils.saveBitmap(targetBmp, chachedPath)){
                        iconUri = Uri.fromFile(cached);
                    }
                }
            }
        }
        return iconUri;
    }
}
