package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;

/**
 * The original-icon screen, opened from an icon's menu with the item as the Parcelable extra
 * "icon_shortcut_info" (request 13).
 */
public class IosLikeIconOriginalIconActivity extends Activity {
}
