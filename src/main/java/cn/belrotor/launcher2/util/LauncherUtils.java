/*
 * Collects static helpers shared across the launcher: bitmap conversion, scaling and grayscale,
 * one-time icon setup, version and language bookkeeping in shared preferences, intent comparison,
 * file operations, an HMAC-MD5 digest, and launcher start or restart. Icon state lives in static
 * fields that stay at -1 or null until ensureInitialized runs initialize while holding the lock on
 * the shared drawCanvas, so only one thread performs setup. The version helpers share the stored
 * "version_record" key: isFirstRun and isVersionChanged read it and recordVersion overwrites it
 * with the current code, so the readers must run before recordVersion to see the previous value.
 * Several helpers catch their own failures and return null, false or an empty result.
 */
package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * LauncherApplication utils class, provide some common tools methods.
 * 
 */
public final class LauncherUtils {
    
    /**
     * Lock object for synchronizations
     */
    private static final Canvas drawCanvas = new Canvas();

    /**
     * Set up in initialize: blurPaint gets a normal blur of 5 dp radius, desaturatePaint a 0.2
     * saturation filter at ICON_BG_ALPHA.
     */
    private static final Paint blurPaint = new Paint();
    private static final Paint desaturatePaint = new Paint();
    
    /**
     * -1 marks the not-yet-initialized state that ensureInitialized tests for.
     */
    private static int iconSize = -1; 
    private static int iconSizeCopy = -1;
    
    /**
     * Copied from the loaded blurred icon's size during initialize, so getIconWidth returns -1
     * before that.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    private static Bitmap blurredIcon;
    private static Bitmap defaultIcon;
    private static Bitmap defaultMask;
    
    static int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
    static int colorIndex = 0;
    
    static {
        // PaintFlagsDrawFilter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on each paint used
        // with this canvas, so scaled bitmaps are smoothed.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }
    
    /**
     * Alpha out of 255, about 53 percent opacity.
     */
    private static final int ICON_BG_ALPHA = 136;
    
    public static int getIconWidth() {
        return iconWidth;
    }
    
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to nearest: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static void ensureInitialized(Context context) {
        /**
         * Prevents multiple thread access to draw objects
         */
        final Canvas canvas = drawCanvas;
        /**
         * Prevents multiple thread access to draw objects for other objects
         */
        synchronized (canvas) {
            // The check runs under the canvas lock so two threads cannot both see -1 and run
            // initialize twice.
            if (iconSize == -1) {
                initialize(context);
            }
        }
    }

    private static void initialize(Context context) {
        Resources resources = context.getResources();
        // Density scales the blur radius: at density 2.0 it is 10 px.
        float density = resources.getDisplayMetrics().density;

        // Look up the system default icon size:
        iconSizeCopy = iconSize
                = (int)resources.getDimension(android.R.dimen.app_icon_size);

        // Generate the blur/shadow paint:
        blurPaint.setMaskFilter(new BlurMaskFilter(density * 5.0f, BlurMaskFilter.Blur.NORMAL));

        // Generate the desaturation and fade paint:
        ColorMatrix desaturate = new ColorMatrix();
        // Keeps 20 percent of the colour saturation; with alpha 136, icons drawn with this paint
        // look faded and mostly gray.
        desaturate.setSaturation(0.2f);
        desaturatePaint.setColorFilter(new ColorMatrixColorFilter(desaturate));
        desaturatePaint.setAlpha(ICON_BG_ALPHA);

        // The loaded bitmap must be non-null, since its size becomes iconWidth and iconHeight on
        // the next lines.
        blurredIcon = ((LauncherApplication) context.getApplicationContext()).loadBitmap(5, null);

        iconWidth = blurredIcon.getWidth();
        iconHeight = blurredIcon.getHeight();
        // Configures the shared IconRenderer with no items and with the defaultIcon and
        // defaultMask fields as background and mask.
        IconRenderer iconRender = IconRenderer.getInstance();
        iconRender.setItems(null);
        iconRender.setExtraItems(null);
        iconRender.setBackground(defaultIcon);
        iconRender.setMask(defaultMask);
        
    }

