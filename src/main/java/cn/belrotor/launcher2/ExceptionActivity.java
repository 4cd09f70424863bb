/*
 * Activity shown after a crash that opens a non-cancelable dialog each time it resumes. The dialog
 * holds a checkbox bound to the excep_prompt preference in the settings file, which defaults to
 * true. Its two buttons get listeners that receive this activity and those preferences. sendReport
 * gathers crash logs from CrashHandler and uploads them on a ReportUploadTask whose handler
 * callback is an ExceptionMessageCallback.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import cn.belrotor.ioslikeui.IosLikeDialog;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.lib.CrashHandler;
import cn.belrotor.report.ReportUploadTask;

import mobi.ralvoto.launcher6i.R;

public class ExceptionActivity extends Activity {

    LayoutInflater inflater;

    Handler handler;

    private final String className = ExceptionActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_activity);

        inflater = getLayoutInflater();

        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the dialog from onResume means it appears again whenever the activity comes back
        // to the foreground.
        showExceptionDialog();
    }

    private void initHandler() {
        // The handler is created in onCreate, so sendReport must run after onCreate.
        handler = new Handler(new ExceptionMessageCallback(this));
    }

    private void showExceptionDialog() {

        final IosLikeDialogBuilder builder = new IosLikeDialogBuilder(this);
        builder.setTitleResId(R.string.excep_title);

        LinearLayout alertDialogView = (LinearLayout) inflater.inflate(R.layout.exception_dialog, null, false);
        builder.setCustomView(alertDialogView);

        CheckBox mCheckBox = (CheckBox) alertDialogView.findViewById(R.id.excep_box);
        
        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean nRet = preferences.getBoolean("excep_prompt", true);
        mCheckBox.setChecked(nRet);

        mCheckBox.setOnCheckedChangeListener(new ExceptionPromptListener(this, preferences));

        builder.setPositiveButton(R.string.excep_btn1, new ExceptionLauncherClickListener(this, preferences));
        builder.setNegativeButton(R.string.excep_btn2, new SettingsOpenClickListener(this, preferences));
        builder.show();
        
        ((IosLikeDialog) IosLikeDialogBuilder.getCurrentDialog()).setNonCancelable(true);
    }

    /**
     * The "excep_prompt" box asks to send the crash report before leaving.
     */
    final void handleExceptionPrompt() {
        sendReport();
    }

    final void sendReport() {
        // send the collected crash logs as an exception report
        String report = CrashHandler.getInstance().getCrashLogs(this);
        // The report text travels through the constructor, so execute gets an empty argument
        // array.
        new ReportUploadTask(this, handler, ReportUploadTask.TYPE_CRASH, report).execute(new String[0]);
    }
}
