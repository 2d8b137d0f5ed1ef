/*
 * Tells the server that authorization failed for one transaction, starting the request in the
 * constructor. The JSON reply goes to the subclass's onSuccess, and failures go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TransactionAuthorizeFailed {
    public TransactionAuthorizeFailed(Context context, String vascTxId, String message) {
        HashMap params = new HashMap<>();
        // vascTxId and message are sent exactly as given, and null values are allowed into the
        // map.
        params.put("vascTxId", vascTxId);
        params.put("message", message);

        ApiRequest.useHttp = false;
        new ApiRequest(context, TransactionAuthorizeFailed.class, "transaction/authorizeFailed", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                TransactionAuthorizeFailed.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                TransactionAuthorizeFailed.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * Empty by default, so a failed report passes silently unless overridden.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