    /**
     * Converts a color pixel to it equivalent in grayscale
     * 
     * @param color
     * @return
     */
    private static int toGrayscale(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Weights of 0.3, 0.6 and 0.1 in integer math, alpha kept: pure red 0xffff0000 gives
        // 255*3/10 = 76 = 0x4c, so 0xff4c4c4c.
        int gray = (red * 3 + green * 6 + blue) / 10;
        return color = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
    }

    /**
     * Converts a mutable bitmap to grayscale in place. Returns true also for
     * null or immutable bitmaps, which are left untouched.
     */
    public static boolean applyGrayscale(Bitmap b) {
        if (b != null && b.isMutable()) {
            // One int per pixel, so a 100x100 bitmap needs a 10,000-entry array; false is returned
            // only when reading or writing the pixels throws.
            int[] pixels = new int[b.getWidth() * b.getHeight()];
            try {
                b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = toGrayscale(pixels[i]);
            }

            try {
                b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
    
    public static Bitmap scaleAndRecycle(Bitmap bitmap , float scale){
        Bitmap result = null;
        try {
            Matrix matrix = new Matrix(); 
            matrix.postScale(scale, scale); 
            // Builds a filtered, scaled copy; the finally block recycles a non-null input in every
            // case, so callers must not use it afterwards, and any failure, including a null
            // input, yields null.
            result = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch(Exception e) {
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }

    public static Bitmap grayscaleCopy(Bitmap b) {
        Bitmap grayscale = b.copy(Bitmap.Config.ARGB_8888, true);
        // The copy is made mutable so the in-place grayscale takes effect; its boolean result is
        // ignored.
        applyGrayscale(grayscale);

        return grayscale;
    }

    public static Bitmap grayscaleCopy4444(Bitmap b) {
    	// Same as grayscaleCopy but with the 16-bit ARGB_4444 config, half the memory per pixel of
    	// ARGB_8888.
    	Bitmap grayscale = b.copy(Bitmap.Config.ARGB_4444, true);
    	applyGrayscale(grayscale);
    	
    	return grayscale;
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;

        if (drawable == null) { // Don't to anything.
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned directly, with no drawing step.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else { // Create a bitmap to draw on.
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            // Opaque drawables use the 16-bit RGB_565 config, others ARGB_8888 to keep alpha.
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            try {
                // createBitmap throws for non-positive sizes, such as the -1 intrinsic size of
                // drawables with no fixed size, and that case yields null.
                bitmap = Bitmap.createBitmap(width, height, config);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
    
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleHeight = scale;
        matrix.postScale(scale, scaleHeight);

        // Uniform scale with filtering: a 96x96 bitmap at 0.5 becomes 48x48; the input bitmap is
        // not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    
    public static Bitmap scaleBitmapXY(Bitmap bitmap, float scalex,float scaley) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

      Matrix matrix = new Matrix();
      matrix.postScale(scalex, scaley);

      return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }
    
    
    private static boolean versionChanged = false;
    
    public static boolean isVersionChanged(Context context) {
        if (!versionChanged) {
            final SharedPreferences sp = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
            final int currentVersion = PackageUtils.getAppVersionCode(context);
            // With no stored record the current code is the default, so a fresh install never
            // counts as a version change; once true, the flag stays cached until
            // resetVersionChanged.
            if (sp.getInt("version_record", currentVersion) != currentVersion) {
                versionChanged = true;
            }
        }
        return versionChanged;
    }
    
    public static void resetVersionChanged() {
        versionChanged = false;
    }
    
    public static boolean isFirstRun(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        // The default 0 stands for no record yet; after any recordVersion call this returns false.
        return sp.getInt("version_record", 0) == 0;
    }
    
    public static void recordVersion(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        final int currentVersion = PackageUtils.getAppVersionCode(context);
        // commit writes synchronously, so the record is stored before the method returns.
        sp.edit().putInt("version_record", currentVersion).commit();
    }

    // Compares action, data, type, component and categories of two intents.
    public static boolean intentsEqual(Intent i1, Intent i2) {
        // Same reference, including both null, is equal; otherwise action, data, type and
        // component must each be both null or equal. Extras and flags are not compared.
        if (i1 == i2)
            return true;
        if (i1 == null || i2 == null)
            return false;

        if (i1.getAction() != null) {
            if (i2.getAction() == null)
                return false;
            if (!i1.getAction().equals(i2.getAction()))
                return false;
        } else {
            if (i2.getAction() != null)
                return false;
        }

        if (i1.getData() != null) {
            if (i2.getData() == null)
                return false;
            if (!i1.getData().equals(i2.getData()))
                return false;
        } else {
            if (i2.getData() != null)
                return false;
        }

        if (i1.getType() != null) {
            if (i2.getType() == null)
                return false;
            if (!i1.getType().equals(i2.getType()))
                return false;
        } else {
            if (i2.getType() != null)
                return false;
        }

        if (i1.getComponent() != null) {
            if (i2.getComponent() == null)
                return false;
            if (!i1.getComponent().equals(i2.getComponent()))
                return false;
        } else {
            if (i2.getComponent() != null)
                return false;
        }

        // Category sets are compared with Set.equals, so their order does not matter.
        if (i1.getCategories() != null) {
            if (!i1.getCategories().equals(i2.getCategories()))
                return false;
        } else {
            if (i2.getCategories() != null)
                return false;
        }

        if (i1.getCategories() != null) {
            if (!i1.getCategories().equals(i2.getCategories()))
                return false;
        } else {
            if (i2.getCategories() != null)
                return false;
        }

        return true;
    }
    
    /**
     * For check if tow elIntents are same
     * @param intent1
     * @param intent2
     * @return
     */
    public static boolean isSameElIntent(Intent intent1, Intent intent2){
        // 1. Check the basic intent
        boolean isSame = intentsEqual(intent1, intent2);
        
        if(isSame){
            String el_intent1 = intent1.getStringExtra("el_intent_key");
            String el_intent2 = intent2.getStringExtra("el_intent_key");
            
            // Both extras missing counts as the same; one missing and one present does not.
            isSame = el_intent1 != null ? el_intent1.equals(el_intent2) : el_intent2 == null;
        }
        
        return isSame;
    }
    
    public static boolean ensureDirectory(String path){
        File f = new File(path);
        // Returns true whenever anything already exists at the path, without creating it.
        return f.exists() || f.mkdirs();
    }
    
    public static boolean deleteRecursively(File f){
        if(f.exists()){
            // listFiles returns null for a plain file, which is then deleted directly.
            final File children[] = f.listFiles();
            if(children == null){
                return f.delete();
            }
            
            for(int i = 0;i < children.length; i++){
                // Child results are ignored; only the final delete of f decides the return value,
                // which is false if f did not exist.
                if(children[i].isDirectory()){
                    deleteRecursively(children[i]);
                }else{
                    children[i].delete();
                }
            }
        }
        return f.delete();
    }
    
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(
                targetFile));

        // Copies in 5 KB chunks; FileOutputStream truncates an existing target first.
        byte[] temp = new byte[5 * 1024];
        int readCount;
        while ((readCount = inputStream.read(temp)) != -1) {
            outputStream.write(temp, 0, readCount);
        }
        outputStream.flush();

        inputStream.close();
        outputStream.close();
    }
    
    /**
     * Computes the HMAC-MD5 of a string.
     * @param data string to sign
     * @param key the secret key 
     * @return the digest as lowercase hex, or an empty string on failure.
    */  
    public static String hmacMd5Hex(String data, String key) {
        String result = "";
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            // Key and data are turned into bytes with the platform default charset.
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
            mac.init(secret);  
            byte[] digest = mac.doFinal(data.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte prints negative values as unsigned, so -1 becomes "ff" and the
                // 16-byte MD5 digest yields 32 hex characters.
                builder.append(String.format("%02x", b));
            }
            result = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static Context getAppContext(Context context) {
    	if (context instanceof Activity) {
    		// Activities are swapped for the application context; any other context, including
    		// null, is returned as is.
    		return context.getApplicationContext();
    	}
    	return context;
    }
    
    /**
     * Starts the launcher activity of this package.
     * @param context
     */
    public static void startLauncher(Context context) {
        Intent startLauncher = new Intent(Intent.ACTION_MAIN);
        startLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
        startLauncher.setComponent(new ComponentName(context.getPackageName(), "cn.belrotor.launcher2.Launcher"));
        // NEW_TASK lets this start from a non-activity context; the component names the Launcher
        // class inside this package.
        startLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(startLauncher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void restartLauncher(Context context) {
        // The start request is handed to the system first; the current process is then killed,
        // with System.exit as a second step.
        startLauncher(context);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
    
    public static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState());
    }
    
    public static String getCurrentProcessName(Context context){
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null){
            List<RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            for(RunningAppProcessInfo processInfo : processInfos){
                // Matches this process by pid; null when the manager is missing or no entry
                // matches.
                if(processInfo.pid == pid){
                    return processInfo.processName;
                }
            }
        }
        return null;
    }
    
    /**
     * The method to check if a intent which is sent from other engines
     * @param intent
     * @param subEngine
     * @return
     */
    public static String replacePackagePrefix(Context context, String intent, String subEngine) {
        // Returns null for null or empty input, or when nothing matches. The dots in the pattern
        // are regex wildcards. With package "cn.belrotor.launcher2", "mobi.ralvoto.launcherHD/.X"
        // becomes "cn.belrotor.launcher2/.X". replaceAll replaces every occurrence.
        if (intent != null && intent.length() > 0) {
            String packagePrefix = ".*mobi.ralvoto.launcher[a-zA-Z0-9]*";
            // A subEngine adds a required ".subEngine" segment after the launcher name; only the
            // launcher-name part is replaced, so the subEngine text stays in the result.
            if (subEngine != null) {
                packagePrefix = packagePrefix + "." + subEngine;
            }
            if (intent.matches(packagePrefix + ".*")) {
                return intent.replaceAll("mobi.ralvoto.launcher[a-zA-Z0-9]*", context.getPackageName());
            }

        }
        return null;
    }

    public static boolean hasLanguageChanged(Context context){
        final SharedPreferences prefs = SettingsHelper.getInstance(context).getPreferences();
        String currentLanguageFlag = context.getResources().getConfiguration().locale.getLanguage();
        String languageFlag = prefs.getString("language_falg", "zh");
        // The current language is saved on every call, so a repeat call with no change returns
        // false; with nothing saved, the default "zh" makes the first call report a change for any
        // other language.
        prefs.edit().putString("language_falg", currentLanguageFlag).commit();
        return !languageFlag.equals(currentLanguageFlag);
    }
    
    public static Boolean getHotWordsEnabled(Context context) {
        final SharedPreferences prefs = SettingsHelper.getInstance(context).getPreferences();
        int mWidgetLayerMode = prefs.getInt("widget_layer_mode", 1);
        Boolean mEnabled = prefs.getBoolean("effects_hot_word_switch", true);
        Boolean mEnableSearch = prefs.getBoolean("searching_page_enable", true);

        final SharedPreferences pre = context.getSharedPreferences(
                "hot_words_file", Context.MODE_PRIVATE);
        String hotWords = pre.getString("hot_words", null);

        // Without stored hot words the feature is off, whatever the switches say.
        if (hotWords == null) {
            return false;
        }
        
        // In layer mode 1 only the hot-word switch counts; any other mode also needs the search
        // page enabled.
        if(mWidgetLayerMode == 1) {
            return mEnabled;
        }else {
            return mEnabled && mEnableSearch;
        }
    }

    public static Boolean getHotWordsSwitch(Context context) {
        final SharedPreferences prefs = SettingsHelper.getInstance(context).getPreferences();
        int mWidgetLayerMode = prefs.getInt("widget_layer_mode", 1);
        Boolean mEnabled = prefs.getBoolean("effects_hot_word_switch", true);
        Boolean mEnableSearch = prefs.getBoolean("searching_page_enable", true);
        
        // Same switch logic as getHotWordsEnabled, without requiring stored hot words.
        if(mWidgetLayerMode == 1) {
            return mEnabled;
        }else {
            return mEnabled && mEnableSearch;
        }

    }
                
}
