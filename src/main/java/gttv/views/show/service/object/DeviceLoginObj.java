/*
 * Holds one device login record as strings, copied key by key from a JSON object; null input
 * leaves every field empty.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class DeviceLoginObj {

	public static final String TAG = "g";

	public String id = "";  
	public String memberId = ""; 
	public String model = ""; 
	public String loginDateTime = ""; 
	public String name = ""; 
	public String platform = ""; 

	public DeviceLoginObj(JSONObject jsonData) {
		
		if(jsonData == null) {
			return;
		}
		
		id = jsonData.optString("id");  
		memberId = jsonData.optString("memberId");  
		model = jsonData.optString("model");  
		// The login time stays the raw server string; nothing here parses it.
		loginDateTime = jsonData.optString("loginDateTime");  
		name = jsonData.optString("name");  
		platform = jsonData.optString("platform");  
	}
}
