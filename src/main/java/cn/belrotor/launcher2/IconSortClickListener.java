/*
 * Dialog for choosing the icon order. One object serves as both the row's click listener and the
 * dialog's choice listener, so it opens the dialog and also receives the pick.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * The icon order row: the orders of Settings.sortOptions, the one saved as "icon_sort" checked;
 * the chosen one goes to the launcher (message 16, arg1 the order), which sorts and saves it.
 */
class IconSortClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    final Settings settings;

    IconSortClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The saved order is stored as a string and doubles as the checked index in sortOptions. A
        // stored "2" checks the third entry, and a missing key reads as "0", the first.
        int order = Integer.parseInt(settings.getPrefs().getString("icon_sort", "0"));
        new AlertDialog.Builder(settings).setTitle(preference.getTitle())
                .setSingleChoiceItems(settings.sortOptions, order, this).show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before the message is sent. which is the index of the tapped option,
        // and it is sent as the order itself.
        dialog.dismiss();
        settings.sendToLauncher(16, which);
    }
}
