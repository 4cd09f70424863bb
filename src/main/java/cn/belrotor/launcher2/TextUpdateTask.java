/*
 * Runnable that sets a new label on every BubbleTextView attached to an item, skipping views that
 * already show that text.
 */
package cn.belrotor.launcher2;

import android.view.View;

import java.util.ArrayList;

class TextUpdateTask implements Runnable {

    TextUpdateTask(LauncherModel model, ItemInfo item, String text) {
        this.model = model;
        this.item = item;
        this.text = text;
    }

    @Override
    public void run() {
        // A null list means no views are attached and nothing happens. Views that are not
        // BubbleTextView are skipped.
        ArrayList<View> updates = item.getAttachedViews();
        if (updates != null) {
            for (View v : updates) {
                if (v instanceof BubbleTextView) {
                    // The label is compared with equals, so getLabel must not return null.
                    if (!((BubbleTextView) v).getLabel().equals(
                            text)) {
                        ((BubbleTextView) v).setText(text);
                        // The cached drawing is dropped after the text changes, so it is not
                        // reused with the old label.
                        v.destroyDrawingCache();
                    }
                }
            }
        }
    }

    final LauncherModel model;
    final ItemInfo item;
    final String text;
}
