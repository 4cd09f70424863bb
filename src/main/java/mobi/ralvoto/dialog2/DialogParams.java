/*
 * Holds every setting of a RatingDialog as public fields with defaults. apply pushes them all into
 * the dialog given to setDialog, so setDialog must come first. The default click listeners keep a
 * reference to this object rather than to a dialog, so they dismiss whichever dialog is attached
 * when the click happens.
 */
package mobi.ralvoto.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import mobi.ralvoto.resource.DrawableRes;
import mobi.ralvoto.resource.StringIds;

public class DialogParams {
	private Context context;
	/**
	 * Null until setDialog; package-visible so the dismiss listeners can read it at click time.
	 */
	Dialog dialog;

	public View customView = null;
	public int width = 120;
	public String positiveText = null;
	public int positiveButtonRes = StringIds.POSITIVE_BUTTON;
	public int positiveBackground = DrawableRes.POSITIVE_BUTTON;
	public int positiveTextColor = -1;
	public String negativeText = null;
	public int negativeButtonRes = StringIds.NEGATIVE_BUTTON;
	public int negativeBackground = DrawableRes.NEGATIVE_BUTTON;
	public int negativeTextColor = -1;
	public int neutralButtonRes = 0;
	public int neutralBackground = DrawableRes.NEUTRAL_BUTTON;
	public int neutralTextColor = -1;
	public int extraButtonRes = 0;
	public int extraBackground = DrawableRes.NEUTRAL_BUTTON;
	public int extraTextColor = -1;
	/**
	 * Alpha on the 0 to 255 scale, so the default is fully opaque.
	 */
	public int backgroundAlpha = 255;
	public float buttonTextSize = 16f;
	public int messageRes = 0;
	public int titleRes = 0;
	public int iconResource = 0;
	public int messageGravity = Gravity.LEFT;
	public int messageHeight = 0;

	public String messageText = "";
	public String titleText = "";

	/**
	 * All four buttons start hidden; DialogBuilder's positive and negative setters turn theirs on.
	 */
	public boolean positiveVisible = false;
	public boolean neutralVisible = false;
	public boolean negativeVisible = false;
	public boolean extraVisible = false;
	public boolean iconVisible = true;
	public boolean compact = false;

	public View.OnClickListener positiveListener = new PositiveDismissListener(this);
	public View.OnClickListener negativeListener = new NegativeDismissListener(this);
	public View.OnClickListener neutralListener = new NeutralDismissListener(this);
	/**
	 * Bound to the extra button by apply, and also called by ConfirmClickListener.
	 */
	public View.OnClickListener altListener = new AltDismissListener(this);
	/**
	 * A no-op default keeps this non-null unless a caller assigns null.
	 */
	public DialogInterface.OnDismissListener dismissListener = new NoOpDismissListener(this);
	public DialogInterface.OnCancelListener cancelListener = null;

	public boolean cancelable = false;

	public DialogParams(Context context) {
		this.context = context;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void apply() {
		// Throws ClassCastException if a dialog of another type was attached, and fails on the
		// first call below if none was.
		RatingDialog dialog = (RatingDialog) this.dialog;

		// The literal text and the resource id are both handed over with the same listener; how
		// the two combine is up to RatingDialog.
		dialog.setPositiveButtonText(positiveText, positiveListener);
		dialog.setPositiveButton(positiveButtonRes, positiveListener);
		dialog.setPositiveBackground(positiveBackground);
		dialog.setPositiveTextColor(positiveTextColor);
		dialog.setPositiveVisible(positiveVisible);

		dialog.setNegativeButtonText(negativeText, negativeListener);
		dialog.setNegativeButton(negativeButtonRes, negativeListener);
		dialog.setNegativeBackground(negativeBackground);
		dialog.setNegativeTextColor(negativeTextColor);
		dialog.setNegativeVisible(negativeVisible);

		dialog.setNeutralButton(neutralButtonRes, neutralListener);
		dialog.setNeutralBackground(neutralBackground);
		dialog.setNeutralTextColor(neutralTextColor);
		dialog.setNeutralVisible(neutralVisible);

		dialog.setExtraButton(extraButtonRes, altListener);
		dialog.setExtraBackground(extraBackground);
		dialog.setExtraTextColor(extraTextColor);
		dialog.setExtraVisible(extraVisible);

		dialog.setMessageRes(messageRes);
		dialog.setMessage(messageText);
		dialog.setMessageGravity(messageGravity);
		dialog.setMessageHeight(messageHeight);

		dialog.setTitle(titleRes);
		dialog.setTitleText(titleText);

		dialog.setIconVisible(iconVisible);
		dialog.setIconResource(iconResource);

		dialog.setOnCancelListener(cancelListener);
		dialog.setCancelable(cancelable);

		dialog.setCustomView(customView);
		dialog.setCustomViewHeight(width);

		dialog.setBackgroundAlpha(backgroundAlpha);
		dialog.setButtonTextSize(buttonTextSize);

		dialog.setCompact(compact);

		// Goes through setDismissCallback, not through Dialog's own dismiss listener.
		dialog.setDismissCallback(dismissListener);
	}
}
