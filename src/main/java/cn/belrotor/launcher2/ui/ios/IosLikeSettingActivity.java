/*
 * Builds the settings screen in initViews as titled groups: switchItem and pageItem make the rows,
 * and addGroup attaches them in call order. Switch rows (type 0) carry their own callback objects.
 * Page rows (type 1) are handled by onItemClick, which either turns the row key into a class name
 * in this package or starts the licence download for "license_check". The version group has its
 * own SettingListItemClickListener, built with this activity. The removal dialog from
 * onSecondItemClick uses this activity's empty onClick for its other button.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.ioslikeui.ItemCallback;
import cn.belrotor.ioslikeui.ListItemData;
import cn.belrotor.ioslikeui.ToastUtil;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.recommend.AppHubManager;
import cn.belrotor.launcher2.ui.ios.cb.AppHubNetworkSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.CrystalSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsAnimationSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsHotWordSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsShadowSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsTransShadowSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EnhancementSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.FullEffectsSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.GetVersionCb;
import cn.belrotor.launcher2.ui.ios.cb.HidePassWordSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.IsPadSettingsCb;
import cn.belrotor.launcher2.ui.ios.cb.NewStatusBarSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.RoundCornersSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.SearchSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutTagSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.TaskViewWidgetSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.TouchVibrationSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.WallpaperPassWordSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.WidgetSwitchCb;

import mobi.ralvoto.launcher6i.R;

/**
 * The main settings page: groups of switches, one row per settings page (its key is the page's
 * class in this package), the licence check, and the version with the app hub's removal.
 */
