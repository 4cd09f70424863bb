/*
 * Keeps recommended-app records in one SQLite table, recommend, in recommend.db, with at most one
 * row per package name. saveAll inserts records and queryAll reads every row back as
 * RecommendRecord objects. deleteByPackage, clearFolderRecommends and getVerChange remove or look
 * up rows by package name. These five methods run under a lock on the class object, so their calls
 * from different threads do not overlap. saveAll, deleteByPackage and clearFolderRecommends close
 * the database when done; the next getWritableDatabase call reopens it.
 */
package cn.belrotor.launcher2.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.util.ArrayList;

public class RecommendDatabase extends SQLiteOpenHelper {


	/**
	 * Schema version 1 is passed here; a higher number makes the helper call onUpgrade on the next
	 * open.
	 */
	public RecommendDatabase(Context context) {
		super(context, "recommend.db", null, 1);
	}

    private static RecommendDatabase instance = null;
    /**
     * Creates one shared helper on the first call, on the application context; later context
     * arguments are ignored.
     */
    public static RecommendDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendDatabase(LauncherUtils.getAppContext(context));
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }


    /**
     * All twelve columns are text. pack_name is unique, so inserting a package that already exists
     * fails for that row instead of adding a duplicate.
     */
    private void createTable(SQLiteDatabase db) {

        String CREATE_RECOMMENDINFO_TABLE = "CREATE TABLE "
                + "recommend" + " (" 
                + "app_update_type" + " text,"
                + "pack_name" + " text unique," 
                + "name" + " text,"
                + "short_desc" + " text,"
                + "author" + " text,"
                + "icon_url" + " text,"
                + "eai_info" + " text,"
                + "ver_name" + " text,"
                + "valid_period" + " text,"
                + "apk_url" + " text,"
                + "ver_change" + " text,"
                + "updated_rate" +" text"

                + ")";

        db.execSQL(CREATE_RECOMMENDINFO_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + "recommend");
    }

    /**
     * Opens the writable database and returns a cursor over all rows and columns of the named
     * table; the caller must close the cursor. Not locked itself; queryAll and getVerChange call
     * it while holding the class lock.
     */
    public Cursor queryTable(String tableName) {

        SQLiteDatabase db = getWritableDatabase();
        return db.query(tableName, null, null, null, null, null, null);
    }

    /**
     * Reads the whole table into a raw list with one RecommendRecord per row, in cursor order; an
     * empty table gives an empty list. Columns are looked up by name on every row.
     */
    public ArrayList queryAll() {
        synchronized (RecommendDatabase.class) {
            ArrayList list = new ArrayList();
            Cursor cursor = queryTable("recommend");
            if (cursor != null && !cursor.equals("")) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("pack_name"));
                    String versionName = cursor.getString(cursor
                            .getColumnIndex("ver_name"));

                    RecommendRecord record = new RecommendRecord();
                    record.appUpdateType = cursor.getString(cursor
                            .getColumnIndex("app_update_type"));
                    record.packName = packageName;
                    record.title = cursor.getString(cursor
                            .getColumnIndex("name"));
                    record.shortDesc = cursor.getString(cursor.getColumnIndex("short_desc"));
                    record.author = cursor.getString(cursor
                            .getColumnIndex("author"));
                    record.iconUrl = cursor.getString(cursor
                            .getColumnIndex("icon_url"));
                    record.eaiInfo = cursor.getString(cursor.getColumnIndex("eai_info"));
                    record.verName = versionName;
                    record.verChange = cursor.getString(cursor.getColumnIndex("ver_change"));
                    record.updatedRate = cursor.getString(cursor.getColumnIndex("updated_rate"));
                    record.validPeriod = cursor.getString(cursor.getColumnIndex("valid_period"));
                    record.apkUrl = cursor.getString(cursor.getColumnIndex("apk_url"));
                    list.add(record);
                }
            }

            // Only the cursor is closed here; the database stays open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return list;
        }
    }
    
    /**
     * One ContentValues object is reused, and every pass sets all twelve keys, so no value carries
     * over from the previous record. Each element must be a RecommendRecord, or the cast throws
     * ClassCastException. A record whose pack_name is already stored is refused by the unique
     * constraint, insert returns -1, and the loop moves on to the next record.
     */
    public void saveAll(ArrayList infos) {
        synchronized (RecommendDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            
            ContentValues values = new ContentValues();
            for (int i = 0; i < infos.size(); i++) {
                values.put("app_update_type", ((RecommendRecord)infos.get(i)).appUpdateType);
                values.put("pack_name", ((RecommendRecord)infos.get(i)).packName);
                values.put("name", ((RecommendRecord)infos.get(i)).title);
                values.put("short_desc", ((RecommendRecord)infos.get(i)).shortDesc);
                values.put("author", ((RecommendRecord)infos.get(i)).author);
                values.put("icon_url", ((RecommendRecord)infos.get(i)).iconUrl);
                values.put("eai_info", ((RecommendRecord)infos.get(i)).eaiInfo);
                values.put("ver_name", ((RecommendRecord)infos.get(i)).verName);
                values.put("ver_change", ((RecommendRecord)infos.get(i)).verChange);
                values.put("updated_rate", ((RecommendRecord)infos.get(i)).updatedRate);
                values.put("valid_period", ((RecommendRecord)infos.get(i)).validPeriod);
                values.put("apk_url", ((RecommendRecord)infos.get(i)).apkUrl);
                db.insert("recommend", null, values);
            } 
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns true when at least one row matched. pack_name is unique, so at most one row is
     * removed.
     */
    public Boolean deleteByPackage(String packageName) {
        synchronized (RecommendDatabase.class) {

            SQLiteDatabase db = getWritableDatabase();

            long count = db.delete("recommend", "pack_name"
                    + " = ?", new String[] { packageName });
            if (db != null) {
                db.close();
            }

            return count > 0;
        }
    }
    
    private static IconCache iconCache;
    /**
     * Deletes the row for each item of the IconCache recommend folder whose isStateFlag4() is
     * false and whose intent is not null, keyed by that intent's package. If there is no folder,
     * nothing is deleted.
     */
    public void clearFolderRecommends() {
        synchronized (RecommendDatabase.class) {

            SQLiteDatabase db = getWritableDatabase();
            iconCache = IconCache.getInstance(null);
            FolderInfo folderInfo = iconCache.getRecommendFolder();
            if (folderInfo != null) {
                for (int i = 0; i < folderInfo.getSortedContents().size(); i++) {
                    AtomItemInfo item = (AtomItemInfo) folderInfo.getSortedContents().get(i);
                    if (!item.isStateFlag4()
                            && item.getIntent() != null) {
                        db.delete("recommend", "pack_name" + " = ?",
                                new String[]{item.getIntent().getPackage()});
                    }
                }
            }
            if (db.isOpen()) {
                db.close();
            }
            
            // Runs after the database is closed and outside the folder check, so the folder is
            // refreshed even when no rows were deleted.
            IconCache.getInstance(null).updateRecommendFolder();
        }
    }
    
    /**
     * Scans every row and returns ver_change from the first row whose pack_name equals
     * packageName, or null when none matches. packageName must not be null, since equals is called
     * on it.
     */
    public String getVerChange(String packageName) {
        synchronized(RecommendDatabase.class) {
            Cursor cursor = queryTable("recommend");
            String getVerChange = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pkName = cursor.getString(cursor.getColumnIndex("pack_name"));
                    if (packageName.equals(pkName)) {
                        getVerChange = cursor.getString(cursor.getColumnIndex("ver_change"));
                        break;
                    }
                }
                cursor.close();
            }
            return getVerChange;
        }
    }
    
}
