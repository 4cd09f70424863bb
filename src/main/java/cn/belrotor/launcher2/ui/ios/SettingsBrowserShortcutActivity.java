/*
 * Fills one group with every activity that can view an http URI and keeps a check on the saved
 * one. Each row's key is the toUri string of an explicit ACTION_VIEW intent for that activity. The
 * same string is stored and compared, so the saved browser's row is found by plain string
 * equality. A tap saves that row's key and moves the check without leaving the screen.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * The browser that the launcher's browser shortcut opens: one row per installed browser; the
 * chosen one is saved as "ralvoto_page_browser", the intent's URI, as BrowserPickListener saves it.
 */
public class SettingsBrowserShortcutActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    private final List<IosLikeListItem> rows = new ArrayList<IosLikeListItem>();
    private IosLikeListContainer group;

    @Override
    protected void initViews() {
        setTitle(R.string.settings_browser_shortcut);
        Button close = getRightButton();
        close.setText(R.string.icon_design_done);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new CloseClickListener(this));
        // This is null when nothing is saved yet; then no row is marked, because equals(null) is
        // false.
        String saved = prefs().getString("ralvoto_page_browser", null);
        PackageManager pm = getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An explicit component makes the stored intent open this one activity directly.
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            String uri = intent.toUri(0);
            rows.add(new IosLikeListItem(uri, 4, null, String.valueOf(info.loadLabel(pm)), String.valueOf(uri.equals(saved)), null));
        }
        group = new IosLikeListContainer(this, true);
        group.setTitle(R.string.browser_shortcut_choose);
        group.setItems(rows);
        group.getListView().setOnItemClickListener(this);
        addView(group);
    }

    private SharedPreferences prefs() {
        return SettingsHelper.getInstance(this).getPreferences();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // rows is the list the group shows, so a list position is also an index into rows.
        String uri = rows.get(position).getKey();
        prefs().edit().putString("ralvoto_page_browser", uri).commit();
        // Every value is set, so exactly one row ends up "true"; refresh then redraws them all.
        for (IosLikeListItem row : rows) {
            row.value = String.valueOf(row.getKey().equals(uri));
        }
        group.refresh();
    }
}
