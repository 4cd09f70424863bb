/*
 * Collects settings in a DialogParams through chained setters. create builds a RatingDialog,
 * attaches the params and applies them. show does the same and then plays a two-stage scale-in:
 * 200 ms from 0.3 to 1.05, after which EnterAnimationListener settles the view from 1.05 to 1. The
 * two animations and the first and current dialog references are static, so every builder shares
 * them.
 */
package mobi.ralvoto.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import mobi.ralvoto.resource.ViewIdRes;

public class DialogBuilder {
	private Context context;
	 RatingDialog dialog;

	private DialogParams params;

	private int type;

	private int theme;

	// just store the current one and the initial one
	private static RatingDialog firstDialog = null;
	/**
	 * Updated on every create; firstDialog is set only when it was null, so it keeps the earliest
	 * dialog until clearCurrent changes it.
	 */
	private static RatingDialog currentDialog = null;

	/**
	 * One instance serves all builders, which is why startEnterAnimation resets it before each
	 * use; it scales about the view's centre.
	 */
	private static final ScaleAnimation showAnimation = new ScaleAnimation(0.3f, 1.05f, 0.3f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Package-visible so EnterAnimationListener can start it as the second stage of the entrance,
	 * from 1.05 back to full size.
	 */
	static final ScaleAnimation dismissAnimation = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public DialogBuilder(Context context) {
		this(context, ViewIdRes.DIALOG_THEME, 1);
	}

	/**
	 * When one dialog is tracked (first equals current), both references become null. Otherwise
	 * firstDialog moves up to the current one: first A and current B give first B and current B.
	 */
	static void clearCurrent() {
		if (firstDialog == currentDialog) currentDialog = null;
		firstDialog = (firstDialog == currentDialog) ? null : currentDialog;
	}

	public DialogBuilder(Context context, int theme, int type) {
		this.context = context;

		this.theme = theme;
		this.params = new DialogParams(this.context);
		// Any type other than 2 is stored as 1.
		this.type = (type != 2) ? 1 : type;
	}

	public RatingDialog create() {
		dialog = new RatingDialog(context, theme, type);
		if (firstDialog == null) {
			firstDialog = dialog;
		}
		currentDialog = dialog;
		if (dialog != null) {
			if (params != null) {
				// The dialog must be attached before apply, which reads it back from the params.
				params.setDialog(dialog);
				params.apply();
			}
		}
		return dialog;
	}

	public RatingDialog showDialog() {
		return show(false);
	}

	public RatingDialog show(boolean systemAlert) {
		create();
		if (systemAlert) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();

		startEnterAnimation();

		return dialog;
	}

	private void startEnterAnimation() {
		// Reset clears the state left by a previous run; fill-after holds the 1.05 scale until the
		// listener starts the second stage.
		showAnimation.reset();
		showAnimation.setDuration(200);
		showAnimation.setFillAfter(true);

		EnterAnimationListener listener = new EnterAnimationListener(this);
		showAnimation.setAnimationListener(listener);

		dialog.contentView.startAnimation(showAnimation);
	}

	public DialogBuilder setPositiveButton(String positive, final View.OnClickListener listener) {
		// A null listener keeps the current one, by default a PositiveDismissListener that only
		// dismisses.
		if (listener != null)
			params.positiveListener = listener;

		params.positiveText = positive;
		params.positiveVisible = true;
		return this;
	}

	public DialogBuilder setNegativeButton(String negative, final View.OnClickListener listener) {
		if (listener != null)
			params.negativeListener = listener;

		params.negativeText = negative;
		params.negativeVisible = true;

		return this;
	}

	public DialogBuilder setGravity(int gravity) {
		params.messageGravity = gravity;

		return this;
	}

	public DialogBuilder setMessage(String message) {
		params.titleText = message;
		return this;
	}

	public DialogBuilder setCustomView(View view) {
		params.customView = view;
		return this;
	}

	/**
	 * Sets params.cancelable.
	 */
	public DialogBuilder setCancelable(boolean cancelable) {
		params.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setWidth(int width) {
		params.width = width;

		return this;
	}

	public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
		params.dismissListener = listener;
		return this;
	}

	/**
	 * Replaces the whole settings object, so values from earlier setters are dropped; with null,
	 * create skips attaching and applying.
	 */
	public DialogBuilder setParams(DialogParams params) {
		this.params = params;
		return this;
	}

	public DialogParams getParams() {
		return params;
	}

}
