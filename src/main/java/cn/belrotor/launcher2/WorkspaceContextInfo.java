/*
 * Context-menu info for a workspace item: anchor view, page index, cell position and whether that
 * position is set.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

/**
 * ContextMenuInfo for workspace items
 */
public final class WorkspaceContextInfo implements ContextMenu.ContextMenuInfo {
	View anchorView;
	int pageIndex;
	int cellX;
	int cellY;
	boolean hasPosition;
	
	@Override
	public String toString() {
		return "";
	}
}
