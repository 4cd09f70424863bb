/*
 * Shows the theme-changed toast from its own thread: it prepares a Looper, looks up the text while
 * ignoring lookup errors, shows the toast, then loops to keep the thread serving it.
 */
package cn.belrotor.theme.manager.online;

import android.content.Context;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtil;
import cn.belrotor.theme.manager.StringRes;

final class ToastThread extends Thread {
	final Context context;

	ToastThread(String name, Context context) {
		super(name);
		this.context = context;
	}

	@Override
	public void run() {
		Looper.prepare();

		String changedTips = "";
		try {
		    changedTips = context.getResources().getString(StringRes.themeChanged);
		} catch (Exception e) {
		}
		ToastUtil.showToast(context, changedTips, false);
		Looper.loop();
	}
}
