/*
 * Records one playback of a content, stream and menu through ApiRequest's record/play/insert call,
 * and nothing reads the result.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class PlayRecordInsertRequest {
    public PlayRecordInsertRequest(Context context, int contentId, int streamingId, int menuId) {
        HashMap<String, String> params = new HashMap<>();
        // All three ids are sent as given, with no -1 check.
        params.put("contentId", String.valueOf(contentId));
        params.put("streamingId", String.valueOf(streamingId));
        params.put("menuId", String.valueOf(menuId));
        ApiRequest.useHttp = false;
        // Both callbacks are empty, so the reply and ordinary failures are dropped; a 503 still
        // opens the maintenance page from inside ApiRequest.
        ApiRequest request = new ApiRequest(context, PlayRecordInsertRequest.class, "record/play/insert", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
            }
        };
        request.execute();
    }
}
