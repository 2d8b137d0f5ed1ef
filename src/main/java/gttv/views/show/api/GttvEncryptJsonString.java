/*
 * Sends a cpId and a URL-encoded JSON string to the server when constructed. The result reaches
 * the subclass through onSuccess, which also receives the server's response message, or through
 * onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class GttvEncryptJsonString {
    public GttvEncryptJsonString(Context context, int cpId, String urlEncode){
        HashMap params = new HashMap<>();
        params.put("cpId", String.valueOf(cpId));
        // The caller must encode the string beforehand; it is placed in the map as given.
        params.put("urlEncodeJson", urlEncode);

        ApiRequest.useHttp = false;
        new ApiRequest(context, GttvEncryptJsonString.class, "gttvEncryptJsonString", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // The response message is passed on with the JSON body, and only the response code
                // is dropped.
                GttvEncryptJsonString.this.onSuccess(response, responseMessage);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                GttvEncryptJsonString.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, String responseMessage);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
