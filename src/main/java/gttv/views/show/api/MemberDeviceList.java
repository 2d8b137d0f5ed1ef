/*
 * Requests the member's device list when constructed. The JSON reply goes to the subclass's
 * onSuccess, and the failure code and message go to onFailure, which does nothing by default.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class MemberDeviceList {
    public MemberDeviceList(Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberDeviceList.class, "memberDevice/list", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MemberDeviceList.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberDeviceList.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * With no override, a failed list request produces no callback effect at all.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
