/*
 * Fetches the member's reservation list when constructed, sending no parameters. The JSON reply
 * goes to the subclass's onSuccess, and the failure code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class ReservationList {
    public ReservationList(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, ReservationList.class, "reservation/list", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                ReservationList.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                ReservationList.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * An empty default, so failures are dropped unless a subclass overrides this.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
