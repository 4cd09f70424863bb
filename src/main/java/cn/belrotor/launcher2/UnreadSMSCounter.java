package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The unread SMS of the phone's inbox, counted from the SMS provider. While a launcher listens,
 * each change of the messages redraws its badges.
 */
class UnreadSMSCounter extends ContentObserver {
    static final Uri SMS = Uri.parse("content://sms");
    private Launcher launcher;

    UnreadSMSCounter() {
        super(new Handler(Looper.getMainLooper()));
    }

    /** The unread messages of the inbox; 0 where no provider answers. */
    int getCount(Context context) {
        Cursor c = context.getContentResolver().query(Uri.withAppendedPath(SMS, "inbox"), new String[] { "_id" },
                "read = 0", null, null);
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }

    void listen(Launcher launcher) {
        this.launcher = launcher;
        launcher.getContentResolver().registerContentObserver(SMS, true, this);
    }

    void stopListening(Launcher launcher) {
        if (this.launcher == launcher) {
            launcher.getContentResolver().unregisterContentObserver(this);
            this.launcher = null;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        if (launcher != null) {
            launcher.updateUnreadBadges();
        }
    }
}
