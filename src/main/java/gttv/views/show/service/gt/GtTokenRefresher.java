/*
 * Requests a fresh SSO token for an encrypted code from ReGenerateTokenReq, stores the second
 * comma field of the reply under ssoToken, then calls onSuccess. Server errors, HTTP errors and
 * short replies all end in onError with a message, and the uuid is never touched.
 */
package gttv.views.show.service.gt;

import android.content.Context;

import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

import java.util.HashMap;

public abstract class GtTokenRefresher {

    public static final String TAG = "e";

    protected GtTokenRefresher(final Context context, String code) {

        final HashMap<String, String> params = new HashMap<>();
        try {
            Logger.logInfo(TAG, "code = ***");
            // If encryption throws, CODE is left out and the request is still sent.
            params.put("CODE", ShowUtils.encryptDes(code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GtApiRequest(GtTokenRefresher.class, "ReGenerateTokenReq", params) {
            @Override
            protected void onError(String code, String message, String requestId) {

                Logger.logInfo(TAG, "onAPIError = " + code + ", " + message);
                GtTokenRefresher.this.onError(message);

            }

            @Override
            protected void onSuccess(String requestId, String payload) {

                String[] fields = payload.split(",");
                // At least two fields are needed. For example, "ok,tok" stores "tok", while "ok"
                // or "ok," (split drops the trailing empty field) reports a fixed failure text.
                if (fields.length < 2) {
                    GtTokenRefresher.this.onError("更新失敗");
                    return;
                }
                // This overwrites any previously stored token.
                Preferences.UserPrefs.setUserString(context, "ssoToken", fields[1]);

                GtTokenRefresher.this.onSuccess();
            }

            @Override
            protected void onHttpError(String errCode, String errMsg) {
                Logger.logInfo(TAG, "onResponseError = " + errCode + ", " + errMsg);
                GtTokenRefresher.this.onError(errMsg);
            }
        }.execute();
    }

    public abstract void onSuccess();

    public abstract void onError(String message);

}
