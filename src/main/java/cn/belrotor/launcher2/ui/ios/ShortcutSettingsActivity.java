/*
 * Builds a settings screen from IosLikeListContainer blocks: three switch rows (tag, enable,
 * repeat), each with its own ShortcutSwitchCb, and a two-row single-choice list for the default
 * position, where row 0 is widget pages and row 1 is icon pages. The checked position lives in
 * selectedPosition. It is loaded from the "shortcut_position" preference in initViews, moved by
 * onItemClick and written back in onPause. The repeat block is hidden when "shortcut_enable" is
 * false, and the position block is added only when "widget_layer_mode" is not 3.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class ShortcutSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private List tagItems;
    private List enableItems;
    private List repeatItems;
    private List positionItems;
    private IosLikeListContainer tagContainer;
    private IosLikeListContainer positionContainer;
    private IosLikeListContainer repeatContainer;
    private IosLikeListContainer enableContainer;
    private SharedPreferences prefs;
    /**
     * Index into positionItems of the row whose value is "true"; onItemClick keeps it in step with
     * those values.
     */
    private int selectedPosition = 0;

    @Override
    protected void initViews() {

        prefs = SettingsHelper.getInstance(this).getPreferences();
        tagContainer = new IosLikeListContainer(this);
        positionContainer = new IosLikeListContainer(this, true);
        repeatContainer = new IosLikeListContainer(this);
        enableContainer = new IosLikeListContainer(this);

        tagItems = new ArrayList();
        enableItems = new ArrayList();
        positionItems = new ArrayList();
        repeatItems = new ArrayList();

        // tag title
        IosLikeListItem tagitem = new IosLikeListItem("shortcut_settings_enable_tag", 0,
                null, getString(R.string.shortcut_tag_title), new ShortcutSwitchCb());
        tagItems.add(tagitem);

        // repeat
        IosLikeListItem repeatItem = new IosLikeListItem("shortcut_settings_enable_repeat", 0,
                null, getString(R.string.shortcut_settings_enable_repeat), new ShortcutSwitchCb());
        repeatItems.add(repeatItem);

        // position: widget pages
        IosLikeListItem pageItem1 = new IosLikeListItem("shortcut_settings_on_widget", 4,
                null, getString(R.string.shortcut_position_widget_pages), "false", null);
        // Rows of type 4 carry "true" or "false" as their value, and the row set to "true" is the
        // checked one.
        positionItems.add(pageItem1);

        // position: icon pages
        IosLikeListItem pageItem2 = new IosLikeListItem("shortcut_settings_on_icon", 4,
                null, getString(R.string.shortcut_position_icon_pages), "false", null);
        positionItems.add(pageItem2);

        IosLikeListItem enableItem = new IosLikeListItem("shortcut_settings_enable", 0,
                null, getString(R.string.shortcut_settings_enable), new ShortcutSwitchCb());
        enableItems.add(enableItem);

        // Runs after repeatContainer is created, since setRepeatVisible changes its visibility.
        // The stored default of true shows the block.
        setRepeatVisible(prefs.getBoolean("shortcut_enable", true));
        selectedPosition = prefs.getInt("shortcut_position", 0);
        // The stored position must be 0 or 1, the only indexes in positionItems, or get throws
        // IndexOutOfBoundsException.
        IosLikeListItem item = (IosLikeListItem) positionItems.get(selectedPosition);
        item.value = "true";

        tagContainer.setItems(tagItems);
        repeatContainer.setItems(repeatItems);
        enableContainer.setItems(enableItems);
        positionContainer.setTitle(R.string.shortcut_settings_default_position);
        positionContainer.setItems(positionItems);
        // Only the position list gets this activity as its item click listener; the switch rows
        // carry their own ShortcutSwitchCb.
        positionContainer.getListView().setOnItemClickListener(this);

        setTitle(R.string.shortcut_settings);

        addView(tagContainer);
        addView(enableContainer);
        addView(repeatContainer);

        // the position choice is hidden in single-page layer mode
        if (prefs.getInt("widget_layer_mode", 1) != 3) {
            addView(positionContainer);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int p, long id) {

        // Tapping the checked row changes nothing. Example: with row 0 checked, tapping row 1 sets
        // row 0 to "false" and row 1 to "true", redraws the list and stores 1.
        if (selectedPosition != p) {
            IosLikeListItem oldItem = (IosLikeListItem) positionItems.get(selectedPosition);
            IosLikeListItem newItem = (IosLikeListItem) positionItems.get(p);
            oldItem.value = "false";

            newItem.value = "true";

            this.positionContainer.refresh();
            selectedPosition = p;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, whether or not it changed; commit writes synchronously before
        // returning.
        prefs.edit().putInt("shortcut_position", selectedPosition).commit();
    }

    public void setRepeatVisible(boolean z) {
        if (z) {
            this.repeatContainer.setVisibility(View.VISIBLE);
        } else {
            this.repeatContainer.setVisibility(View.GONE);
        }

    }

}
