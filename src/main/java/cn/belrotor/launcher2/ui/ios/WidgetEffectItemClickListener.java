/*
 * Item listener that opens WidgetEffectSettingsActivity for any tapped row. It passes the current
 * effect under widget_settings_effect and starts it for a result with request code 0, so the reply
 * reaches the activity's onActivityResult.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class WidgetEffectItemClickListener implements AdapterView.OnItemClickListener {
    
    final WidgetSettingsActivity activity;
    
    WidgetEffectItemClickListener(final WidgetSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent(activity, WidgetEffectSettingsActivity.class);
        intent.putExtra("widget_settings_effect", activity.currentEffect);
        activity.startActivityForResult(intent, 0);
    }
}
