/*
 * Sends a click on the home control to the launcher's home handler.
 */
package cn.belrotor.launcher2;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
    final Launcher launcher;

    HomeClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(View v) {
        launcher.onHomeClick();
    }
}
