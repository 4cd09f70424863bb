/*
 * Holds the launcher's items for the installed launchable activities and keeps them in step with
 * the package manager. Package events call addPackage, updatePackage, removePackage or
 * removeUnavailablePackage. Each call changes data and the workspace through LauncherModel and
 * records the affected items in addedList, updatedList or removedList. The consumer reads those
 * lists and then calls reset. Items of unmounted packages move to unavailable and return on the
 * next addPackage for their package.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app items of the installed launchable activities. A package change collects the items it
 * added, updated or removed in the three pending lists until PackageChangeRunnable takes them.
 */
class AllAppsList {
    final LauncherModel model;
    /**
     * Every element is an AtomItemInfo; findItem and hasPackage search this list.
     */
    final ArrayList data = new ArrayList();
    /** Items of packages on unmounted storage, kept with their rows until the package returns. */
    final ArrayList unavailable = new ArrayList();
    /**
     * Only reset clears these lists, so changes pile up across calls until then.
     */
    ArrayList addedList = new ArrayList();
    ArrayList updatedList = new ArrayList();
    ArrayList removedList = new ArrayList();

    AllAppsList(LauncherModel model) {
        this.model = model;
    }

    void addPackage(LauncherApplication app, String packageName) {
        // Restored items go into data first, so the findItem check below skips their activities
        // and no duplicate is made.
        restoreUnavailable(packageName);
        for (ResolveInfo info : findActivities(app, packageName)) {
            // Guards against duplicates: an activity already in data, matched by package and
            // class, is not added again.
            if (findItem(info.activityInfo.packageName, info.activityInfo.name) == null) {
                AtomItemInfo item = model.addAppItem(app, info);
                data.add(item);
                addedList.add(item);
            }
        }
    }

    /**
     * Compares against each item's component package; an item without an intent or a component
     * gives null and never matches.
     */
    boolean hasPackage(LauncherApplication app, String packageName) {
        for (Object o : data) {
            if (packageName.equals(packageOf((ItemInfo) o))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the package's activities as they are now: new ones are added, gone ones removed and
     * the others get their current label.
     */
    void updatePackage(LauncherApplication app, String packageName) {
        List<ResolveInfo> infos = findActivities(app, packageName);
        // Iterates over a copy, because remove() changes data during the loop.
        for (Object o : new ArrayList(data)) {
            AtomItemInfo item = (AtomItemInfo) o;
            if (!packageName.equals(packageOf(item))) {
                continue;
            }
            ResolveInfo found = null;
            for (ResolveInfo info : infos) {
                // Matches by class name only, since the package was checked above; when several
                // entries match, the last one wins.
                if (info.activityInfo.name.equals(item.getIntent().getComponent().getClassName())) {
                    found = info;
                }
            }
            if (found == null) {
                // deleteRow is true: the activity is gone for good, so its stored row is deleted
                // too.
                remove(item, true);
            } else {
                // A title the user set is kept; otherwise the current label from the icon cache is
                // written and persisted.
                if (!item.hasCustomTitle()) {
                    item.setTitleAndPersist(model.iconCache.getTitle(found), true);
                }
                updatedList.add(item);
            }
        }
        // Adds the activities that are new in the package; existing ones are skipped by findItem.
        addPackage(app, packageName);
    }

    void removePackage(String packageName) {
        for (Object o : new ArrayList(data)) {
            if (packageName.equals(packageOf((ItemInfo) o))) {
                remove((AtomItemInfo) o, true);
            }
        }
    }

    void removeUnavailablePackage(String packageName) {
        for (Object o : new ArrayList(data)) {
            if (packageName.equals(packageOf((ItemInfo) o))) {
                // deleteRow is false, so the stored row stays and the item can return when the
                // storage is mounted again.
                remove((AtomItemInfo) o, false);
                unavailable.add(o);
            }
        }
    }

    /** Drops the pending lists once their changes are bound. */
    synchronized void reset() {
        addedList.clear();
        updatedList.clear();
        removedList.clear();
    }

    private void restoreUnavailable(String packageName) {
        for (Object o : new ArrayList(unavailable)) {
            if (packageName.equals(packageOf((ItemInfo) o))) {
                unavailable.remove(o);
                data.add(o);
                // Unlike the new items in addPackage, a restored item goes back to the workspace
                // with its old row.
                model.addToWorkspace((ItemInfo) o);
                addedList.add(o);
            }
        }
    }

    private void remove(AtomItemInfo item, boolean deleteRow) {
        data.remove(item);
        model.removeFromWorkspace(item, deleteRow);
        removedList.add(item);
    }

    AtomItemInfo findItem(String packageName, String className) {
        for (Object o : data) {
            ComponentName cn = ((ItemInfo) o).getIntent().getComponent();
            // Every item in data must have an intent with a component, or this line throws
            // NullPointerException.
            if (cn.getPackageName().equals(packageName) && cn.getClassName().equals(className)) {
                return (AtomItemInfo) o;
            }
        }
        return null;
    }

    static String packageOf(ItemInfo item) {
        ComponentName cn = item.getIntent() != null ? item.getIntent().getComponent() : null;
        return cn != null ? cn.getPackageName() : null;
    }

    /**
     * The launchable activities of one package, or of every package when packageName is null.
     */
    static List<ResolveInfo> findActivities(LauncherApplication app, String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage(null) clears the package restriction, which gives the all-packages case.
        main.setPackage(packageName);
        return app.getPackageManager().queryIntentActivities(main, 0);
    }
}
