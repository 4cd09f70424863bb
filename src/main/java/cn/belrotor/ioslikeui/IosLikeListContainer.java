/*
 * A vertical group built from R.layout.ios_list_container, with an IosLikeListView inserted at
 * index 1, between the title and the description. Callers fill it with setItems and, optionally, a
 * title, a description and a notice image; each setter that changes row data calls refresh. As the
 * adapter's toggle listener, it writes a flipped switch through the item's callback and then
 * redraws the rows.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * One group of a settings page: a title, its rows and a description below them. A flipped switch
 * row hands its new state to the row's callback, then the rows show what the callbacks tell.
 */
public class IosLikeListContainer extends LinearLayout implements OnToggleChangedListener {
    private final TextView titleView;
    private final ListView listView;
    private final TextView descriptionView;
    private final IosLikeListAdapter adapter = new IosLikeListAdapter(this);

    public IosLikeListContainer(Context context) {
        this(context, false);
    }

    /**
     * @param singleChoice true for a list of check-mark rows of which one is chosen
     */
    public IosLikeListContainer(Context context, boolean singleChoice) {
        super(context);
        setOrientation(VERTICAL);
        // inflate attaches the layout's views to this container, so the findViewById calls below
        // search them.
        inflate(context, R.layout.ios_list_container, this);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        listView = new IosLikeListView(context);
        listView.setAdapter(adapter);
        if (singleChoice) {
            // Single choice mode makes the ListView keep exactly one checked position.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Index 1 places the list right after the layout's first child, so the layout must put the
        // title first.
        addView(listView, 1);
    }

    public void setItems(List items) {
        // The list is kept, not copied; later changes to it appear only after refresh().
        adapter.items = items;
        refresh();
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
        // Made visible here; nothing in this class hides it again.
        titleView.setVisibility(VISIBLE);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(VISIBLE);
    }

    public void setNoticeImages(Drawable noticeImage) {
        adapter.noticeImage = noticeImage;
        refresh();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Shows the rows again after their values changed.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onToggleChanged(IosLikeToggleButton toggle, boolean checked) {
        IosLikeListItem item = (IosLikeListItem) toggle.getTag();
        // The adapter set the tag in getView. The callback stores the new state, and refresh reads
        // it back, so the row shows what was stored.
        item.callback.setValue(getContext(), item, checked);
        refresh();
    }
}
