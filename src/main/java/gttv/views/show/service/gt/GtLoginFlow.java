/*
 * Runs a login as a chain of three asynchronous steps and reports through two abstract callbacks.
 * The constructor sends the code, passed through ShowUtils.encryptDes, to LoginAuthReq. An
 * accepted reply stores the uuid and SSO token in user preferences and calls loginWithSso. On
 * token readiness that calls loginWithToken, whose member lookup ends in onLoginResult(1, ...).
 * Rejected replies report onLoginResult(0, ...), while HTTP, token and member failures report
 * onError. Every failure of the first step clears the stored uuid.
 */
package gttv.views.show.service.gt;

import android.content.Context;

import gttv.views.show.api.MemberGet;
import gttv.views.show.api.TokenGet;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class GtLoginFlow {

    public static final String TAG = "d";

    protected GtLoginFlow(final Context context, String code) {
        final HashMap<String, String> params = new HashMap<>();
        try {
            Logger.logInfo(TAG, "code = ***");
            // If encryption throws, the trace is printed and CODE is left out of the map, yet the
            // request is still sent.
            params.put("CODE", ShowUtils.encryptDes(code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GtApiRequest(GtLoginFlow.class, "LoginAuthReq", params) {
            @Override
            protected void onError(String code, String message, String requestId) {
                Logger.logDebug(TAG, "message : " + message);
                // Server-reported errors clear the stored uuid and come back as a failed login
                // result, not through onError.
                Preferences.UserPrefs.setUserString(context, "uuid", "");
                GtLoginFlow.this.onLoginResult(0, message);
            }

            @Override
            protected void onSuccess(String requestId, String payload) {
                // The expected form is uuid,status,token. String.split drops trailing empty
                // fields, so "u,1," yields only two fields and is handled as a failure.
                String[] fields = payload.split(",");
                if (fields.length >= 3) {

                    if (fields[1].equals("1")) {
                        // An already stored uuid is kept; the server's uuid is written only when
                        // none is stored yet, while the token is replaced each time this branch
                        // runs.
                        if (Preferences.UserPrefs.getUuid(context).length() < 1) {
                            Preferences.UserPrefs.setUserString(context, "uuid", fields[0]);
                        }
                        Preferences.UserPrefs.setUserString(context, "ssoToken", fields[2]);
                        loginWithSso(context);
                    } else {
                        Preferences.UserPrefs.setUserString(context, "uuid", "");
                        // A status other than "1", e.g. "u,0,t", clears the uuid and reports the
                        // fixed failure text.
                        GtLoginFlow.this.onLoginResult(0, "登入失敗");
                    }

                } else {
                    Preferences.UserPrefs.setUserString(context, "uuid", "");
                    GtLoginFlow.this.onLoginResult(0, "登入失敗");
                }
            }

            @Override
            protected void onHttpError(String errCode, String content) {
                Logger.logDebug(TAG, "message : " + content);
                // HTTP failures also clear the uuid but go to onError instead of onLoginResult, so
                // callers must handle both callbacks.
                Preferences.UserPrefs.setUserString(context, "uuid", "");
                GtLoginFlow.this.onError(content);
            }
        }.execute();
    }

    /**
     * Builds a TokenGet whose ready callback continues to the member lookup; a token error ends
     * the flow through onError.
     */
    private void loginWithSso(final Context context) {
        new TokenGet(context) {
            @Override
            protected void onTokenReady() {
                loginWithToken(context);
            }

            @Override
            public void onTokenError(int errCode, String errMsg) {
                Logger.logDebug(TokenGet.TAG, "message : " + errMsg);
                GtLoginFlow.this.onError(errMsg);
            }
        };
    }

    private void loginWithToken(Context context) {
        new MemberGet(context) {
            @Override
            public void onFailure(int statusCode, String errMsg) {
                GtLoginFlow.this.onError(errMsg);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                // The member response body is not read; reaching this callback is what counts as
                // success.
                GtLoginFlow.this.onLoginResult(1, "登入成功");
            }
        };
    }

    public abstract void onLoginResult(int result, String message);

    public abstract void onError(String errMsg);
}
