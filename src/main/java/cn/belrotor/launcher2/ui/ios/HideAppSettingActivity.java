/*
 * Lists every hideable app from the running launcher, with a check mark on those now hidden, and
 * applies the difference on Done. apps and rows are filled in the same order, so index i of one
 * matches index i of the other. A tap only changes the row's value, until saveHiddenApps compares
 * it with the app's container. Without a running launcher both lists stay empty, and Done only
 * closes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import mobi.ralvoto.launcher6i.R;

/**
 * The apps hidden from the desktop: a tap marks or unmarks an app, Done hides the marked ones and
 * shows the others again (the launcher moves them in and out of the garden, container -200), and
 * the reset shows every app again.
 */
public class HideAppSettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    private Launcher launcher;
    private final List<AtomItemInfo> apps = new ArrayList<AtomItemInfo>();
    private final List<IosLikeListItem> rows = new ArrayList<IosLikeListItem>();
    private IosLikeListContainer group;

    @Override
    protected void initViews() {
        setTitle(R.string.settings_hide_apps);
        // May be null, and then no apps are listed.
        launcher = ((LauncherApplication) getApplication()).getLauncher();
        Button done = getRightButton();
        done.setText(R.string.icon_design_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new HideAppClickListener(this));
        if (launcher != null) {
            apps.addAll(launcher.getHideableItems());
        }
        for (AtomItemInfo app : apps) {
            // A row starts checked when the app's container is -200, that is, when it is in the
            // garden; the title serves as the row's key.
            rows.add(new IosLikeListItem(app.getTitle(), 4, null, app.getTitle(), String.valueOf(app.getContainer() == -200L), null));
        }
        group = new IosLikeListContainer(this, true);
        group.setTitle(R.string.hide_apps_choose);
        group.setItems(rows);
        group.getListView().setOnItemClickListener(this);
        addView(group);
        View reset = View.inflate(this, R.layout.ios_list_item, null);
        ((TextView) reset.findViewById(R.id.title)).setText(R.string.hide_apps_reset);
        reset.findViewById(R.id.toggle).setVisibility(View.GONE);
        reset.setOnClickListener(new HideAppResetClickListener(this));
        addView(reset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IosLikeListItem row = rows.get(position);
        // Flips the mark: the row's value becomes the opposite of what isDefaultOn reports, and
        // the list is redrawn.
        row.value = String.valueOf(!row.isDefaultOn());
        group.refresh();
    }

    /**
     * The marked apps leave the desktop, the unmarked hidden ones come back.
     */
    void saveHiddenApps() {
        for (int i = 0; i < apps.size(); i++) {
            boolean hidden = rows.get(i).isDefaultOn();
            // Only apps whose mark differs from their place call setItemHidden. A garden app left
            // unchecked comes back with false, a checked desktop app goes with true, and unchanged
            // apps are skipped.
            if (hidden != (apps.get(i).getContainer() == -200L)) {
                launcher.setItemHidden(apps.get(i), hidden);
            }
        }
        finish();
    }

    /**
     * Every app is shown on the desktop again.
     */
    void resetHiddenApps() {
        for (IosLikeListItem row : rows) {
            // Unchecking every row makes each app still in the garden differ, so saveHiddenApps
            // returns it to the desktop and closes the screen.
            row.value = "false";
        }
        saveHiddenApps();
    }
}
