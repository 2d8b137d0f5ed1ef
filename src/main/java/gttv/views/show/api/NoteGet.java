/*
 * Requests a note from the server when constructed, with no parameters. The subclass gets the JSON
 * through onSuccess, or the status code and message through onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class NoteGet {
    public NoteGet(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, NoteGet.class, "note/get", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                NoteGet.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                NoteGet.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * Without an override, a failed request leaves nothing for the caller to react to.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
