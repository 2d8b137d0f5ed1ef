/*
 * Fetches the error message attached to one content item when constructed. The JSON reply goes to
 * the subclass's onSuccess, and the failure code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class MessageErrorGet {
    public MessageErrorGet(Context context, int contentId) {
        HashMap params = new HashMap<>();
        // contentId is the only parameter, sent as its decimal string; for example, 7 becomes "7".
        params.put("contentId", String.valueOf(contentId));

        ApiRequest.useHttp = false;
        new ApiRequest(context, MessageErrorGet.class, "messageError/get", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MessageErrorGet.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MessageErrorGet.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
