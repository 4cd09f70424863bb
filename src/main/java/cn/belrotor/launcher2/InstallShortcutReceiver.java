package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

/**
 * 监听其他程序发送安装快捷方式的广播
 * 
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		// Handles only the standard launcher INSTALL_SHORTCUT broadcast. It needs both a name and
		// an intent.
		if (data == null || !"com.android.launcher.action.INSTALL_SHORTCUT".equals(data.getAction())) {
			return;
		}
		String spec = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (spec != null && intent != null) {
			// Intents without an action get ACTION_VIEW, so they compare and launch consistently.
			if (intent.getAction() == null) {
				intent.setAction(Intent.ACTION_VIEW);
			}
			if (spec.equals(context.getString(R.string.ralvoto_home))) { // 不能存在Home
																		// 快捷方式
				return;
			}
			LauncherApplication app = (LauncherApplication) context.getApplicationContext();
			Launcher launcher = app.getLauncher();
			if (launcher != null) {
				long diff = System.currentTimeMillis() - Launcher.lastInstallTime;
				// A request within 1 s for the same class as the last install counts as one the
				// launcher started itself. It bypasses the duplicate and preference checks.
				// An intent without a component never counts as one the launcher started.
				if (diff < 1000 && intent.getComponent() != null
						&& Launcher.lastInstallClassName.equals(intent.getComponent().getClassName())) {// 根据最近一次安装的时间和组件区分请求
					if (launcher.getTargetScreen() >= 0) {
						launcher.installShortcut(data, null, false, true);
					} else {
						launcher.installShortcut(data, null, true, true);
					}
				} else {
					// in case that the shortcut has been added before
					// there is no need to add it again
					boolean hasTheSameSc = false;
					// Scans the cached items for an equal intent to detect a shortcut that already
					// exists.
					IconCache iconCache = IconCache.getInstance(null);
					if (iconCache != null) {
						ArrayList<ItemInfo> infos = iconCache.getItems();
						if (infos != null) {
							for (ItemInfo i : infos) {
								if (LauncherUtils.intentsEqual(intent, i.getIntent())) {
									hasTheSameSc = true;
									break;
								}
							}
						}
					}

					SharedPreferences prefs = SettingsHelper.getInstance(context).getPreferences();
					boolean enableRepeat = prefs.getBoolean("shortcut_enable_repeat",
							true);
					boolean enable = prefs.getBoolean("shortcut_enable", true);
					if (enable && (enableRepeat || !hasTheSameSc)) {
						int position = prefs.getInt("shortcut_position", 0);
						int layer_mode = prefs.getInt("widget_layer_mode", 1);
						// Searches for the first blank cell only when position is 0 and
						// widget_layer_mode is not 3.
						boolean findFirstBlank = (position == 0 && layer_mode != 3);
						launcher.installShortcut(data, null, findFirstBlank, false);
					}
				}
			}
		}
	}

}
