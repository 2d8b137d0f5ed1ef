/*
 * Sends one adLayouts call through ApiRequest as soon as it is constructed. The parsed JSON goes
 * to the subclass's onSuccess, and failures go to onFailure, which does nothing unless it is
 * overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AdLayoutsRequest {

    public AdLayoutsRequest(Context context, int parentMenuId, int menuId) {
        HashMap<String, String> params = new HashMap<>();
        // -1 means no value, so the key is left out of the form; with both ids at -1 the call goes
        // out with an empty map.
        if (parentMenuId != -1) {
            params.put("parentMenuId", String.valueOf(parentMenuId));
        }
        if (menuId != -1) {
            params.put("menuId", String.valueOf(menuId));
        }
        // useHttp is static and is read only inside the ApiRequest constructor, so it is reset to
        // false right before construction to keep this call on https.
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, AdLayoutsRequest.class, "adLayouts", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                AdLayoutsRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                AdLayoutsRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
