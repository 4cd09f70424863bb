/*
 * Lets the keyboard's Done action in the folder title editor ask the folder layout for state 4.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FolderEditorActionListener implements TextView.OnEditorActionListener {
	final FolderLayout layout;
	
	FolderEditorActionListener(FolderLayout layout) {
        this.layout = layout;
    }
	
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(actionId) {
        case EditorInfo.IME_ACTION_DONE:
        	layout.changeState(4);
            break;
        default:
            break;
        }
		// Returning true for every action id, not only Done, consumes all editor actions, so none
		// of them gets default handling.
		return true;

	}

}
