/*
 * Most methods are one-call alert helpers that build a dialog through IosLikeDialogBuilder with
 * its default theme and horizontal layout, a centred message and no icon, then show it at once.
 * They return nothing, so a caller can reach the shown dialog only through
 * IosLikeDialogBuilder.getCurrentDialog.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * This tool depends on {@link IosLikeDialogBuilder}
 */
public class IosLikeDialogs {

    /**
     * A null positive or cancel listener leaves the builder's default handler, which just
     * dismisses.
     */
    public static void showAlertRes(Context context, final int titleResId, final int messageResId, final View.OnClickListener positiveClickListener, View.OnClickListener cancelClickListener) {
        IosLikeDialogBuilder builder = new IosLikeDialogBuilder(context);
        // Both strings are resolved here, so the builder gets plain text rather than resource ids.
        final String title = context.getResources().getString(titleResId);
        final String message = context.getResources().getString(messageResId);
        builder.setTitle(title)//
                .setMessage(message)//
                .setMessageGravity(Gravity.CENTER)//
                .setIconVisible(false)//
                .setPositiveButton(R.string.ok, positiveClickListener)//
                .setNegativeButton(R.string.cancel, cancelClickListener)//
                .setCancelable(false) //
                .show();
    }

    /**
     * Takes the message before the title, unlike the argument order in showAlertRes.
     */
    public static void showAlert(Context context, final String message, final String title, final View.OnClickListener positiveClickListener, View.OnClickListener cancelClickListener) {
        new IosLikeDialogBuilder(context)//
                .setTitle(title)//
                .setMessage(message)//
                .setMessageGravity(Gravity.CENTER).setIconVisible(false)//
                .setPositiveButton(R.string.ok, positiveClickListener)//
                .setNegativeButton(R.string.cancel, cancelClickListener)//
                .setCancelable(false) //
                .show();
    }

    /**
     * Same as the five-argument showAlert, but the positive button's label comes from the given
     * string resource instead of R.string.ok.
     */
    public static void showAlert(Context context, final String message, final String title, final View.OnClickListener positiveClickListener, View.OnClickListener cancelClickListener, int positiveButtonResId) {
        new IosLikeDialogBuilder(context)//
                .setTitle(title)//
                .setMessage(message)//
                .setMessageGravity(Gravity.CENTER)//
                .setIconVisible(false)//
                .setPositiveButton(positiveButtonResId, positiveClickListener)//
                .setNegativeButton(R.string.cancel, cancelClickListener)//
                .setCancelable(false) //
                .show();
    }

    public static void reserved(Context context) {
    }

    /**
     * Uses the library's own default title and message resources.
     */
    public static void showDefaultAlert(Context context) {
        showSimpleAlert(context, R.string.default_title, R.string.default_message);
    }

    /**
     * Shows a single OK button; passing a null listener keeps the builder's default, so a tap only
     * dismisses the dialog.
     */
    public static void showSimpleAlert(final Context context,
                                       final int titleResId, final int messageResId) {
        new IosLikeDialogBuilder(context)//
                .setTitleResId(titleResId) //
                .setMessageResId(messageResId) //
                .setMessageGravity(Gravity.CENTER) //
                .setIconVisible(false) //
                .setPositiveButton(R.string.ok, null) //
                .show();
    }

}
