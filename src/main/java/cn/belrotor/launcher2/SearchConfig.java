/*
 * Builds portal URLs for navigation, search and the mobile page. Each carries the client id from
 * GuideFetcher, a channel id from manifest meta-data and the default locale. Creating the single
 * instance fills the static action strings from the package name; the URL builders are static and
 * do not need the instance. buildSearchUrl also reloads searchDomain from the saved settings
 * before appending it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import mobi.ralvoto.guide.support.GuideFetcher;
import cn.belrotor.launcher2.ui.ios.SearchDomainSettings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.Locale;

public class SearchConfig {
    /**
     * These action strings stay null until getInstance has run once.
     */
    public static String hubStartAction;
    public static String appPresenterStartAction;
    public static String managerAction;
    public static String actionIntentUri;
    /**
     * Set only by loadSearchDomain, so it holds the last value loaded.
     */
    public static String searchDomain;

    /**
     * The first context's package name fixes the action strings; contexts passed on later calls
     * are ignored.
     */
    public static SearchConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SearchConfig(context);
        }
        return instance;
    }

    private SearchConfig(Context context) {
        initActions(context);
    }

    private void initActions(Context context) {
        String pkg = context.getPackageName();
        hubStartAction = pkg + ".hub.HubActivity.START";
        appPresenterStartAction = pkg + ".AppPresenter.START";
        managerAction = pkg + ".MANAGER";
        // With package com.x this reads
        // #Intent;action=com.x.AppPresenter.START;category=android.intent.category.DEFAULT;end.
        actionIntentUri = "#Intent;action=" + appPresenterStartAction + ";category=android.intent.category.DEFAULT;end";
    }

    public static String buildNavUrl(Context context) {
        Locale locale = Locale.getDefault();
        // Locale.toString gives forms such as en_US, and the value is appended as it is.
        String lang = locale.toString();
        String url = "http://3g.portal.example/index.php/tools/nav.php";
        url += "?clientID=";
        url += GuideFetcher.getClientId(context);
        url += "&channelID=";
        url += getChannelId(context);
        // With no channel meta-data the query ends
        // ?clientID=<id>&channelID=el-google&locale=en_US.
        url += "&locale=" + lang;

        return url;
    }

    public static String buildSearchUrl(Context context) {
        Locale locale = Locale.getDefault();
        String lang = locale.toString();

        String url = "http://3g.portal.example/index.php/tools/search.php";
        url += "?clientID=";
        url += GuideFetcher.getClientId(context);
        url += "&channelID=";
        url += getChannelId(context);
        url += "&locale=" + lang;
        // the domain picked in the search settings
        loadSearchDomain(context);
        url += "&domain=" + searchDomain;
        // The q parameter is left empty at the end, so text the caller appends becomes its value.
        url += "&q=";

        return url;
    }

    /**
     * Uses the same parameters as buildNavUrl, but against the mobile site root with no path.
     */
    public static String buildMobileUrl(Context context) {
        Locale locale = Locale.getDefault();
        String lang = locale.toString();
        String url = "http://m.portal.example";
        url += "?clientID=";
        url += GuideFetcher.getClientId(context);
        url += "&channelID=";
        url += getChannelId(context);
        url += "&locale=" + lang;
        return url;
    }

    /**
     * Reads the RALVOTO_CHANNEL manifest meta-data, falling back to "el-google" when it is missing
     * or the lookup fails.
     */
    private static String getChannelId(Context context) {
        String channelId = null;
        ApplicationInfo appInfo = null;

        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is printed and leaves appInfo null.
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            // getString returns null for a missing key or for a value that is not a String.
            channelId = appInfo.metaData.getString("RALVOTO_CHANNEL");
        }

        return channelId == null ? "el-google" : channelId;
    }

    public static void loadSearchDomain(Context context) {
        // The index is saved under search_domain and defaults to 0. It must fall within
        // searchDomains, or the array access throws.
        int selectIndex = SettingsHelper.getInstance(context).getPreferences().getInt("search_domain", 0);
        searchDomain = SearchDomainSettings.searchDomains[selectIndex];
    }

    private static SearchConfig instance;
}
