/*
 * Holds a dialog's options as plain public fields with defaults, so a builder can fill them before
 * any view exists. The builder's copy is linked to the created dialog through setDialog.
 * applyToDialog then pushes it, field by field, into the dialog's own DialogParams through the
 * dialog's setters. The four default button listeners read the dialog field at click time and
 * dismiss it, so they do nothing until setDialog has run.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

// 对话框的可配置属性，由 builder 收集后应用到 IosLikeDialog
public class DialogParams {
    public View customView = null;
    /**
     * Default 120 works as a sentinel: IosLikeDialog.onCreate reads exactly 120 as dp and converts
     * it to pixels, while any other value is taken as pixels.
     */
    public int customHeight = 120;
    public int positiveTextResId = R.string.positive_default;
    public int positiveBackgroundResId = SegmentBackgrounds.positive;
    public int positiveTextColor = Color.WHITE;
    public int negativeTextResId = R.string.negative_default;
    public int negativeBackgroundResId = SegmentBackgrounds.negative;
    public int negativeTextColor = Color.WHITE;
    public int neutralTextResId = 0;
    public int neutralBackgroundResId = SegmentBackgrounds.neutral;
    public int neutralTextColor = Color.WHITE;
    public int extraTextResId = 0;
    public int extraBackgroundResId = SegmentBackgrounds.neutral;
    public int extraTextColor = Color.WHITE;
    public int backgroundAlpha = 255;
    public float textSize = 16;
    public int messageResId = 0;
    public int titleResId = 0;
    public int iconResId = 0;
    public int messageGravity = Gravity.LEFT;
    public int messageHeight = 0;
    public String message = "";
    public String title = "";
    /**
     * All four buttons start hidden; the builder's setXButton methods switch the flag on.
     */
    public boolean positiveVisible = false;
    public boolean neutralVisible = false;
    public boolean negativeVisible = false;
    public boolean extraVisible = false;
    public boolean iconVisible = true;
    public boolean actionSheetStyle = false;
    /**
     * Fallback click handlers that only dismiss the linked dialog; the builder replaces them only
     * when given a non-null listener.
     */
    public View.OnClickListener positiveListener = new PositiveDefaultListener(this);
    public View.OnClickListener negativeListener = new NegativeDefaultListener(this);
    public View.OnClickListener neutralListener = new NeutralDefaultListener(this);
    public View.OnClickListener extraListener = new ExtraDefaultListener(this);
    public DialogInterface.OnCancelListener cancelListener = null;
    public boolean cancelable = false;
    /**
     * Set through setDialog, which the builder's create() calls; read by the default listeners at
     * click time.
     */
    Dialog dialog;
    private Context context;

    public DialogParams(Context context) {
        this.context = context;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Casts the stored dialog, so setDialog must have received an IosLikeDialog first.
     */
    public void applyToDialog() {
        IosLikeDialog iosLikeDialog = (IosLikeDialog) dialog;
        iosLikeDialog.setPositiveButton(positiveTextResId, positiveListener);
        iosLikeDialog.setPositiveButtonBackground(positiveBackgroundResId);
        iosLikeDialog.setPositiveTextColor(positiveTextColor);
        // The visibility call ends each button group because setPositiveButton and
        // setPositiveButtonBackground both force the flag to true; this last call restores the
        // collected value. The other groups follow the same order.
        iosLikeDialog.setPositiveButtonVisible(positiveVisible);

        iosLikeDialog.setNegativeButton(negativeTextResId, negativeListener);
        iosLikeDialog.setNegativeButtonBackground(negativeBackgroundResId);
        iosLikeDialog.setNegativeTextColor(negativeTextColor);
        iosLikeDialog.setNegativeButtonVisible(negativeVisible);

        iosLikeDialog.setNeutralButton(neutralTextResId, neutralListener);
        iosLikeDialog.setNeutralButtonBackground(neutralBackgroundResId);
        iosLikeDialog.setNeutralTextColor(neutralTextColor);
        iosLikeDialog.setNeutralButtonVisible(neutralVisible);

        iosLikeDialog.setExtraButton(extraTextResId, extraListener);
        iosLikeDialog.setExtraButtonBackground(extraBackgroundResId);
        iosLikeDialog.setExtraTextColor(extraTextColor);
        iosLikeDialog.setExtraButtonVisible(extraVisible);

        iosLikeDialog.setMessageResId(messageResId);
        // Both are copied; onCreate shows the resource when its id is positive and the string
        // otherwise.
        iosLikeDialog.setMessage(message);
        iosLikeDialog.setMessageGravity(messageGravity);
        iosLikeDialog.setMessageHeight(messageHeight);

        iosLikeDialog.setTitle(titleResId);
        iosLikeDialog.setTitleText(title);
        iosLikeDialog.setIconVisible(iconVisible);
        iosLikeDialog.setIconResId(iconResId);
        iosLikeDialog.setOnCancelListener(cancelListener);
        iosLikeDialog.setCancelable(cancelable);

        iosLikeDialog.setCustomView(customView);
        iosLikeDialog.setCustomHeight(customHeight);

        iosLikeDialog.setBackgroundAlpha(backgroundAlpha);
        iosLikeDialog.setTextSize(textSize);

        iosLikeDialog.setActionSheetStyle(actionSheetStyle);
    }

}
