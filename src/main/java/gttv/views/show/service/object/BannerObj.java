/*
 * Holds one banner's ids, type, name and two URLs, read from a JSON object; a null object keeps
 * every default.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class BannerObj {
	
	/**
	 * optInt returns 0 for a missing key, so -1 here marks a banner built from null JSON.
	 */
	public int bannerId = -1;
	public int type = -1;
	public String name = "";
	public String url = "";
	public String linkUrl = "";
	public int contentId = -1;
	public int streamingId = -1;
	
	public BannerObj(JSONObject jsonData) {
		if (jsonData == null) return;
		
		bannerId = jsonData.optInt("bannerId");
		type = jsonData.optInt("type");
		name = jsonData.optString("name");
		url = jsonData.optString("url");
		linkUrl = jsonData.optString("linkUrl");
		contentId = jsonData.optInt("contentId");
		streamingId = jsonData.optInt("streamingId");
	}
}
