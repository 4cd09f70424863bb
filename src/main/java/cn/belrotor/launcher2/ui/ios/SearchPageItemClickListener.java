/*
 * Item listener that refreshes the search page items whenever a row is tapped, whichever row it
 * was.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

class SearchPageItemClickListener implements AdapterView.OnItemClickListener{
    
    final SearchPageSettings settings;
    SearchPageItemClickListener(final SearchPageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
        settings.refreshItems();
    }

}
