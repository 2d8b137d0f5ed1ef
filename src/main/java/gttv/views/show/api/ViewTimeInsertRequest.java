/*
 * Reports one viewing session for a content and menu through ApiRequest's record/viewtime/insert
 * call, sending formatted start and end times and the play time; the result is ignored.
 */
package gttv.views.show.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ViewTimeInsertRequest {
    public ViewTimeInsertRequest(Context context, int contentId, int menuId, long startTime, long endTime, long playTime) {
        // SimpleDateFormat uses the device's default time zone, so the epoch milliseconds in
        // startTime and endTime are written as local wall-clock time in year-month-day
        // hour:minute:second form.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", String.valueOf(contentId));
        params.put("menuId", String.valueOf(menuId));
        params.put("startTime", sdf.format(new Date(startTime)));
        params.put("endTime", sdf.format(new Date(endTime)));
        // playTime is sent as a raw number; it is not formatted or converted.
        params.put("playTime", String.valueOf(playTime));
        ApiRequest.useHttp = false;
        // Both callbacks are empty, so neither the reply nor an ordinary failure reaches the
        // caller.
        ApiRequest request = new ApiRequest(context, ViewTimeInsertRequest.class, "record/viewtime/insert", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
            }
        };
        request.execute();
    }
}
