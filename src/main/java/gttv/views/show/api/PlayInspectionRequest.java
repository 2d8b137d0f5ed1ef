/*
 * Sends the play/inspection call through ApiRequest with no form fields and passes the JSON reply
 * to onSuccess.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class PlayInspectionRequest {

    public PlayInspectionRequest(Context context, int contentId, int streamingId, int menuId) {
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, PlayInspectionRequest.class, "play/inspection", false, null) {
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

    /**
     * onFailure is abstract here, unlike in the other wrappers, so every subclass must handle
     * failures itself.
     */
    protected abstract void onFailure(int requestCode, String requestMessage);
}
