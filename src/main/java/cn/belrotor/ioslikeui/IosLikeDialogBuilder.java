/*
 * Collects dialog options in a private DialogParams through chained setters, then turns them into
 * an IosLikeDialog. create() builds the dialog, records it in static fields shared by every
 * builder, links the params to it and copies them across. show() does that, shows the dialog and
 * plays a two-step scale animation on its root view. DialogDismissListener calls
 * resetCurrentDialogs on each dismissal to unwind the static record, and ShowAnimationListener
 * reads the last created dialog from the dialog field.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

// 1) 设计成链式调用的方法(参考 android.app.AlertDialog.Builder)
// 2) 返回具体的dialog对象
public class IosLikeDialogBuilder {
    private static IosLikeDialog currentDialog = null; // 正在显示的窗口
    /**
     * First dialog created since the record was last cleared; resetCurrentDialogs compares it with
     * currentDialog.
     */
    private static IosLikeDialog firstDialog = null;
    IosLikeDialog dialog;
    /**
     * Scales from 30% to 105% around the view's centre; ShowAnimationListener follows it with
     * fadeOutAnimation, from 105% back to 100%.
     */
    private final ScaleAnimation fadeInAnimation = new ScaleAnimation(.3f, 1.05f, .3f, 1.05f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    final ScaleAnimation fadeOutAnimation = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    private Context context;
    private int theme;
    private int layoutStyle;
    private DialogParams params;

    // 不要在构造参数中指定标题/信息/图像/按钮/监听事件，
    // 采用类似 android.app.AlertDialog.Builder 的用法，
    // 使用链式调用
    public IosLikeDialogBuilder(Context context, int theme, int layoutStyle) {
        this.context = context;
        this.theme = theme;
        params = new DialogParams(this.context);
        // 只接受 2（纵向），其余一律为 1（横向）
        if (layoutStyle != 2) {
            layoutStyle = 1;
        }
        this.layoutStyle = layoutStyle;
    }

    // 不要在构造参数中指定标题/信息/图像/按钮/监听事件，
    // 采用类似 android.app.AlertDialog.Builder 的用法，
    // 使用链式调用
    public IosLikeDialogBuilder(Context context) {
        this(context, R.style.dialog_theme, 1); // 水平布局
    }

    // 不要在构造参数中指定标题/信息/图像/按钮/监听事件，
    // 采用类似 android.app.AlertDialog.Builder 的用法，
    // 使用链式调用
    public IosLikeDialogBuilder(Context context, int layoutStyle) {
        this(context, R.style.dialog_theme, layoutStyle);
    }

    /**
     * Unwinds one step per dismissal, without checking which dialog closed. Example: dialogs A
     * then B give first=A, current=B; one call leaves both at B, and the next clears both. With a
     * single dialog, first equals current, so both become null at once.
     */
    static void resetCurrentDialogs() {
        if (firstDialog == currentDialog) {
            currentDialog = null;
        }
        firstDialog = firstDialog == currentDialog ? null : currentDialog;
    }

    /**
     * Each call makes a new dialog, so calling create() twice replaces both the static
     * currentDialog and this builder's dialog field.
     */
    public IosLikeDialog create() {
        this.dialog = new IosLikeDialog(context, theme, layoutStyle);

        if (null == firstDialog) {
            firstDialog = this.dialog;
        }
        currentDialog = this.dialog;

        if (null == this.dialog) {
            return null;
        }

        if (params != null) {
            // Linking comes before copying so the builder's default listeners, which applyToDialog
            // hands to the dialog, dismiss this dialog.
            params.setDialog(this.dialog);
            params.applyToDialog();
        }

        return this.dialog;
    }

    public IosLikeDialog show() {
        // Blocks a calling thread other than the UI thread for five seconds when another dialog
        // is still showing.
        if (currentDialog != null && currentDialog.isShowing()
                && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        create();
        // show() must come before the animation: it triggers onCreate, which assigns the rootView
        // that startEnterAnimation uses.
        this.dialog.show();
        startEnterAnimation();
        return this.dialog;
    }

    private void startEnterAnimation() {
        fadeInAnimation.reset();
        fadeInAnimation.setDuration(200);
        // Fill-after keeps the 105% scale until the settle animation replaces it.
        fadeInAnimation.setFillAfter(true);
        ShowAnimationListener showAnimationListener = new ShowAnimationListener(this);
        fadeInAnimation.setAnimationListener(showAnimationListener);
        dialog.rootView.startAnimation(fadeInAnimation);
    }

    public IosLikeDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        // A null listener keeps the default one, which only dismisses the dialog.
        if (listener != null) {
            params.positiveListener = listener;
        }
        params.positiveTextResId = textId;
        params.positiveVisible = true;
        return this;
    }

    public IosLikeDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        if (listener != null) {
            params.negativeListener = listener;
        }
        params.negativeTextResId = textId;
        params.negativeVisible = true;
        return this;
    }

    public IosLikeDialogBuilder setNeutralButton(int textId, View.OnClickListener listener) {
        if (listener != null) {
            params.neutralListener = listener;
        }
        params.neutralTextResId = textId;
        params.neutralVisible = true;
        return this;
    }

    public IosLikeDialogBuilder setMessageResId(int resId) {
        params.messageResId = resId;
        return this;
    }

    public IosLikeDialogBuilder setMessage(String message) {
        params.message = message;
        return this;
    }

    public IosLikeDialogBuilder setCustomView(View customView) {
        params.customView = customView;
        return this;
    }

    public IosLikeDialogBuilder setIconVisible(boolean iconVisible) {
        params.iconVisible = iconVisible;
        return this;
    }

    public IosLikeDialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public IosLikeDialogBuilder setTitleResId(int titleResId) {
        params.titleResId = titleResId;
        return this;
    }

    public IosLikeDialogBuilder setTitle(String title) {
        params.title = title;
        return this;
    }

    public IosLikeDialogBuilder setMessageGravity(int gravity) {
        params.messageGravity = gravity;
        return this;
    }

    public IosLikeDialogBuilder setMessageHeight(int messageHeight) {
        params.messageHeight = messageHeight;
        return this;
    }

    public IosLikeDialogBuilder setCustomHeight(int customHeight) {
        params.customHeight = customHeight;
        return this;
    }

    /**
     * Returns the last dialog created by any builder, or null once resetCurrentDialogs has cleared
     * it.
     */
    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

}
