/*
 * Applies a package change to the model's all-apps list while holding that list's lock, then hands
 * the resulting added, updated and removed deltas to the UI by posting runnables on the model's
 * handler. The operation code selects add (1), update (2), remove (3), unavailable (4) or a full
 * refresh (5). Code 6 changes nothing in the switch but posts an icon cache refresh. Each delta
 * list is taken and replaced by a fresh one under the lock, so every posted runnable owns its list
 * and the next run starts from empty lists.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import cn.belrotor.launcher2.util.Logger;

import java.util.ArrayList;

class PackageChangeRunnable implements Runnable {
	final LauncherModel model;
    int operation;
    String[] packages;

    public PackageChangeRunnable(LauncherModel model, int op, String[] packages) {
        this.model = model;
        this.operation = op;
        this.packages = packages;
    }

    @Override
    public void run() {
        final LauncherApplication context = LauncherModel.application;
        final String[] packages = this.packages;
        // A null packages array counts as empty, so the per-package loops run zero times.
        final int N = packages == null ? 0 : packages.length;
        synchronized(model.allAppsList) {
            switch (operation) {
                case 1: // add
                    for (int i = 0; i < N; i++) {
                        // Packages that LauncherModel.isPackageIgnored reports are skipped
                        // entirely on add.
                        if (!LauncherModel.isPackageIgnored(context, packages[i])) {
                        	Logger.error(LauncherModel.TAG, "mAllAppsList.addPackage "+packages[i]);
                            model.allAppsList.addPackage(context, packages[i]);
                        }
                    }
                    break;
                case 2: // update
                    for (int i = 0; i < N; i++) {
                    	Logger.error(LauncherModel.TAG, "mAllAppsList.updatePackage "+packages[i]);
                    	// A package already in the list is updated in place; otherwise any stale
                    	// entries are removed and the package is added fresh.
                    	if (model.allAppsList.hasPackage(context, packages[i])) {
                    		model.allAppsList.updatePackage(context, packages[i]);
                    	} else {
                    		model.allAppsList.removePackage(packages[i]);
                            model.allAppsList.addPackage(context, packages[i]);
                    	}
                    }
                    break;
                case 3: // remove
                    for (int i = 0; i < N; i++) {
                    	Logger.error(LauncherModel.TAG, "mAllAppsList.removePackage OP_REMOVE"+packages[i]);
                        model.allAppsList.removePackage(packages[i]);
                    }
                    break;
                case 4: // unavailable
                    for (int i = 0; i < N; i++) {
                    	Logger.error(LauncherModel.TAG, "mAllAppsList.removePackage OP_UNAVAILABLE"+packages[i]);
                        model.allAppsList.removeUnavailablePackage(packages[i]);
                    }
                    break;
                // A full refresh ignores the packages array.
                case 5:
                    model.refreshAllApps(context);
                    break;
                default:
                    break;
            }
            	
            ArrayList added = null;
            ArrayList modified = null;
            ArrayList removed = null;

            // Handing off the filled list and installing a new one means later changes go to the
            // new list, not to the one the posted runnable will bind.
            if (model.allAppsList.updatedList.size() > 0) {
                modified = model.allAppsList.updatedList;
                model.allAppsList.updatedList = new ArrayList<>();
            }

            if (model.allAppsList.addedList.size() > 0) {
                added = model.allAppsList.addedList;
                model.allAppsList.addedList = new ArrayList<>();
            }

            if (model.allAppsList.removedList.size() > 0) {
                removed = model.allAppsList.removedList;
                model.allAppsList.removedList = new ArrayList<>();
            }

            final LauncherCallbacks oldCallbacks;
            // With no callbacks holder, or an empty one, the method logs and returns, and the
            // deltas already taken are not delivered.
            if (model.callbacks != null) {
            	oldCallbacks = model.callbacks.get();
            } else {
            	oldCallbacks = null;
            }
            if (oldCallbacks == null) {
                Logger.warn(LauncherModel.TAG, "Nobody to tell about the new app.  Launcher is probably loading.");
                return;
            }
            
            if (operation == 6) {
            	model.handler.post(new AllAppsInitRunnable(this));
            }
            
            if (added != null) {
                // Each bind runnable checks again when it runs that oldCallbacks is still current,
                // and skips its bind otherwise.
                model.handler.post(new BindAppsAddedRunnable(this, oldCallbacks, added));
            }
            if (modified != null) {
                // Shortcut refresh reads the current callbacks again and uses them as a Context,
                // before the update binding is posted.
                if (model.callbacks.get() != null) {
                    model.refreshShortcuts((Context) model.callbacks.get(), modified);
                }
                // After binding, BindAppsUpdatedRunnable also resets allAppsList.
                model.handler.post(new BindAppsUpdatedRunnable(this, oldCallbacks, modified));
            }
            if (removed != null) {
                model.handler.post(new BindAppsRemovedRunnable(this, oldCallbacks, removed));
            }
        }
    }
}
