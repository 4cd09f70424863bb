/*
 * Handler that reaches its FolderLayout through WeakHandler and, for message 0, lets the layout
 * process the current page's target child while that request is still current. The child is
 * processed only when the layout is still available and pendingMessageId is non-zero and equal to
 * arg1. The Launcher must also be active, the folder open and the touch state 0, and the current
 * page must be a CellLayout that has a target child.
 */
package cn.belrotor.launcher2;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.util.WeakHandler;

class FolderHandler extends WeakHandler {
	
	FolderHandler(FolderLayout layout) {
        super(layout);
    }
	
	@Override
	public void handleMessage(Message msg) {
		// onFinished yields the layout or null. On null, no folder work is done and the message
		// goes straight to the base handler.
		FolderLayout layout = (FolderLayout)onFinished();
		if (layout == null) {
            super.handleMessage(msg);
            return;
        }
		switch (msg.what) {
        case 0:
            // arg1 must match the id the layout is still waiting for
            long id = msg.arg1;
            if (layout.pendingMessageId != 0) {
                if (layout.pendingMessageId == id) {
                    if (Launcher.isActive() && layout.isOpen()) {
                        if (layout.getTouchState() == 0) {
                            View page = layout.getPageAt(layout.getCurrentPage());
                            if (page instanceof CellLayout) {
                            	CellLayout cellLayout = (CellLayout) page;
                                View child = cellLayout.getTargetChild();
                                if (child != null) {
                                    layout.processChild(child);
                                }
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
		}
		// Every message, handled or not, is also passed to the base handler.
		super.handleMessage(msg);
	}
}
