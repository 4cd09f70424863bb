/*
 * Handles a pick in the browser chooser list. It saves the chosen browser's component as an intent
 * URI in preferences, and when the home-page option is on (default true) it aims the intent at the
 * navigation URL. It opens the browser only if asked to, then dismisses the current dialog.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

class BrowserPickListener implements AdapterView.OnItemClickListener {
    final Launcher launcher;
    final SharedPreferences preferences;
    final boolean openAfterSelect;

    BrowserPickListener(Launcher launcher, SharedPreferences preferences, boolean openAfterSelect) {
        this.launcher = launcher;
        this.preferences = preferences;
        this.openAfterSelect = openAfterSelect;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // The intent is saved before any URL is attached, so the stored preference holds only the
        // browser component and never a page address.
        preferences.edit().putString("ralvoto_page_browser", intent.toUri(0)).commit();
        if (preferences.getBoolean("ralvoto_home_page", true)) {
            String search_url = SearchConfig.buildNavUrl(launcher);
            intent.setData(Uri.parse(search_url));
        }
        if (openAfterSelect) {
            launcher.startActivity(intent);
        }
        // The dialog is dismissed whether or not the browser was opened.
        IosLikeDialogBuilder.getCurrentDialog().dismiss();
    }
}
