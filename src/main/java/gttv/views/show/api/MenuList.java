/*
 * Requests menu entries when constructed, optionally limited to one parent menu. The JSON reply
 * goes to the subclass's onSuccess, and failures go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class MenuList {
    public MenuList(Context context, int parentId) {
        HashMap params = new HashMap<>();
        // A parentId of -1 means no parent, so the key is left out and an empty map is sent rather
        // than null. Example: 5 sends parentId=5, and -1 sends no parameters at all.
        if (parentId != -1) {
            params.put("parentId", String.valueOf(parentId));
        }

        ApiRequest.useHttp = false;
        new ApiRequest(context, MenuList.class, "menu/list", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MenuList.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MenuList.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
