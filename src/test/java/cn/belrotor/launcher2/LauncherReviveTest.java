/*
 * Writes a one-line ".cr" file into the app's files directory and opens LauncherRevive, then
 * checks that its logView shows the line and that the file has been deleted. It also builds the
 * view's context menu and checks that choosing the first item, "Copy", puts exactly the shown text
 * on the clipboard.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.internal.view.menu.ContextMenuBuilder;

/** The crash log screen shows the logs it takes and copies them from its text's menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherReviveTest {

    @Test
    public void crashLogsShowAndCopy() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1700000000000.cr");
        FileWriter out = new FileWriter(log);
        out.write("STACK_TRACE=boom\n");
        out.close();
        LauncherRevive revive = Robolectric.setupActivity(LauncherRevive.class);
        assertTrue(revive.logView.getText().toString().contains("STACK_TRACE=boom"));
        assertFalse(log.exists());

        // ContextMenuBuilder collects the items that createContextMenu adds, so they can be read
        // and selected without a real long press.
        ContextMenuBuilder menu = new ContextMenuBuilder(revive);
        revive.logView.createContextMenu(menu);
        assertEquals("Copy", menu.getItem(0).getTitle());
        revive.onContextItemSelected(menu.getItem(0));
        ClipboardManager clipboard = (ClipboardManager) revive.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(revive.logView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
