/*
 * Cancels a subscription to one plan through ApiRequest, sending a reason text with it. The JSON
 * reply goes to onSuccess, and failures go to onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class SubscriptionCancelRequest {

    public SubscriptionCancelRequest(Context context, String cancelReason, int planId) {
        HashMap<String, String> params = new HashMap<>();
        // The reason text is sent unchecked, so an empty reason still goes out as an empty value.
        params.put("cancelReason", cancelReason);
        // planId is always sent, with no -1 check.
        params.put("planId", String.valueOf(planId));
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, SubscriptionCancelRequest.class, "subscription/cancel", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                SubscriptionCancelRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                SubscriptionCancelRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
