/*
 * Item listener for the app picker. The tapped entry of activity.apps becomes a component name,
 * flattened to a package/class string and put in the result intent under application_icon_key. The
 * activity then finishes with RESULT_OK, so the caller can read the choice.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

class AppIconItemClickListener implements AdapterView.OnItemClickListener {
    
    final IosLikeIconApplicationIconActivity activity;

    AppIconItemClickListener(final IosLikeIconApplicationIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = activity.apps.get(position);
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        activity.resultIntent.putExtra("application_icon_key", component.flattenToString());
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        activity.finish();
    }
}
