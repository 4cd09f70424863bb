/*
 * Caches one list row's four child views, so getView looks them up only on inflation.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	AppViewHolder(TestActivity activity) {
		this.activity = activity;
	}
    ImageView icon;
    TextView name;
    TextView packageText;
    TextView category;
    final TestActivity activity;
}
