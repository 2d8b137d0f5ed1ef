/*
 * Holds a notice title and content from JSON; null input leaves both null, while missing keys give
 * empty strings.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class NoticeObj {
	
	/** notice title **/
	public String title;
	
	/** notice content **/
	public String content; 
	
	
	public NoticeObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		title = jsonData.optString("title", "");
		content = jsonData.optString("content", "");
		
	}
}
