/*
 * Reports the last active time for one VOD content item under a parent and child menu, starting
 * the request in the constructor. The subclass receives the JSON reply with the response message,
 * or the failure details.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class VodLastActiveTime {
    public VodLastActiveTime(Context context, int parentMenuId, int childMenuId, int contentId, long lastActiveTime) {
        HashMap params = new HashMap<>();
        params.put("parentMenuId", String.valueOf(parentMenuId));
        params.put("childMenuId", String.valueOf(childMenuId));
        params.put("contentId", String.valueOf(contentId));
        // lastActiveTime is a long sent as its decimal string; for example, 125000 becomes
        // "125000". Its unit is whatever the caller supplies.
        params.put("lastActiveTime", String.valueOf(lastActiveTime));

        ApiRequest.useHttp = false;
        new ApiRequest(context, VodLastActiveTime.class, "vodLastActiveTime", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // The response message is forwarded together with the body.
                VodLastActiveTime.this.onSuccess(response, responseMessage);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                VodLastActiveTime.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response, String message);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
