/*
 * Runs a member device check when constructed and reports the outcome to the subclass. The JSON
 * reply goes to onSuccess, and the status code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class MemberDeviceCheck {
    public static final String TAG = "l";
    public MemberDeviceCheck(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberDeviceCheck.class, "memberDevice/check", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MemberDeviceCheck.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberDeviceCheck.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * The default does nothing, so a failed check passes unnoticed unless a subclass overrides it.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