public class IosLikeSettingActivity extends AbsSettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed as the item name to AppHubManager.download when the licence row is tapped.
     */
    static final String REMOVE_APP_HUB = "V3RemoveAppHub";

    Context context;
    Context hubActivity;
    Handler handler;
    Message message;

    @Override
    protected void initViews() {
        context = this;
        // Both fields refer to this activity itself.
        hubActivity = this;
        // Message 33 (the removal is licensed) goes to the launcher, which AppHubListener tells
        // the same way.
        Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
        // With no launcher running, a plain Handler on this thread takes message 33, and its empty
        // handleMessage does nothing with it.
        handler = launcher != null ? launcher.getHandler() : new Handler();
        setTitle(R.string.settings_title);

        // Crystal, round corners and enhancement are built directly with the value "true".
        // switchItem passes no value.
        addGroup(R.string.settings_group_effects,
                switchItem("effects_ani_switch", R.string.settings_effects_animation, new EffectsAnimationSwitchCb()),
                switchItem("full_effects_switch", R.string.settings_full_effects, new FullEffectsSwitchCb()),
                switchItem("effects_toolbar_shadow_switch", R.string.settings_toolbar_shadow, new EffectsShadowSwitchCb()),
                switchItem("effects_trans_shadow_switch", R.string.settings_trans_shadow, new EffectsTransShadowSwitchCb()),
                switchItem("effects_hot_word_switch", R.string.settings_hot_words, new EffectsHotWordSwitchCb()),
                new IosLikeListItem("crystal", 0, null, getString(R.string.settings_crystal), "true", new CrystalSwitchCb()),
                new IosLikeListItem("round_corners", 0, null, getString(R.string.settings_round_corners), "true", new RoundCornersSwitchCb()),
                new IosLikeListItem("enhancement", 0, null, getString(R.string.settings_enhancement), "true", new EnhancementSwitchCb()),
                switchItem("statusbar_switch", R.string.settings_statusbar, new NewStatusBarSwitchCb()),
                switchItem("touch_vibration_switch", R.string.settings_touch_vibration, new TouchVibrationSwitchCb()));
        addGroup(R.string.settings_group_pages,
                switchItem("widget_page_enable", R.string.settings_widget_page, new WidgetSwitchCb()),
                switchItem("searching_page_enable", R.string.settings_search_page_enable, new SearchSwitchCb()),
                switchItem("taskview_widget_switch", R.string.settings_taskview_widget, new TaskViewWidgetSwitchCb()),
                switchItem("shortcut_tag_switch", R.string.settings_shortcut_tag, new ShortcutTagSwitchCb()),
                switchItem("pad_switch", R.string.settings_pad, new IsPadSettingsCb()));
        addGroup(R.string.settings_group_privacy,
                switchItem("hide_password_switch", R.string.settings_hide_password, new HidePassWordSwitchCb()),
                switchItem("wallpaper_password_switch", R.string.settings_wallpaper_password, new WallpaperPassWordSwitchCb()));
        addGroup(R.string.settings_group_app_hub,
                switchItem("app_hub_wlan_switch", R.string.settings_app_hub_wlan, new AppHubNetworkSwitchCb()));
        // Every key here must be the simple name of an activity class in this package, because
        // onItemClick builds the class name from it. A key with no declared activity makes
        // startActivity throw ActivityNotFoundException.
        addGroup(R.string.settings_group_more,
                pageItem("SearchPageSettings", R.string.settings_search_page),
                pageItem("WidgetSettingsActivity", R.string.widget_settings),
                pageItem("ShortcutSettingsActivity", R.string.shortcut_settings),
                pageItem("PluginSettingActivity", R.string.settings_plugins),
                pageItem("IconSortActivity", R.string.settings_icon_sort),
                pageItem("HideAppSettingActivity", R.string.settings_hide_apps),
                pageItem("FontAndIconSettings", R.string.settings_font_icon),
                pageItem("HomePageSettingActivity", R.string.settings_home_page),
                pageItem("SettingsBrowserShortcutActivity", R.string.settings_browser_shortcut),
                pageItem("AdvanceSettingsActivity", R.string.settings_advance),
                pageItem("AboutUsActivity", R.string.settings_about))
                .getListView().setOnItemClickListener(this);
        // The licence row shares onItemClick, which tells it apart by its key.
        addGroup(R.string.settings_group_license,
                pageItem("license_check", R.string.settings_license_check))
                .getListView().setOnItemClickListener(this);
        // These two rows go to SettingListItemClickListener instead, so their keys never reach
        // onItemClick.
        addGroup(R.string.settings_group_version,
                new IosLikeListItem("version", 1, null, getString(R.string.settings_version), new GetVersionCb()),
                pageItem("remove_app_hub", R.string.settings_remove_app_hub))
                .getListView().setOnItemClickListener(new SettingListItemClickListener(this));
    }

    private IosLikeListItem switchItem(String key, int titleRes, ItemCallback callback) {
        return new IosLikeListItem(key, 0, null, getString(titleRes), callback);
    }

    private IosLikeListItem pageItem(String key, int titleRes) {
        return new IosLikeListItem(key, 1, null, getString(titleRes), null);
    }

    /**
     * Returns the container so the caller can attach a click listener. Groups appear on screen in
     * call order.
     */
    private IosLikeListContainer addGroup(int titleRes, IosLikeListItem... items) {
        IosLikeListContainer container = new IosLikeListContainer(this);
        container.setTitle(titleRes);
        container.setItems(Arrays.asList(items));
        addView(container);
        return container;
    }

    /**
     * Opens the settings page of the row, or runs the licence check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The key is read from the tapped group's own adapter, so positions from different groups
        // never mix.
        String key = ((ListItemData) parent.getItemAtPosition(position)).getKey();
        if ("license_check".equals(key)) {
            // The answer comes back asynchronously to LicenseCheckCallback, built with this
            // activity.
            AppHubManager.getInstance(context).download(new LicenseCheckCallback(this), REMOVE_APP_HUB);
        } else {
            // The class name is this class's package, a dot and the key. For example,
            // "IconSortActivity" gives cn.belrotor.launcher2.ui.ios.IconSortActivity.
            startActivity(new Intent().setClassName(this, getClass().getPackage().getName() + "." + key));
        }
    }

    /**
     * The app hub's removal is bought: the dialog's button opens its page; the licence check then
     * confirms it.
     */
    void onSecondItemClick() {
        // RemoveAppHubClickListener takes the first button, as the OK listener does in
        // commitChanges. This activity's empty onClick takes the other.
        IosLikeDialogs.showAlert(context, getString(R.string.remove_app_hub_des), getString(R.string.settings_remove_app_hub),
                new RemoveAppHubClickListener(this), this, R.string.remove_app_license_get_button);
    }

    /**
     * The task view reads "taskview_widget_switch" in TaskView.updateWidget: the launcher's task
     * view shows the widget's place or the quick switches at once.
     */
    public void setTaskViewWidgetEnabled(boolean enabled) {
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        // The launcher is null when it is not running, and then nothing is redrawn here.
        if (launcher != null) {
            launcher.getTaskView().updateWidget();
        }
    }

    void showToast(String text) {
        ToastUtil.show(context, text, false);
    }

    /**
     * Cancel of the dialogs: they close themselves.
     */
    @Override
    public void onClick(View v) {
    }
}
