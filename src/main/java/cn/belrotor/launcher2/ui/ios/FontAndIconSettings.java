/*
 * Offers 4 or 5 for rows and for columns as two checkable groups, and keeps the current picks in
 * chosen until save writes them. Group 0 is rows, stored in file "iconrows" under
 * "iconrowsvalues"; group 1 is columns, in "iconcolumn" under "iconcolumnvalues". Done calls save
 * through FontIconSaveClickListener, which writes both values, starts the message thread and
 * finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.Launcher;
import mobi.ralvoto.launcher6i.R;

/**
 * The desktop's icon rows and columns, kept in the preference files "iconrows" and "iconcolumn",
 * which the launcher reads when it starts. Done saves them.
 */
public class FontAndIconSettings extends AbsSettingsActivity {
    /**
     * The only choices; a row's list position is its index in this array.
     */
    static final int[] COUNTS = {4, 5};
    private final String[] files = {"iconrows", "iconcolumn"};
    private final String[] keys = {"iconrowsvalues", "iconcolumnvalues"};
    /**
     * chosen[0] is rows and chosen[1] is columns; each starts from the stored value or the
     * launcher's current cell count.
     */
    private final int[] chosen = new int[2];

    @Override
    protected void initViews() {
        setTitle(R.string.settings_font_icon);
        Button done = getRightButton();
        done.setText(R.string.icon_design_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new FontIconSaveClickListener(this));
        int[] defaults = {Launcher.cellCountY, Launcher.cellCountX};
        int[] titles = {R.string.font_icon_rows, R.string.font_icon_columns};
        for (int g = 0; g < 2; g++) {
            // When the stored or default count is neither 4 nor 5, no row starts checked.
            chosen[g] = getSharedPreferences(files[g], MODE_PRIVATE).getInt(keys[g], defaults[g]);
            final List<IosLikeListItem> rows = new ArrayList<IosLikeListItem>();
            for (int count : COUNTS) {
                rows.add(new IosLikeListItem(String.valueOf(count), 4, null, String.valueOf(count), String.valueOf(count == chosen[g]), null));
            }
            final IosLikeListContainer group = new IosLikeListContainer(this, true);
            group.setTitle(titles[g]);
            group.setItems(rows);
            // Copied into a final local so each listener keeps its own group's index.
            final int index = g;
            group.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chosen[index] = COUNTS[position];
                    for (IosLikeListItem row : rows) {
                        // Each row's key is its count. After a tap on position 1, chosen becomes
                        // 5, row "5" gets "true" and row "4" gets "false".
                        row.value = String.valueOf(row.getKey().equals(String.valueOf(chosen[index])));
                    }
                    group.refresh();
                }
            });
            addView(group);
        }
    }

    /**
     * Saves the counts; the launcher lays its pages out with them at its next start.
     */
    void save() {
        for (int g = 0; g < 2; g++) {
            // The two files are written one after the other, and commit blocks until each one is
            // stored.
            getSharedPreferences(files[g], MODE_PRIVATE).edit().putInt(keys[g], chosen[g]).commit();
        }
        Context context = getApplicationContext();
        // The message goes to a thread with the application context, since the activity finishes
        // right after.
        new FontIconMessageThread(this, "toast", context, getString(R.string.font_icon_saved)).start();
        finish();
    }
}
