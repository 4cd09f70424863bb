/*
 * Provides one SQLiteOpenHelper over the prebuilt "us.db" file. The file is copied byte for byte
 * from the app's assets into the app's databases directory rather than built with SQL.
 * isDatabaseReady decides whether a copy is needed by checking that the file exists and that its
 * version is at least 3; ensureDatabase performs the copy. queryCategory and queryTitle read the
 * apps and category tables through a helper that returns null on any failure. onCreate and
 * onUpgrade only log, so the schema comes entirely from the asset.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLiteOpenHelper for database.
 * 
 * 
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static AppDatabaseHelper appDatabaseHelperInstance;
	private Context context;
    /**
     * constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
	private AppDatabaseHelper(Context context) {
		// Version 3 here matches the minimum that isDatabaseReady accepts.
		super(context, "us.db", null, 3);
		// databaseDir is static and is set only by the first instance with a non-null context. It
		// is the parent of the files directory plus "/databases/".
		if (databaseDir == null && context != null) {
			databaseDir = context.getFilesDir().getParent() + "/databases/";//app当前所在的包的databases 目录，数据库文件默认放在这个目录。
			Log.d("AppClassifierDatabase", "DB Dir: " + databaseDir);
		}
		this.context = context;
	}

    /**
     * Get the singleton instance of AppDatabaseHelper.
     * @return AppDatabaseHelper object
     */
    public static AppDatabaseHelper getInstance(Context context) {
		// The first context passed is kept for the life of the process.
		if (appDatabaseHelperInstance == null) {
			appDatabaseHelperInstance = new AppDatabaseHelper(context);
		}
        return appDatabaseHelperInstance;
    }

    /**
     * Database file folder.
     */
    public static String databaseDir = null;

    public void ensureDatabase() throws IOException {
        if (!isDatabaseReady()) {
        	// Opening through the helper once makes SQLite create the databases directory. Closing
        	// releases the file before the copy overwrites it.
        	getReadableDatabase();//确保数据库文件所在目录存在
            close();
            Log.i("AppClassifierDatabase", "Start copying database ...");
            copyAssetDatabase();
            Log.i("AppClassifierDatabase", "Database copied successfully.");
        }
    }

    /**
     * Checking if the database file exists and the version is correct.
     * @return True = database/folder is ok.
     */
    public boolean isDatabaseReady() 
    {
    	File dbFile = new File(databaseDir + "us.db");
    	if (!dbFile.exists()) {
    		return false;
    	}
    	SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    	try {
    		// Reads the version stored in the file. An asset with a version below 3 would be
    		// copied again each time ensureDatabase runs.
    		return db.getVersion() >= 3;
    	} finally {
    		db.close();
    	}
    }

    /**
     * Copy asset database from RES/Assets folder to apps database folder.
     * @throws IOException
     */
    private void copyAssetDatabase() throws IOException {
        InputStream assetFile = context.getAssets().open("us.db");
        String fileName = databaseDir + "us.db" ;
        // Overwrites any existing file, copying in 8 KiB chunks until read returns zero or -1.
        OutputStream dbFile = new FileOutputStream(fileName);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = assetFile.read(buffer)) > 0) {
        	dbFile.write(buffer, 0, length);
        }
        dbFile.flush();
        dbFile.close();
        assetFile.close();
    }

    
    /**
     * Only logs; the database content is copied from assets.
     */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		Log.i("AppClassifierDatabase", "onCreate");
	}

	/**
	 * Logs the version change for debugging.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		String logMsg = String.format("oldVersion: %d; newVersion: %d", oldVersion, newVersion);
        Log.d("AppClassifierDatabase", logMsg);
	}

    /**
     * Query category ID from a specific package name.
     * 
     * @param pkgName Package name.
     * @return App category ID or -1 if not found.
     */
	public int queryCategory(String pkgName) {
		int category = -1;
		String[] columns = new String[] { "category" };
		// Produces "package=?"; the hash string is bound as an argument rather than spliced into
		// the SQL.
		String where = String.format("%s=?", "package");
		String[] whereArgs = new String[] { pkgName };
		Cursor cursor = query("apps", columns, where, whereArgs, null);
		if (cursor != null) {
			// If several rows match, only the first is used.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				category = cursor.getInt(0);
			} 
			cursor.close();
		}
		return category;
	}

    /**
     * Get title shows on UI of a category by it's category-id.
     * 
     * @param category_ID category ID.
     * 
     * @return Category Title.
     */
    public String queryTitle(String category_ID, String locale) {
        String category = null;
        String[] columns = new String[] { "title" };
        // Produces "locale=? and id=?", so whereArgs must list the locale first and the id second.
        String where = String.format("%s=? and %s=?", "locale", "id");
        String[] whereArgs = new String[] { locale, category_ID };

        Cursor cursor = query("category", columns, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                category = cursor.getString(0);
            }
            cursor.close();
        }
        return category;
    }

	private Cursor query(String tableName, String[] columns, String whereClause,
			String[] selectionArgs, String sortOrder) {
		try {
			// Any exception, including a failure to open the database, becomes null, which both
			// query methods treat as no match.
			SQLiteDatabase database = this.getReadableDatabase();
			return database.query(tableName, columns, whereClause,
					selectionArgs, null, null, sortOrder);
		} catch (Exception ex) {
			return null;
		}
	}

}
