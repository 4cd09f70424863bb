/*
 * Handles messages for a Workspace through WeakHandler; if onFinished returns no workspace, the
 * message goes straight to the superclass. Code 100 installs the search view as child 0, 101
 * removes a cell view from its CellLayout, 102 completes a drag hand-off, 103 initializes delayed
 * views once, and 104 processes pending items if the request id still matches. After a handled
 * code the superclass handler also runs, except when case 100 returns early.
 */
package cn.belrotor.launcher2;

import android.os.Message;
import android.view.View;

import cn.belrotor.fmquicksearch.ui.SearchView;

import mobi.ralvoto.launcher6i.R;

class WorkspaceHandler extends cn.belrotor.launcher2.util.WeakHandler
{
    public WorkspaceHandler(Workspace tracker)
    {
        super(tracker);
    }

    @Override
    public void handleMessage(Message message)
    {
        Workspace tracker = (Workspace) onFinished();
        if (tracker == null)
        {
            super.handleMessage(message);
            return;
        }

        switch(message.what)
        {
            case 100:
            {
                // The visibility of a replaced view carries over; with no previous view, the new
                // one is visible.
                boolean originalVisible = true;
                if (tracker.searchView != null)
                {
                    // Already added
                    if (tracker.searchView instanceof SearchView) return;

                    // Replace a view of another type, keeping its visibility
                    originalVisible = (tracker.searchView.getVisibility() == View.VISIBLE);
                    tracker.removeView(tracker.searchView);
                }

                tracker.searchView = tracker.launcher.inflater.inflate(R.layout.search_view, tracker, false);
                if (!originalVisible) tracker.searchView.setVisibility(View.GONE);
                // Index 0 places the search view first among the workspace's children.
                tracker.addView(tracker.searchView, 0);
                // the page takes the press, as the desktop's pages do, so that a swipe from its
                // empty space turns the pages
                tracker.searchView.setOnClickListener(new HomeClickListener(tracker.launcher));
                ((SearchView)tracker.searchView).setLauncher(tracker.launcher);
                break;
            }

            case 101:
            {
                final View cell = (View)message.obj;
                if (cell != null)
                {
                    CellLayout parent = (CellLayout)cell.getParent();
                    // A cell that is already detached is ignored, so a repeated or late message
                    // changes nothing.
                    if (parent != null)
                    {
                        parent.removeItemView(cell);
                        parent.updateLayout();
                    }
                }
                break;
            }

            case 102:
            {
                // handoffFinished is set in both branches, so completion is recorded even when no
                // drag is active or the workspace is locked.
                if (DragController.getInstance().dragActive && !tracker.launcher.isWorkspaceLocked())
                {
                    DragController.getInstance().handOffToTarget(message.arg1);
                    tracker.handoffFinished = true;
                }
                else
                {
                    tracker.handoffFinished = true;
                }
                break;
            }
            case 103:
            {
                if( !tracker.isDelayedViewsInitialized() ) tracker.initializeDelayedViews();
                break;
            }
            case 104:
            {
                // For example, a message carrying request id 3 after pendingRequestId has moved to
                // 4 is dropped, leaving pendingItems for the newer request.
                if(message.arg1 == tracker.pendingRequestId) {
                    tracker.processPendingItems(tracker.pendingItems);
                    // Cleared after processing so the same items are not applied twice.
                    tracker.pendingItems.clear();
                }
                break;
            }
        }

        super.handleMessage(message);
    }
}
