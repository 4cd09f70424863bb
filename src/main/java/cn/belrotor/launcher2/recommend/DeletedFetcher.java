/*
 * Loading step of fetchAppHub: it may query the server and always passes the result, or null, to
 * applyResponse. The server is asked only when the network is not allowed or forceRefresh is set,
 * and only if a network is connected; a null result makes applyResponse fall back to the database.
 */
package cn.belrotor.launcher2.recommend;

import cn.belrotor.launcher2.util.NetworkUtils;

class DeletedFetcher implements RecommendCallback {
    final ActivityCollector manager;
    DeletedFetcher(ActivityCollector parent) {
        manager = parent;
    }
    @Override
    public void onResult(RecommendTask task, RecommendSteps steps) {
        try {
            AppHubResponse rsp = null;
            if (!ActivityCollector.isNetworkAllowed() || manager.forceRefresh) {
	            if (NetworkUtils.isNetworkConnected(ActivityCollector.appContext))
	            {
	            	if (ActivityCollector.isNetworkAllowed()){
	            		rsp = AppHubApi.fetchUpdateInfoWithContext();
	            	} else {
	            		rsp = AppHubApi.fetchUpdateInfo();
	            	}
	                
	            }
            	// Cleared after any attempt, connected or not, so the next fetch is not forced
            	// again.
            	manager.forceRefresh = false;
            }

            manager.applyResponse(rsp);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
