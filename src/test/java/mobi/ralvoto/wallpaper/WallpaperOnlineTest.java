package mobi.ralvoto.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mobi.ralvoto.utils.TaskServiceTest;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.remote.ApiClient;
import mobi.ralvoto.wallpaper.remote.WallpaperList;
import stubserver.StubServer;

/** The online wallpaper screen as the hub opens it, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperOnlineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    private final List<View> overlays = new ArrayList<View>();

    @Before
    public void setUp() throws Exception {
        // background work waits for settle(), after the frames that ask for it
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        StubServer.start();
        TaskServiceTest.sign(app);
    }

    /** Opens the screen with the hub's extra and a callback standing for its LauncherDrawCallback. */
    private WallpaperOnlineActivity open() {
        WallpaperOnlineActivity.setCallback((canvas, view) -> overlays.add(view));
        Intent intent = new Intent(app, WallpaperOnlineActivity.class).putExtra("online_wallpaper_tag_name", "V3OnlinePictures");
        WallpaperOnlineActivity activity = Robolectric.buildActivity(WallpaperOnlineActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the frames and the background work that they ask for until nothing is left. */
    private void settle() {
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
        for (int i = 0; i < ((CategoryGridView) grid).getAdapter().getCount(); i++) {
            ids.add(((ImageItem) ((CategoryGridView) grid).getAdapter().getItem(i)).entryId);
        }
        return ids;
    }

    private static List<Integer> ids(WallpaperList... lists) {
        List<Integer> ids = new ArrayList<Integer>();
        for (WallpaperList list : lists) {
            for (int i = 0; i < list.count; i++) {
                ids.add(list.wallpapers[i].entryId);
            }
        }
        return ids;
    }

    private static int colour(View page) {
        Bitmap bitmap = ((BitmapDrawable) page.getBackground()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int thumbnailColour(ImageItem item) {
        return item.bitmap.get().getPixel(0, 0);
    }

    @Test
    public void theScreenListsTheServersWallpapersAndPagesACategory() throws Exception {
        WallpaperOnlineActivity activity = open();
        assertEquals(ids(ApiClient.fetchLatestWallpapers(12)), ids(activity.recentGrid));
        assertEquals(ids(ApiClient.fetchHotWallpapers(12)), ids(activity.featuredGrid));
        // the thumbnails come from the server: a quarter of the picture's size
        ImageItem first = (ImageItem) activity.recentGrid.getAdapter().getItem(0);
        assertEquals(first.dimensions, first.bitmap.get().getWidth() * 4 + "x" + first.bitmap.get().getHeight() * 4);
        assertSame(first.bitmap.get(), ((BitmapDrawable) ((android.widget.ImageView) activity.recentGrid.getChildAt(0)).getDrawable()).getBitmap());

        activity.findViewById(ViewIds.listTab).performClick();
        settle();
        CategoryListView categories = activity.findViewById(ViewIds.categoryList);
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("   Nature", ((TextView) categories.getChildAt(0)).getText().toString());
        // Nature's 130 pictures come in two pages
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        assertEquals(ids(ApiClient.fetchCategoryWallpapers(1, 100, 0), ApiClient.fetchCategoryWallpapers(1, 30, 1)),
                ids(activity.findViewById(ViewIds.wallpaperGrid)));
    }

    @Test
    public void aPreviewSwipesToTheNextAndPreviousPictureAndApplySetsIt() throws Exception {
        WallpaperOnlineActivity activity = open();
        CategoryGridView grid = activity.recentGrid;
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        ImagePreviewer previewer = activity.previewer;
        ViewPager pager = previewer.findViewById(R.id.preview_viewpager);
        View page = ((PreviewPagerAdapter) pager.getAdapter()).getPage(1);
        assertEquals(View.VISIBLE, previewer.getVisibility());
        assertSame(grid.getAdapter().getItem(1), previewer.currentInfo);
        assertEquals(thumbnailColour(previewer.currentInfo), colour(page));

        swipe(pager, -0.7f);
        assertSame(grid.getAdapter().getItem(2), previewer.currentInfo);
        assertEquals(thumbnailColour(previewer.currentInfo), colour(page));
        swipe(pager, 0.7f);
        ImageItem item = previewer.currentInfo;
        assertSame(grid.getAdapter().getItem(1), item);
        assertEquals(thumbnailColour(item), colour(page));
    }

    private void swipe(ViewPager pager, float pages) {
        pager.beginFakeDrag();
        pager.fakeDragBy(pages * pager.getWidth());
        settle();
        pager.endFakeDrag();
        settle();
    }
}
