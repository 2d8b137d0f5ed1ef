/*
 * Describes one scheduled program built from JSON, or a placeholder that holds only a reference
 * string. The JSON constructor accepts two key sets: it prefers programName over name, and it
 * prefers startDateTime and endDateTime over programBeginTime and programEndTime, keeping only the
 * time part of the latter.
 */
package gttv.views.show.service.object;

import android.text.TextUtils;

import org.json.JSONObject;

public class ProgramObj {

	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	
	public int programId = -1;
	
	public String name = "";
	
	public String startTime = "";
	
	public String endTime = "";
	
	public int parentMenuId = -1;
	
	public int menuId = -1;
	
	public String menuName = "";
	
	public int contentId = -1;
	
	public String contentName = "";
	
	/** reservation flag, contains "Y" when reserved **/
	public String reservation;
	
	public String ref;
	
	/**
	 * visible, index and selected are not read from JSON; they hold display state that callers
	 * set.
	 */
	public boolean visible = true;
	public int index;
	public boolean selected = false;
	
	public ProgramObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		programId = jsonData.optInt("programId");
		
		name = jsonData.optString("name");
		// A non-empty programName overrides name, and an empty or missing one keeps name.
		if(!TextUtils.isEmpty(jsonData.optString("programName"))){
			name = jsonData.optString("programName");
		}
		
		reservation = jsonData.optString("reservation");
		
		if(jsonData.has("startDateTime")) {
			startTime = jsonData.optString("startDateTime");
		}
		else {
			// Keeps only the text after the first space, so "day time" becomes "time"; a value
			// without a space is kept whole.
			String begin = jsonData.optString("programBeginTime");
			startTime = begin.substring(begin.indexOf(' ') + 1);
		}
		
		if(jsonData.has("endDateTime")) {
			endTime = jsonData.optString("endDateTime");
		}
		else {
			String end = jsonData.optString("programEndTime");
			endTime = end.substring(end.indexOf(' ') + 1);
		}
		
		parentMenuId = jsonData.optInt("parentMenuId");
		menuId = jsonData.optInt("menuId");
		menuName = jsonData.optString("menuName");
		
		contentId = jsonData.optInt("contentId");
		contentName = jsonData.optString("contentName");
	}
	
	/**
	 * True only when the reservation string is non-empty and contains Y anywhere, such as "Y"; the
	 * string constructor leaves it null, which gives false.
	 */
	public boolean isReserved() {
		return !TextUtils.isEmpty(reservation) && reservation.contains("Y");
	}
	
	public ProgramObj(String ref) {
		this.ref = ref;
	}
}
