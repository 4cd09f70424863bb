/*
 * Parses the category-list reply into header fields plus an array of Category objects, and renders
 * the whole list as text through each entry's appendTo.
 */
package mobi.ralvoto.wallpaper.remote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList {
	static final String className = CategoryList.class.getName();
	
	public String locale;
	public int status;
	public int count;
	public String baseURL;

	public Category[] categories;
	
	public CategoryList(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CategoryList(JSONObject json) throws JSONException {
		locale = json.getString("locale");
		status = json.getInt("status");
		count = json.getInt("count");
		baseURL = json.getString("baseURL");

		JSONArray categoriesj = json.getJSONArray("categories");
		// The declared count is used only within the array's bounds. Count 5 with 3 entries
		// becomes 3, and a negative count becomes the array length. Count 2 with 4 entries keeps
		// 2, so only the first two entries are parsed and printed.
		if (count < 0 || count > categoriesj.length()) {
			count = categoriesj.length();
		}
		categories = new Category[count];
		for (int i = 0; i < count; i++) {
			categories[i] = new Category(categoriesj.getJSONObject(i));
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
			categories[i].appendTo(sb);
		}
		return sb.toString();
	}
}
