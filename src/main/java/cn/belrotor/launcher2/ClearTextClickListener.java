package cn.belrotor.launcher2;

import android.view.View;

/**
 * Clears the search field; the text watcher then hides this button.
 */
class ClearTextClickListener implements View.OnClickListener {

    final WidgetGroupContainer container;

    ClearTextClickListener(WidgetGroupContainer container) {
        this.container = container;
    }

    public void onClick(View v) {
        container.editText.setText("");
    }
}
