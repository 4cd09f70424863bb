/*
 * Applies a new title typed in the rename dialog to an item and its text view.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.EditText;

class RenameClickListener implements View.OnClickListener {
    final Launcher launcher;
    final EditText text;
    final AtomItemInfo info;
    final View view;

    RenameClickListener(Launcher launcher, EditText text, AtomItemInfo info, View view) {
        this.launcher = launcher;
        this.text = text;
        this.info = info;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A null clicked view skips everything.
        if (v != null) {
            String s = text.getText().toString();
            // Empty input skips the title change but still reaches the widget check below. Input
            // equal to the current title returns at once, before that check.
            if (s != null && s.length() > 0) {
                String oldText = info.getTitle();
                if (s.equals(oldText)) {
                    return;
                }
                info.setCustomTitle((CharSequence) s, true);

                if (view instanceof BubbleTextView) {
                    ((BubbleTextView) view).setText(s);
                }
                // Dropping the drawing cache makes the view redraw with the new label instead of a
                // cached bitmap.
                view.destroyDrawingCache();
            }

            // Widgets are refreshed when WidgetManager reports the item's screen as an invalid
            // position.
            if (WidgetManager.isInvalidPosition(info.getScreen())) {
                launcher.refreshWidgets();
            }
        }
    }
}
