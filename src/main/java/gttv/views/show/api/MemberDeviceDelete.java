/*
 * Asks the server to delete one member device, identified by the id string, when constructed. The
 * JSON reply goes to the subclass's onSuccess, and any failure goes to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class MemberDeviceDelete {
    public MemberDeviceDelete(Context context, String id) {
        HashMap params = new HashMap<>();
        // The id is sent exactly as passed, as the only parameter. The map is never null even
        // though the list and check calls pass null.
        params.put("id", id);

        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberDeviceDelete.class, "memberDevice/delete", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MemberDeviceDelete.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberDeviceDelete.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
