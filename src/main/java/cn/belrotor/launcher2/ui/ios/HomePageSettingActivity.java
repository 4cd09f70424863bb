/*
 * Shows two rows, navigation and browser, with exactly one checked according to the boolean
 * preference "ralvoto_home_page". A tap is passed to HomePageItemClickListener, which is built
 * with this activity. applyPage then writes the preference and re-checks the rows, so the list and
 * the stored value change together.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * What the browser opens from the launcher: the portal's navigation page ("navigation") or its own
 * home page ("browser"), saved as "ralvoto_home_page", which BrowserPickListener reads.
 */
public class HomePageSettingActivity extends AbsSettingsActivity {
    private final List<IosLikeListItem> rows = new ArrayList<IosLikeListItem>();
    private IosLikeListContainer group;

    @Override
    protected void initViews() {
        setTitle(R.string.settings_home_page);
        // A missing key counts as true, so the navigation row starts checked.
        boolean navigation = prefs().getBoolean("ralvoto_home_page", true);
        // The two value strings are each other's negation, so exactly one row starts as "true".
        rows.add(new IosLikeListItem("navigation", 4, null, getString(R.string.home_page_navigation), String.valueOf(navigation), null));
        rows.add(new IosLikeListItem("browser", 4, null, getString(R.string.home_page_browser), String.valueOf(!navigation), null));
        group = new IosLikeListContainer(this, true);
        group.setItems(rows);
        group.getListView().setOnItemClickListener(new HomePageItemClickListener(this));
        addView(group);
    }

    private SharedPreferences prefs() {
        return SettingsHelper.getInstance(this).getPreferences();
    }

    /**
     * A page of one's own is reserved.
     */
    void showCustomDialog() {
        IosLikeDialogs.reserved(this);
    }

    static void applyPage(HomePageSettingActivity activity, String key) {
        // Any key other than "navigation", "browser" included, stores false. commit writes
        // synchronously before the rows are touched.
        activity.prefs().edit().putBoolean("ralvoto_home_page", "navigation".equals(key)).commit();
        for (IosLikeListItem row : activity.rows) {
            // Only the row whose key equals key is marked. An unknown key leaves both rows "false"
            // while the preference becomes false.
            row.value = String.valueOf(row.getKey().equals(key));
        }
        // group is assigned in initViews, so this must run after it.
        activity.group.refresh();
    }
}
