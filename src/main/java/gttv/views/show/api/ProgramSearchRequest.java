/*
 * Runs a program keyword search through ApiRequest and hands the JSON reply to onSuccess. Failures
 * reach onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ProgramSearchRequest {

    public ProgramSearchRequest(Context context, String keyword) {
        HashMap<String, String> params = new HashMap<>();
        // Unlike ContentSearchRequest, the keyword key is always sent, even when it trims to an
        // empty string. A null keyword throws NullPointerException.
        params.put("keyword", keyword.trim());
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ProgramSearchRequest.class, "program/search", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ProgramSearchRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ProgramSearchRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
