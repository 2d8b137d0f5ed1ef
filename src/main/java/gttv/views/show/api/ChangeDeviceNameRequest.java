/*
 * Renames one member device through ApiRequest's memberDevice/changeName call and passes the JSON
 * reply to onSuccess. Failures reach onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ChangeDeviceNameRequest {

    public ChangeDeviceNameRequest(Context context, String id, String newName) {
        HashMap<String, String> params = new HashMap<>();
        // Both strings go into the form unchecked, so an empty newName is still sent as an empty
        // value.
        params.put("id", id);
        params.put("newName", newName);
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ChangeDeviceNameRequest.class, "memberDevice/changeName", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ChangeDeviceNameRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ChangeDeviceNameRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
