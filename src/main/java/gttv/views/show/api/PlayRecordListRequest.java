/*
 * Fetches a page of the play history through ApiRequest and passes the JSON reply to onSuccess.
 * Failures reach onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PlayRecordListRequest {

    public PlayRecordListRequest(Context context, int offset, int length) {
        HashMap<String, String> params = new HashMap<>();
        // offset and length are always sent, even when they are -1, unlike ContentListRequest,
        // which omits -1.
        params.put("offset", String.valueOf(offset));
        params.put("length", String.valueOf(length));
        // The shared static flag is reset just before the ApiRequest constructor reads it.
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, PlayRecordListRequest.class, "record/play/list", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                PlayRecordListRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                PlayRecordListRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
