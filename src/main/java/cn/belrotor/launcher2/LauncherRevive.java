package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belrotor.lib.CrashHandler;

/**
 * Shows the crash logs the launcher left (reading them deletes the files); a long press on the text
 * offers to copy it.
 */
public class LauncherRevive extends Activity {
    TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logView = new TextView(this);
        logView.setText(CrashHandler.getInstance().readCrashLogs(this, new NoOpFileListener(this)));
        logView.setOnCreateContextMenuListener(new CopyContextMenuListener(this));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(logView);
        setContentView(scroll);
    }

    /** Copy puts the logs on the clipboard. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("crash", logView.getText()));
        return true;
    }
}
