/*
 * Asks the server to resend an activation OTP for an encrypted code and, if accepted, logs the
 * user in through the token-then-member chain. The constructor posts CODE to
 * ReSendActivationOTPReq. A reply with "1" as its second field may store the uuid and calls
 * loginWithSso, then loginWithToken, ending in onSuccess. A rejected reply goes to onError with
 * the server's text or a fixed fallback, while listener, HTTP, token and member failures go to
 * onFailure.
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

public abstract class GtResendOtpFlow {

    public static final String TAG = "f";

    protected GtResendOtpFlow(final Context context, String code) {
        final HashMap<String, String> params = new HashMap<>();
        try {
            Logger.logInfo(TAG, "code = ***");
            // On encryption failure CODE is omitted and the request is still sent.
            params.put("CODE", ShowUtils.encryptDes(code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GtApiRequest(GtRegisterFlow.class, "ReSendActivationOTPReq", params) {
            @Override
            protected void onError(String code, String message, String requestId) {
                GtResendOtpFlow.this.onFailure(message);
            }

            @Override
            protected void onSuccess(String requestId, String payload) {

                String[] fields = payload.split(",");
                // For example, "u,1" proceeds, "u,0,msg" gives onError("msg"), and "u" alone gives
                // the fallback text.
                if (fields.length > 1 && fields[1].equals("1")) {
                    if (Preferences.UserPrefs.getUuid(context).length() < 1) {
                        Preferences.UserPrefs.setUserString(context, "uuid", fields[0]);
                    }
                    loginWithSso(context);
                } else {
                    // A rejected reply clears the stored uuid before reporting.
                    Preferences.UserPrefs.setUserString(context, "uuid", "");
                    GtResendOtpFlow.this.onError(fields.length > 2 ? fields[2] : "驗證碼發送失敗");
                }

            }

            @Override
            protected void onHttpError(String errCode, String errMsg) {
                GtResendOtpFlow.this.onFailure(errMsg);
            }
        }.execute();
    }

    /**
     * Token errors end the flow with onFailure.
     */
    private void loginWithSso(final Context context) {
        new TokenGet(context) {
            @Override
            protected void onTokenReady() {
                loginWithToken(context);
            }

            @Override
            public void onTokenError(int errCode, String errMsg) {
                GtResendOtpFlow.this.onFailure(errMsg);
            }
        };
    }

    private void loginWithToken(Context context) {
        new MemberGet(context) {
            @Override
            public void onFailure(int statusCode, String errMsg) {
                GtResendOtpFlow.this.onFailure(errMsg);
            }

            // Only the member lookup's success matters here; the JSON is not read.
            @Override
            protected void onSuccess(JSONObject response) {
                GtResendOtpFlow.this.onSuccess();
            }
        };
    }

    public abstract void onSuccess();

    public abstract void onError(String message);

    public abstract void onFailure(String message);

}
