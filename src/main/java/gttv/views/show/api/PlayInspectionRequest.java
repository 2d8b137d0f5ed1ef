package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Calls "play/inspection". Unlike most requests here, subclasses must implement onFailure.
 */
public abstract class PlayInspectionRequest {

    public PlayInspectionRequest(Context context, int contentId, int streamingId, int menuId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", String.valueOf(contentId));
        params.put("streamingId", String.valueOf(streamingId));
        params.put("menuId", String.valueOf(menuId));
        // useHttp is static, so it is reset here to keep an earlier caller's setting from carrying
        // over.
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, PlayInspectionRequest.class, "play/inspection", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                PlayInspectionRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                PlayInspectionRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected abstract void onFailure(int requestCode, String requestMessage);
}
