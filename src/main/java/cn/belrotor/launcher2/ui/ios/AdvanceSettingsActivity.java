/*
 * Shows two selectable rows, phone and pad, and keeps the choice as the boolean "pad_switch" in
 * the SettingsHelper preferences. initViews inflates both rows, gives each an
 * AdvanceOptionClickListener with its index and marks the stored choice. selectOption writes a
 * changed choice and starts AdvanceTipsThread.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * The layout of the desktop: phone (option 0) or pad (option 1), saved as "pad_switch", which
 * LauncherConfig reads when the launcher starts.
 */
public class AdvanceSettingsActivity extends AbsSettingsActivity {
    Context context;
    /**
     * Index 0 is phone and 1 is pad; the same index goes to the listener and to updateOptionView.
     */
    private final View[] optionViews = new View[2];

    @Override
    protected void initViews() {
        context = this;
        setTitle(R.string.settings_advance);
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        int[] titles = {R.string.advance_phone, R.string.advance_pad};
        for (int i = 0; i < titles.length; i++) {
            optionViews[i] = View.inflate(this, R.layout.ios_list_item, null);
            ((TextView) optionViews[i].findViewById(R.id.title)).setText(titles[i]);
            // The toggle is hidden because the choice is shown by a check mark in the detail text.
            optionViews[i].findViewById(R.id.toggle).setVisibility(View.GONE);
            optionViews[i].setOnClickListener(new AdvanceOptionClickListener(this, i));
            options.addView(optionViews[i]);
        }
        addView(options);
        // A missing key counts as phone.
        updateOptionView(prefs().getBoolean("pad_switch", false) ? 1 : 0);
    }

    private SharedPreferences prefs() {
        return SettingsHelper.getInstance(this).getPreferences();
    }

    /**
     * Saves the layout; a change applies at the launcher's next start, which the tip tells.
     */
    void selectOption(int index) {
        // Writes only on a change: with false stored, index 1 writes true and starts the tip, and
        // a later index 1 does nothing. commit writes synchronously, so the value is stored before
        // the tip thread starts.
        if (prefs().getBoolean("pad_switch", false) != (index == 1)) {
            prefs().edit().putBoolean("pad_switch", index == 1).commit();
            new AdvanceTipsThread(this, "tips").start();
        }
    }

    /**
     * The chosen option shows its check mark.
     */
    void updateOptionView(int index) {
        for (int i = 0; i < optionViews.length; i++) {
            ((TextView) optionViews[i].findViewById(R.id.detail)).setText(i == index ? "\u2713" : null);
        }
    }
}
