/*
 * Edits the widget page layer mode and, on API 14 and later, its effect; this class writes both
 * preferences only in saveSettings. The mode list maps its four rows to stored values through
 * modeValues. The effect row opens a separate picker through WidgetEffectItemClickListener, and
 * the index returned with result code 1002 updates currentEffect and the row's detail text. The
 * effect row is shown only while mode 1 is selected. saveSettings writes the effect in mode 1; if
 * the mode changed, it writes the mode, shows a toast and restarts the launcher.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class WidgetSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private List modeItems;
    private List effectItems;
    private IosLikeListContainer modeContainer;
    private IosLikeListContainer effectContainer;
    private IosLikeListItem effectItem;
    private SharedPreferences prefs;
    /**
     * Effect index read from "widget_effect_position" at start; saveSettings writes only when
     * currentEffect differs from it.
     */
    private int savedEffectPosition;
    private int currentMode;
    int currentEffect;
    private int initialMode;
    /**
     * Row of modeItems currently checked; it stays 0 when the stored mode matches no entry of
     * modeValues.
     */
    private int selectedModeIndex;
    // stored layer-mode value for each row of the mode list
    private final int[] modeValues = {1, 0, 2, 3};
    private Button doneButton;

    @Override
    protected void initViews() {

        doneButton = getRightButton();
        doneButton.setOnClickListener(new WidgetSaveClickListener(this));
        doneButton.setText(R.string.icon_design_done);
        doneButton.setVisibility(View.VISIBLE);

        setTitle(R.string.widget_settings);
        prefs = SettingsHelper.getInstance(this).getPreferences();
        initModeList();
        // Below API 14, effectContainer and effectItem stay null. updateEffectVisibility repeats
        // the same version check, so it never touches them.
        if (PackageUtils.getSdkVersion() >= 14)
            initEffectItem();

        // Must follow both list builds, since it uses currentMode set by initModeList and
        // effectContainer set by initEffectItem.
        updateEffectVisibility(currentMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (resultCode) {
                case 1002:
                    currentEffect = data.getIntExtra("widget_settings_effect", 0);
                    // currentEffect indexes effectTitleIds, so the picker must return a value in
                    // 0..9.
                    effectItem.setDetail(getString(WidgetEffectSettingsActivity.effectTitleIds[currentEffect]));
                    effectContainer.refresh();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void updateEffectVisibility(int mode) {
        if (PackageUtils.getSdkVersion() >= 14) {
            if (mode == 1)
                effectContainer.setVisibility(View.VISIBLE);
            else
                effectContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    final void saveSettings() {
        // The effect is saved only while mode 1 is chosen, the only mode in which its row is
        // shown.
        if (currentMode == 1) {
            if (currentEffect != savedEffectPosition)
                prefs.edit().putInt("widget_effect_position", currentEffect).commit();
            // the widget page turns with the new effect from now on
            WidgetEffect.loadPreferences(prefs);
        }
        if (currentMode != initialMode) {
            // commit finishes writing before showToastDelayed pauses and restarts the launcher, so
            // the restarted launcher can read the new mode.
            prefs.edit().putInt("widget_layer_mode", currentMode).commit();
            showToastDelayed(this, getString(R.string.widget_page_mode_switch_mode_msg), 2000);
        }

    }

    /**
     * Starts the toast, blocks the calling thread for millSeconds (2000 from saveSettings), then
     * restarts the launcher even if the sleep is interrupted.
     */
    public void showToastDelayed(final Context context, final String text, final int millSeconds) {
        showToast(context, text);
        try {
            Thread.sleep(millSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LauncherUtils.restartLauncher(context); // restart launcher after showing toast
    }

    private void initModeList() {
        String[] modes = {getString(R.string.widget_page_mode_layer2),
                getString(R.string.widget_page_mode_layer1),
                getString(R.string.widget_page_mode_single_page),
                getString(R.string.widget_settings_effect_none)
        };
        modeContainer = new IosLikeListContainer(this);
        modeItems = new ArrayList();

        // Mode 1 is the default when nothing is stored. Example: a stored 0 matches modeValues[1],
        // so row 1 is checked and selectedModeIndex becomes 1.
        initialMode = prefs.getInt("widget_layer_mode", 1);
        currentMode = initialMode;
        for (int i = 0; i < modes.length; ++i) {
            if (modeValues[i] == initialMode) {
                IosLikeListItem modeItem = new IosLikeListItem("mode_" + i, 4,
                        null, modes[i], "true", null);
                modeItems.add(modeItem);
                selectedModeIndex = i;
            } else {
                IosLikeListItem modeItem = new IosLikeListItem("mode_" + i, 4,
                        null, modes[i], "false", null);
                modeItems.add(modeItem);
            }
        }

        modeContainer.setTitle(R.string.widget_settings_page_mode);
        modeContainer.setItems(modeItems);
        modeContainer.getListView().setOnItemClickListener(this);
        modeContainer.setDescription(getString(R.string.widget_settings_mode_content));

        addView(modeContainer);
    }

    private void initEffectItem() {
        effectContainer = new IosLikeListContainer(this);
        effectItems = new ArrayList();
        effectItem = new IosLikeListItem("widget_settings_effect", 1,
                null, getString(R.string.widget_settings_effect), null);
        effectItems.add(effectItem);

        effectContainer.setItems(effectItems);
        effectContainer.getListView().setOnItemClickListener(new WidgetEffectItemClickListener(this));

        addView(effectContainer);

        savedEffectPosition = prefs.getInt("widget_effect_position", 0);
        currentEffect = savedEffectPosition;
        effectItem.setDetail(getString(WidgetEffectSettingsActivity.effectTitleIds[currentEffect]));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int p, long id) {

        // Compares stored values, not rows. Tapping the checked row skips the update; either way
        // the effect row's visibility is recomputed from the mode.
        if (currentMode != modeValues[p]) {
            IosLikeListItem oldItem = (IosLikeListItem) modeItems.get(selectedModeIndex);
            IosLikeListItem newItem = (IosLikeListItem) modeItems.get(p);
            oldItem.value = "false";

            newItem.value = "true";

            modeContainer.refresh();
            currentMode = modeValues[p];
            selectedModeIndex = p;
        }

        updateEffectVisibility(currentMode);

    }

    /**
     * The toast is delegated to a new WidgetMessageThread started with the "toast" tag, the
     * context and the text.
     */
    private void showToast(Context context, String text) {
        new WidgetMessageThread(this, "toast", context, text).start();
    }

}
