/*
 * Builds and shows licensing and rating dialogs whose title, body and button labels come from the
 * Resources returned by RatingUtil.getRatingResources. Most show methods format a body string with
 * the app label from RatingUtil.getAppLabel, then call showDialog, which runs buildDialog and
 * hands the built dialog's params to TaskUI. buildDialog inflates the content layout, sizes the
 * dialog from the text's measured width, and adds a positive or negative button only when its
 * string ID is above zero.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.dialog2.DialogBuilder;
import mobi.ralvoto.resource.LayoutIds;
import mobi.ralvoto.resource.StringIds;
import mobi.ralvoto.resource.ViewIds;
import mobi.ralvoto.utils.TaskUI;

public class DialogHelper {

	/**
	 * Resolves the title and body IDs to strings first, while the button labels stay as IDs for
	 * buildDialog to resolve.
	 */
	public static void showDialogByResIds(Context context, int msgId, int contentId, int positive, View.OnClickListener l1, int negative, View.OnClickListener l2) {
		Resources res = getResources(context);
		
		String msg = res.getString(msgId);
		String content = res.getString(contentId);

		DialogHelper.showDialog(context, msg, content, positive, l1, negative, l2);
	}

	public static void showDialog(final Context context, String msg, String content, int pBtn, View.OnClickListener l1, int nBtn, View.OnClickListener l2) {
		DialogBuilder dialog = buildDialog(context, msg, content, pBtn, l1, nBtn, l2);
		DialogHelper.showBuiltDialog(context, dialog);
	}

	/**
	 * Adds the dialog's params to TaskUI and only then calls launch with the same context.
	 */
	public static void showBuiltDialog(Context context, DialogBuilder dialog) {
		TaskUI.addTask(dialog.getParams());
		TaskUI.launch(context);
	}

	public static DialogBuilder buildDialog(Context context, String msg, String content, int pBtn, View.OnClickListener l1, int nBtn, View.OnClickListener l2) {
		final Resources res = getResources(context);
		View custom = LayoutInflater.from(context).inflate(LayoutIds.dialog_content, null, false);
		TextView tv = (TextView) custom.findViewById(ViewIds.dialog_text);

		tv.setText(content);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		float scaleBase;

		// Landscape displays (wider than tall) allow 90 percent of the display width and portrait
		// ones 95 percent.
		if(d.getWidth()>d.getHeight()){
			scaleBase = 0.9f;
		}else {
			scaleBase = 0.95f;
		}

		int maxDialogWidth = (int) (d.getWidth() * scaleBase);
		int fontSize = (int) tv.getTextSize() ;
		Paint tvPaint = new Paint();
		tvPaint.setTextSize(fontSize);
		double textWidth = tvPaint.measureText(tv.getText().toString());
		// Estimates wrapped lines by dividing the measured text width by the usable width, which
		// leaves five font sizes of margin. Example: a 1080-pixel portrait display gives 1026, a
		// 40-pixel font leaves 826, and text 1000 pixels wide gives 1000/826 = 1 under integer
		// division, so the height is (3 + 1) * 40 = 160.
		double lineCount = Math.ceil((int)textWidth / (maxDialogWidth - (5 * fontSize)));
		int dialogHeight = (int)((3+lineCount) * fontSize);
		
		//当文字行数超过12时，强制控制对话框的行数
		if(dialogHeight > 12*fontSize ){
			// With a 40-pixel font the cap is 480, which is three fixed lines plus at most nine
			// text lines.
			dialogHeight = 12 * fontSize;
		}
		
		DialogBuilder dialog = new DialogBuilder(context)
		.setMessage(msg)
		.setCancelable(false)
		.setCustomView(custom)
		.setWidth(dialogHeight)
		.setGravity(17);

		// A button ID of zero or less omits that button; showInvalidDialog and
		// showClockErrorDialog pass 0 for the negative button, so they show a single OK button.
		if(pBtn > 0){
			dialog.setPositiveButton(res.getString(pBtn), l1);
		}

		if(nBtn > 0){
			dialog.setNegativeButton(res.getString(nBtn), l2);
		}
		return dialog;
	}

	public static void showActivationDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		final Resources res = getResources(context);
		// The activation message is a format string whose first argument is the app label.
		String content = String.format(res.getString(StringIds.msg_activation), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_activation), content, StringIds.button_positive, l1, StringIds.button_activate, l2);
	}
	public static void showRenewalDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		final Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_renewal), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_activation), content, StringIds.button_positive, l1, StringIds.button_renewal, l2);
	}
	/**
	 * The warning and denied dialogs use fixed strings with no app label, so they go through
	 * showDialogByResIds.
	 */
	public static void showWarningDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){

		showDialogByResIds(context, StringIds.title_warning, StringIds.msg_warning, StringIds.button_positive, l1, StringIds.button_renewal, l2);
	}
	public static void showDeniedDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		showDialogByResIds(context, StringIds.title_denied, StringIds.msg_denied, StringIds.button_positive, l1, StringIds.button_renewal, l2);
	}
	public static void showExpiredDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		final Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_expired), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_expired), content, StringIds.button_positive, l1, StringIds.button_expired, l2);
	}
	public static void showUpgradeDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		final Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_upgrade), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_upgrade), content, StringIds.button_positive, l1, StringIds.button_upgrade, l2);
	}
	public static void showLicenseInvalidDialog(final Context context, View.OnClickListener l1, View.OnClickListener l2){
		final Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_invalid), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_invalid), content, StringIds.button_positive, l1, StringIds.button_renewal, l2);
	}
	public static void showInvalidDialog(final Context context){
		final Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_invalid), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_invalid), content, StringIds.button_ok, null, 0, null);
	}
	public static void showClockErrorDialog(final Context context){
		final Resources res = getResources(context);
		String desc = res.getString(StringIds.msg_clock_error);
		// The expiry date is formatted as year-month-day with 24-hour time and passed as the
		// second format argument after the app label.
		Date expiredDate = RatingUtil.getExpiryDate(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String content = String.format(desc, RatingUtil.getAppLabel(context), sdf.format(expiredDate));
		showDialog(context, res.getString(StringIds.title_clock_error), content, StringIds.button_ok, null, 0, null);
	}
	public static void showDateCheckDialog(final Context context, View.OnClickListener l1) {
		final Resources res = getResources(context);
		String content;
		String title;
		int expBtn = 0;
		Date expiredDate = RatingUtil.getExpiryDate(context);
		// Date takes years since 1900 and a zero-based month, so these arguments build the first
		// day of the cutoff year. An expiry before that cutoff shows the clock-error text with an
		// extra button bound to l1; a later one shows the invalid-license text, and expBtn stays
		// 0, so l1 is never attached.
		if(expiredDate.before(new Date(2113-1900,1-1,1))) {
			String desc = res.getString(StringIds.msg_clock_error);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			content = String.format(desc, RatingUtil.getAppLabel(context),
					sdf.format(expiredDate));
			title = res.getString(StringIds.title_clock_error);
			expBtn = StringIds.button_expired;
		} else {
			content = String.format(res.getString(StringIds.msg_invalid),
					RatingUtil.getAppLabel(context));
			title = res.getString(StringIds.title_invalid);
		}
		showDialog(context, title, content, StringIds.button_ok, null,
				expBtn, l1);
	}
	public static void showRetryDialog(Context context, View.OnClickListener l1, View.OnClickListener l2){
		Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_retry), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_upgrade), content, StringIds.button_positive, l1, StringIds.button_retry, l2);
	}
	public static void showContactDialog(Context context, View.OnClickListener l1, View.OnClickListener l2){
		Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_contact), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_upgrade), content, StringIds.button_positive, l1, StringIds.button_retry, l2);
	}
	public static void showTrialDialog(Context context, View.OnClickListener l1, View.OnClickListener l2){
		Resources res = getResources(context);
		String content = String.format(res.getString(StringIds.msg_trial), RatingUtil.getAppLabel(context));
		showDialog(context, res.getString(StringIds.title_trial), content, StringIds.button_positive, l1, StringIds.button_trial, l2);
	}
	/**
	 * Every string lookup in this class goes through here, so IDs in StringIds resolve against the
	 * Resources from RatingUtil.getRatingResources.
	 */
	public static Resources getResources(Context context){
		return RatingUtil.getRatingResources(context);
	}
}
