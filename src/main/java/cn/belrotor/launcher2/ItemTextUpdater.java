package cn.belrotor.launcher2;

import android.view.View;

/**
 * Receives callbacks from item icon loaders. Text updates rewrite the labels of an item's attached
 * text views. Position updates are passed to the launcher's item dispatcher.
 */
class ItemTextUpdater implements IconLoadCallback {
    final Launcher launcher;

    ItemTextUpdater(Launcher self) {
        launcher = self;
    }

    @Override
    public void onTextUpdated(ItemInfo info, int flag) {
        // Other ItemInfo types are ignored.
        if (info instanceof AtomItemInfo) {
            AtomItemInfo atomInfo = (AtomItemInfo) info;
            String label = atomInfo.getIconLoader().getStatusText();
            // A non-null status text, such as download progress, replaces the label. A null status
            // means the loader is done, so the title comes back and the downloading flag is
            // cleared.
            if (label != null) {
                // With no attached views nothing is changed or redrawn.
                if (atomInfo.getAttachedViews() != null) {
                    for (View v : atomInfo.getAttachedViews()) {
                        // Only BubbleTextView entries get the text. Null entries and other view
                        // types are skipped.
                        if (v != null && v instanceof BubbleTextView) {
                            BubbleTextView tv = (BubbleTextView) v;
                            tv.setText(label);
                            atomInfo.setChanged(true);
                        }
                    }
                    // postInvalidate queues a workspace redraw from any thread, so the new labels
                    // appear even when the loader calls back off the UI thread.
                    launcher.workspace.postInvalidate();
                }
            } else {
                if (atomInfo.getAttachedViews() != null) {
                    for (View v : atomInfo.getAttachedViews()) {
                        if (v != null && v instanceof BubbleTextView) {
                            BubbleTextView tv = (BubbleTextView) v;
                            tv.setText(atomInfo.getTitle());
                            atomInfo.setChanged(true);
                            atomInfo.setDownloading(false);
                        }
                    }
                    launcher.workspace.postInvalidate();
                }
            }
        }
    }

    @Override
    public void onItemPositioned(ItemInfo info, int flag) {
        launcher.itemDispatcher.dispatch(info, flag);
    }
}
