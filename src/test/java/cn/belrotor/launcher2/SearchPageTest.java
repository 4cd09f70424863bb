/*
 * Robolectric tests of the search page in the workspace: its hot-word list fetched in the
 * background, the search box, the settings switch that hides the words, and the word cache in the
 * "hot_words_file" preferences. setUp gives AsyncTask an executor that only adds each task to
 * tasks. A test therefore first starts the launcher and builds its views, then calls runTasks,
 * which runs the captured work and drains the main looper. Before each test the settings are
 * cleared and the hot-word language is set to "en". tearDown puts back any default locale that a
 * test changed.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivityTest;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.HotWordsProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mobi.ralvoto.launcher6i.R;

/** The search page, left of the first desktop page, with the hot words from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test; aBadAnswerShowsNoWordsAndCachesNothing changes it and tearDown restores it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Runnables handed to AsyncTask's executor, in submission order; the override in setUp fills
     * it and runTasks is the only code here that empties it.
     */
    private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();

    @Before
    public void setUp() {
        // background work waits for runTasks, after the views that it serves are made
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Called before any launcher starts, so each test begins from the provider's reset state.
        HotWordsProvider.reset();
        // clear() drops whatever an earlier test saved, and commit() writes at once, so the
        // launcher started next reads "en", the language whose word file the first test reads.
        SettingsHelper.getInstance(app).getPreferences().edit().clear().putString("hot_language", "en").commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Takes the oldest task first and idles the main looper after each, so results posted back to
     * the UI land before the next task runs; a task that queues more work is run by the same loop.
     * The result is the word list the launcher holds, read through LauncherStart.hotWords.
     */
    private ArrayList<String> runTasks(Launcher launcher) {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return LauncherStart.hotWords(launcher);
    }

    /**
     * "hot_words" holds the words as a JSON object and "hot_words_time" a time in milliseconds, as
     * withoutNetworkTheCachedWordsAreShown writes them.
     */
    private SharedPreferences cache() {
        return app.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
    }

    private static View page(Launcher launcher, int id) {
        return launcher.workspace.getSearchPage().findViewById(id);
    }

    /**
     * The word is appended as given, so callers pass it already URL-encoded.
     */
    private static String search(Launcher launcher, String word) {
        return SearchConfig.buildSearchUrl(launcher) + word;
    }

    /**
     * Consumes the next activity the application started, so a second call sees the one after it;
     * fails unless it is an ACTION_VIEW, and returns its data URI.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Connected means an active Wi-Fi network in the CONNECTED state; not connected leaves no
     * active network at all, null rather than a disconnected one.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void hotWordsFromTheServerAreShownAndATapSearchesThem() throws Exception {
        Launcher launcher = LauncherStart.start();
        // a second search page, as a recreated launcher makes, keeps the first one's spacing
        LayoutInflater.from(launcher).inflate(R.layout.search_view, null);
        // The tasks run only after both inflates, so the fetched words reach views that already
        // exist.
        ArrayList<String> words = runTasks(launcher);

        // the search page stands left of the first desktop page
        assertEquals(0, launcher.workspace.indexOfChild(launcher.workspace.getSearchPage()));
        // The search page is not counted as a screen: the workspace holds it at child 0, yet
        // reports one screen.
        assertEquals(1, launcher.workspace.getScreenCount());
        // at most 8 words are laid out, each one of the server's words for the locale
        String data = new String(Files.readAllBytes(new File("stubs/server/data/search/hotwords/en.txt").toPath()), "UTF-8");
        assertTrue(words.toString(), words.size() > 0 && words.size() <= 8);
        for (String word : words) {
            assertTrue(word, data.contains(word + "\t") || data.contains(word + "\n"));
        }
        // The first word shown appears quoted in the cached JSON, so the fetch also wrote the
        // cache.
        assertTrue(cache().getString("hot_words", "").contains("\"" + words.get(0) + "\""));
        ViewGroup view = (ViewGroup) page(launcher, R.id.hot_words);
        // At xhdpi one dp is two pixels, so the 5 dp gap between the first two rows measures 10
        // px.
        assertEquals(10, view.getChildAt(1).getTop() - view.getChildAt(0).getBottom()); // 5 dp

        view.getChildAt(0).performClick();
        // A space in the word becomes + in the URL, the same form encoding as a typed search.
        assertEquals(search(launcher, words.get(0).replace(' ', '+')), started());
    }

    @Test
    public void aTypedWordIsSearchedEncodedAndAnEmptyOneOpensTheEmptySearch() throws Exception {
        Launcher launcher = LauncherStart.start();
        TextView input = (TextView) page(launcher, R.id.search_input);
        SearchView searchView = (SearchView) launcher.workspace.getSearchPage();

        input.setText("café & tea");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Form encoding: é becomes its two UTF-8 bytes %C3%A9, & becomes %26, and each space
        // becomes +.
        assertEquals(search(launcher, "caf%C3%A9+%26+tea"), started());

        // Enter searches on its down event only
        searchView.onEditorAction(input, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        searchView.onEditorAction(input, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The text is still the earlier phrase: the down event started one activity, taken here,
        // and the up event none, which the next line checks.
        started();
        assertNull(shadowOf(app).getNextStartedActivity());

        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty entry still opens the search URL, with nothing after it.
        assertEquals(search(launcher, ""), started());
    }

    @Test
    public void theSettingsSwitchHidesTheHotWordsNowAndAtTheNextStart() throws Exception {
        Launcher launcher = LauncherStart.start();
        // Flipped in the settings activity while the launcher runs, the row hides the words on
        // that launcher at once.
        IosLikeSettingActivity settings = IosLikeSettingActivityTest.open();
        IosLikeSettingActivityTest.flip(settings, "Hot words");
        assertEquals(View.GONE, page(launcher, R.id.hot_words).getVisibility());

        // A new start reads the saved choice; flipping the row again shows the words on the newest
        // launcher.
        launcher = LauncherStart.start();
        assertEquals(View.GONE, page(launcher, R.id.hot_words).getVisibility());
        IosLikeSettingActivityTest.flip(settings, "Hot words");
        assertEquals(View.VISIBLE, page(launcher, R.id.hot_words).getVisibility());
    }

    @Test
    public void withoutNetworkNoWordsUntilTheRetryFiveMinutesLater() throws Exception {
        setNetwork(false);
        Launcher launcher = LauncherStart.start();
        // With no active network, the tasks yield no words and no "hot_words" entry is written.
        assertEquals(0, runTasks(launcher).size());
        assertNull(cache().getString("hot_words", null));

        setNetwork(true);
        // Five minutes of main-looper time run what the launcher posted for later, which queues a
        // fetch for runTasks now that the network is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(runTasks(launcher).size() > 0);
        assertTrue(cache().getString("hot_words", null) != null);
    }

    @Test
    public void withoutNetworkTheCachedWordsAreShown() throws Exception {
        // A cache stamped with the current time, holding one word whose JSON value is the string
        // "null"; offline, that word is what the page shows.
        cache().edit().putString("hot_words", "{\"Cached word\":\"null\"}").putLong("hot_words_time", System.currentTimeMillis()).commit();
        setNetwork(false);
        Launcher launcher = LauncherStart.start();
        ArrayList<String> words = runTasks(launcher);
        assertEquals("[Cached word]", words.toString());
        // The word views carry the tag "HotWord".
        assertEquals("HotWord", ((ViewGroup) page(launcher, R.id.hot_words)).getChildAt(0).getTag());
    }

    @Test
    public void aBadAnswerShowsNoWordsAndCachesNothing() throws Exception {
        // the server has no words for this locale: it answers 404
        Locale.setDefault(new Locale("xx", "XX"));
        // Both the default locale and the saved language are set to xx, for which the server holds
        // no word list.
        SettingsHelper.getInstance(app).getPreferences().edit().putString("hot_language", "xx").commit();
        Launcher launcher = LauncherStart.start();
        assertEquals(0, runTasks(launcher).size());
        assertNull(cache().getString("hot_words", null));
    }
}
