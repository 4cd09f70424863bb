/*
 * Builds two groups: a switch for the search page, and an options group with the device name and
 * search domain rows. refreshItems reads the stored name, domain index and switch from the shared
 * preferences, and it runs after every change: at start, after a name edit through
 * refreshDeviceName, and when the domain picker returns. setSearchPageEnabled shows or hides the
 * options group and, when a launcher is running, its search page.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Arrays;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.ui.ios.cb.SearchSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * The search page's settings: the page on or off, the device name in its hint
 * ("search_page_devices_name") and the search domain, picked in SearchDomainSettings.
 */
public class SearchPageSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    Context context;
    SharedPreferences prefs;
    String deviceName;
    /**
     * The saved "search_domain", an index into SearchDomainSettings.searchDomains.
     */
    int searchDomain;
    private IosLikeListContainer switchGroup;
    private IosLikeListContainer optionsGroup;
    private IosLikeListItem deviceItem;
    private IosLikeListItem domainItem;

    @Override
    protected void initViews() {
        context = this;
        // prefs must be set before refreshItems runs at the end of initViews, because every value
        // shown is read from it.
        prefs = SettingsHelper.getInstance(this).getPreferences();
        setTitle(R.string.settings_search_page);
        switchGroup = new IosLikeListContainer(this);
        // SearchSwitchCb holds this row's state, and a tap goes to SearchPageItemClickListener
        // rather than to onItemClick below.
        switchGroup.setItems(Arrays.asList(new IosLikeListItem("searching_page_enable", 0, null,
                getString(R.string.settings_search_page_enable), new SearchSwitchCb())));
        switchGroup.getListView().setOnItemClickListener(new SearchPageItemClickListener(this));
        addView(switchGroup);
        deviceItem = new IosLikeListItem("device_name", 1, null, getString(R.string.settings_device_name), null);
        domainItem = new IosLikeListItem("search_domain", 1, null, getString(R.string.settings_search_domain), null);
        optionsGroup = new IosLikeListContainer(this);
        // This row order fixes the positions that onItemClick tests: 0 is the device name and 1
        // the domain.
        optionsGroup.setItems(Arrays.asList(deviceItem, domainItem));
        optionsGroup.getListView().setOnItemClickListener(this);
        addView(optionsGroup);
        // This call comes last because it needs deviceItem, domainItem and both groups already
        // built.
        refreshItems();
    }

    /**
     * Shows the saved name, domain and switch again; the name and domain only while the page is
     * on.
     */
    void refreshItems() {
        deviceName = prefs.getString("search_page_devices_name", getString(R.string.search_phone_device_name));
        // Defaults to 0, the first domain; the stored value must be a valid index into
        // searchDomains, since the next lookup uses it directly.
        searchDomain = prefs.getInt("search_domain", 0);
        deviceItem.setDetail(deviceName);
        domainItem.setDetail(SearchDomainSettings.searchDomains[searchDomain]);
        switchGroup.refresh();
        optionsGroup.refresh();
        // The switch defaults to on, so the options stay visible until "searching_page_enable" is
        // stored as false.
        optionsGroup.setVisibility(prefs.getBoolean("searching_page_enable", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * The saved name goes into the search page's hint.
     */
    void refreshDeviceName() {
        // The launcher's copy of the name is reloaded before the rows are redrawn.
        LauncherConfig.getInstance(this).reloadDeviceName(this);
        refreshItems();
    }

    public void setSearchPageEnabled(boolean enabled) {
        optionsGroup.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // the launcher's search page shows or goes at once
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        // getLauncher can return null when no launcher is running; then only this screen changes.
        if (launcher != null) {
            launcher.getPageView().setSearchPageVisible(enabled);
        }
    }

    /**
     * The device name row asks for the name; the domain row opens the picker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the options group sends clicks here, so position 1 is the domain row and any other
        // position is the name row.
        if (position == 1) {
            new SearchDomainItemClickListener(this).onItemClick(parent, view, position, id);
            return;
        }
        // The field starts with the current name; DeviceNameClickListener receives the field so it
        // can read the new text when OK is pressed.
        EditText input = new EditText(this);
        input.setText(deviceName);
        new IosLikeDialogBuilder(this)
                .setTitleResId(R.string.settings_device_name)
                .setMessageResId(R.string.settings_device_name_des)
                .setCustomView(input)
                .setPositiveButton(R.string.ok, new DeviceNameClickListener(this, input))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Request 101 is the domain picker, which has saved its choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // resultCode is not checked, so after a cancel the rows are simply read again
            // unchanged.
            refreshItems();
        }
    }
}
