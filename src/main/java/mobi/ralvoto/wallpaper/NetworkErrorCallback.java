/*
 * Handles each outcome of a wallpaper download and verify attempt for one ImagePreviewer. The
 * reset, resume and pause callbacks log the failure and show a warning dialog whose button
 * restarts the download. onInvalid offers to apply the result's config, and onValid saves the
 * current image and requeues it in the list. Every callback sets preview.downloadEnabled back to
 * true at its end, so each outcome, including the silent ones, releases the previewer for another
 * download.
 */
package mobi.ralvoto.wallpaper;

import android.util.Log;
import android.view.View;
import android.widget.Toast;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.verify.strategy.VerifyCallback;

class NetworkErrorCallback implements VerifyCallback {
    /**
     * Shared with the retry and apply listeners, which reach the context and startDownload through
     * this field.
     */
    final ImagePreviewer preview;
    
    NetworkErrorCallback (ImagePreviewer previewer) {
        preview = previewer;
    }
    
    @Override
    public void reset() {
        Log.e("bb", "onNetworkInvalid");
        // Logged as "onNetworkInvalid"; the retry listener passed here calls startDownload when
        // its dialog button is pressed.
        DialogHelper.showWarningDialog(preview.context, null
                , new InvalidNetworkRetryListener(NetworkErrorCallback.this));
        
        // Runs right after the dialog is shown, not when it is dismissed, so downloads are enabled
        // while the dialog is still up.
        preview.downloadEnabled = true;
    }

    @Override
    public void resume() {
        Log.e("bb", "onNetworkJsonError");
        // JSON error
        DialogHelper.showWarningDialog(preview.context, null
                , new JsonErrorRetryListener(NetworkErrorCallback.this));
        
        preview.downloadEnabled = true;
    }

    @Override
    public void stop() {
        // Only re-enables downloads and shows nothing.
        preview.downloadEnabled = true;
    }

    @Override
    public void pause() {
        Log.e("bb", "onNetworkTimeout");
        // Logged as "onNetworkTimeout"; the dialog's retry listener restarts the download.
        DialogHelper.showWarningDialog(preview.context, null
                , new TimeoutRetryListener(NetworkErrorCallback.this));
        preview.downloadEnabled = true;
    }

    @Override
    public void onBroken(CheckResult result) {
        preview.downloadEnabled = true;
    }

    @Override
    public void onError(CheckResult result) {
        preview.downloadEnabled = true;
    }

    @Override
    public void onInvalid(CheckResult result) {
        // preview.context is cast to View.OnClickListener, so the context must implement it or
        // this line throws ClassCastException.
        IosLikeDialogs.showAlert(preview.context,
                preview.context.getResources().getString(StringResourceIds.invalidMessage),
                preview.context.getResources().getString(StringResourceIds.invalidTitle),
                new ApplyWallpaperClickListener(NetworkErrorCallback.this, result), 
                (View.OnClickListener) preview.context,
                StringResourceIds.invalidButton);
        preview.downloadEnabled = true;
    }

    @Override
    public void onUnknown(CheckResult result) {
        preview.downloadEnabled = true;
    }

    @Override
    public void onValid(CheckResult result) {
        // The literal 0 is Toast.LENGTH_SHORT.
        Toast.makeText(preview.context, preview.context.getResources().getString(StringResourceIds.validMessage), 0).show();
        // Saving shows its own success or failure toast, so a valid result can show two toasts in
        // a row.
        preview.currentInfo.saveToGallery(preview.context,
                preview.context.getResources().getString(StringResourceIds.saveSucceeded),
                preview.context.getResources().getString(StringResourceIds.saveFailed));
        // Passes the current item back to the wallpaper list with the flag true so the list loads
        // it again.
        preview.wallpaperList.enqueueItemLoad(preview.currentInfo, true);
        preview.downloadEnabled = true; 
    }
    
}
