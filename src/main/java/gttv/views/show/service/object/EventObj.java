/*
 * Holds an event's title, description, image URL and begin and end times, copied as strings from a
 * JSON object; null input leaves all of them empty.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class EventObj {
	
	/** event title **/
	public String title = "";
	
	/** event description **/
	public String description = "";
	
	/** event imageUrl **/
	public String imageUrl = "";
	
	/** 活動開始時間 **/
	public String beginDateTime = "";
	
	/** 活動結束時間 **/
	public String endDateTime = "";
	
	
	public EventObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		title = jsonData.optString("title");
		description = jsonData.optString("description");
		imageUrl = jsonData.optString("imageUrl");
		// Times stay in whatever text form the server sends; nothing here parses them.
		beginDateTime = jsonData.optString("beginDateTime");
		endDateTime = jsonData.optString("endDateTime");
	}
}
