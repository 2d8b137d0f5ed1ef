/*
 * Wraps the vascTxId string from a JSON object, which stays empty when the object is null.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class VascTxObj {

	public String vascTxId = "";
	
	public VascTxObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		vascTxId = jsonData.optString("vascTxId");
	}
}
