/*
 * Holds one subscription plan's id, type, name, price, period dates, status and remaining days
 * read from JSON, or only a type when built with the int constructor. There are two pairs of date
 * fields, startDateTime/endDateTime and beginDate/endDate, and each is filled from its own key.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class SubscriptionObj {
	
	/** payment plan planId **/
	public int planId = -1;
	
	public int type = -1;
	
	/** payment plan name **/
	public String name = "";
	
	/** payment plan description **/
	public String description = "";
	
	/** payment plan price **/
	public int price = 0;
	
	/** 訂閱期間起始時間 **/
	public String startDateTime = "";
	
	/** 訂閱期間結束時間 **/
	public String endDateTime = "";
	
	public String status = "";
	
	/** 到期日距離現在剩餘天數 **/
	public int remainingDays;
	
	public String pName = "";
	
	public String sNumber = "";
	
	/** 訂閱開始時間 **/
	public String beginDate = "";
	
	/** 訂閱結束時間 **/
	public String endDate = "";
	
	public String exDate = "";
	
	/** 會員已啟用(可使用)的頻道素材資訊 **/
	public MenuObj menu;
	
	public SubscriptionObj(int type) {
		this.type = type;
	}
	

	public SubscriptionObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		planId = jsonData.optInt("planId");
		type = jsonData.optInt("type");
		name = jsonData.optString("name", "");
		description = jsonData.optString("description");
		price = jsonData.optInt("price");
		startDateTime = jsonData.optString("startDateTime", "");
		endDateTime = jsonData.optString("endDateTime", "");
		status = jsonData.optString("status");
		remainingDays = jsonData.optInt("remainingDays");
		pName = jsonData.optString("pName");
		sNumber = jsonData.optString("sNumber");
		beginDate = jsonData.optString("beginDate", "");
		endDate = jsonData.optString("endDate", "");
		exDate = jsonData.optString("exDate");
	}
}
