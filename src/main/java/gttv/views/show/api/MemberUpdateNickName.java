/*
 * Sends a new nickname to the server when constructed. The reply is forwarded to onSuccess and any
 * failure to onFailure. The class is concrete and both callbacks are empty, so overriding them is
 * optional.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class MemberUpdateNickName {
    public MemberUpdateNickName(Context context, String nickName) {
        HashMap params = new HashMap<>();
        // The parameter key is nickName, with a capital N, and the value is sent unchanged,
        // including a null one.
        params.put("nickName", nickName);

        ApiRequest.useHttp = false;
        new ApiRequest(context, MemberUpdateNickName.class, "member/updateNickName", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                MemberUpdateNickName.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int statusCode, String message) {
                MemberUpdateNickName.this.onFailure(statusCode, message);
            }
        }.execute();
    }

    protected void onSuccess(JSONObject response) {
        // override this method
    }

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
