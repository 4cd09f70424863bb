/*
 * Runs on its own thread after a successful guide load: it waits 200 ms, replaces the placeholder
 * icons of the self-upgrade entry and of the apps and featured lists through the task's
 * prepareIcon, then posts the same AppListResult to the task's handler with what 3. This is a
 * second message, after the what 0 that deliverResult sends. Nothing is posted when the result has
 * no self-upgrade entry.
 */
package mobi.ralvoto.guide.loader;

import android.os.Message;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.AppListResult;

class GuideDispatcher implements Runnable {
    final GuideLoadTask loadTask;
    final AppListResult guide;

    GuideDispatcher(GuideLoadTask loadTask, AppListResult guide) {
        this.loadTask = loadTask;
        this.guide = guide;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        AppInfo curr = guide.getSelfUpgrade();
        if (curr != null) {
            loadTask.prepareIcon(curr);
            msg.what = 3;
            ArrayList<AppInfo> apps = guide.getApps();
            // The loop condition lets a null list pass without loading anything.
            for (int i = 0; apps != null && i < apps.size(); i++) {
                loadTask.prepareIcon(apps.get(i));
            }
            ArrayList<AppInfo> featured = guide.getFeatured();
            for (int i = 0; featured != null && i < featured.size(); i++) {
                loadTask.prepareIcon(featured.get(i));
            }
            msg.obj = guide;
            if (loadTask.handler != null) {
                loadTask.handler.sendMessage(msg);
            }
        } else {
            msg.what = 1;
        }
    }

}
