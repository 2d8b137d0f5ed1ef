/*
 * Loads the program schedule for one content through ApiRequest, starting at a given date and
 * covering a number of days. The JSON reply goes to onSuccess, and failures go to onFailure, which
 * does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ProgramListRequest {

    public ProgramListRequest(Context context, int contentId, String startDate, int day) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", String.valueOf(contentId));
        // startDate is sent exactly as the caller formatted it; no format is checked or applied
        // here.
        params.put("startDate", startDate);
        // The day count is sent as given, with no range check.
        params.put("day", String.valueOf(day));
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ProgramListRequest.class, "program/list", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ProgramListRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ProgramListRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
