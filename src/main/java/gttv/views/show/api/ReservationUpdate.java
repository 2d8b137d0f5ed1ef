/*
 * Updates a reservation for one program of a content item, starting the request in the
 * constructor. The JSON reply goes to the subclass's onSuccess, and failures go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ReservationUpdate {
    public ReservationUpdate(Context context, int contentId, int programId, int menuId, String type, int parentMenuId) {
        // The argument order puts menuId before type and parentMenuId last. All the ids are ints,
        // so a swapped argument still compiles and sends wrong values. Each id is sent as a
        // decimal string, and type is sent unchanged.
        HashMap params = new HashMap<>();
        params.put("contentId", String.valueOf(contentId));
        params.put("programId", String.valueOf(programId));
        params.put("menuId", String.valueOf(menuId));
        params.put("parentMenuId", String.valueOf(parentMenuId));
        params.put("type", type);

        ApiRequest.useHttp = false;
        new ApiRequest(context, ReservationUpdate.class, "reservation/update", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                ReservationUpdate.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                ReservationUpdate.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
