/*
 * Holds one immutable wallpaper record parsed from a JSON object, with its image files, size,
 * type, rating and date. All twelve keys are required, so a missing key makes the constructor
 * throw JSONException and one bad entry fails the whole list.
 */
package mobi.ralvoto.wallpaper.remote;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper {
	public final int entryId;
	public final String category;
	public final String description;	
	public final int width;
	public final int height;
	public final String thumbnailFile;
	public final String originalFile;
	public final int originalFileSize;
	public final String imageType;
	public final int rate;
	public final String entryDate;
	public final String adUrl;	
	
	Wallpaper(JSONObject obj) throws JSONException {
		entryId = obj.getInt("entryID");
		category = obj.getString("category");
		description = obj.getString("description");
		width = obj.getInt("width");
		height = obj.getInt("height");
		thumbnailFile = obj.getString("thumbnailFile");
		originalFile = obj.getString("originalFile");
		originalFileSize = obj.getInt("originalFileSize");
		imageType = obj.getString("imageType");
		rate = obj.getInt("rate");
		entryDate = obj.getString("entryDate");
		adUrl = obj.getString("adURL");
	}
	
	/**
	 * Writes only the id and the two file names, followed by a blank line that separates entries.
	 */
	final void appendTo(StringBuilder sb) {
		sb.append("entryID=").append(entryId).append("\n");
		sb.append("originalFile=").append(originalFile).append("\n");
		sb.append("thumbnailFile=").append(thumbnailFile).append("\n");
		sb.append("\n");
	}

}
