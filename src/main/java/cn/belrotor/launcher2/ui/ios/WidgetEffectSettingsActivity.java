/*
 * Shows a list of ten effect titles as a single-choice list and hands the chosen index back to the
 * caller. The checked row comes from the "widget_settings_effect" intent extra, or 0 when it is
 * absent. Any tap, even on the already checked row, updates the check marks, returns the index in
 * that same extra with result code 1002 and finishes. WidgetSettingsActivity reads that code and
 * extra in onActivityResult.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class WidgetEffectSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private List effectItems;
    private IosLikeListContainer effectContainer;
    private int selectedEffect = 0;

    /**
     * The index in this array is the effect number that is stored and returned.
     * WidgetSettingsActivity also uses it to label its effect row, so the order must stay fixed
     * once numbers are saved.
     */
    public static int[] effectTitleIds = {R.string.widget_settings_effect_none,
            R.string.widget_settings_effect_cube,
            R.string.widget_settings_effect_card,
            R.string.widget_settings_effect_tablet,
            R.string.widget_settings_effect_revolving,
            R.string.widget_settings_effect_flip,
            R.string.widget_settings_effect_flip_vertical,
            R.string.widget_settings_effect_io,
            R.string.widget_settings_effect_accordion,
            R.string.widget_settings_effect_random};

    @Override
    protected void initViews() {

        effectContainer = new IosLikeListContainer(this);

        effectItems = new ArrayList();
        Intent intent = getIntent();
        // The extra must be within 0..9 for onItemClick's lookup of the old row to succeed.
        selectedEffect = intent.getIntExtra("widget_settings_effect", 0);

        for (int i = 0; i < effectTitleIds.length; ++i) {
            if (i == selectedEffect) {
                IosLikeListItem effectItem = new IosLikeListItem("effect_" + i, 4,
                        null, getString(effectTitleIds[i]), "true", null);
                effectItems.add(effectItem);
            } else {
                IosLikeListItem effectItem = new IosLikeListItem("effect_" + i, 4,
                        null, getString(effectTitleIds[i]), "false", null);
                effectItems.add(effectItem);
            }

        }


        setTitle(R.string.widget_settings_effect);

        effectContainer.setItems(effectItems);
        effectContainer.getListView().setOnItemClickListener(this);

        addView(effectContainer);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int p, long id) {

        if (selectedEffect != p) {
            IosLikeListItem oldItem = (IosLikeListItem) effectItems.get(selectedEffect);
            IosLikeListItem newItem = (IosLikeListItem) effectItems.get(p);
            oldItem.value = "false";

            newItem.value = "true";

            this.effectContainer.refresh();
            selectedEffect = p;
        }

        Intent intent = new Intent();
        intent.putExtra("widget_settings_effect", selectedEffect);
        // Result code 1002 is the case that WidgetSettingsActivity.onActivityResult handles.
        setResult(1002, intent);

        finish();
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
    }

}
