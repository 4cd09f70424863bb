/*
 * Two names for the same call: showToast forwards to show, which picks the long or short duration
 * from the flag.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; callers may call it from any thread that has a Looper.
 */
public class ToastUtil {

    public static void show(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        show(context, text, longDuration);
    }
}
