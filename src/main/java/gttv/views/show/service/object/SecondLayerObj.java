/*
 * Holds one second-level entry of a FirstLayerObj: a subtitle, content, a type code, and the HTTP
 * method, button label, URL and parameters for a redirection.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class SecondLayerObj {

	public String subtitle = "";
	public String content = "";
	
	/**
	 * -1 survives only for null JSON; a missing type key yields 0.
	 */
	public int type = -1;
	public String httpMethod = "";
	public String redirectionBtnName = "";
	public String redirectionUrl = "";
	public String urlParameters = "";
	
	public SecondLayerObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		subtitle = jsonData.optString("subtitle");
		content = jsonData.optString("content");
		type = jsonData.optInt("type");
		httpMethod = jsonData.optString("httpMethod");
		redirectionBtnName = jsonData.optString("redirectionBtnName");
		redirectionUrl = jsonData.optString("redirectionUrl");
		urlParameters = jsonData.optString("urlParameters");
	}
}
