/*
 * Holds the result of one transaction read from JSON: ids, plan, platform, status code and
 * message, an invoice number and two transaction ids. Null input leaves every field at the Java
 * default, so strings are null and ints are zero.
 */
package gttv.views.show.service.object;

import org.json.JSONObject;

public class TransactionObj {

	/**
	 * redeemName is read as an int, so a non-numeric value in the JSON becomes 0.
	 */
	public int redeemName;
	public String message;
	public String data;
	public int id;
	public String invoiceNumber;
	public int memberId;
	public int planId;
	public int tradingPlatform;
	public String transactionMessage;
	public int transactionStatus;
	public String txId;
	public String vascTxId;

	public TransactionObj(JSONObject jsonData) {
		
		if(jsonData == null) {
			return;
		}
		
		redeemName = jsonData.optInt("redeemName");
		message = jsonData.optString("message");
		data = jsonData.optString("data");
		id = jsonData.optInt("id");
		invoiceNumber = jsonData.optString("invoiceNumber");
		memberId = jsonData.optInt("memberId");
		planId = jsonData.optInt("planId");
		tradingPlatform = jsonData.optInt("tradingPlatform");
		transactionMessage = jsonData.optString("transactionMessage");
		transactionStatus = jsonData.optInt("transactionStatus");
		txId = jsonData.optString("txId");
		vascTxId = jsonData.optString("vascTxId");
	}
}
