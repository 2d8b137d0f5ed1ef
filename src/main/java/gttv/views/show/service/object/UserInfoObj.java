/*
 * Holds a member's type, email and nickname read from JSON; null input keeps type -1 and empty
 * strings, while a missing type key gives 0.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class UserInfoObj {
	
	public int type = -1;
	
	/** Member E-mail **/
	public String email = "";
	
	/** 會員暱稱 **/
	public String nickname = "";

	public UserInfoObj(JSONObject jsonData) {
		
		if(jsonData == null) {
			return;
		}
		
		type = jsonData.optInt("type");
		email = jsonData.optString("email");
		nickname = jsonData.optString("nickname");
	}
}
