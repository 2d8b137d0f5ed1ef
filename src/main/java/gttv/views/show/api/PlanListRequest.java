/*
 * Loads the plan list through ApiRequest, filtered by content, menu and payment type. The JSON
 * reply goes to onSuccess together with the server's message, and failures go to onFailure, which
 * does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PlanListRequest {

    public PlanListRequest(Context context, int contentId, int defaultMenuId, int menuId, String payment) {
        HashMap<String, String> params = new HashMap<>();
        if (contentId != -1) {
            params.put("contentId", String.valueOf(contentId));
        }
        // menuId falls back to defaultMenuId when it is -1, so the key is always sent. For
        // example, menuId -1 with defaultMenuId 3 sends menuId=3. defaultMenuId is sent even if it
        // is itself -1.
        if (menuId != -1) {
            params.put("menuId", String.valueOf(menuId));
        } else {
            params.put("menuId", String.valueOf(defaultMenuId));
        }
        // "0" omits the payment key. A null payment throws NullPointerException here, before
        // anything is sent.
        if(!payment.equals("0")){
            params.put("payment", payment);
        }
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, PlanListRequest.class, "plan/list", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                // Unlike most wrappers here, this forwards the server's message along with the
                // JSON.
                PlanListRequest.this.onSuccess(response, requestMessage);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                PlanListRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response, String requestMessage);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
