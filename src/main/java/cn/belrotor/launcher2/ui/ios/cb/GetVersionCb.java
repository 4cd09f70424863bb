/*
 * Supplies the app's version name, taken from PackageUtils, as the item's value; setValue ignores
 * any data, so the item is display-only.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.ioslikeui.ItemCallback;
import cn.belrotor.launcher2.PackageUtils;

public class GetVersionCb implements ItemCallback{

	@Override
	public Object getValue(Context context, SettingItem item) {
		return PackageUtils.getAppVersionName(context);
	}

	@Override
	public void setValue(Context context, SettingItem item, Object data) {
		
	}

}
