package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;

/**
 * The search domain picker. The "search_domain" preference stores an index into searchDomains,
 * which SearchConfig.loadSearchDomain reads back.
 */
public class SearchDomainSettings extends Activity {
    public static String[] searchDomains = {"www.google.com", "www.bing.com"};
}
