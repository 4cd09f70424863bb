/*
 * Parses the update-info JSON into public fields. status, locale, nr_apps and reset_type are
 * required, and JSONException is thrown if any is missing. app_update_infos is read only when
 * status is "ok", and each element becomes a RecommendInfo. toString writes the header fields and
 * each app for logging.
 */
package cn.belrotor.launcher2.recommend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHubResponse {
	public String status;
	public String locale;
	public int nrApps;
	public String resetType;
	public RecommendInfo [] apps;
	static final String TAG = AppHubResponse.class.getName();

	public AppHubResponse(JSONObject obj) throws JSONException {
		
		this.locale = obj.getString("locale");
		this.status = obj.getString("status");
		this.nrApps = obj.getInt("nr_apps");
		this.resetType = obj.getString("reset_type");
		
		if (this.status.equals("ok")) {
			JSONArray arr = obj.getJSONArray("app_update_infos");
			int numApps = arr.length();
			if (numApps != this.nrApps){
			}
			// Takes the smaller of the array length and nr_apps, so nrApps always equals
			// apps.length. Example: nr_apps 5 with 3 array items gives 3, and nr_apps 2 with 4
			// items gives 2.
			if (numApps >= this.nrApps){
				numApps = this.nrApps;
			}
			this.nrApps = numApps;
			this.apps = new RecommendInfo[this.nrApps];
			
			for (int i = 0; i < numApps; i++) 
				this.apps[i] = new RecommendInfo(arr.getJSONObject(i));
		}
	}
	
	public AppHubResponse(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
		}
	
	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("status=").append(this.status).append("\n");
	    sb.append("locale=").append(this.locale).append("\n");
	    sb.append("nr_apps=").append(this.nrApps).append("\n");
	    sb.append("reset_type=").append(this.resetType).append("\n");
	    
	    sb.append("--------------").append("\n");
	    
	    for (int i = 0; i < this.nrApps; i++) {
	      this.apps[i].writeTo(sb);
	      sb.append("--------------").append("\n");
	    }
	    return sb.toString();
	  }
}
