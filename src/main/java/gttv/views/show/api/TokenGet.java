/*
 * Obtains an access token by POSTing to the token endpoint of the selected API environment. It
 * stores the token and scope in the user preferences and then calls onTokenReady. It skips
 * ApiRequest and queues a DeviceInfoRequest directly, with two error paths:
 * LoggingResponseHandler.onFailure and ErrorHandler.handleError. Both open the maintenance page on
 * 503; otherwise they clear is_maintenance and call onTokenError.
 */
package gttv.views.show.api;

import android.content.Context;

import com.android.volley.Request;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.net.request.DeviceInfoRequest;
import gttv.views.show.net.request.ErrorHandler;
import gttv.views.show.net.request.LoggingResponseHandler;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences.AppPrefs;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;

import org.json.JSONObject;

public class TokenGet {

	public static final String TAG = "p0";
	public TokenGet(final Context context) {
		// server type 0 is production, any other value uses the staging server
		String tokenUrl = AppPrefs.getApiEnvironment(AppController.getInstance()) == 0
				? "https://prod.streaming.example/gttv-api_v2/" + "token/get"
				: AppPrefs.getApiEnvironment(AppController.getInstance()) == 1
				? "https://stage.streaming.example/gttv-api_v2/" + "token/get"
				: "https://stage.streaming.example/gttv-api_v2/" + "token/get";

		// The request body argument is null, so the POST carries no JSON body from this code.
		DeviceInfoRequest jsonObjectReq = new DeviceInfoRequest(Request.Method.POST, tokenUrl, null,
				new LoggingResponseHandler<JSONObject>(TokenGet.class, "token/get") {
					@Override
					protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
						// A successful reply clears is_maintenance before the token is stored.
						AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
						// The stored value already carries the Bearer prefix. If accessToken is
						// missing, optString yields an empty string and the stored value becomes
						// the prefix plus a trailing space.
						String accessToken = "Bearer " + response.optString("accessToken");
						String scope = response.optString("scope");

                        UserPrefs.setUserString(context, "accessToken", accessToken);
                        UserPrefs.setUserString(context, "scope", scope);

						// onTokenReady runs only after accessToken and scope have been written.
						onTokenReady();
					}

					@Override
					protected void onFailure(int statusCode, String message) {
						Logger.logDebug(TokenGet.TAG, "Error message = " + message);

						// A 503 opens the maintenance page and skips onTokenError, so overrides
						// get no callback in that case.
						if (statusCode == 503) {
							ShowUtils.showMaintenancePage(context);
						} else {
							AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
							onTokenError(statusCode, message);
						}
					}
				}, new ErrorHandler("token/get") {
			@Override
			public void handleError(int statusCode) {
				Logger.logDebug(ErrorHandler.TAG, "statusCode = " + statusCode);
				if (statusCode == 503) {
					ShowUtils.showMaintenancePage(context);
				} else {
					AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
					// This path has no server message, so it reports -1 with the services_stopping
					// string resource.
					onTokenError(-1, context.getString(R.string.services_stopping));
				}
			}
		});
		// Nothing is sent until the request is added to the shared queue.
		AppController.getInstance().getAppComponent().addToRequestQueue(jsonObjectReq);
	}

	protected void onTokenReady() {
		// Override this method
	}

	protected void onTokenError(int statusCode, String message) {
		// Override this method
	}
}
