/*
 * Lays out a preview, rows that open the pickers, an "Apply to" group and a Restore button.
 * resultIntent starts as a copy of the starting extras, and every picker answer is merged into it.
 * Each picker row starts the activity at the same index of PICKERS, using that index as the
 * request code. onActivityResult merges the answer and redraws the preview from resultIntent.
 * pendingScope and currentScope record whether anything changed, and onDoneClicked uses them to
 * choose between finishing plainly and returning RESULT_OK. showGrid is the layout shared by the
 * three pickers.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import mobi.ralvoto.launcher6i.R;

/**
 * The icon designer, opened from an icon's menu with the item as the Parcelable extra
 * "icon_shortcut_info" (request 14). Its pickers give the item another app's icon or one of the
 * current theme, and a background to the icons of the scope checked under "Apply to"; Restore
 * takes the scope's icons back to their defaults. The result carries the item, the picks, the
 * scope ("apply_rules_value_key") and the restore flag, from which the launcher makes the icons.
 */
public class IosLikeIconDesignerActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    /**
     * Index i is both a picker row's position and its request code. Indices 0 and 1 give icons,
     * and 2 gives a background.
     */
    private static final Class[] PICKERS = {IosLikeIconApplicationIconActivity.class,
            IosLikeIconCurrentThemeActivity.class, IosLikeIconBackgroundActivity.class};
    private static final int[] PICKER_TITLES = {R.string.designer_application_icon,
            R.string.designer_theme_icon, R.string.designer_background};

    Intent intent;
    /** The scope of the picks not saved yet; null while nothing is picked. */
    ApplyScope pendingScope;
    /** The scope checked under "Apply to". */
    ApplyScope currentScope;
    Intent resultIntent;
    private final List<IosLikeListItem> scopeRows = new ArrayList<IosLikeListItem>();
    private IosLikeListContainer scopeGroup;
    private ImageView preview;
    private Button back;

    /** Backgrounds and scopes go with icon effects; the original-icon screen has neither. */
    boolean withBackgrounds() {
        // initViews reads this several times, so it must return the same answer on every call.
        return true;
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        // When the extras have no scope, APPLY_CURRENT is stored into the intent itself. That way
        // onDoneClicked compares against the same default.
        if (intent.getSerializableExtra("apply_rules_value_key") == null) {
            intent.putExtra("apply_rules_value_key", ApplyScope.APPLY_CURRENT);
        }
        currentScope = (ApplyScope) intent.getSerializableExtra("apply_rules_value_key");
        // Copies all starting extras, the item included, so a result carries the item even when
        // nothing is picked.
        resultIntent = new Intent().putExtras(intent);
        setTitle(withBackgrounds() ? R.string.design : R.string.replace);
        Button done = getRightButton();
        done.setText(R.string.icon_design_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new IconDesignerDoneListener(this));
        back = new Button(this);
        back.setText(R.string.designer_back);
        back.setOnClickListener(new DesignerBackClickListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ((ViewGroup) done.getParent()).addView(back, params);

        preview = new ImageView(this);
        addView(preview);
        showPreview();
        List<IosLikeListItem> pickRows = new ArrayList<IosLikeListItem>();
        // Without backgrounds there are two rows, which drops the background picker at index 2.
        for (int i = 0; i < (withBackgrounds() ? 3 : 2); i++) {
            pickRows.add(new IosLikeListItem(String.valueOf(i), 1, null, getString(PICKER_TITLES[i]), null));
        }
        IosLikeListContainer picks = new IosLikeListContainer(this);
        picks.setItems(pickRows);
        picks.getListView().setOnItemClickListener(this);
        addView(picks);
        if (withBackgrounds()) {
            String[] scopes = getResources().getStringArray(R.array.designer_scopes);
            for (int i = 0; i < scopes.length; i++) {
                scopeRows.add(new IosLikeListItem(String.valueOf(i), 4, null, scopes[i],
                        String.valueOf(i == currentScope.ordinal()), null));
            }
            scopeGroup = new IosLikeListContainer(this, true);
            scopeGroup.setTitle(R.string.designer_apply_to);
            scopeGroup.setItems(scopeRows);
            scopeGroup.getListView().setOnItemClickListener(this);
            addView(scopeGroup);
        }
        Button restore = new Button(this);
        restore.setText(R.string.designer_restore);
        restore.setOnClickListener(new IconDesignerRestoreListener(this));
        addView(restore);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // scopeGroup is null on the original-icon screen, so every tap there comes from the picker
        // list.
        if (scopeGroup != null && parent == scopeGroup.getListView()) {
            // The position is taken as an ApplyScope ordinal. A row beyond the enum's constants
            // would throw ArrayIndexOutOfBoundsException.
            currentScope = ApplyScope.values()[position];
            // A scope change alone does not create a pending pick. It only moves an existing pick
            // to the new scope.
            if (pendingScope != null) {
                pendingScope = currentScope;
            }
            for (IosLikeListItem row : scopeRows) {
                row.value = String.valueOf(row.getKey().equals(String.valueOf(position)));
            }
            scopeGroup.refresh();
        } else {
            // The position doubles as the request code that onActivityResult reads back.
            startActivityForResult(new Intent(this, PICKERS[position]), position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no data, changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            // the last icon picked, of an app or of the theme, is the one
            if (requestCode < 2) {
                // Clearing both keys before the merge keeps at most one of them, and
                // pickedIconPath checks them in that order.
                resultIntent.removeExtra("application_icon_key");
                resultIntent.removeExtra("current_theme_key");
            }
            // For request 2 nothing is cleared first, so an earlier icon pick stays beside the
            // background.
            resultIntent.putExtras(data);
            // Any accepted answer marks the picks as pending, under the scope checked at that
            // moment.
            pendingScope = currentScope;
            showPreview();
        }
    }

    /** The icon picked in the result, as its scheme path; null when none is. */
    public static String pickedIconPath(Intent result) {
        String app = result.getStringExtra("application_icon_key");
        // The app key wins over the theme key. It is wrapped as scheme type 1, and the theme name
        // as type 0.
        return app != null ? IconSchemeHelper.toSchemeUri(app, 1)
                : IconSchemeHelper.toSchemeUri(result.getStringExtra("current_theme_key"), 0);
    }

    private void showPreview() {
        // The item always comes from the starting intent. Picks never replace it, and it must be
        // present for getCustomIconPath.
        AtomItemInfo item = intent.getParcelableExtra("icon_shortcut_info");
        String path = pickedIconPath(resultIntent);
        // A new IconBackgroundManager re-reads the background names on every call. With no pick,
        // the item's own custom icon path is used, and a null background_key draws the icon bare.
        preview.setImageBitmap(new IconBackgroundManager(this).design((LauncherApplication) getApplication(), item,
                path != null ? path : item.getCustomIconPath(), resultIntent.getStringExtra("background_key")));
    }

    /** Back with changes: they are saved on OK, else left. */
    void commitChanges() {
        IosLikeDialogs.showAlert(this, getString(R.string.designer_save_prompt), getString(R.string.design),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finishWithResult();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        // finish without setResult leaves the caller with RESULT_CANCELED, so the
                        // picks are dropped.
                        finish();
                    }
                });
    }

    /** Done with nothing changed leaves as Back does. */
    void onDoneClicked() {
        // Unchanged means no accepted pick and a checked scope equal to the intent's scope, which
        // initViews filled in when it was absent. For example, switching the scope and back leaves
        // pendingScope null and the scopes equal, so Done only finishes.
        if (pendingScope == null && currentScope.equals(intent.getSerializableExtra("apply_rules_value_key"))) {
            finish();
        } else {
            finishWithResult();
        }
    }

    void finishWithResult() {
        // Written last, so it overrides the starting scope copied into resultIntent in initViews.
        resultIntent.putExtra("apply_rules_value_key", currentScope);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same listener as the Back button, so both behave
        // alike.
        back.performClick();
    }

    /** A picker's page: a grid of the adapter's cells, where a tap answers. */
    static void showGrid(Activity picker, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        GridView grid = new GridView(picker);
        // Every picker gets four columns, and the grid replaces whatever content the picker had
        // set.
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        picker.setContentView(grid);
    }
}
