/*
 * Owns the SQLite schema of the note table in notes.db and reads and writes notes, mostly through
 * the note table's content URI rather than the helper's own database. Notes arrive in insertNotes
 * as maps of column strings and start unread. They are read back as NoteItem lists, asked for
 * newest first with a limit of 20, flagged read one id at a time, and trimmed by deleting the
 * oldest rows beyond a limit. maxId reports the highest stored bID as a string.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteDatabase extends SQLiteOpenHelper {
    /**
     * Version passed to the helper. When it is above an existing database's version,
     * SQLiteOpenHelper calls onUpgrade.
     */
    private static int DB_VERSION = 2;
    private ContentResolver resolver;
    /**
     * Version the database had before the last onUpgrade call on this instance. It stays 0 when no
     * upgrade ran.
     */
    int oldVersion;

    public NoteDatabase(Context context) {
        super(context, "notes.db", null, DB_VERSION);
        resolver = context.getContentResolver();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {

        String sql;
        // With DB_VERSION at 2, the schema includes strType. That is the column onUpgrade adds to
        // version 1 databases, so new and upgraded tables end up with the same columns.
        if (DB_VERSION > 1) {
            sql = "CREATE TABLE note (bID INTEGER primary key autoincrement, locale text, strAppPackName text,urlDetails"
                    + " text,updateTime text,iconPath text,urlIcon text,strType text,strTitle text,isFlagRead text, strDescription text)";
        } else {
            sql = "CREATE TABLE note (bID INTEGER primary key autoincrement, locale text, strAppPackName text,urlDetails"
                    + " text,updateTime text,iconPath text,urlIcon text,strTitle text,isFlagRead text, strDescription text)";
        }
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int current) {
        this.oldVersion = oldVersion;
        // Databases created at version 1 lack strType. Adding it lets loadNotes read the column
        // for its type filter and for fillNote.
        if(this.oldVersion < 2){
            db.execSQL("ALTER TABLE note ADD COLUMN strType TEXT;");
        }
            
    }

    private Cursor queryTable(String tableName, boolean desc) {
        SQLiteDatabase database = this.getWritableDatabase();
        // desc true returns every row newest first, which trimNotes needs to count rows and skip
        // the newest ones. false adds a limit of 20 rows.
        String sortOrder = desc ? "bID desc" : "bID desc LIMIT 20";
        Cursor cursor = database.query(tableName, null, null, null, null, null,
                sortOrder);

        // The database stays open while the caller reads the cursor; trimNotes closes it
        // afterwards.
        return cursor;
    }

    /**
     * Type 1 keeps every row, type 0 keeps only rows whose strType is POPUP, and any other type
     * yields an empty list. The limit applies before filtering: if 3 of the 20 newest rows are
     * POPUP, type 0 returns 3 items even when older POPUP rows exist.
     */
    public List loadNotes(int type) {
        ArrayList<NoteItem> list = new ArrayList<NoteItem>();
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher6i.notes/note");
        
        Cursor cursor = resolver.query(uri, null, null, null,
                "bID desc LIMIT 20");
        
        // A null cursor from the resolver leaves the list empty.
        if (cursor != null && !cursor.equals("")) {
            while (cursor.moveToNext()) {
                NoteItem item = new NoteItem();
                // Read once per row because both the type filter and fillNote need it.
                String oldType = cursor.getString(cursor.getColumnIndex("strType"));
                if (type == 1) {
                    fillNote(list, cursor, item,oldType);
                } else if (type == 0) {
                    if ("POPUP".equals(oldType)) {
                        fillNote(list, cursor, item, oldType);
                    }
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * Copies one cursor row into item, using the strType value the caller already read, and
     * appends it to list. bID is stored as its decimal string.
     */
    private void fillNote(ArrayList<NoteItem> list, Cursor cursor,
            NoteItem item,String type) {
        item.setType(type);
        item.setId(String
                .valueOf(cursor.getInt(cursor.getColumnIndex("bID"))));
        item.setLocale(cursor.getString(cursor.getColumnIndex("locale")));
        item.setAppPackName(cursor.getString(cursor
                .getColumnIndex("strAppPackName")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("strTitle")));
        item.setDescription(cursor.getString(cursor
                .getColumnIndex("strDescription")));
        item.setDetailsUrl(cursor.getString(cursor.getColumnIndex("urlDetails")));
        item.setUpdateTime(cursor.getString(cursor
                .getColumnIndex("updateTime")));
        item.setIconUrl(cursor.getString(cursor.getColumnIndex("urlIcon")));
        item.setReadFlag(cursor.getString(cursor.getColumnIndex("isFlagRead")));
        item.setIconPath(cursor.getString(cursor.getColumnIndex("iconPath")));
        list.add(item);
    }

    /**
     * Each element must be a Map from column name to String. bID must hold a decimal integer, or
     * Integer.valueOf throws NumberFormatException. Absent keys store null.
     */
    public void insertNotes(ArrayList list) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;
        Uri contentNote = Uri
                .parse("content://mobi.ralvoto.launcher6i.notes/note");
        // One ContentValues is reused across rows. This works because every iteration puts the
        // same eleven keys and so overwrites the previous row's values.
        values = new ContentValues();
        for (int i = 0; i < list.size(); i++) {
            // The caller's bID is inserted as given, so the stored ids are the caller's rather
            // than ones the table assigns.
            values.put("bID",
                    Integer.valueOf((String) ((Map) list.get(i)).get("bID")));
            values.put("locale", (String) ((Map) list.get(i)).get("locale"));
            values.put("strAppPackName",
                    (String) ((Map) list.get(i)).get("strAppPackName"));
            values.put("strTitle", (String) ((Map) list.get(i)).get("strTitle"));
            values.put("strDescription",
                    (String) ((Map) list.get(i)).get("strDescription"));
            values.put("urlDetails",
                    (String) ((Map) list.get(i)).get("urlDetails"));
            values.put("updateTime",
                    (String) ((Map) list.get(i)).get("updateTime"));
            values.put("urlIcon", (String) ((Map) list.get(i)).get("urlIcon"));
            values.put("strType", (String) ((Map) list.get(i)).get("strType"));
            // Every inserted note starts with isFlagRead "0", which loadUnreadNotes and
            // NoteAdapter treat as unread.
            values.put("iconPath", "unknow");
            values.put("isFlagRead", "0");
            resolver.insert(contentNote, values);
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Runs the same newest-first, limit-20 query as loadNotes but keeps only rows whose isFlagRead
     * is exactly "0". type is left unset on these items.
     */
    public List loadUnreadNotes() {
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher6i.notes/note");
        List unreadList = new ArrayList<NoteItem>();
        
        Cursor cursor = resolver.query(uri, null, null, null,"bID desc LIMIT 20");
        
        if (cursor != null && !cursor.equals("")) {
            while (cursor.moveToNext()) {
                NoteItem item = new NoteItem();
                if ("0".equals(cursor.getString(cursor
                        .getColumnIndex("isFlagRead")))) {
                    item.setId(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("bID"))));
                    item.setLocale(cursor.getString(cursor
                            .getColumnIndex("locale")));
                    item.setAppPackName(cursor.getString(cursor
                            .getColumnIndex("strAppPackName")));
                    item.setTitle(cursor.getString(cursor
                            .getColumnIndex("strTitle")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("strDescription")));
                    item.setDetailsUrl(cursor.getString(cursor
                            .getColumnIndex("urlDetails")));
                    item.setUpdateTime(cursor.getString(cursor
                            .getColumnIndex("updateTime")));
                    item.setIconUrl(cursor.getString(cursor
                            .getColumnIndex("urlIcon")));
                    item.setReadFlag(cursor.getString(cursor
                            .getColumnIndex("isFlagRead")));
                    item.setIconPath(cursor.getString(cursor
                            .getColumnIndex("iconPath")));                
                    unreadList.add(item);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unreadList;
    }

    /**
     * Updates isFlagRead through the row's own URI with a bID selection. Returns true only when
     * exactly one row changed, so an unknown id gives false.
     */
    public Boolean markRead( String id) {
        Boolean ret;
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher6i.notes/note/" + id);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = { id };
        ContentValues values = new ContentValues();
        values.put("isFlagRead", "1");
        if (resolver.update(uri, values, "bID = ?", args) == 1) {
            ret = true;
        } else {
            ret = false;
        }
        
        if (ret == false && db != null && db.isOpen()) {
            db.close();
        }
        return ret;
    }
    
    /**
     * Scans every row without ordering and keeps the largest bID: ids 5, 12 and 9 give "12". A
     * null cursor or an empty table gives "0".
     */
    public String maxId()
    {
        int maxID = 0;
        
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher6i.notes/note");
        Cursor cursor = resolver.query(uri, null, null, null, null);
       
        if (cursor != null&&!cursor.equals("")) {
            while (cursor.moveToNext()) {
                int itemID = cursor.getInt(cursor.getColumnIndex("bID"));
                if(itemID>= maxID)
                    maxID = itemID;
               
            }
        }
        
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    
        return String.valueOf(maxID);
    }

    /**
     * Keeps the newest maxSize rows. With 25 rows and maxSize 20, the walk counts rows newest
     * first and collects positions 21 to 25, the five lowest bID values, then deletes each through
     * its row URI. Returns false only when the query yields no cursor.
     */
    public Boolean trimNotes(int maxSize) {
        Boolean ret;
        Cursor cursor = queryTable("note", true);
        if (cursor == null) {
            ret = false;
        } else {
            ret = true;
            int total = cursor.getCount();
            List removeList = new ArrayList<String>();
            // At or below maxSize nothing is collected, so no deletes run.
            if (total > maxSize) {
                int index = 0;
                while (cursor.moveToNext()) {
                    index++;
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("bID")));
                   if(index > maxSize)
                       removeList.add(id);
                   
                }
            }
            
            if (removeList.size() > 0) {
                String[] args;
                String sql;
                for (Iterator<String> iterator = removeList.iterator(); iterator
                        .hasNext();) {
                    String id = iterator.next();
                    args = new String[] { id };
                    sql = "content://mobi.ralvoto.launcher6i.notes/note/"+id;
                    Uri uri = Uri.parse(sql);
                    resolver.delete(uri, "bID = ?", args);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Closes the database opened by queryTable once the cursor is no longer needed.
            this.close();
        }
        return ret;
    }
}
