/*
 * Fetches the favourite list as soon as an instance is constructed. The JSON reply goes to the
 * subclass's onSuccess, and a failure's status code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class FavouriteList {
    public FavouriteList(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, FavouriteList.class, "favourite/list", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                FavouriteList.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                FavouriteList.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * The default body is empty, so a failed request has no effect unless a subclass overrides
     * this.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
