/*
 * Robolectric tests of the online wallpaper screens answered by StubServer. They cover the latest
 * and featured grids, paging a category, swiping the preview, applying a picture (wallpaper,
 * rating, broadcast, crop overlay), an outside crop app, the gallery variant that saves a file,
 * licence dialogs, a network error and the API test screen. AsyncTask work is not run directly:
 * overrideExecutor puts it in the tasks queue, and settle() later alternates main-looper idling
 * with running one queued task. open(), preview() and apply() chain the user's steps and each ends
 * with settle(). The expected ids are taken by calling ApiClient against the same server.
 */
package mobi.ralvoto.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import license.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.ralvoto.utils.TaskServiceTest;
import mobi.ralvoto.utils.TaskUI;
import mobi.ralvoto.wallpaper.loader.DiskCache;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.remote.ApiClient;
import mobi.ralvoto.wallpaper.remote.DownloadManager;
import mobi.ralvoto.wallpaper.remote.WallpaperList;
import stubserver.StubServer;

/** The online wallpaper screen as the hub opens it, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperOnlineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask bodies are added here from whatever thread executes them, so the queue is
     * thread-safe; settle() drains it on the test thread.
     */
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Receives the view handed to the draw callback on each call; the crop test checks that every
     * entry is the preview page.
     */
    private final List<View> overlays = new ArrayList<View>();

    @Before
    public void setUp() throws Exception {
        // background work waits for settle(), after the frames that ask for it
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The server is started again before each test because one test stops it.
        StubServer.start();
        TaskServiceTest.sign(app);
        // the download manager keeps the first context that it is given for the process
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    }

    /** Opens the screen with the hub's extra and a callback standing for its LauncherDrawCallback. */
    private WallpaperOnlineActivity open() {
        return open(WallpaperOnlineActivity.class, new Intent());
    }

    private <T extends WallpaperOnlineActivity> T open(Class<T> type, Intent extras) {
        // The callback is set before the activity is built, so every draw callback during the test
        // adds its view to overlays.
        WallpaperOnlineActivity.setCallback((canvas, view) -> overlays.add(view));
        // The tag extra is put after the caller's extras, so it replaces any value with the same
        // key.
        Intent intent = new Intent(app, type).putExtras(extras).putExtra("online_wallpaper_tag_name", "V3OnlinePictures");
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup() runs create, start and resume; settle() then runs the list loads those steps
        // queued.
        settle();
        return activity;
    }

    /** Taps a picture of the latest list: the preview loads it. */
    private ImagePreviewer preview(WallpaperOnlineActivity activity, int position) {
        // The child at the position is passed as the clicked view, so the position has to be laid
        // out; the id is the position too.
        activity.recentGrid.performItemClick(activity.recentGrid.getChildAt(position), position, position);
        settle();
        return activity.previewer;
    }

    /** Shows the toolbar and taps apply. */
    private void apply(ImagePreviewer previewer) {
        previewer.findViewById(R.id.preview_btn_info_close).performClick();
        previewer.findViewById(R.id.preview_toolbar_apply).performClick();
        settle();
    }

    /** Runs the main looper and the background work until done holds (the licence check runs on its own thread). */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Sleeping before each settle gives the licence check's own thread time to post. There is
        // no assert on timeout, so the caller's next assert reports the failure.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            settle();
        }
    }

    private static View button(View view, String text) {
        // The search is depth-first and returns the first TextView whose text matches exactly;
        // Buttons count because they are TextViews. It returns null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(Dialog dialog) {
        return TaskServiceTest.texts(dialog.getWindow().getDecorView());
    }

    private static Bitmap wallpaper(Application app) {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static List<String> ratings() throws Exception {
        // Each line of the stub server's ratings file is an entry id, a tab and a rating, as the
        // rating test compares.
        return Files.readAllLines(new File(StubServer.store("wallpaper"), "ratings.txt").toPath());
    }

    /** Runs the frames and the background work that they ask for until nothing is left. */
    private void settle() {
        // Each round moves the main looper 20 ms and runs at most one queued task; quiet drops
        // back to 0 whenever a task ran. The loop ends only after three rounds in a row with an
        // empty queue. For example: task, empty, task, empty, empty, empty ends after round six.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Runnable task = tasks.poll();
            quiet = task == null ? quiet + 1 : 0;
            if (task != null) {
                task.run();
            }
        }
    }

    private static List<Integer> ids(View grid) {
        List<Integer> ids = new ArrayList<Integer>();
        // The ids are read from the adapter rather than from child views, so items that are not
        // laid out are counted too.
        for (int i = 0; i < ((CategoryGridView) grid).getAdapter().getCount(); i++) {
            ids.add(((ImageItem) ((CategoryGridView) grid).getAdapter().getItem(i)).entryId);
        }
        return ids;
    }

    private static List<Integer> ids(WallpaperList... lists) {
        List<Integer> ids = new ArrayList<Integer>();
        for (WallpaperList list : lists) {
            // Only the first count entries of each wallpapers array are read, and the lists are
            // joined in order, for example page 0 followed by page 1.
            for (int i = 0; i < list.count; i++) {
                ids.add(list.wallpapers[i].entryId);
            }
        }
        return ids;
    }

    private static int colour(View page) {
        // This is the colour at the middle of the page's background bitmap, which is what the
        // preview shows for the current picture.
        Bitmap bitmap = ((BitmapDrawable) page.getBackground()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int thumbnailColour(ImageItem item) {
        // The thumbnail's corner colour is the reference that the preview pages, the set wallpaper
        // and the saved file are compared with.
        return item.bitmap.get().getPixel(0, 0);
    }

    @Test
    public void theScreenListsTheServersWallpapersAndPagesACategory() throws Exception {
        WallpaperOnlineActivity activity = open();
        // The expected ids come from ApiClient calls against the same server, 12 per grid.
        assertEquals(ids(ApiClient.fetchLatestWallpapers(12)), ids(activity.recentGrid));
        assertEquals(ids(ApiClient.fetchHotWallpapers(12)), ids(activity.featuredGrid));
        // the thumbnails come from the server: a quarter of the picture's size
        ImageItem first = (ImageItem) activity.recentGrid.getAdapter().getItem(0);
        // dimensions holds the full picture's size as "WxH". It is four times the thumbnail's
        // width and height, so a 360x640 thumbnail gives "1440x2560".
        assertEquals(first.dimensions, first.bitmap.get().getWidth() * 4 + "x" + first.bitmap.get().getHeight() * 4);
        // The grid cell shows the same bitmap object the item holds, not a decoded copy.
        assertSame(first.bitmap.get(), ((BitmapDrawable) ((android.widget.ImageView) activity.recentGrid.getChildAt(0)).getDrawable()).getBitmap());

        activity.findViewById(ViewIds.listTab).performClick();
        settle();
        CategoryListView categories = activity.findViewById(ViewIds.categoryList);
        assertEquals(4, categories.getAdapter().getCount());
        // The category label is shown with three leading spaces.
        assertEquals("   Nature", ((TextView) categories.getChildAt(0)).getText().toString());
        // Nature's 130 pictures come in two pages
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        // Category 1 is fetched as a page of 100 and a page of 30, which joined give the 130
        // entries the grid must list.
        assertEquals(ids(ApiClient.fetchCategoryWallpapers(1, 100, 0), ApiClient.fetchCategoryWallpapers(1, 30, 1)),
                ids(activity.findViewById(ViewIds.wallpaperGrid)));
    }

    @Test
    @Config(qualifiers = "w480dp-h853dp-xxhdpi")
    public void onAScreenAsLargeAsThePictureItsPreviewShowsItWhole() throws Exception {
        WallpaperOnlineActivity activity = open();
        activity.findViewById(ViewIds.listTab).performClick();
        settle();
        CategoryListView categories = activity.findViewById(ViewIds.categoryList);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        CategoryGridView nature = activity.findViewById(ViewIds.wallpaperGrid);
        nature.performItemClick(nature.getChildAt(0), 0, 0);
        settle();
        // On this larger configuration the full 1440x2560 picture loads, no dialog is shown, and
        // the background bitmap is as wide as the page.
        assertEquals("1440x2560", activity.previewer.currentInfo.dimensions);
        assertNull(ShadowDialog.getLatestDialog());
        View page = ((PreviewPagerAdapter) ((ViewPager) activity.previewer.findViewById(R.id.preview_viewpager)).getAdapter()).getPage(1);
        assertEquals(page.getWidth(), ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());
        assertEquals(thumbnailColour(activity.previewer.currentInfo), colour(page));
    }

    @Test
    public void aPreviewSwipesToTheNextAndPreviousPictureAndApplySetsIt() throws Exception {
        WallpaperOnlineActivity activity = open();
        CategoryGridView grid = activity.recentGrid;
        // Item 1 is chosen so that there is a picture on each side of it to swipe to.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        ImagePreviewer previewer = activity.previewer;
        ViewPager pager = previewer.findViewById(R.id.preview_viewpager);
        // The same middle page view is checked after each swipe, so the adapter has to redraw the
        // current picture into page 1 rather than move to another page.
        View page = ((PreviewPagerAdapter) pager.getAdapter()).getPage(1);
        assertEquals(View.VISIBLE, previewer.getVisibility());
        assertSame(grid.getAdapter().getItem(1), previewer.currentInfo);
        assertEquals(thumbnailColour(previewer.currentInfo), colour(page));

        // A drag of -0.7 page widths moves to the next item; 0.7 moves back.
        swipe(pager, -0.7f);
        assertSame(grid.getAdapter().getItem(2), previewer.currentInfo);
        assertEquals(thumbnailColour(previewer.currentInfo), colour(page));
        swipe(pager, 0.7f);
        ImageItem item = previewer.currentInfo;
        assertSame(grid.getAdapter().getItem(1), item);
        assertEquals(thumbnailColour(item), colour(page));
    }

    @Test
    public void applySetsTheWallpaperRatesItAndCropShowsTheLauncherOverIt() throws Exception {
        ImagePreviewer previewer = preview(open(), 0);
        ImageItem item = previewer.currentInfo;
        // viewing rates a picture 1, applying it 5
        assertTrue(ratings().contains(item.entryId + "\t1"));
        apply(previewer);
        assertEquals("The wallpaper is set", ShadowToast.getTextOfLatestToast());
        // The wallpaper's corner pixel equals the thumbnail's, which ties the set wallpaper to the
        // applied item.
        assertEquals(thumbnailColour(item), wallpaper(app).getPixel(0, 0));
        assertEquals(item.entryId + "\t5", ratings().get(ratings().size() - 1));
        // Applying sends a "wallpaper_changed" broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "wallpaper_changed".equals(i.getAction())));

        previewer.findViewById(R.id.preview_btn_info_close).performClick();
        previewer.findViewById(R.id.preview_toolbar_crop).performClick();
        View page = ((PreviewPagerAdapter) ((ViewPager) previewer.findViewById(R.id.preview_viewpager)).getAdapter()).getPage(1);
        // The page is drawn once offscreen so that crop mode runs the draw callback; each call has
        // to name this page.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(overlays.size() > 0 && overlays.stream().allMatch(view -> view == page));
    }

    @Test
    public void withACropAppApplyCropsThereAndSetsWhatItReturns() throws Exception {
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.name = "Crop";
        crop.activityInfo.packageName = "com.example.crop";
        crop.activityInfo.applicationInfo = new ApplicationInfo();
        crop.activityInfo.applicationInfo.packageName = "com.example.crop";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
        WallpaperOnlineActivity activity = open();
        ImagePreviewer previewer = preview(activity, 0);
        apply(previewer);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop app gets the cached original file, and outputX 720 is the display width: 360 dp
        // at xhdpi (2x) is 720 px.
        assertEquals(Uri.fromFile(DiskCache.getCachedFile(app, previewer.currentInfo.originalFile)), started.getData());
        assertEquals(720, started.getIntExtra("outputX", 0));
        Uri output = started.getParcelableExtra("output");
        Bitmap cropped = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // Here the test plays the crop app: it writes a red 720x1280 PNG to the output path and
        // returns RESULT_OK with that Uri.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("output", output));
        assertEquals(Color.RED, wallpaper(app).getPixel(0, 0));
        assertEquals("The wallpaper is set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGalleryScreenSavesThePictureForItsCallerAtTheDisplaysSize() throws Exception {
        ImagePreviewer previewer = preview(open(OnlineGalleryActivity.class, new Intent()
                .putExtra("custom_pic_name", "page.png").putExtra("refresh_action", "page_changed")), 0);
        apply(previewer);
        Bitmap saved = BitmapFactory.decodeFile(app.getFileStreamPath("page.png").getPath());
        // The saved picture is 720x1280 px, the display's size: 360x640 dp at 2x.
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        assertEquals(thumbnailColour(previewer.currentInfo), saved.getPixel(0, 0));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "page_changed".equals(i.getAction())));
    }

    @Test
    public void saveReachesTheLicenceCheckWhichRefuses() throws Exception {
        HttpServer licence = LicenseServer.start(app.getString(mobi.ralvoto.R.string.license_server));
        try {
            ImagePreviewer previewer = preview(open(), 0);
            // downloadEnabled is set before the tap; the refusal has to leave it true, as checked
            // below.
            previewer.downloadEnabled = true;
            previewer.findViewById(R.id.preview_toolbar_download).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(List.of("No licence", "Saving online wallpapers needs a licence.", "Get a licence", "Cancel"),
                    texts(ShadowDialog.getLatestDialog()));
            assertTrue(previewer.downloadEnabled);
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Get a licence").performClick();
            // The licence link carries the app's package name in pack_name.
            assertEquals("http://store.example/zhcn/apps/app-info?pack_name=" + app.getPackageName(),
                    shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            licence.stop(0);
        }
    }

    @Test
    public void withTheLicenceServerDownTheWarningsRetryReachesItOnceItIsBack() throws Exception {
        WallpaperOnlineActivity activity = open();
        // No licence server is running, so the check cannot be answered and TaskUI is started with
        // its warning.
        preview(activity, 0).findViewById(R.id.preview_toolbar_download).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<TaskUI> ui = Robolectric.buildActivity(TaskUI.class, shadowOf(app).getNextStartedActivity()).setup();
        settle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Warning", texts(warning).get(0));

        HttpServer licence = LicenseServer.start(app.getString(mobi.ralvoto.R.string.license_server));
        try {
            // TaskUI closes, then acts on the tap
            button(warning.getWindow().getDecorView(), "Renew").performClick();
            ui.pause().stop().destroy();
            // Waiting for a dialog other than the warning catches the refusal that the retry
            // brings up.
            await(() -> ShadowDialog.getLatestDialog() != warning);
            assertEquals("No licence", texts(ShadowDialog.getLatestDialog()).get(0));
        } finally {
            licence.stop(0);
        }
    }

    @Test
    public void withTheServerStoppedTheErrorDialogEndsTheScreenWhichLoadsWhenOpenedAgain() throws Exception {
        // The server is stopped before the screen opens so that its first load fails and shows the
        // error dialog.
        StubServer.stop();
        WallpaperOnlineActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Network error", texts(dialog).get(0));
        button(dialog.getWindow().getDecorView(), "OK").performClick();
        assertTrue(activity.isFinishing());

        StubServer.start();
        // Once the server is back, a newly opened screen lists the latest pictures again.
        assertEquals(ids(ApiClient.fetchLatestWallpapers(12)), ids(open().recentGrid));
    }

    @Test
    public void theApiTestScreenShowsTheAnswersAndDownloadsAPictureFromItsMenu() throws Exception {
        APITest test = Robolectric.buildActivity(APITest.class).setup().get();
        test.findViewById(IdResourceIds.buttonFile).performClick();
        settle();
        // The status text is passed as the assert message, so a failure shows what the screen
        // printed.
        assertTrue(test.statusView.getText().toString(), test.statusView.getText().toString().contains("name=Sky\ncategoryID=2\ncount=24"));
        ((TextView) test.findViewById(IdResourceIds.countText)).setText("2");
        test.findViewById(IdResourceIds.buttonCount).performClick();
        settle();
        // The expectation comes from the same ApiClient call with category 2, page size 10 and
        // page 0.
        assertEquals(ids(ApiClient.fetchCategoryWallpapers(2, 10, 0)), ids(test.wallpaperSet));

        // RoboMenu stands in for the system options menu, so that onCreateOptionsMenu and
        // onOptionsItemSelected can be driven by hand.
        RoboMenu menu = new RoboMenu(test);
        test.onCreateOptionsMenu(menu);
        assertEquals("SKY|2000", menu.getItem(0).getTitle().toString());
        test.onOptionsItemSelected(menu.getItem(0));
        settle();
        // After the menu's download, the picture is set as the status view's background; its
        // height of 1280 is checked.
        assertEquals(1280, ((BitmapDrawable) test.statusView.getBackground()).getBitmap().getHeight());
    }

    private void swipe(ViewPager pager, float pages) {
        pager.beginFakeDrag();
        // The drag covers pages times the pager's width in pixels; settling before endFakeDrag
        // lets the move take effect before the pager picks a page.
        pager.fakeDragBy(pages * pager.getWidth());
        settle();
        pager.endFakeDrag();
        settle();
    }
}
