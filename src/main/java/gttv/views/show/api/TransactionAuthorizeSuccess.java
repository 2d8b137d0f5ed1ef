/*
 * Reports a successful authorization for one transaction, with its order number and message, when
 * constructed. The subclass gets the JSON reply plus the response message through onSuccess. On
 * failure a toast shows the message before onFailure runs.
 */
package gttv.views.show.api;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TransactionAuthorizeSuccess {
    public TransactionAuthorizeSuccess(final Context context, String vascTxId, String orderNo, String message) {
        HashMap params = new HashMap<>();
        params.put("vascTxId", vascTxId);
        params.put("orderNo", orderNo);
        // All three values are sent as given, keyed by the server's field names.
        params.put("message", message);

        ApiRequest.useHttp = false;
        new ApiRequest(context, TransactionAuthorizeSuccess.class, "transaction/authorizeSuccess", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // The response message is forwarded and the response code is dropped.
                TransactionAuthorizeSuccess.this.onSuccess(response, responseMessage);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                // The toast is shown before the subclass callback, so overriding onFailure does
                // not stop it appearing.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                TransactionAuthorizeSuccess.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, String message);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
