/*
 * Holds one recommended app parsed from a JSON object; each field is taken from the key named in
 * its comment. The constructor needs all twelve keys and throws JSONException if any is missing.
 * writeTo appends the fields as key=value lines and then a blank line.
 */
package cn.belrotor.launcher2.recommend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐信息，由服务端返回的 JSON 解析而来
 */
public class RecommendInfo {
	public final String appUpdateType; // app_update_type
	public final String packName; // pack_name
	public final String verName; // ver_name
	public final String title; // name
	public final String author; // author
	public String shortDesc; // short_desc
	public String verChange; // ver_change
	public final String iconUrl; // icon_url
	public final String apkUrl; // apk_url
	public final String eaiInfo; // eai_info
	public final String validPeriod; // 有效期.
	public final String updatedRate; // 更新概率

	RecommendInfo(JSONObject json) throws JSONException {
		appUpdateType = json.getString("app_update_type");
		packName = json.getString("pack_name");
		verName = json.getString("ver_name");
		title = json.getString("name");
		author = json.getString("author");
		shortDesc = json.getString("short_desc");
		verChange = json.getString("ver_change");
		iconUrl = json.getString("icon_url");
		apkUrl = json.getString("apk_url");
		eaiInfo = json.getString("eai_info");
		validPeriod = json.getString("valid_period");
		updatedRate = json.getString("updated_rate");
		// On Android, getString turns a JSON null into the text "null". Only shortDesc and
		// verChange are reset to empty here; the other fields can still hold "null".
		if ("null".equals(shortDesc)) {
			shortDesc = "";
		}
		if ("null".equals(verChange)) {
			verChange = "";
		}
	}

	/**
	 * Three keys differ from the JSON names: app_type, title_name and eai. The extra '\n' at the
	 * end leaves a blank line between records, so the last field is written as
	 * "updated_rate=x\n\n".
	 */
	final void writeTo(StringBuilder buf) {
		buf.append("app_type=").append(appUpdateType).append('\n');
		buf.append("pack_name=").append(packName).append('\n');
		buf.append("ver_name=").append(verName).append('\n');
		buf.append("title_name=").append(title).append('\n');
		buf.append("author=").append(author).append('\n');
		buf.append("short_desc=").append(shortDesc).append('\n');
		buf.append("ver_change=").append(verChange).append('\n');
		buf.append("icon_url=").append(iconUrl).append('\n');
		buf.append("apk_url=").append(apkUrl).append('\n');
		buf.append("eai=").append(eaiInfo).append('\n');
		buf.append("valid_period=").append(validPeriod).append('\n');
		buf.append("updated_rate=").append(updatedRate).append('\n');

		buf.append('\n');
	}
}
