/*
 * Subscribes to one plan through ApiRequest, optionally tied to a content and stream. The JSON
 * reply goes to onSuccess with the server's message, and failures go to onFailure, which does
 * nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PlanSubscribeRequest {

    public PlanSubscribeRequest(Context context, int planId, int contentId, int streamingId) {
        HashMap<String, String> params = new HashMap<>();
        // planId is always sent, while contentId and streamingId are dropped when they are -1.
        params.put("planId", String.valueOf(planId));
        if (contentId != -1) {
            params.put("contentId", String.valueOf(contentId));
        }
        if (streamingId != -1) {
            params.put("streamingId", String.valueOf(streamingId));
        }
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, PlanSubscribeRequest.class, "plan/subscribe", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                // The server's message is passed on with the response.
                PlanSubscribeRequest.this.onSuccess(response, requestMessage);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                PlanSubscribeRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response, String requestMessage);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
