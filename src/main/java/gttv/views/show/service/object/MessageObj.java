/*
 * Holds a message's text, type and sender read from JSON; with null input all three stay null
 * rather than empty.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class MessageObj {
	
	/** 訊息內容 **/
	public String message;
	
	/** 訊息類別 **/
	public String type;
	
	/** 發送者 **/
	public String sender; 
	
	
	public MessageObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		message = jsonData.optString("message", "");
		type = jsonData.optString("type", "");
		sender = jsonData.optString("sender", "");
		
	}
}
