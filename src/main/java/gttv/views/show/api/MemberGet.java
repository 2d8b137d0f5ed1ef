/*
 * Fetches the member profile, copies parts of it into the user preferences and then notifies the
 * subclass. On failure it resets the stored scope and type before notifying. The constructor is
 * protected, so instances come from subclasses or from within this package.
 */
package gttv.views.show.api;

import android.content.Context;
import android.text.TextUtils;

import gttv.views.show.service.object.UserInfoObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences.UserPrefs;

import org.json.JSONObject;

public abstract class MemberGet {
    protected MemberGet(final Context context) {
        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberGet.class, "member/get", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                // optJSONObject returns null when the member key is missing, and that null is
                // handed straight to UserInfoObj.
                JSONObject memberInfo = response.optJSONObject("member");
                UserInfoObj userInfoObj = new UserInfoObj(memberInfo);

                Logger.logDebug("AuthAPI", "useDefaultToken : " + UserPrefs.getType(context));

                // A stored type of 3 or 4 is kept; any other stored type is replaced by the type
                // from the response. Example: stored 1 with response 2 stores 2, while stored 3
                // with response 2 stays 3.
                if (UserPrefs.getType(context) != 3 && UserPrefs.getType(context) != 4) {
                    UserPrefs.setUserInt(context, "type", userInfoObj.type);
                }

                // Email and nickname are overwritten on every success, whatever the stored type
                // is.
                UserPrefs.setUserString(context, "email", userInfoObj.email);
                UserPrefs.setUserString(context, "nickname", userInfoObj.nickname);

                if (userInfoObj.type == 2) {
                    TextUtils.isEmpty(UserPrefs.getUuid(context));
                }

                // The preference writes are issued before the subclass callback, so onSuccess runs
                // after email, nickname and possibly type have been updated.
                MemberGet.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                Logger.logInfo(ApiRequest.TAG, "member get error :" + statusCode + "," + message);
                // Any failure sets scope to default and type to 5, whatever they held, before the
                // subclass is told.
                UserPrefs.setUserString(context, "scope", "default");
                UserPrefs.setUserInt(context, "type", 5);

                MemberGet.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
