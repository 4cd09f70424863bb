/*
 * Deferred step that, only if the container is still editing when it runs, deactivates the content
 * layout and makes the stored view the container's pending view.
 */
package cn.belrotor.launcher2;

import android.view.View;

class FinishViewRunnable implements Runnable {
    final WidgetScrollContainer container;

    final View view;
    final View anchor;

    FinishViewRunnable(WidgetScrollContainer container, View view) {
        this.container = container;
        this.view = view;
        this.anchor = this.view;
    }

    public void run() {
        if (container.editing) {
            // -3 is ~2, so this clears only bit 2 (the bit isOverlapping reads) and keeps every
            // other flag.
            container.widgetManager.clearFlags(-3);
            container.contentLayout.setActive(false);
            container.setPendingView(anchor);
            if (!container.widgetManager.isAnimating()) {
                container.updateEditState();
            }
        }
    }
}
