/*
 * Item listener for the current-theme grid. The name at the tapped position in activity.themes is
 * returned under current_theme_key in the result intent. The activity then finishes with
 * RESULT_OK.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {

    final IosLikeIconCurrentThemeActivity activity;

    ThemeItemClickListener(final IosLikeIconCurrentThemeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = activity.themes.get(position);
        activity.resultIntent.putExtra("current_theme_key", packageName);
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        activity.finish();
    }
}
