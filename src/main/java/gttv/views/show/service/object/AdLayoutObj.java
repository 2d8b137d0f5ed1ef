/*
 * Builds an ad layout from JSON: its type, menu id, title, and one ADLayoutDetailObj per element
 * of the adLayoutDetails array.
 */
package gttv.views.show.service.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLayoutObj {

	/**
	 * The -1 defaults remain only when the JSON is null, because a missing key yields 0 from
	 * optInt.
	 */
	public int layoutType = -1;
	public int menuId = -1;
	public String firstLayerAdTitle = "";
	public List<ADLayoutDetailObj> adLayoutDetails = new ArrayList<ADLayoutDetailObj>();
	
	public AdLayoutObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		layoutType = jsonData.optInt("adLayoutType");
		menuId = jsonData.optInt("menuId");
		firstLayerAdTitle = jsonData.optString("firstLayerAdTitle");
		JSONArray array = jsonData.optJSONArray("adLayoutDetails");
		adLayoutDetails.clear();
		// A missing array leaves the list empty, and an element that is not an object passes null
		// to ADLayoutDetailObj.
		for (int i = 0; array != null && i < array.length(); i++) {
			adLayoutDetails.add(new ADLayoutDetailObj(array.optJSONObject(i)));
		}
		
	}
}
