/*
 * Shows a simple iOS-style dialog built from string resource ids.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

public class DialogHelper {
	public static void showDialog(Context context, int titleId, int contentId, View.OnClickListener onClickListener) {
		// The dialog has a title, a centred message, no icon and one OK button that runs the given
		// listener when pressed.
		new IosLikeDialogBuilder(context).setTitleResId(titleId)
				.setMessageResId(contentId)
				.setMessageGravity(Gravity.CENTER)
				.setIconVisible(false)
				.setPositiveButton(android.R.string.ok,
						onClickListener).show();
	}
}
