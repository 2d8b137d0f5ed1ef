/*
 * Applies a redeem code through ApiRequest's redeem/apply call. The JSON reply goes to onSuccess
 * with the status code and message, and failures go to onFailure, which does nothing unless
 * overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RedeemApplyRequest {

    public RedeemApplyRequest(Context context, String code) {
        HashMap<String, String> params = new HashMap<>();
        if (code != "code") {
            params.put("code", String.valueOf(code));
        }
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, RedeemApplyRequest.class, "redeem/apply", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                // The status code and message are forwarded, so the subclass sees the server's
                // status on success as well as on failure.
                RedeemApplyRequest.this.onSuccess(response, requestCode, requestMessage);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                RedeemApplyRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    /**
     * This is the only wrapper here whose abstract onSuccess keeps all three of ApiRequest's
     * arguments.
     */
    protected abstract void onSuccess(JSONObject response, int requestCode, String requestMessage);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
