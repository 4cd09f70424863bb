/*
 * initViews builds an empty row list and a search row, and clicks the search row's
 * RefreshClickListener once straight away. A PluginSettingHandler is also created; both it and the
 * listener are built with this activity. loadPlugins collects the plugins into loadedPlugins on a
 * worker thread, and refreshPluginList then rebuilds one row per plugin. Each row has a toggle
 * tagged with its package name, and pluginItems keeps the holders in row order. onPluginEnabled
 * and onPluginDisabled take positions in that order.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.launcher2.util.SettingsPrefs;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.launchercommon.plugin.PluginManager;

/**
 * The plugin settings: each installed plugin (a service that answers the plugin intent) with its
 * switch. A switch is kept as "plugin_page_enable_" plus the package, and the launcher tells the
 * plugins of it (Launcher.notifyPluginState). The list is loaded on a worker thread.
 */
public class PluginSettingActivity extends AbsSettingsActivity {
    /** The plugin whose own settings screen was opened, for request 100. */
    static String pendingPackage;
    Handler handler;
    SettingsPrefs prefs;
    PluginInfo currentPlugin;
    List<PluginItemHolder> pluginItems = new ArrayList<PluginItemHolder>();
    /**
     * Volatile and only ever replaced by a new list, so the UI thread sees either the old list or
     * the finished new one.
     */
    private volatile List<PluginInfo> loadedPlugins = new ArrayList<PluginInfo>();
    private LinearLayout list;

    @Override
    protected void initViews() {
        setTitle(R.string.settings_plugins);
        prefs = SettingsPrefs.getInstance(this);
        handler = new PluginSettingHandler(this);
        Button done = getRightButton();
        done.setText(R.string.icon_design_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new FinishClickListener(this));
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        View search = View.inflate(this, R.layout.ios_list_item, null);
        ((TextView) search.findViewById(R.id.title)).setText(R.string.plugin_search);
        // The shared row layout's toggle is hidden, leaving a plain clickable row.
        search.findViewById(R.id.toggle).setVisibility(View.GONE);
        RefreshClickListener refresh = new RefreshClickListener(this);
        search.setOnClickListener(refresh);
        addView(search);
        // Triggers the first load at once, as a tap on the row would.
        refresh.onClick(search);
    }

    /** On a worker thread: the installed plugins, then message 1 shows them. */
    void loadPlugins() {
        PackageManager manager = getPackageManager();
        List<PluginInfo> plugins = new ArrayList<PluginInfo>();
        for (Object found : PluginManager.getInstance(this).queryPlugins(null)) {
            // queryPlugins yields untyped elements, each cast to ResolveInfo. serviceInfo must be
            // set, as its package name is read.
            ResolveInfo service = (ResolveInfo) found;
            PluginInfo info = new PluginInfo();
            info.setPackageName(service.serviceInfo.packageName);
            // Label and icon are loaded here, off the UI thread, so refreshPluginList only has to
            // set them.
            info.setLabel(service.loadLabel(manager).toString());
            info.setIcon(service.loadIcon(manager));
            // the launcher runs it, so its switch goes through Launcher.notifyPluginState
            info.setStatus("yes");
            plugins.add(info);
        }
        // Published in one assignment, after the list is complete.
        loadedPlugins = plugins;
        // run is called directly on this thread rather than posted. DelayedRefreshRunnable decides
        // how the refresh reaches the UI.
        new DelayedRefreshRunnable(this).run();
    }

    /** One row per plugin, its switch as the settings keep it. */
    void refreshPluginList() {
        // Clearing both lists keeps pluginItems indices equal to the row order.
        list.removeAllViews();
        pluginItems.clear();
        PluginToggleListener toggleListener = new PluginToggleListener(this);
        for (PluginInfo info : loadedPlugins) {
            View row = View.inflate(this, R.layout.ios_list_item, null);
            TextView title = (TextView) row.findViewById(R.id.title);
            title.setText(info.getLabel());
            title.setCompoundDrawablesWithIntrinsicBounds(info.getIcon(), null, null, null);
            IosLikeToggleButton toggle = (IosLikeToggleButton) row.findViewById(R.id.toggle);
            // The package name as tag lets each toggle be traced to its plugin.
            toggle.setTag(info.getPackageName());
            toggle.setOnToggleChangedListener(toggleListener);
            PluginItemHolder holder = new PluginItemHolder(this);
            holder.setInfo(info);
            holder.setToggle(toggle);
            pluginItems.add(holder);
            list.addView(row);
        }
        PluginStateUpdater updater = new PluginStateUpdater(this);
        // Runs once every holder exists; doing it inside the first loop would come before later
        // rows were made.
        for (PluginInfo info : loadedPlugins) {
            updater.onStateChanged(null, info.getPackageName());
        }
    }

    void onPluginEnabled(int position) {
        // position indexes pluginItems. A position past its end throws IndexOutOfBoundsException.
        pluginItems.get(position).getInfo().setEnabled(true);
    }

    void onPluginDisabled(int position) {
        pluginItems.get(position).getInfo().setEnabled(false);
    }
}
