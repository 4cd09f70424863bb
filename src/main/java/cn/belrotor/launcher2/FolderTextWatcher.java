/*
 * Keeps the folder layout's titleInputState in step with whether its title input is empty.
 */
package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextWatcher;

class FolderTextWatcher implements TextWatcher {
    final FolderLayout layout;

    FolderTextWatcher(FolderLayout layout) {
        this.layout = layout;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is taken from the layout's titleInput, not from s. Empty gives -1 and any
        // text gives 0.
        if (layout.titleInput.length() == 0) {
            layout.titleInputState = -1;
        } else {
            layout.titleInputState = 0;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
