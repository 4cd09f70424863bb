/*
 * Exposes the table "note" as a content provider, and each call passes its arguments straight to
 * SQLite through NoteDatabase. The uri is never examined, so every path reaches the same table,
 * and getType reports no type.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The hub's notes (content://mobi.ralvoto.launcher6i.notes/note), the table "note" of
 * NoteDatabase. A note whose bID is already there is not inserted again, so its read flag stays.
 */
public class NoteProvider extends ContentProvider {
    /**
     * Created in onCreate, before any other call to the provider; each call opens its readable or
     * writable database from it.
     */
    private NoteDatabase database;

    @Override
    public boolean onCreate() {
        database = new NoteDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.getReadableDatabase().query("note", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_IGNORE, a row that breaks a unique constraint is skipped and -1 comes
        // back, which insert reports as null. Otherwise the new row id is appended, so id 7 gives
        // the given uri followed by /7.
        long id = database.getWritableDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of changed rows; a null selection affects every note.
        return database.getWritableDatabase().update("note", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete("note", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
