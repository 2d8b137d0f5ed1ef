/*
 * Registers the current device for the member as soon as an instance is constructed. No parameters
 * are sent. The subclass receives the JSON reply together with the response code and message, or
 * the failure details through onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class MemberDeviceRegister {

    public static final String TAG = "o";
    public MemberDeviceRegister(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberDeviceRegister.class, "memberDevice/register", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // The response code and message are passed on as well, so the subclass can tell
                // apart replies that share the same body.
                MemberDeviceRegister.this.onSuccess(response, responseCode, responseMessage);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberDeviceRegister.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, int responseCode, String responseMessage);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
