package gttv.views.show.service.object;

import org.json.JSONObject;

/**
 * planId and quotaType start at -1 only for null jsonData; missing keys read as 0.
 */
public class PaymentPlanObj {
	
	/** payment plan id **/
	public int planId = -1;
	
	/** payment plan name **/
	public String name = "";
	
	/** payment plan description **/
	public String description = "";
	
	/** payment plan price **/
	public int price = 0;
	
	/** cashflowName **/
	public String cashflowName = "";
	
	/** payment server sessionId **/ 
	public String sessionId = "";
	
	/** credit card redirect page code **/
	public String redirectCreditCardPageCode = "";
	
	/** binding redirect page code **/
	public String redirectBindingPageCode = "";
	
	/** payment cash flow id **/
	public int cashflowId = 0;
	
	/** cash flow payment type **/
	public int cashflowPaymentType = 0;
	
	/** 訂閱方案配額類型 **/
	public int quotaType = -1;
	
	
	public PaymentPlanObj(JSONObject jsonData) {
		if(jsonData == null) {
			return;
		}
		
		// Keys are case sensitive and differ from the field names: "sid", "cashflowid" and
		// "cashFlowPaymentType" must keep their exact spelling.
		planId = jsonData.optInt("planId");
		name = jsonData.optString("name");
		description = jsonData.optString("description");
		price = jsonData.optInt("price");
		cashflowName = jsonData.optString("cashflowName");
		sessionId = jsonData.optString("sid");
		cashflowId = jsonData.optInt("cashflowid");
		redirectCreditCardPageCode = jsonData.optString("gtRedirectCreditCardPageCpmpCode", "");
		redirectBindingPageCode = jsonData.optString("gtRedirectBindingPageCpmpCode", "");
		cashflowPaymentType = jsonData.optInt("cashFlowPaymentType");
		quotaType = jsonData.optInt("quotaType");
		
		
	}
	
	}
