/*
 * Asks the api, through ApiRequest, to authorize playback for one content, stream and menu, and
 * sends the JSON reply to the subclass's onSuccess. Failures reach onFailure, which does nothing
 * unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AuthorityPlayRequest {

    public AuthorityPlayRequest(Context context, int contentId, int streamingId, int menuId) {
        HashMap<String, String> params = new HashMap<>();
        // All three ids are sent as given, with no -1 check, so a -1 goes out as "-1".
        params.put("contentId", String.valueOf(contentId));
        params.put("streamingId", String.valueOf(streamingId));
        params.put("menuId", String.valueOf(menuId));
        // Resetting the shared static flag here keeps https, since ApiRequest reads it only while
        // it is being constructed.
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, AuthorityPlayRequest.class, "authority/play/get", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                AuthorityPlayRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                AuthorityPlayRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
