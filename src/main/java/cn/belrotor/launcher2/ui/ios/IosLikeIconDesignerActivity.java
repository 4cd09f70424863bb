package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;

/**
 * The icon designer, opened from an icon's menu with the item as the Parcelable extra
 * "icon_shortcut_info" (request 14).
 */
public class IosLikeIconDesignerActivity extends Activity {
}
