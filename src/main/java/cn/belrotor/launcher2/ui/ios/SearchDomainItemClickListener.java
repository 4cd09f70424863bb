/*
 * Item listener that opens SearchDomainSettings for any tapped row. It passes the current search
 * domain as search_domain and asks for a result with request code 101, which identifies the reply
 * when it comes back.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchDomainItemClickListener implements AdapterView.OnItemClickListener{
    
    final SearchPageSettings settings;
    SearchDomainItemClickListener(final SearchPageSettings settings) {
        this.settings = settings;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	final Intent intent=new Intent();
    	intent.setClass(settings.context,SearchDomainSettings.class);
    	intent.putExtra("search_domain", settings.searchDomain);
    	settings.startActivityForResult(intent,101);
    }

}
