/*
 * Parses the rating reply's status, entry id and stored rate, reading entryID as a string. A
 * missing key throws JSONException.
 */
package mobi.ralvoto.wallpaper.remote;

import org.json.JSONException;
import org.json.JSONObject;

public class RateResult {
	public int status;
	public String entryId;
	public int rate;

	public RateResult(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public RateResult(JSONObject json) throws JSONException {
		status = json.getInt("status");
		entryId = json.getString("entryID");
		rate = json.getInt("rate");
	}
}
