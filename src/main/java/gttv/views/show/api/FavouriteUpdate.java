/*
 * Sends a favourite update for one content item as soon as an instance is constructed. The
 * subclass gets the JSON reply through onSuccess, or the failure code and message through
 * onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class FavouriteUpdate {
    public FavouriteUpdate(Context context, int contentId, String type, int parentMenuId, int menuId) {
        // The three ids are sent as decimal strings under the server's field names, and type is
        // sent unchanged. Example: contentId 42 becomes "42". A null type is stored as a null map
        // value, which HashMap allows.
        HashMap params = new HashMap<>();
        params.put("contentId", String.valueOf(contentId));
        params.put("menuId", String.valueOf(menuId));
        params.put("parentMenuId", String.valueOf(parentMenuId));
        params.put("type", type);

        // useHttp is a static field shared by every ApiRequest, so each wrapper sets it again
        // right before building its own request.
        ApiRequest.useHttp = false;
        new ApiRequest(context, FavouriteUpdate.class, "favourite/update", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                FavouriteUpdate.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                FavouriteUpdate.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
