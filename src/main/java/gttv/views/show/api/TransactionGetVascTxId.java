/*
 * Requests a transaction id for a plan, cash flow and trading platform when constructed. The reply
 * goes to onSuccess together with the caller's extra string. On failure a short toast shows the
 * message before onFailure runs.
 */
package gttv.views.show.api;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TransactionGetVascTxId {
    public TransactionGetVascTxId(final Context context, int planId, int cashFlowId, int tradingPlatform, String extra) {
        // extra is not sent. Only the three ids go to the server, as decimal strings, and extra is
        // handed back unchanged to onSuccess.
        HashMap params = new HashMap<>();
        params.put("planId", String.valueOf(planId));
        params.put("cashFlowId", String.valueOf(cashFlowId));
        params.put("tradingPlatform", String.valueOf(tradingPlatform));

        ApiRequest.useHttp = false;
        new ApiRequest(context, TransactionGetVascTxId.class, "transaction/get/vasctxid", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                TransactionGetVascTxId.this.onSuccess(response, extra);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                // The toast appears whether or not a subclass overrides onFailure, because it runs
                // first.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                TransactionGetVascTxId.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, String extra);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
