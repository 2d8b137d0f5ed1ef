/*
 * Parses one first-layer menu entry: a title plus a list of SecondLayerObj built from the
 * secondLayer array.
 */
package gttv.views.show.service.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstLayerObj {

	public String firstLayerTitle = "";
	/**
	 * Stays null when the JSON is null, unlike the title, so callers must check it before use.
	 */
	public ArrayList<SecondLayerObj> secondLayers;
	
	public FirstLayerObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		secondLayers = new ArrayList<SecondLayerObj>();
		firstLayerTitle = jsonData.optString("firstLayerTitle");
		
		JSONArray array = jsonData.optJSONArray("secondLayer");
		for(int i = 0; array != null && i < array.length(); i++) {
			secondLayers.add(new SecondLayerObj(array.optJSONObject(i)));
		}
	}
}
