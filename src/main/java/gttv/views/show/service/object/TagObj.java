package gttv.views.show.service.object;

import org.json.JSONObject;

/**
 * jsonData is read without a null check.
 */
public class TagObj {
	
	public String backgroundColor;
	public String name;
	
	public TagObj(JSONObject jsonData) {
		backgroundColor = jsonData.optString("tagBackgroundColor");
		name = jsonData.optString("tagName");
		
		// Pad a short hex color with leading zeros to six digits
		if(backgroundColor.length() < 7) {
			String colorString = backgroundColor.replace("#", "");
			for(int i = colorString.length(); i < 6; i++) {
				colorString = "0" + colorString;
			}
			backgroundColor = "#" + colorString;
		}
	}
}
