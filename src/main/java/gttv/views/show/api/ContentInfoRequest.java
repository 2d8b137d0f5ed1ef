/*
 * Fetches the details for one content id through ApiRequest and hands the JSON reply to onSuccess.
 * Failures reach onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ContentInfoRequest {

    public ContentInfoRequest(Context context, int contentId) {
        HashMap<String, String> params = new HashMap<>();
        // The id is always sent, with no -1 check.
        params.put("contentId", String.valueOf(contentId));
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ContentInfoRequest.class, "content/info", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ContentInfoRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ContentInfoRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
