/*
 * Stores nothing: setSwitchState is empty and getSwitchState returns the item's isDefaultOn flag,
 * so the switch always reflects that default.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class RoundCornersSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		
		boolean b = item.isDefaultOn();
		
		
		return b;
	}

}
