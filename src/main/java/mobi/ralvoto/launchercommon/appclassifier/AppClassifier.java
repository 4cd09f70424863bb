/*
 * Maps a package name to a category by hashing the name into a numeric key, looking that key up in
 * the apps table through AppDatabaseHelper, and then fetching the category's localized title. The
 * constructor checks whether the prepared database file exists. If it does not, it starts
 * CreateDatabaseTask in the background, and until that task sets databaseReady every lookup logs a
 * warning and returns -1 or null. Callers are expected to poll isReady, as TestActivity does.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * This class will classify installed apps into different categories.
 */
public class AppClassifier {
	private AppDatabaseHelper database;
	/**
	 * volatile because CreateDatabaseTask writes it on a background thread while lookups read it
	 * on the caller's thread.
	 */
	volatile boolean databaseReady;
	private  Context context;
    /**
     * Private constructor, use getInstance() instead.
     */
    private AppClassifier(Context context) {
        this.context = context;
        initDatabase();
    }

    private static AppClassifier instance = null;

    /**
     * Get the AppClassifier singleton
     * 
     * @return AppClassifier singleton
     */
    public static AppClassifier getInstance(Context context) {
        // The first caller's context is kept; context arguments on later calls are ignored.
        if (instance == null) {
            instance = new AppClassifier(context);
        }
        return instance;
    }

    /**
     * Get app's category from database.
     * 
     * @param pkgName Name of the package
     * 
     * @return App's category ID
     */
    public int getCategoryId(String pkgName) {
    	long hash = 0;
    	int category = -1;
        if (!isReady()) {
            Log.w("AppClassifier", "Call getAppCategory before database initialized.");
        } else {
            hash = hashPackage(pkgName);
            // The package column holds the decimal string of the hash, not the name. queryCategory
            // returns -1 both when no row matches and when the query fails.
            category = (int) database.queryCategory(String.valueOf(hash));
        }
        return category;
   }
    
 /**
  * Get app's hash ID from package name.
  */
    public long hashPackage(String pkgName){
    	// Only the first four digest bytes are used, so the result lies in 0 to 4294967295 and is
    	// never negative.
    	return bytesToLong(md5(pkgName), 0);
    	
    }
    
    /**
     * Get app's category from database.
     * 
     * @param pkgName Name of the package
     * 
     * @return App's category name
     */
    public String getAppCategory(String pkgName) {

        long category_int = -1;
        String category = null;
        if (!isReady()) {
            Log.w("AppClassifier", "Call getAppCategory before database initialized.");
        } else {
        	category_int = getCategoryId(pkgName);
            // A title is looked up only for a real id; -1 leaves category null, which is then
            // logged as not found.
            if (category_int != -1) {
                category = getCategoryTitle(category_int);
            }
            if (category == null) {
                Log.e("AppClassifier", "App Category Not Found: " + pkgName);
            } else {
                Log.e("AppClassifier", "App Category Found: " + pkgName + " " + category);
            }

        }
        return category;
    }

    /**
     * Get category's title from category_ID
     * 
     * @param category_ID
     * @return Category title
     */
    public String getCategoryTitle(long category_ID) {
        String title = null;
        if (!isReady()) {
            Log.w("AppClassifier", "Call getCategoryTitle before database initialized.");
        } else {
            Locale locale = Locale.getDefault();
            // Locale.toString gives a form like "zh_CN". If no title row exists for it, the lookup
            // below retries with just the language, for example "zh".
            String localeStr = locale.toString();//use Locale to support multi-content.
            title = database.queryTitle(String.valueOf(category_ID), localeStr);
            // Try again with the language only if no title is found.
            if (title == null) {
                title = database.queryTitle(String.valueOf(category_ID), locale.getLanguage());
            }
        }
        return title;
    }

    /**
     * Create MD5 digest of a String. MD5 is used to transfer package name into a fixed size of Byte array.
     * 
     * @param str String to be converted.
     * 
     * @return Byte array.
     */
    private static byte[] md5(String str) {
        MessageDigest md = null;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. If MD5 is unavailable, the error is
            // logged and null is returned.
            md.update(str.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("AppClassifier", e.getMessage());
        }
        return digest;
    }

    /**
     * Get a long integer from Byte Array. Notice that we just get the first 4 bytes from array as a long integer.
     * 
     * @param array Byte array properly from md5() method.
     * @return A long Integer.
     */
    private static long bytesToLong(byte[] array, int offset) {
        long ret = 0;
        // Example: bytes 0x12, 0x34, 0xAB, 0xCD give 0x1234ABCD = 305441741. The 0xFF mask stops
        // bytes of 0x80 and above (0xAB is -85 as a byte) from sign-extending. The loop stops
        // early if the array ends before offset + 4.
        for (int i = 0; i < 4 && i + offset < array.length; i++) {
            ret <<= 8;
            ret |= (int) array[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Checking is database is ready to use. Some database operations should be called after database is prepared.
     * 
     * @return true = database is ready
     */
    public boolean isReady() {
        return databaseReady;
    }

    /**
     * Initial Database. NOTICE: this method should only be called in Construction method.
     */
    private void initDatabase() {
        database = AppDatabaseHelper.getInstance(context);
        // If the file is already present and current, lookups work at once. Otherwise they return
        // -1 or null until the task finishes.
        if (database.isDatabaseReady()) {
            databaseReady = true;
        } else {
            new CreateDatabaseTask(this).execute(database);
            databaseReady = false;
        }
    }

}
