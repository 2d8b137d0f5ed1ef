/*
 * Registers a new member with an encrypted code and, on acceptance, continues into the same
 * token-then-member chain the login flow uses. The constructor posts CODE and ACTION=NEW to
 * RegisterReq. A reply whose second field is "1" may store the uuid and calls loginWithSso, which
 * leads to loginWithToken and finally onSuccess. A rejected reply goes to onError with the
 * server's text or a fixed fallback, while listener, HTTP, token and member failures all go to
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

public abstract class GtRegisterFlow {

    public static final String TAG = "g";

    protected GtRegisterFlow(final Context context, String code) {
        final HashMap<String, String> params = new HashMap<>();
        try {
            Logger.logInfo(TAG, "code = ***");
            // If encryption throws, CODE is omitted but the request still goes out.
            params.put("CODE",  ShowUtils.encryptDes(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ACTION is set even when CODE is absent.
        params.put("ACTION", "NEW");

        new GtApiRequest(GtRegisterFlow.class, "RegisterReq", params) {
            @Override
            protected void onError(String code, String message, String requestId) {
                GtRegisterFlow.this.onFailure(message);
            }

            @Override
            protected void onSuccess(String requestId, String payload) {

                String[] fields = payload.split(",");

                // Only two fields are needed and no SSO token is read from the reply. For example,
                // "u,1" proceeds, "u,0,msg" calls onError("msg"), and "u,0" uses the fixed
                // fallback text.
                if (fields.length > 1 && fields[1].equals("1")) {
                    // The server's uuid is stored only when none is stored yet.
                    if (Preferences.UserPrefs.getUuid(context).length() < 1) {
                        Preferences.UserPrefs.setUserString(context, "uuid", fields[0]);
                    }
                    loginWithSso(context);
                } else {
                    Preferences.UserPrefs.setUserString(context, "uuid", "");
                    GtRegisterFlow.this.onError(fields.length > 2 ? fields[2] : "註冊失敗");
                }

            }

            @Override
            protected void onHttpError(String errCode, String errMsg) {
                GtRegisterFlow.this.onFailure(errMsg);
            }
        }.execute();
    }


    /**
     * Token errors end the flow through onFailure, not onError.
     */
    private void loginWithSso(final Context context) {
        new TokenGet(context) {
            @Override
            protected void onTokenReady() {
                loginWithToken(context);
            }

            @Override
            public void onTokenError(int errCode, String errMsg) {
                GtRegisterFlow.this.onFailure(errMsg);
            }
        };
    }

    private void loginWithToken(Context context) {
        new MemberGet(context) {
            @Override
            public void onFailure(int statusCode, String errMsg) {
                GtRegisterFlow.this.onFailure(errMsg);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                GtRegisterFlow.this.onSuccess();
            }
        };
    }

    public abstract void onSuccess();

    public abstract void onError(String message);

    public abstract void onFailure(String message);
}
