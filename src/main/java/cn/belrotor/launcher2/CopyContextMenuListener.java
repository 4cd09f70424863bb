/*
 * Adds a single item titled "Copy" to each context menu it is asked to build, with default group,
 * id and order.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

class CopyContextMenuListener implements View.OnCreateContextMenuListener {
	final LauncherRevive revive;

	CopyContextMenuListener(LauncherRevive revive) {
		this.revive = revive;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu2, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu2.add("Copy");
	}
}
