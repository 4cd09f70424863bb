/*
 * Robolectric tests of how the plugin manager works with the launcher, mostly observed through the
 * lines it logs under the tag PluginManager. logged runs the main looper and rereads the log until
 * a matching line appears or a deadline passes, and row finds a settings row by its title. One
 * test switches the plugin on and off from its settings page and counts the responses. The other
 * sends hand-built Messages straight into the manager's response Messenger, which it reads by
 * reflection, to check how they are routed.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.launchercommon.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plugins: the example plugin (HelloPlugin, a service of the launcher's own manifest, which
 * Robolectric binds for real with robolectric.bindRealServices) is found and bound by the
 * launcher, switched on and off in the plugin settings, and its messages reach the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginTest {
    /**
     * Builds both the expected log prefixes and the plugin_page_enable_ preference key.
     */
    static final String HELLO = "mobi.ralvoto.launcher6i";

    /** How many lines the plugin manager has logged that start with text, after ms of running the main looper. */
    static int logged(String text, long ms) throws InterruptedException {
        // The loop always runs at least once, so with ms 0 it counts once and returns. Each round
        // idles the main looper, sleeps 20 ms of real time so work done off the main thread can
        // post back, and counts again over the whole log.
        long end = System.currentTimeMillis() + ms;
        int count;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            count = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginManager")) {
                count += item.msg.startsWith(text) ? 1 : 0;
            }
        } while (count == 0 && System.currentTimeMillis() < end);
        return count;
    }

    /** The row of the plugin settings whose title is label. */
    static View row(View view, String label) {
        // A title TextView with the exact label returns its parent as the row; otherwise the
        // children are searched depth-first, the first match wins, and null means none was found.
        if (view instanceof TextView && view.getId() == R.id.title && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void helloPluginSwitchedOnTalksToTheLauncher() throws Exception {
        Launcher launcher = LauncherStart.start();
        // Exactly one connect line is expected, so the plugin is bound once for this start.
        assertEquals(1, logged("Plugin connected: " + HELLO, 60000));
        PluginSettingActivity plugins = SettingsPagesTest.fromSettings("Plugins", PluginSettingActivity.class);
        View hello = null;
        // The row appears only after the plugin list has loaded, so the view tree is searched
        // again every 20 ms for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; hello == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            hello = row(plugins.getWindow().getDecorView(), "Hello");
        }
        IosLikeToggleButton toggle = (IosLikeToggleButton) hello.findViewById(R.id.toggle);
        assertFalse(toggle.isChecked());
        // While the plugin is switched off, no response arrives within 1.5 s.
        assertEquals(0, logged("Response from " + HELLO, 1500));

        // on: the launcher starts the plugin, which says hello about once a second
        toggle.performClick();
        // The toggle's state is stored under plugin_page_enable_ followed by the package name.
        assertTrue(launcher.pluginSettings.getBoolean("plugin_page_enable_" + HELLO, false));
        assertTrue(logged("Response from " + HELLO, 60000) > 0);

        // off: the plugin pauses; at most one message was already under way
        toggle.performClick();
        assertFalse(launcher.pluginSettings.getBoolean("plugin_page_enable_" + HELLO, true));
        // This call serves as a 1.5 s wait that lets any message already under way be logged;
        // clearing the log then drops that message, so the next count must be 0.
        logged("-", 1500);
        ShadowLog.clear();
        assertEquals(0, logged("Response from " + HELLO, 2000));
    }

    /** A response goes to the listener only from a known plugin; a manager with no listener binds nothing. */
    @Test
    public void responsesAndTheListener() throws Exception {
        // Releasing the manager makes getInstance build a fresh one with no listener, and
        // bindPlugin must then throw.
        PluginManager.release(RuntimeEnvironment.getApplication());
        try {
            PluginManager.getInstance(RuntimeEnvironment.getApplication()).bindPlugin(Launcher.ACTION_PLUGIN, false, 1, null);
            fail("bound with no listener");
        } catch (RuntimeException expected) {
        }

        Launcher launcher = LauncherStart.start();
        // responseMessenger is read by reflection so the test can send responses the way a plugin
        // would.
        Messenger toLauncher = ReflectionHelpers.getField(PluginManager.getInstance(launcher), "responseMessenger");
        toLauncher.send(response("com.example.unknown", 4097, true));
        toLauncher.send(response(HELLO, 4097, true));
        shadowOf(Looper.getMainLooper()).idle();
        // With ms 0, this reads the log once, right after the idle has handled both messages.
        assertEquals(1, logged("Response from unknown plugin: com.example.unknown", 0));
        // the launcher reads 4097 from a plugin other than the unread-message one as the screen locker's state
        assertTrue(launcher.pluginSettings.getBoolean("plugin_page_enable_mobi.ralvoto.launcher.plugin.screenlocker", false));
    }

    static Message response(String pkg, int what, boolean state) {
        // what carries the message kind, and the package name and a boolean under "UnreadCount" go
        // in the data bundle.
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString(PluginManager.KEY_PACKAGE_NAME, pkg);
        data.putBoolean("UnreadCount", state);
        msg.setData(data);
        return msg;
    }
}
