/*
 * Logs in a TV client by sending a JWT when constructed. The JSON reply goes to the subclass's
 * onSuccess, and the failure code and message go to onFailure.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TvLogin {
    public TvLogin(Context context, String jwt) {
        HashMap params = new HashMap<>();
        // The jwt is the only parameter and is passed through unchanged.
        params.put("jwt", jwt);

        ApiRequest.useHttp = false;
        new ApiRequest(context, TvLogin.class, "TV/login", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                TvLogin.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                TvLogin.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    /**
     * The default is empty, so a failed login is ignored unless a subclass overrides this.
     */
    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
