/*
 * Lets the Enter key, on key-up, ask the folder layout for state 4, the same request the Done
 * editor action makes.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

class FolderKeyListener implements View.OnKeyListener {
	final FolderLayout layout;

    FolderKeyListener(FolderLayout layout) {
        this.layout = layout;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
        	layout.changeState(4);
            return true;
        }
        // Other keys, and Enter on key-down, return false so the view handles them normally.
        return false;
    }
}
