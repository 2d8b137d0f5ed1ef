/*
 * Checks for an app upgrade when constructed. It passes the JSON reply to the subclass's
 * onSuccess, or the failure code and message to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class UpgradeCheck {
    public UpgradeCheck(Context context) {
        ApiRequest.useHttp = false;
        // This is the only call among these wrappers that passes true as the fourth ApiRequest
        // argument; the others pass false.
        new ApiRequest(context, UpgradeCheck.class, "upgrade/check", true, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                UpgradeCheck.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                UpgradeCheck.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
