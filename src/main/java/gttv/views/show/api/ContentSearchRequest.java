/*
 * Runs a content keyword search through ApiRequest and hands the JSON reply to onSuccess. Failures
 * reach onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ContentSearchRequest {

    public ContentSearchRequest(Context context, String keyword) {
        HashMap<String, String> params = new HashMap<>();
        // A keyword that trims to empty leaves the map empty, so the search goes out with no
        // keyword at all. A null keyword throws NullPointerException before any request is built.
        if (!TextUtils.isEmpty(keyword.trim())) {
            params.put("keyword", keyword.trim());
        }
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ContentSearchRequest.class, "content/search", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ContentSearchRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ContentSearchRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
