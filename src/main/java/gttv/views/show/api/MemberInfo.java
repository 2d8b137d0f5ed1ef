/*
 * Loads member info, saves its account field into the user preferences and then calls onSuccess;
 * failures go straight to onFailure. The class is concrete and both callbacks default to empty, so
 * a caller can construct it directly just to refresh the stored account.
 */
package gttv.views.show.api;

import android.content.Context;

import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.util.Preferences.UserPrefs;

import org.json.JSONObject;

public class MemberInfo {
    public MemberInfo(final Context context) {
        Logger.logInfo(ShowUtils.TAG,"MemberInfoAPI");
        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberInfo.class, "gttv/memberInfo", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // optString gives an empty string when account is absent, so user_account is
                // overwritten even in that case.
                String account = response.optString("account");
                UserPrefs.setUserString(context, "user_account", account);
                MemberInfo.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberInfo.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    /**
     * Runs after user_account has been written, so an override can read the new value.
     */
    protected void onSuccess(JSONObject response) {
        // override this method
    }

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
