/*
 * Focus-change listener that forwards every focus gain or loss of its view, unchanged, to
 * WidgetScrollContainer.onFocusChanged.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ContainerFocusListener implements View.OnFocusChangeListener {
    final WidgetScrollContainer container;

    ContainerFocusListener(WidgetScrollContainer container) {
        this.container = container;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        container.onFocusChanged(v, hasFocus);
    }
}
