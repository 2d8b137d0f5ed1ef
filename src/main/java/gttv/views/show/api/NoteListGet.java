/*
 * Requests the note list when constructed, sending no parameters. The JSON reply goes to the
 * subclass's onSuccess, and the failure code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class NoteListGet {
    public NoteListGet(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, NoteListGet.class, "notelist/get", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                NoteListGet.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                NoteListGet.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * The default body is empty, so an unhandled failure has no visible effect.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
