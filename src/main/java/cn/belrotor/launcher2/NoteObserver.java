package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Passes a change of the hub notes on to every observer of the notes URI, so views that show
 * the notes reload them.
 */
public class NoteObserver extends ContentObserver {
    static final Uri NOTES_URI = Uri.parse("content://mobi.ralvoto.launcher6i.notes/note");

    public NoteObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        context.getContentResolver().notifyChange(NOTES_URI, this);
    }

    final Context context;
}
