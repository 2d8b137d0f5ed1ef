/*
 * Holds a promotion's title, description, image and link URLs, and its begin and end times, all
 * copied as strings from a JSON object.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class PromotionObj {
	
	/** promotion title **/
	public String title = "";
	
	/** promotion description **/
	public String description = "";
	
	/** promotion imageUrl **/
	public String imageUrl = "";
	
	/** 活動連結網址 **/
	public String linkUrl = "";
	
	/** 活動開始時間 **/
	public String beginDateTime = "";
	
	/** 活動結束時間 **/
	public String endDateTime = "";
	
	
	/**
	 * Null input keeps every field at its empty default, and missing keys also give empty strings.
	 */
	public PromotionObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		title = jsonData.optString("title");
		description = jsonData.optString("description");
		imageUrl = jsonData.optString("imageUrl");
		linkUrl = jsonData.optString("linkUrl");
		beginDateTime = jsonData.optString("beginDateTime");
		endDateTime = jsonData.optString("endDateTime");
	}
}
