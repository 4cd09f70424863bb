/*
 * Lists every entry of searchDomains as a checkable row in a free group and a licensed group, and
 * stores the picked index under "search_domain". A tap on a free row goes straight to saveDomain.
 * A tap on a licensed row records pendingDomain and opens the licence dialog, whose listeners
 * later call saveDomain or remove. saveDomain commits the index, reloads SearchConfig and finishes
 * with the index as the result, so the calling screen can refresh in onActivityResult.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.launcher2.SearchConfig;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * The search domain picker. The "search_domain" preference stores an index into searchDomains,
 * which SearchConfig.loadSearchDomain reads back. The first group's domains are free; a domain of
 * the second group is the product of a licence check (DomainClickListener), and is saved once the
 * valid licence is confirmed.
 */
public class SearchDomainSettings extends AbsSettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Order matters because the saved preference is a position in this array and positions below
     * FREE_DOMAINS are free: with FREE_DOMAINS at 2, indices 0 and 1 are free and 2 is licensed.
     */
    public static String[] searchDomains = {"www.google.com", "www.bing.com", "search.example"};
    /**
     * The domains before this index are free.
     */
    static final int FREE_DOMAINS = 2;
    /**
     * These are indices into groups for collapseGroup and expandGroup; addGroup fills groups in
     * call order, so 0 is the free group and 1 the licensed one.
     */
    int groupF = 0;
    int groupG = 1;
    private final ArrayList<IosLikeListContainer> groups = new ArrayList<IosLikeListContainer>();
    private final ArrayList<IosLikeListItem> items = new ArrayList<IosLikeListItem>();
    /**
     * The licensed domain waiting for the check's answer.
     */
    int pendingDomain = -1;

    @Override
    protected void initViews() {
        setTitle(R.string.settings_search_domain);
        // The row whose index equals this extra is marked as chosen; with no extra, index 0 is
        // marked.
        int selected = getIntent().getIntExtra("search_domain", 0);
        ArrayList<IosLikeListItem> free = new ArrayList<IosLikeListItem>();
        ArrayList<IosLikeListItem> licensed = new ArrayList<IosLikeListItem>();
        for (int i = 0; i < searchDomains.length; i++) {
            // The key is the domain's index as text, and the value is "true" only on the selected
            // row; onItemClick parses the key back into the index.
            IosLikeListItem item = new IosLikeListItem(String.valueOf(i), 4, null, searchDomains[i], String.valueOf(i == selected), null);
            items.add(item);
            (i < FREE_DOMAINS ? free : licensed).add(item);
        }
        addGroup(R.string.search_domain_free, free);
        addGroup(R.string.search_domain_licensed, licensed).setDescription(getString(R.string.search_domain_licensed_des));
    }

    private IosLikeListContainer addGroup(int titleRes, ArrayList<IosLikeListItem> rows) {
        IosLikeListContainer group = new IosLikeListContainer(this, true);
        group.setTitle(titleRes);
        group.setItems(rows);
        group.getListView().setOnItemClickListener(this);
        groups.add(group);
        addView(group);
        return group;
    }

    /**
     * A free domain is saved at once; a licensed one asks for the licence check first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts within the tapped group's own list, so position 0 in the licensed group
        // is domain 2; only the key holds the real index.
        int index = Integer.parseInt(((IosLikeListItem) parent.getItemAtPosition(position)).getKey());
        if (index < FREE_DOMAINS) {
            saveDomain(index);
            return;
        }
        // ValidLicenseConfirmListener reads this later and saves this index once the licence is
        // confirmed.
        pendingDomain = index;
        IosLikeDialogs.showAlert(this, getString(R.string.search_domain_licensed_des), searchDomains[index],
                new DomainClickListener(this, searchDomains[index]), new EmptyDomainClickListener(this),
                R.string.settings_license_check);
    }

    /**
     * Saves the domain, which the search page then searches at, and returns to the search settings.
     */
    void saveDomain(int index) {
        // commit writes synchronously, so the reload on the next line already sees the new index.
        SettingsHelper.getInstance(this).getPreferences().edit().putInt("search_domain", index).commit();
        SearchConfig.loadSearchDomain(this);
        // The extra tells the caller which index was chosen, and finish closes the picker.
        setResult(RESULT_OK, new Intent().putExtra("search_domain", index));
        finish();
    }

    /**
     * The licence of apk is unknown, broken or in error: its removal is asked for, and the saved
     * domain stays.
     */
    void remove(String apk) {
        // After a removal is asked for, no domain is left waiting for confirmation.
        pendingDomain = -1;
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + apk)));
    }

    void collapseGroup(int group) {
        // Only the group's list is hidden, so its title and description stay on screen.
        groups.get(group).getListView().setVisibility(View.GONE);
    }

    void expandGroup(int group) {
        groups.get(group).getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Cancel of the dialogs: they close themselves.
     */
    @Override
    public void onClick(View v) {
    }
}
