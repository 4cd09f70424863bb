/*
 * Click handler that opens a fixed web page in whichever app handles ACTION_VIEW, starting the
 * intent from AboutUsActivity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class EulaClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    EulaClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://launcher.example/index.php/tools/eula.php"));
		// NEW_TASK lets the viewer open in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Failures to start, such as no app able to view the page, are caught and logged so the
		// click cannot crash the screen.
		try {
			activity.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
