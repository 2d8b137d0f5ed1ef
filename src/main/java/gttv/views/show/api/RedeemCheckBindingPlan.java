/*
 * Checks which plan a redeem serial is bound to, starting the request in the constructor. The
 * subclass receives the JSON body with the response code and message, or the failure details
 * through onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RedeemCheckBindingPlan {

    public RedeemCheckBindingPlan(Context context, String serial) {
        HashMap params = new HashMap<>();
        // An empty serial leaves serialNumber out of the map. A null serial does not equal the
        // empty literal, so it goes in as a null value.
        if (!"".equals(serial)) {
            params.put("serialNumber", serial);
        }

        ApiRequest.useHttp = false;
        new ApiRequest(context, RedeemCheckBindingPlan.class, "redeem/checkBindingPlan", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // The code and message are forwarded with the body, so the subclass can react to
                // them directly.
                RedeemCheckBindingPlan.this.onSuccess(response, responseCode, responseMessage);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                RedeemCheckBindingPlan.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, int responseCode, String responseMessage);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
