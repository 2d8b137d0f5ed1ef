/*
 * Holds up to four streaming URLs, a type and a VOD last-active time read from JSON. Building one
 * also stores watchMaxTime in the app preferences as max_streaming_time, so constructing it has a
 * side effect.
 */
package gttv.views.show.service.object;

import gttv.views.show.AppController;
import gttv.views.show.util.Preferences;

import org.json.JSONObject;

public class StreamingObj {
	
	/** Preview Content Streaming Url **/
	public String streamingUrl = "";
	public String streamingUrl2 = "";
	public String streamingUrl3 = "";
	public String streamingUrl4 = "";
	public int type = 0;
	/** VOD last active time **/
	public long vodLastActiveTime = 0;

	public StreamingObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		streamingUrl = jsonData.optString("streamingUrl");
		streamingUrl2 = jsonData.optString("streamingUrl2");
		streamingUrl3 = jsonData.optString("streamingUrl3");
		streamingUrl4 = jsonData.optString("streamingUrl4");
		type = jsonData.optInt("type");
		vodLastActiveTime = jsonData.optLong("vodLastActiveTime");
		// A missing watchMaxTime writes 0, which overwrites any value stored earlier.
		Preferences.AppPrefs.setIntPref(AppController.getInstance(), "max_streaming_time", jsonData.optInt("watchMaxTime"));
	}
}
