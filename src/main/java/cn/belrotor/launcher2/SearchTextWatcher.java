/*
 * Shows the container's clear button only while the text is non-empty, and changes its visibility
 * only when the text flips between empty and non-empty.
 */
package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final WidgetScrollContainer container;

    private boolean wasEmpty;

    SearchTextWatcher(WidgetScrollContainer container) {
        this.container = container;
        wasEmpty = true;
    }

    public void afterTextChanged(Editable s) {
        final boolean isEmpty = s.length() == 0;
        if (isEmpty != wasEmpty) {
            wasEmpty = isEmpty;
            container.clearButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Sampled before every edit, so typing into an empty field flips wasEmpty from true to
        // false and shows the button.
        wasEmpty = s.length() == 0;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
