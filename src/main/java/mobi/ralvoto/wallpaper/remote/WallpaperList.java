/*
 * Parses a wallpaper-list reply into header fields and a Wallpaper array, and renders the list as
 * text through each entry's appendTo.
 */
package mobi.ralvoto.wallpaper.remote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperList {
	static final String className = WallpaperList.class.getName();
	
	public String locale;
	public int status;
	public int count;
	public String baseURL;

	public Wallpaper[] wallpapers;
	
	public WallpaperList(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public WallpaperList(JSONObject json) throws JSONException {
		locale = json.getString("locale");
		status = json.getInt("status");
		count = json.getInt("count");
		baseURL = json.getString("baseURL");

		JSONArray wallpaper_list = json.getJSONArray("wallpapers");
		
		int adjusted_count = wallpaper_list.length();
		// The array length always replaces the declared count. Count 10 with 7 entries becomes 7,
		// so the array size, the loop bound and toString all agree.
		if (adjusted_count != count) {
			count = adjusted_count;
		}		
		
		wallpapers = new Wallpaper[count];
		for (int i = 0; i < adjusted_count; i++) {
			wallpapers[i] = new Wallpaper(wallpaper_list.getJSONObject(i));
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();	
		sb.append("status=").append(status).append("\n");
		sb.append("baseURL=").append(baseURL).append("\n");
		sb.append("count=").append(count).append("\n");
		sb.append("--------------").append("\n");
		for (int i = 0; i < count; i++) {
			wallpapers[i].appendTo(sb);
		}
		return sb.toString();
	}
}
