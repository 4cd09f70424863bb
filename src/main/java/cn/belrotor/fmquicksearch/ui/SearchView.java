/*
 * A custom LinearLayout whose children come from XML. onFinishInflate finds the input field and
 * the hot-words view, and setLauncher must then be called to set the hint and the hot-words
 * visibility. A keyboard action builds a URL from SearchConfig's prefix plus the encoded text and
 * opens it with an ACTION_VIEW intent.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.SearchConfig;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.ralvoto.launcher6i.R;

/**
 * The search page, left of the desktop's first page (R.layout.search_view): a box to type a word
 * in, and the hot words under it. A search opens the browser on SearchConfig's search URL.
 */
public class SearchView extends LinearLayout implements TextView.OnEditorActionListener {
    private TextView input;
    private View hotWords;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById works only after inflation, so both fields stay null until this runs;
        // setLauncher called before then would throw NullPointerException.
        input = (TextView) findViewById(R.id.search_input);
        input.setOnEditorActionListener(this);
        hotWords = findViewById(R.id.hot_words);
    }

    public void setLauncher(Launcher launcher) {
        // initSearchHint fills the static LauncherConfig.searchHint that the next line reads, so
        // these two lines must stay in this order.
        LauncherConfig.getInstance(launcher).initSearchHint(launcher);
        input.setHint(LauncherConfig.searchHint);
        if (LauncherUtils.getHotWordsSwitch(launcher)) {
            showHotWords();
        } else {
            hideHotWords();
        }
    }

    public void showHotWords() {
        hotWords.setVisibility(View.VISIBLE);
    }

    public void hideHotWords() {
        hotWords.setVisibility(View.GONE);
    }

    /** The keyboard's search action, or Enter (once, on its down event). */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means an IME action such as search. A hardware Enter sends both a down and
        // an up event, and only the down passes, so one press opens the browser once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                searchWord(getContext(), v);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Always returns true, so the event is consumed even when it is an Enter up that started
        // no search.
        return true;
    }

    /** Opens the browser on the search URL with the view's text, URL-encoded. */
    public static void searchWord(Context context, TextView tv) throws UnsupportedEncodingException {
        // The encoded text is appended as it is, so the prefix must end where the query belongs;
        // for example "a b" becomes "a+b".
        String url = SearchConfig.buildSearchUrl(context) + URLEncoder.encode(tv.getText().toString(), "UTF-8");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context need not be an Activity, and starting an activity from outside a task
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
