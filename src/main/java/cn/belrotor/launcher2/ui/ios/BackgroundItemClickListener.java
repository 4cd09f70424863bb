/*
 * Item listener for the background picker: it stores the background name at the tapped position
 * under background_key in the result intent and finishes the activity with RESULT_OK.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class BackgroundItemClickListener implements AdapterView.OnItemClickListener {

    final IosLikeIconBackgroundActivity activity;

    BackgroundItemClickListener(final IosLikeIconBackgroundActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.resultIntent.putExtra("background_key", activity.getBackgroundName(position));
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        activity.finish();
    }
}
