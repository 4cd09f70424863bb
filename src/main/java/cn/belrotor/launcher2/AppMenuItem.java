/*
 * Builds one menu entry, resolving its title and optional icon from resources when it is
 * constructed, and keeps its position and the adapter that owns it.
 */
package cn.belrotor.launcher2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class AppMenuItem {
	public final CharSequence title;
	public final Drawable icon;
	
	public final int position;
	
	final AddItemAdapter owner;
	
	public AppMenuItem(AddItemAdapter owner, Resources res, int stringId,
			int drawableId, int position) {
		this.owner = owner;
		title = res.getString(stringId);
		// A drawableId of -1 marks an entry with no icon, and icon then stays null.
		if(drawableId != -1) {
			icon = res.getDrawable(drawableId);
		} else {
			icon = null;
		}
		this.position = position;
	}
}
