/*
 * Entry point for the guide feature. A process-wide instance starts a new GuideLoadTask on each
 * loadGuides call, starts the APK download service with the app's details as intent extras, and
 * resolves launch intents for installed packages.
 */
package mobi.ralvoto.guide.loader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import mobi.ralvoto.guide.support.GuideConstants;
import mobi.ralvoto.guide.service.apkDownLoaderService;

public class GuideManager {

    private final Context context;

    /**
     * Created lazily and without synchronization. The context passed on the first call is kept for
     * the life of the process.
     */
    private static GuideManager instance;

    public GuideManager(Context context) {
        this.context = context;
    }

    public static GuideManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuideManager(context);
        }
        return instance;
    }

    public void loadGuides(Handler handler, SharedPreferences preferences) {
        GuideLoadTask task = new GuideLoadTask(context, handler, preferences);
        // Each call builds a new task, because an AsyncTask can be executed only once. Results
        // arrive on the given handler.
        task.execute();
    }

    public void startDownloadService(String url, String pack, String name,
                                     String clazz, String icon) {
        Intent downloadIntent = new Intent(context, apkDownLoaderService.class);
        downloadIntent.putExtra(GuideConstants.apkUrlKey, url);
        downloadIntent.putExtra(GuideConstants.apkPackageKey, pack);
        downloadIntent.putExtra(GuideConstants.apkNameKey, name);
        downloadIntent.putExtra(GuideConstants.mainClassKey, clazz);
        downloadIntent.putExtra(GuideConstants.iconUrlKey, icon);
        context.startService(downloadIntent);
    }

    /**
     * Returns null for an empty package name, or when neither pack nor pack with pro appended has
     * a launcher entry. For example, com.foo falls back to com.foopro. Exceptions from the package
     * manager are logged, and the method returns whatever intent it had found so far.
     */
    public static Intent getLaunchIntent(final Context context, final String pack){
        Intent intent = null;
        if (!TextUtils.isEmpty(pack)){
            final PackageManager pm = context.getPackageManager();
            try {
                intent = pm.getLaunchIntentForPackage(pack);
                if (intent == null){
                    // fall back to the "pro" variant of the package
                    intent = pm.getLaunchIntentForPackage(pack + "pro");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }
}
