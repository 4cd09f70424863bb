/*
 * Key listener that reacts only to the Enter key's release, calling handleEditorAction(1) and
 * consuming the event only when that call returns false; every other key passes through.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final WidgetScrollContainer container;

    EnterKeyListener(WidgetScrollContainer container) {
        this.container = container;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            if (container.handleEditorAction(1)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
