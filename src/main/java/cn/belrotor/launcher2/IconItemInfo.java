/*
 * Item record that carries a database id, a launch intent and an icon style, and writes them into
 * ContentValues for storage.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

public class IconItemInfo {
	/**
	 * Stays -1 until a DbInsertTask stores the id returned by a successful insert.
	 */
	long id = -1L;
	IconStyle style;
	Intent intent;
	
	public IconItemInfo() {
		
	}

	public IconItemInfo(Intent intent, IconStyle style) {
		this.intent = intent;
		this.style = style;
	}

	void toContentValues(ContentValues values) {
        values.put("intent", intent != null ? intent.toUri(0) : null);
        // Without a style, the style columns are left out entirely. Booleans are stored as 1 or 0.
        if (style != null) {
            values.put("origin_path", style.originPath);
            values.put("icbk_name", style.background);
            values.put("icon_rule", style.iconRule);
            values.put("has_cover", style.hasCover ? 1 : 0);
            values.put("has_shadow", style.hasShadow ? 1 : 0);
            values.put("cut_fillet", style.cutFillet ? 1 : 0);
        }
    }
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
