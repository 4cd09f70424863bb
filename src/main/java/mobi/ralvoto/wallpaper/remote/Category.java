/*
 * Holds one category entry read from the server's JSON, and writes its fields as name=value lines
 * for the list's text dump.
 */
package mobi.ralvoto.wallpaper.remote;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	public int categoryId;
	public String name;
	public int count;
	public String thumbnailFile;

	/**
	 * All four keys must be present, or org.json throws JSONException.
	 */
	Category(JSONObject obj) throws JSONException {
		categoryId = obj.getInt("categoryID");
		name = obj.getString("name");
		count = obj.getInt("count");
		thumbnailFile = obj.getString("thumbnailFile");
	}

	final void appendTo(StringBuilder sb) {
		sb.append("name=").append(name).append("\n");
		sb.append("categoryID=").append(categoryId).append("\n");
		sb.append("count=").append(count).append("\n");
		sb.append("thumbnailFile=").append(thumbnailFile).append("\n");
		sb.append("\n");
	}

}
