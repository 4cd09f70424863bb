/*
 * Opens the setup guide the way a user reaches it, through the launcher's About and then its guide
 * row. It checks the guide's list, progress percent, icon and picture loading, and the APK
 * download service, against the data the local server returns. await pumps the main looper while
 * background threads finish. clickRow, rows, find, text and app locate views, and openGuide keeps
 * the guide's controller in a static field so a test can later pause and resume it. download skips
 * started services until it reaches the download service, runs it, and returns the activity it
 * starts. HubTest reuses these helpers.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.ralvoto.guide.Detail_Activity;
import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.service.apkDownLoaderService;
import mobi.ralvoto.guide.support.ImageLoader;
import mobi.ralvoto.launcher6i.R;

/** The setup guide, opened from About as a user does, with its apps from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideTest {
    /**
     * This is the application whose started services and activities download and the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This runs before every test, so code behind the guide and its downloads that checks
        // external storage finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until done, for at most a minute. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass. A pass runs queued main-looper tasks and then
        // sleeps 10 ms so background threads can post their results. After 60 s it stops without
        // failing, so the caller's assertions report the timeout.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs tasks that were posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row titled title of a screen of grouped rows (the hub, About). */
    static void clickRow(Activity screen, String title) {
        // The container holds one IosLikeListContainer per group. Only rows already laid out as
        // children of a list are searched.
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.container);
        for (int g = 0; g < page.getChildCount(); g++) {
            ListView list = ((IosLikeListContainer) page.getChildAt(g)).getListView();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                    // Position and id are both i, and the search returns after the first matching
                    // title.
                    list.performItemClick(row, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The field is static and is overwritten by each openGuide; the install test uses it to pause
     * and resume the guide.
     */
    static ActivityController<Guide_Activity> guideController;

    /** The launcher's About, then its guide row; the guide has loaded when this returns. */
    static Guide_Activity openGuide(Launcher launcher) throws Exception {
        Application app = launcher.getApplication();
        launcher.showAbout();
        // Robolectric does not launch started activities, so About is built from the intent that
        // showAbout started.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        clickRow(about, about.getString(R.string.about_guide));
        guideController = Robolectric.buildActivity(Guide_Activity.class, shadowOf(app).getNextStartedActivity()).setup();
        Guide_Activity guide = guideController.get();
        // the guide (or its failure), the banner's texts and the list's icons come from threads of their own
        Bitmap placeholder = ImageLoader.getInstance(app).getPlaceholder();
        // The wait ends when the banner title has text and one of two things holds. Either the
        // percent view is visible, as in the offline case, or the list has rows and every app
        // row's icon is no longer the placeholder bitmap, compared by identity. Header rows have
        // no icon and always pass.
        await(() -> ((TextView) guide.findViewById(GuideIds.BANNER_TITLE)).getText().length() > 0
                && (guide.findViewById(GuideIds.PERCENT).getVisibility() == View.VISIBLE || !rows(guide).isEmpty()
                        && rows(guide).stream().allMatch(row -> row.findViewById(GuideIds.iconId) == null
                                || ((BitmapDrawable) row.findViewById(GuideIds.iconId).getBackground()).getBitmap() != placeholder)));
        return guide;
    }

    /** The guide's rows as the list makes them: section titles and apps. */
    static ArrayList<View> rows(Guide_Activity guide) {
        // Each row comes from the adapter with no view to reuse, so every position is included
        // even if it is not laid out on screen.
        ListView list = (ListView) guide.findViewById(GuideIds.LIST);
        ListAdapter adapter = list.getAdapter();
        ArrayList<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The view showing text, in root or below it. */
    static TextView find(View root, String text) {
        // The search is depth-first and returns the first view whose text matches. It returns null
        // when nothing below root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View app(Guide_Activity guide, String title) {
        for (View row : rows(guide)) {
            // Header rows have no titleId view and are skipped.
            if (row.findViewById(GuideIds.titleId) != null && text(row, GuideIds.titleId).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no app " + title);
    }

    /** Starts the download service that the last tap asked for and runs it to its end. */
    private Intent download() throws Exception {
        Intent start;
        do {
            // Started services are taken in order, and any whose component is not
            // apkDownLoaderService are dropped.
            start = shadowOf(app).getNextStartedService();
        } while (start.getComponent() == null || !start.getComponent().getClassName().equals(apkDownLoaderService.class.getName()));
        // The service is built and given one start command with flags 0 and startId 1.
        Robolectric.buildService(apkDownLoaderService.class, start).create().startCommand(0, 1);
        // A one-element array lets the lambda hand the started activity back.
        Intent[] started = new Intent[1];
        // The result is the activity the service starts, normally the installer. It is null if
        // none starts within the minute, which the missing-APK test relies on.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theGuideListsTheServersAppsDownloadsOneAndAsksToInstallIt() throws Exception {
        Guide_Activity guide = openGuide(LauncherStart.start());
        ArrayList<String> shown = new ArrayList<String>();
        for (View row : rows(guide)) {
            // Header rows are written as "# " plus their title. App rows are written as title,
            // percent and action text.
            shown.add(row.findViewById(GuideIds.titleId) == null ? "# " + text(row, GuideIds.headerTitleId)
                    : text(row, GuideIds.titleId) + " " + text(row, GuideIds.percentId) + " " + text(row, GuideIds.actionId));
        }
        // The shares add up to 100: Launcher 6i 40, Messages 30, Weather 30.
        assertEquals("[# This launcher, Launcher 6i 40% Installed, # Apps it works with, Messages 30% Install,"
                + " # Suggested apps, Weather 30% Install]", shown.toString());
        // the launcher counts as set up: 40 of 100
        assertEquals("40%", ((TextView) guide.findViewById(GuideIds.PERCENT_LABEL)).getText().toString());
        // the icons are the server's, 48 pixels square
        assertEquals(48, ((BitmapDrawable) app(guide, "Messages").findViewById(GuideIds.iconId).getBackground()).getBitmap().getWidth());

        app(guide, "Messages").findViewById(GuideIds.actionId).performClick();
        Intent install = download();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named after the package plus "-ralvoto.apk" inside downloadDir, and
        // its bytes must equal the served APK.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(apkDownLoaderService.downloadDir, "org.ralvoto.messages7-ralvoto.apk"), apk);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/guide/apks/org.ralvoto.messages7.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // once installed, it counts, its row says so and the banner opens it
        LauncherStart.installApp("org.ralvoto.messages7/.Main", "Messages");
        // Pausing and resuming makes the guide count installed apps again: 40 plus Messages' 30
        // gives 70%.
        guideController.pause().resume();
        assertEquals("70%", ((TextView) guide.findViewById(GuideIds.PERCENT_LABEL)).getText().toString());
        assertFalse(app(guide, "Messages").findViewById(GuideIds.actionId).isEnabled());
        // With Messages installed, the banner's button starts that package.
        guide.findViewById(GuideIds.INSTALL_BUTTON).performClick();
        assertEquals("org.ralvoto.messages7", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anAppsDetailShowsItsPicture() throws Exception {
        Guide_Activity guide = openGuide(LauncherStart.start());
        // A tap on the item container, not on the action, opens the detail screen.
        app(guide, "Weather").findViewById(GuideIds.itemContainerId).performClick();
        Detail_Activity detail = Robolectric.buildActivity(Detail_Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView image = (ImageView) detail.findViewById(GuideIds.IMAGE);
        // The picture loads on another thread; once it shows, it is 320 px wide and CONTAINER is
        // hidden.
        await(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, detail.findViewById(GuideIds.CONTAINER).getVisibility());
    }

    @Test
    public void anApkTheServerLacksIsNotOfferedForInstall() throws Exception {
        Guide_Activity guide = openGuide(LauncherStart.start());
        app(guide, "Weather").findViewById(GuideIds.actionId).performClick();
        // No installer starts, so download waits out its minute and returns null, and no file is
        // left behind.
        assertNull(download());
        File apk = new File(apkDownLoaderService.downloadDir, "org.ralvoto.weather-ralvoto.apk");
        assertFalse(apk.exists());
    }
}
