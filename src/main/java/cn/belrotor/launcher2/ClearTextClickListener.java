/*
 * Click handler that empties the container's editText; setting "" fires any attached text watchers
 * just like a typed change.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {

    final WidgetScrollContainer container;

    ClearTextClickListener(WidgetScrollContainer container) {
        this.container = container;
    }

    public void onClick(View v) {
        container.editText.setText("");
    }
}
