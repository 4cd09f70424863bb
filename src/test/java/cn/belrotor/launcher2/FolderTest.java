/*
 * Drives folder creation, renaming, paging, emptying and joining through long presses, drags and
 * taps on a Robolectric launcher. Each test then checks both the live views and what a restarted
 * launcher reloads. makeFolder, open and contents are the shared steps: makeFolder builds the
 * Communication folder on page 1, open taps it and waits for it to show, and contents reads the
 * folder's model rather than its views. restart waits for the database worker before starting
 * again, so the checks made after a restart see every write the drags made.
 */
package cn.belrotor.launcher2;

import static cn.belrotor.launcher2.DragTest.at;
import static cn.belrotor.launcher2.DragTest.dropAt;
import static cn.belrotor.launcher2.DragTest.frames;
import static cn.belrotor.launcher2.DragTest.icon;
import static cn.belrotor.launcher2.DragTest.longPress;
import static cn.belrotor.launcher2.LauncherStart.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Folders, as a user makes and uses them with the finger. Page 1 starts as [Calendar, Mail, Maps,
 * Music, Notes], the dock as [Phone, Messages, Browser, Camera]; in us.db Phone and Messages are
 * "Communication", the com.example apps have no category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

    /** Messages goes from the dock to page 1 and Phone is dropped on it; its icon is the folder's. */
    static BubbleTextView makeFolder(Launcher launcher) {
        // Messages is moved onto the page first, so Phone's later drop lands on an icon of the
        // page and not of the dock.
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(launcher.toolbar, "Messages"));
        dropAt(launcher, at(page, 0.5f, 0.6f));
        // The icon is looked up again on the page after the drop, so Phone is aimed at its new
        // place there; this view is returned as the folder's icon.
        BubbleTextView messages = (BubbleTextView) icon(page, "Messages");
        longPress(launcher, icon(launcher.toolbar, "Phone"));
        dropAt(launcher, at(messages, 0.5f, 0.5f));
        return messages;
    }

    /** A tap on the folder's icon; the folder's first page. */
    static CellLayout open(Launcher launcher, View folderIcon) {
        // The 100 ms of frames let the opening finish before the folder's first page is read.
        folderIcon.performClick();
        frames(launcher, 100);
        return (CellLayout) launcher.folderLayout.getPageAt(0);
    }

    /**
     * Titles come from the FolderInfo in the tag, in getSortedContents order, so this works on a
     * closed folder too; for the made folder it gives [Messages, Phone].
     */
    static ArrayList<String> contents(View folderIcon) {
        ArrayList<String> titles = new ArrayList<String>();
        for (Object o : ((FolderInfo) folderIcon.getTag()).getSortedContents()) {
            titles.add(((ItemInfo) o).getTitle());
        }
        return titles;
    }

    static Launcher restart() throws Exception {
        // Pending database writes are finished first, so the new launcher loads the state left by
        // the drags and not an older one.
        LauncherDbHelperTest.waitForWorker();
        return LauncherStart.start();
    }

    /** What the folder of that title holds once the launcher has started again. */
    static ArrayList<String> contentsAfterRestart(String title) throws Exception {
        // The title must name a folder icon on the first page of the restarted launcher.
        return contents(icon(restart().workspace.getScreenAt(0), title));
    }

    @Test
    public void appsOfOneCategoryDroppedOnEachOtherMakeAFolderNamedAfterIt() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        BubbleTextView folder = makeFolder(launcher);
        assertEquals("Communication", folder.getLabel());
        assertEquals(Arrays.asList("Messages", "Phone"), contents(folder));
        // The folder icon is appended after Tools. With Phone and Messages gone, the dock keeps
        // Browser and Camera.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Communication"),
                labels(launcher.workspace.getScreenAt(0)));
        assertEquals(Arrays.asList("Browser", "Camera"), labels(launcher.toolbar));

        // The folder and its order survive a restart.
        assertEquals(Arrays.asList("Messages", "Phone"), contentsAfterRestart("Communication"));
    }

    @Test
    public void appsOfNoCategoryMakeAFolderWithTheDefaultName() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(page, "Mail"));
        // Mail is dropped on Music, so Music comes first in the folder and Mail second. The folder
        // takes Music's place between Maps and Notes, Mail's slot closes up, and with no category
        // the name falls back to "Folder".
        dropAt(launcher, at(icon(page, "Music"), 0.5f, 0.5f));
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Folder", "Notes", "APK Installer", "Browser", "Tools"), labels(page));
        assertEquals(Arrays.asList("Music", "Mail"), contents(icon(page, "Folder")));
    }

    @Test
    public void sortedByNameTheFolderStandsAmongTheAppsAndStaysThereAfterARestart() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        makeFolder(launcher);
        // After sortItems(1) the folder is ordered by its title: Communication falls between
        // Calendar and Mail.
        launcher.sortItems(1);
        List<String> sorted = Arrays.asList("APK Installer", "App Hub", "Browser", "Calendar", "Communication", "Mail", "Maps", "Music", "Notes", "Tools");
        assertEquals(sorted, labels(launcher.workspace.getScreenAt(0)));
        // The sorted order is stored, so the restarted page shows it too.
        assertEquals(sorted, labels(restart().workspace.getScreenAt(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOpensTheFolderWhoseIconShowsItsFirstItems() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        final BubbleTextView folder = makeFolder(launcher);
        // Messages is drawn in the first cell of the folder's ground, the fifth cell is empty
        final int[] first = FolderInfo.getCellPosition(0);
        final int[] fifth = FolderInfo.getCellPosition(4);
        // The pixels are sampled 2 px inside cells 0 and 4 of the icon's ground, and the loop
        // waits until they differ, that is until the icon has been redrawn with its contents.
        // NATIVE graphics mode gives getPixel real drawn pixels.
        ThemeManagerTest.idleUntil(() -> ThemeManagerTest.icon(folder).getPixel(first[0] + 2, first[1] + 2)
                != ThemeManagerTest.icon(folder).getPixel(fifth[0] + 2, fifth[1] + 2));

        CellLayout page = open(launcher, folder);
        assertTrue(launcher.folderLayout.isOpen());
        assertEquals(Arrays.asList("Messages", "Phone"), labels(page));
        assertEquals("Communication", launcher.folderLayout.titleInput.getText().toString());
        // This writes a screenshot to target/folder.png and asserts nothing.
        LauncherStart.savePicture(launcher, "target/folder.png");
        // home closes it
        launcher.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(launcher.folderLayout.isOpen());
        // The folder's parent container is hidden as well, not only the folder marked as closed.
        assertEquals(View.GONE, ((View) launcher.folderLayout.getParent()).getVisibility());
    }

    @Test
    public void theTitleFieldRenamesTheFolderAndAnEmptyTitleKeepsTheOldOne() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        BubbleTextView folder = makeFolder(launcher);
        open(launcher, folder);
        FolderLayout layout = launcher.folderLayout;
        layout.titleInput.setText("Calls");
        // IME_ACTION_DONE commits the title, and the frames let the desktop icon's label follow.
        layout.titleInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        frames(launcher, 50);
        assertEquals("Calls", folder.getLabel());

        layout.titleInput.setText("");
        // Enter on an empty field restores the previous title in the field, and the model keeps it
        // too.
        layout.titleInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Calls", layout.titleInput.getText().toString());
        assertEquals("Calls", ((FolderInfo) folder.getTag()).getTitle());

        // The new name is stored: after the restart the folder is found as "Calls".
        assertEquals(Arrays.asList("Messages", "Phone"), contentsAfterRestart("Calls"));
    }

    @Test
    public void iconsAreDraggedToTheNextPageAndOutAndAFolderOfOneStays() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout desktop = launcher.workspace.getScreenAt(0);
        BubbleTextView folder = makeFolder(launcher);
        CellLayout first = open(launcher, folder);
        FolderLayout layout = launcher.folderLayout;
        // resting at the page's right side carries Phone to a new page
        longPress(launcher, icon(first, "Phone"));
        // The finger rests at 0.99 of the page's width, and 1200 ms of frames let the edge hold
        // open a second page.
        DragTest.touch(launcher, MotionEvent.ACTION_MOVE, at(first, 0.99f, 0.5f));
        frames(launcher, 1200);
        assertEquals(1, layout.getCurrentScreen());
        // Page 1 is read before the drop, because the drag created it.
        CellLayout second = (CellLayout) layout.getPageAt(1);
        dropAt(launcher, at(layout, 0.5f, 0.5f));
        assertEquals(Arrays.asList("Messages"), labels(first));
        assertEquals(Arrays.asList("Phone"), labels(second));

        // lifted above the folder's page, Phone leaves the folder, which closes with Messages in it
        longPress(launcher, icon(second, "Phone"));
        // A drop at 0.05 of the desktop's height lies above the folder's page, so Phone leaves the
        // folder.
        dropAt(launcher, at(desktop, 0.5f, 0.05f));
        assertFalse(layout.isOpen());
        // Phone is appended after the folder, and a folder holding only Messages stays on the
        // desktop.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Communication", "Phone"), labels(desktop));
        assertEquals(Arrays.asList("Messages"), contents(folder));

        Launcher again = restart();
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Communication", "Phone"),
                labels(again.workspace.getScreenAt(0)));
        assertEquals(Arrays.asList("Messages"), contents(icon(again.workspace.getScreenAt(0), "Communication")));
    }

    @Test
    public void theLastIconOutTakesTheFolderAway() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout desktop = launcher.workspace.getScreenAt(0);
        BubbleTextView folder = makeFolder(launcher);
        // Each pass reopens the folder, because dragging an icon out closes it.
        for (String app : new String[] { "Messages", "Phone" }) {
            longPress(launcher, icon(open(launcher, folder), app));
            dropAt(launcher, at(desktop, 0.5f, 0.05f));
        }
        // Once the last icon is out, the folder icon is detached from the page, Messages takes its
        // place and Phone follows.
        assertNull(folder.getParent());
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Messages", "Phone"), labels(desktop));
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Messages", "Phone"),
                labels(restart().workspace.getScreenAt(0)));
    }

    @Test
    public void anIconRestingOnAFolderOpensItAndJoinsIt() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout desktop = launcher.workspace.getScreenAt(0);
        BubbleTextView folder = makeFolder(launcher);
        longPress(launcher, icon(desktop, "Notes"));
        // The finger is moved onto the folder without lifting. Waiting FOLDER_OPEN_DELAY plus 100
        // ms lets the hover open it.
        DragTest.touch(launcher, MotionEvent.ACTION_MOVE, at(folder, 0.5f, 0.5f));
        frames(launcher, Launcher.FOLDER_OPEN_DELAY + 100);
        assertTrue(launcher.folderLayout.isOpen());
        CellLayout page = (CellLayout) launcher.folderLayout.getPageAt(0);
        // The drop at 0.9, 0.2 of the open page appends Notes as the third item, in both the views
        // and the model.
        dropAt(launcher, at(page, 0.9f, 0.2f));
        assertEquals(Arrays.asList("Messages", "Phone", "Notes"), labels(page));
        assertEquals(Arrays.asList("Messages", "Phone", "Notes"), contents(folder));
        assertEquals(Arrays.asList("Messages", "Phone", "Notes"), contentsAfterRestart("Communication"));
    }
}
