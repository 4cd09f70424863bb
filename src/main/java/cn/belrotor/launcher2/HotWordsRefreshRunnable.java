/*
 * Fetches hot words until they are cached. Each run checks the "hot_words" entry in the
 * "hot_words_file" preferences. If it is there, the pending hot-words runnable is removed from the
 * shared handler. If it is missing, the run asks for a refresh and schedules itself again. Both
 * handler steps are skipped when the static handler is null.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.launcher2.util.HotWordsProvider;

class HotWordsRefreshRunnable implements Runnable {
    final Launcher launcher;


    HotWordsRefreshRunnable(Launcher self) {
        launcher = self;
    }

    @Override
    public void run() {
        final SharedPreferences prefs;
        prefs = launcher.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
        if (prefs.getString("hot_words", null) != null) {
            if (Launcher.sHandler != null) {
                Launcher.sHandler.removeCallbacks(launcher.hotWordsRunnable);
            }
        } else {
            HotWordsProvider.getInstance(launcher).requestRefresh();
            if (Launcher.sHandler != null) {
                // The retry delay is 300000 ms, that is 5 minutes.
                Launcher.sHandler.postDelayed(this, 300000L);
            }
        }
    }
}
