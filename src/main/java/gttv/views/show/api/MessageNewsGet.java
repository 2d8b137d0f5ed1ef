/*
 * Fetches news messages when constructed, with no parameters. The JSON reply goes to the
 * subclass's onSuccess, and the failure code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class MessageNewsGet {
    public MessageNewsGet(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, MessageNewsGet.class, "messageNews/get", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MessageNewsGet.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MessageNewsGet.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * The default is empty, so failures are ignored unless a subclass overrides this.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
