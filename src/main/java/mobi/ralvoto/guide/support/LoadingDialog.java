/*
 * Single shared loading dialog. obtain builds it once, sets the window to 61% of the display width
 * and, in landscape, gives the content equal side margins; later calls reuse it. show sets
 * cancelability and the message, and shows the dialog only while the activity is not finishing.
 * cancel and dismiss clear the shared instance, so the next obtain builds a fresh dialog.
 */
package mobi.ralvoto.guide.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideLayouts;
import mobi.ralvoto.guide.LayoutRes;

public class LoadingDialog extends Dialog {
    /**
     * These static references, including the first obtain's context, live until cancel or dismiss
     * clears the instance. The views and listener always belong to the most recently built dialog.
     */
    private static LoadingDialog instance;
    private static TextView messageView;
    private static ImageView animationView;
    private static BooleanCallback listener;
    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
    public static LoadingDialog obtain(Context context) {
        if(instance == null) {
            instance = new LoadingDialog(context, LayoutRes.layoutMain);
            instance.setContentView(GuideLayouts.loadingDialog);
            if(instance.getWindow().getAttributes() != null){
                instance.getWindow().getAttributes().gravity = Gravity.CENTER;
                WindowManager.LayoutParams layoutParams = instance.getWindow().getAttributes();
                WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                final Display display = manager.getDefaultDisplay();
                // A 1080-pixel-wide display gives a window 658 pixels wide, with the fraction
                // truncated.
                layoutParams.width = (int)(display.getWidth()*0.61); // 设置为手机屏幕的0.61
                instance.getWindow().setAttributes(layoutParams);
            }
            messageView = (TextView)instance.findViewById(GuideIds.loadingMessage);
            animationView = (ImageView)instance.findViewById(GuideIds.loadingAnimation);
            LinearLayout mainLayout = (LinearLayout)instance.findViewById(GuideIds.loadingContainer);
            //根据不同的分辨率进行适配
        	DisplayMetrics metrics = new DisplayMetrics();
        	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        	int width = metrics.widthPixels; 
        	int height = metrics.heightPixels;
        	//处理不同分辨率的横屏显示效果
        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            	// The margins take up the extra width so the content is as wide as the screen is
            	// tall: 1920 by 1080 gives 420 on each side.
            	int margin = (width - height)/2;
        		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)mainLayout.getLayoutParams();
        		lp.setMargins(margin, 0, margin, 0);
        		mainLayout.setLayoutParams(lp);
        	}
            
        }
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation restarts on every focus change, whether focus is gained or lost.
        if(instance != null)
            ((AnimationDrawable) animationView.getBackground()).start();
    }

    public void setMessage(final String message) {
        if(instance != null && messageView != null)	{
            messageView.setText(message);
        }
    }

    public static LoadingDialog show(Context context, String message, boolean cancelable) {
        LoadingDialog obtain = obtain(context);

        obtain.setCancelable(cancelable);
        obtain.setMessage(message);

        // 显示前先做一次Activity有效性判断，避免
        // android.view.WindowManager$BadTokenException: Unable to add window --
        // token android.os.BinderProxy@405d0dd8 is not valid; is your activity
        // running?
        if (!((Activity) context).isFinishing()) {
            obtain.show();
        } else {
            // Returning null tells the caller nothing was shown, though the shared instance
            // remains.
            obtain = null;
        }

        return obtain;
    }

    @Override
    public void cancel() {
        // Clears unconditionally, whereas dismiss clears only when this dialog is the shared one.
        instance = null;
        super.cancel();
    }
    @Override
    public void dismiss() {
        if (instance == this) {
            instance = null;
        }
        super.dismiss();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The listener is called with true before cancelling and must have been set. Returning
        	// true consumes the key, so the default back handling does not also run.
        	listener.onResult(true);
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
	/**
	 * 
	 * @param listener
	 *            结果backcall
	 */
	public void setListener(BooleanCallback listener) {
		LoadingDialog.listener = listener;
	}
}
