/*
 * Refreshes the app hub when there is a network, and limits server fetches. Each click with a
 * connection updates and prepares the hub. A forced fetch runs only while the shared allowed flag
 * is true, and the flag is then cleared for two minutes. Without a network, a toast is shown.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.Toast;

import cn.belrotor.launcher2.recommend.ActivityCollector;
import cn.belrotor.launcher2.util.NetworkUtils;

import mobi.ralvoto.launcher6i.R;

class NetworkCheckClickListener implements View.OnClickListener {
    final Launcher launcher;

    NetworkCheckClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkConnected(launcher)) {
            launcher.updateAppHub();
            launcher.prepareAppHub();

            if(Launcher.sAppHubRequestAllowed){
                // The flag is cleared before fetching. A background thread sets it back after the
                // delay, so clicks during that window refresh locally but do not fetch again.
                Launcher.sAppHubRequestAllowed = false;
                ActivityCollector collector = ActivityCollector.getInstance(launcher, launcher);
                collector.setForceRefresh(true);
                collector.fetchAppHub();
                Thread t = new Thread(new ReenableDelayRunnable(NetworkCheckClickListener.this));
                t.start();
            }
        } else {
            Toast.makeText(launcher, launcher.getResources().getString(R.string.no_network_connect), Toast.LENGTH_LONG).show();
        }
    }
}
