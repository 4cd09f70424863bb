/*
 * Drives every list and bitmap load by wrapping each job in a LoadTask whose LoadRequest carries
 * two ResultCallback objects, one doing the work and one cleaning up and reporting to the
 * LoaderListener. List types are plain ints: -100 current, -200 favorite, -400 recent, -300
 * categories, and any other value a category id whose pages share pageList. Tasks live in two
 * static lists shared by all loaders, runningTasks for list and bitmap work and pendingTasks for
 * setup and rating jobs, and the cancel helpers prune them before new work is added. Bitmaps are
 * cached in soft references on each item, thumbnails in bitmap and full-size originals in
 * bitmapRef.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import mobi.ralvoto.wallpaper.StringRes;
import mobi.ralvoto.wallpaper.remote.ApiClient;
import mobi.ralvoto.wallpaper.remote.Category;
import mobi.ralvoto.wallpaper.remote.CategoryList;
import mobi.ralvoto.wallpaper.remote.Wallpaper;
import mobi.ralvoto.wallpaper.remote.WallpaperList;

import org.json.JSONException;

public class ImageLoader {
    private int currentPage;
    private ArrayList currentList;
    Context context;
    /**
     * Set by navigate and read by enqueueItemLoad, which rates the item only after a CURRENT move.
     */
    private LoadDirection direction;
    private ArrayList favoriteList;
    ArrayList recentList;
    LoaderListener listener;
    /**
     * Static, so tasks from an earlier loader outlive it; the constructor cancels leftovers in
     * both lists. SetupDoneCallback and ItemDoneCallback remove their own tasks from here.
     */
    static ArrayList pendingTasks = new ArrayList();
    /**
     * Holds list, page and bitmap tasks; done callbacks remove their own task, and the cancel
     * helpers remove the ones they cancel.
     */
    static ArrayList runningTasks = new ArrayList();
    /**
     * Counts bitmap requests; cancelStale resumes a waiting page task only when this is a multiple
     * of 5.
     */
    private int ticks = 0;
    private ArrayList categories = new ArrayList();
    /**
     * One list shared by every page of the open category; each page appends to it.
     */
    private ArrayList pageList = new ArrayList();
    /**
     * Twelve empty items handed to the listener while a list is still being fetched.
     */
    private ArrayList placeholders = new ArrayList();
    /**
     * Copy buffer reused by every download in loadBitmap.
     */
    byte[] buffer = new byte[2048];

    public ImageLoader(Context context, LoaderListener listener) {
        this.currentList = new ArrayList();
        this.favoriteList = new ArrayList();
        this.recentList = new ArrayList();
        ApiClient.init(context);
        this.context = context;
        this.listener = listener;
        // Tasks left by a previous loader sit in the static lists, so they are cancelled before
        // this loader queues its own.
        if (runningTasks.size() > 0) {
            cancelAllTasks();
        }
        if (pendingTasks.size() > 0) {
            cancelPendingTasks();
        }
        // Queues a job whose work step clears the disk cache.
        enqueueSetup(this.context);
        for (int i = 0; i < 12; i++) {
            this.placeholders.add(new ImageItem());
        }
    }

    /**
     * The task goes to pendingTasks, and SetupDoneCallback removes it from there when it
     * completes.
     */
    private void enqueueSetup(Context context) {
        LoadRequest request = new LoadRequest(0, 0, 0, null, new CacheClearCallback(this, context), new SetupDoneCallback(this));
        LoadTask task = new LoadTask(0);
        task.setRequest(request);
        pendingTasks.add(task);
    }

    /**
     * Queues a rating job: filePin true sends 5 to rateWallpaper and also lets the item join the
     * recent list, a CURRENT navigation sends 1, and any other direction queues nothing.
     * ItemDoneCallback takes the task back out of pendingTasks.
     */
    public void enqueueItemLoad(ImageItem item, boolean filePin) {
        int itemPage;
        if (filePin) {
            itemPage = 5;
        } else if (this.direction == LoadDirection.CURRENT) {
            itemPage = 1;
        } else {
            return;
        }
        LoadRequest request = new LoadRequest(0, 0, 0, null, new SaveRecentCallback(this, item, itemPage, filePin), new ItemDoneCallback(this));
        LoadTask task = new LoadTask(0);
        task.setRequest(request);
        pendingTasks.add(task);
    }

    /**
     * Matches by originalFile; items with a null originalFile never match, and the scan runs over
     * the whole list even after a hit.
     */
    boolean containsItem(ArrayList itemList, ImageItem item) {
        boolean contained = false;
        for (int i = 0; i < itemList.size(); i++) {
            ImageItem other = (ImageItem) itemList.get(i);
            if (other.originalFile != null && other.originalFile.equals(item.originalFile)) {
                contained = true;
            }
        }
        return contained;
    }

    /**
     * Returns the decoded bitmap or null, publishing progress on the task: 90 before decoding a
     * cached file and 100 once a bitmap exists. With filePin the disk cache is tried first and a
     * download is streamed into it; without it the stream is decoded straight to memory; type -400
     * reads PreviewStore instead of the network.
     */
    final Bitmap loadBitmap(int type, String url, int fileSize, boolean filePin, LoadTask task) throws IOException {
        Bitmap bitmap = null;
        if (filePin) {
            String fileName = DiskCache.getPath(this.context, url);
            if (fileName != null) {
                File file = new File(fileName);
                // A cached file that fails to decode falls through to a fresh download.
                if (file.exists() && file.canRead()) {
                    task.publish(90);
                    bitmap = BitmapDecoder.decodeFile(fileName);
                    if (bitmap != null) {
                        task.publish(100);
                        return bitmap;
                    }
                }
            }
        }
        if (type != -400) {
            InputStream in = ApiClient.openUrl(url);
            // Thumbnails bypass the disk cache entirely.
            if (!filePin) {
                bitmap = BitmapFactory.decodeStream(in);
            } else if (in != null) {
                float size = fileSize;
                int read = 0;
                FileOutputStream fos = DiskCache.openForWrite(this.context, url);
                // No cache file could be opened, so the stream is closed and nothing is decoded.
                if (fos == null) {
                    in.close();
                    return null;
                }
                while (true) {
                    // Cancellation and read errors both set read to 0, which the check after the
                    // loop treats as failure.
                    if (task.isCancelled()) {
                        read = 0;
                        break;
                    }
                    int count;
                    try {
                        count = in.read(this.buffer);
                        if (count == -1) {
                            break;
                        }
                        fos.write(this.buffer, 0, count);
                    } catch (IOException e) {
                        read = 0;
                        break;
                    }
                    read += count;
                    // The download fills 0 to 90 percent, leaving the rest for decoding. Example:
                    // fileSize 307200 with 153600 bytes read gives (153600 / 307200) * 90 = 45; a
                    // fileSize below the real length would pass 90, hence the cap.
                    if (size > 0.0f) {
                        int progress = (int) ((read / size) * 90.0f);
                        Integer[] numArr = new Integer[1];
                        if (progress > 90) {
                            progress = 90;
                        }
                        numArr[0] = progress;
                        task.publish(numArr);
                    }
                    Arrays.fill(this.buffer, (byte) 0);
                }
                // Also true for an empty stream; the partial or empty cache file is removed so a
                // later call does not decode it.
                if (read <= 0) {
                    fos.close();
                    in.close();
                    DiskCache.remove(this.context, url);
                    return null;
                }
                fos.flush();
                fos.close();
                // Decodes from the cache file just written, since the stream has been consumed.
                bitmap = BitmapDecoder.decodeFile(DiskCache.getPath(this.context, url));
            }
            // With filePin and a null stream, bitmap stays null and nothing was written.
            if (in != null) {
                in.close();
            }
        } else {
            bitmap = PreviewStore.load(this.context, url);
        }
        if (bitmap != null) {
            task.publish(100);
        }
        return bitmap;
    }

    /**
     * Each call ticks the counter and prunes stale work first. A request for the item's
     * originalFile is a full-size load of kind -600 and cancels any earlier -600 task, so one
     * original downloads at a time; anything else is a -500 thumbnail load. The task joins
     * runningTasks in state 0 and BitmapDoneCallback later removes it.
     */
    private void enqueueBitmapTask(final int type, final int index, final String url, final Object item) {
        int kind;
        this.ticks++;
        cancelStale();
        boolean filePin = false;
        if ((item instanceof ImageItem) && url.equals(((ImageItem) item).originalFile)) {
            filePin = true;
            cancelTasksExcept(true);
            kind = -600;
        } else {
            kind = -500;
        }
        LoadRequest request = new LoadRequest(kind, 0, 0, null, new BitmapLoadCallback(this, filePin, item, type, url), new BitmapDoneCallback(this, item, filePin, type, index));
        LoadTask task = new LoadTask(kind);
        task.setRequest(request);
        task.setState(0);
        runningTasks.add(task);
    }

    /**
     * changed false replaces the slot's contents, true appends to them. The class lock keeps two
     * fills from interleaving in a shared list.
     */
    private void fillItems(WallpaperList list, ArrayList slot, Boolean changed) {
        synchronized (ImageLoader.class) {
            String base = list.baseURL;
            if (!changed.booleanValue()) {
                slot.clear();
            }
            for (int i = 0; i < list.wallpapers.length; i++) {
                Wallpaper wp = list.wallpapers[i];
                ImageItem item = new ImageItem();
                item.entryId = wp.entryId;
                item.thumbnailFile = String.valueOf(base) + wp.thumbnailFile;
                item.description = wp.description;
                item.originalFile = String.valueOf(base) + wp.originalFile;
                // KB is used when the file is at least 1024 bytes: 2048 gives "2KB", 500 gives
                // "500Bytes"; BitmapLoadCallback parses the KB form back into bytes.
                item.size = wp.originalFileSize / 1024 != 0 ? String.valueOf(wp.originalFileSize / 1024) + "KB" : String.valueOf(wp.originalFileSize) + "Bytes";
                item.imageType = wp.imageType;
                item.rate = wp.rate;
                item.adUrl = wp.adUrl;
                item.dimensions = String.valueOf(wp.width) + "x" + wp.height;
                item.category = wp.category;
                slot.add(item);
            }
        }
    }

    /**
     * Appends without clearing; runRequest calls it only when the category list is empty.
     */
    private void fillCategories(CategoryList list, ArrayList slot) {
        String base = list.baseURL;
        for (int i = 0; i < list.categories.length; i++) {
            Category category = list.categories[i];
            CategoryItem item = new CategoryItem();
            item.categoryId = category.categoryId;
            item.name = category.name;
            item.count = category.count;
            item.thumbnailFile = String.valueOf(base) + category.thumbnailFile;
            slot.add(item);
        }
    }

    /**
     * Work step shared by the list, category and page sync callbacks. Fetch failures are printed
     * and leave the lists as they were.
     */
    void runRequest(LoadTask task, LoadRequest request, Boolean changed) {
        // Only fetch when the list does not hold the requested page yet
        if (request.items != null && (request.items.size() <= 0 || request.items.size() < request.page * 100 + 1)) {
            WallpaperList list;
            // Any type other than -100 and -200 is a category id fetched by count and page; -100
            // and -200 use fetchLatestWallpapers and fetchHotWallpapers with count only.
            if (request.type != -100 && request.type != -200) {
                try {
                    list = ApiClient.fetchCategoryWallpapers(request.type, request.count, request.page);
                } catch (IOException e) {
                    e.printStackTrace();
                    list = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    list = null;
                }
            } else {
                try {
                    if (request.type == -100) {
                        list = ApiClient.fetchLatestWallpapers(request.count);
                    } else {
                        list = ApiClient.fetchHotWallpapers(request.count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    list = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    list = null;
                }
            }
            if (list != null) {
                fillItems(list, request.items, changed);
            }
        }
        // Only the category request carries a list here; it is filled once, while empty.
        if (request.categories != null && request.categories.size() <= 0) {
            CategoryList categoryList;
            try {
                categoryList = ApiClient.fetchCategories();
            } catch (IOException e) {
                e.printStackTrace();
                categoryList = null;
            } catch (JSONException e) {
                e.printStackTrace();
                categoryList = null;
            }
            if (categoryList != null) {
                fillCategories(categoryList, request.categories);
            }
        }
    }

    /**
     * A loaded list is reported at once; otherwise placeholders are shown and a task fetches count
     * items into currentList, replacing its contents. Tasks for the current and favorite lists
     * survive cancelNonCurrent.
     */
    public void loadCurrentPage(int count) {
        cancelNonCurrent();
        if (this.currentList.size() > 0) {
            this.listener.onListLoaded(-100, this.currentList);
            return;
        }
        this.listener.onListLoaded(-100, this.placeholders);
        LoadRequest request = new LoadRequest(-100, 0, count, this.currentList, new CurrentSyncCallback(this), new CurrentDoneCallback(this));
        LoadTask task = new LoadTask(-100);
        task.setRequest(request);
        runningTasks.add(task);
    }

    /**
     * Same flow as loadCurrentPage, for favoriteList under type -200.
     */
    public void loadFavoritePage(int count) {
        cancelNonCurrent();
        if (this.favoriteList.size() > 0) {
            this.listener.onListLoaded(-200, this.favoriteList);
            return;
        }
        this.listener.onListLoaded(-200, this.placeholders);
        LoadRequest request = new LoadRequest(-200, 0, count, this.favoriteList, new FavoriteSyncCallback(this), new FavoriteDoneCallback(this));
        LoadTask task = new LoadTask(-200);
        task.setRequest(request);
        runningTasks.add(task);
    }

    /**
     * Cancels everything, then reports the loaded categories or fetches them into the categories
     * list, which countOfCategory and getTitle read.
     */
    public void loadCategories() {
        cancelAllTasks();
        if (this.categories.size() > 0) {
            this.listener.onCategoriesLoaded(this.categories);
            return;
        }
        LoadRequest request = new LoadRequest(-300, this.categories, new CategorySyncCallback(this), new CategoryDoneCallback(this));
        LoadTask task = new LoadTask(-300);
        task.setRequest(request);
        runningTasks.add(task);
    }

    /**
     * Returns 0 for an unknown id, which makes loadCategoryPages queue no pages.
     */
    private int countOfCategory(int categoryId) {
        Iterator it = this.categories.iterator();
        while (it.hasNext()) {
            CategoryItem category = (CategoryItem) it.next();
            if (category.categoryId == categoryId) {
                return category.count;
            }
        }
        return 0;
    }

    /**
     * Builds one task per 100 items of the category, all appending to the cleared pageList. The
     * page count is a ceiling division: 250 items give 3 pages of 100, 100 and 50; 200 give 2
     * pages, the last holding 100.
     */
    public void loadCategoryPages(int categoryId) {
        int itemCount;
        cancelAllTasks();
        this.pageList.clear();
        System.gc();
        int totalItemCount = countOfCategory(categoryId);
        int pageCount = totalItemCount % 100 == 0 ? totalItemCount / 100 : (totalItemCount / 100) + 1;
        int lastPageCount = totalItemCount % 100 == 0 ? 100 : totalItemCount % 100;
        int pageIndex = 0;
        while (true) {
            int page = pageIndex;
            if (page < pageCount) {
                if (page < pageCount - 1) {
                    itemCount = 100;
                } else {
                    itemCount = lastPageCount;
                }
                LoadRequest request = new LoadRequest(categoryId, page, itemCount, this.pageList, new PageSyncCallback(this), new PageDoneCallback(this));
                LoadTask task = new LoadTask(categoryId);
                // Only the first page gets its request directly; cancelStale resumes the others
                // one at a time.
                if (page == 0) {
                    task.setRequest(request);
                } else {
                    // Later pages wait in state 19 until resumed
                    task.setDelayedRequest(request);
                    task.setState(19);
                }
                runningTasks.add(task);
                pageIndex = page + 1;
            } else {
                return;
            }
        }
    }

    /**
     * A live soft reference is reported synchronously through onBitmapLoaded; otherwise a
     * thumbnail task is queued. Out-of-range positions do nothing, and any type not listed indexes
     * pageList.
     */
    public void requestBitmap(int type, int position) {
        if (type == -100) {
            if (position >= 0 && position < this.currentList.size()) {
                ImageItem item = (ImageItem) this.currentList.get(position);
                if (item.bitmap != null && item.bitmap.get() != null) {
                    this.listener.onBitmapLoaded(type, position, (Bitmap) item.bitmap.get());
                } else {
                    enqueueBitmapTask(type, position, item.thumbnailFile, item);
                }
            }
        } else if (type == -200) {
            if (position >= 0 && position < this.favoriteList.size()) {
                ImageItem item = (ImageItem) this.favoriteList.get(position);
                if (item.bitmap != null && item.bitmap.get() != null) {
                    this.listener.onBitmapLoaded(type, position, (Bitmap) item.bitmap.get());
                } else {
                    enqueueBitmapTask(type, position, item.thumbnailFile, item);
                }
            }
        } else if (type == -400) {
            if (position >= 0 && position < this.recentList.size()) {
                ImageItem item = (ImageItem) this.recentList.get(position);
                if (item.bitmap != null && item.bitmap.get() != null) {
                    this.listener.onBitmapLoaded(type, position, (Bitmap) item.bitmap.get());
                } else {
                    enqueueBitmapTask(type, position, item.thumbnailFile, item);
                }
            }
        } else if (type == -300) {
            if (position >= 0 && position < this.categories.size()) {
                CategoryItem category = (CategoryItem) this.categories.get(position);
                if (category.bitmap != null && category.bitmap.get() != null) {
                    this.listener.onBitmapLoaded(type, position, (Bitmap) category.bitmap.get());
                } else {
                    enqueueBitmapTask(type, position, category.thumbnailFile, category);
                }
            }
        } else if (position >= 0 && position < this.pageList.size()) {
            ImageItem item = (ImageItem) this.pageList.get(position);
            if (item.bitmap != null && item.bitmap.get() != null) {
                this.listener.onBitmapLoaded(type, position, (Bitmap) item.bitmap.get());
            } else {
                enqueueBitmapTask(type, position, item.thumbnailFile, item);
            }
        }
    }

    public void cancelAll() {
        cancelAllTasks();
    }

    /**
     * Removes through the iterator, so the static list can be pruned while it is walked.
     */
    private static void cancelAllTasks() {
        Iterator it = runningTasks.iterator();
        while (it.hasNext()) {
            ((LoadTask) it.next()).cancel(true);
            it.remove();
        }
    }

    private static void cancelPendingTasks() {
        Iterator it = pendingTasks.iterator();
        while (it.hasNext()) {
            ((LoadTask) it.next()).cancel(true);
            it.remove();
        }
    }

    /**
     * filePin true drops earlier full-size (-600) tasks only; false drops everything except
     * full-size tasks and waiting pages.
     */
    private void cancelTasksExcept(boolean filePin) {
        Iterator it = runningTasks.iterator();
        while (it.hasNext()) {
            LoadTask task = (LoadTask) it.next();
            if (filePin) {
                if (task.kind == -600) {
                    task.cancel(true);
                    it.remove();
                }
            } else if (task.kind != -600 && task.getState() != 19) {
                task.cancel(true);
                it.remove();
            }
        }
    }

    /**
     * Keeps only the current and favorite list tasks.
     */
    private void cancelNonCurrent() {
        Iterator it = runningTasks.iterator();
        while (it.hasNext()) {
            LoadTask task = (LoadTask) it.next();
            if (task.kind != -100 && task.kind != -200) {
                task.cancel(true);
                it.remove();
            }
        }
    }

    /**
     * Cancels thumbnail and category work, keeping list tasks, full-size loads and waiting pages.
     * On every fifth tick the first waiting page is resumed, so waiting pages are released one at
     * a time as bitmap requests arrive.
     */
    private void cancelStale() {
        Iterator it = runningTasks.iterator();
        boolean kept = false;
        while (it.hasNext()) {
            LoadTask task = (LoadTask) it.next();
            if (task.kind != -100 && task.kind != -200 && task.getState() != 19 && task.kind != -600) {
                task.cancel(true);
                it.remove();
            } else if (task.getState() == 19) {
                // kept records that the first waiting task was seen, so at most one resume happens
                // per pass.
                if (!kept && this.ticks % 5 == 0) {
                    task.resume();
                }
                kept = true;
            }
        }
    }

    /**
     * Moves one step in direction and wraps at both ends, then shows the full-size image at the
     * new index, from bitmapRef if still held or by queuing an originalFile load. Example with 12
     * items: NEXT from 11 gives 12, which is not below the size, so index stays 0; PREVIOUS from 0
     * gives -1, which becomes 11. Returns the index used.
     */
    public int navigate(int type, int position, LoadDirection direction) {
        int index = 0;
        this.direction = direction;
        if (direction == LoadDirection.PREVIOUS) {
            position--;
        } else if (direction == LoadDirection.NEXT) {
            position++;
        }
        ImageItem item;
        if (type == -100) {
            if (position < 0) {
                position = this.currentList.size() - 1;
            }
            if (position < this.currentList.size()) {
                index = position;
            }
            item = (ImageItem) this.currentList.get(index);
        } else if (type == -200) {
            if (position < 0) {
                position = this.favoriteList.size() - 1;
            }
            if (position < this.favoriteList.size()) {
                index = position;
            }
            item = (ImageItem) this.favoriteList.get(index);
        } else if (type == -400) {
            if (position < 0) {
                position = this.recentList.size() - 1;
            }
            if (position < this.recentList.size()) {
                index = position;
            }
            item = (ImageItem) this.recentList.get(index);
        } else {
            if (position < 0) {
                position = this.pageList.size() - 1;
            }
            if (position < this.pageList.size()) {
                index = position;
            }
            item = (ImageItem) this.pageList.get(index);
        }
        if (item.bitmapRef != null && item.bitmapRef.get() != null) {
            this.listener.onBitmapUpdated(type, index, (Bitmap) item.bitmapRef.get());
        } else {
            enqueueBitmapTask(type, index, item.originalFile, item);
        }
        return index;
    }

    /**
     * Returns null for a position outside the list; unknown types index pageList.
     */
    public ImageItem getItem(int type, int position) {
        ImageItem item = null;
        if (type == -100) {
            if (position >= 0 && position < this.currentList.size()) {
                item = (ImageItem) this.currentList.get(position);
            }
        } else if (type == -200) {
            if (position >= 0 && position < this.favoriteList.size()) {
                item = (ImageItem) this.favoriteList.get(position);
            }
        } else if (type == -400) {
            if (position >= 0 && position < this.recentList.size()) {
                item = (ImageItem) this.recentList.get(position);
            }
        } else if (position >= 0 && position < this.pageList.size()) {
            item = (ImageItem) this.pageList.get(position);
        }
        return item;
    }

    /**
     * Category titles come from the loaded categories list; an id not found there gives null.
     */
    public String getTitle(int type) {
        String title;
        if (type == -100) {
            title = this.context.getResources().getString(StringRes.title_current);
        } else if (type == -200) {
            title = this.context.getResources().getString(StringRes.title_favorite);
        } else if (type == -400) {
            title = this.context.getResources().getString(StringRes.title_recent);
        } else {
            Iterator it = this.categories.iterator();
            while (it.hasNext()) {
                CategoryItem category = (CategoryItem) it.next();
                if (category.categoryId == type) {
                    return category.name;
                }
            }
            return null;
        }
        return title;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
