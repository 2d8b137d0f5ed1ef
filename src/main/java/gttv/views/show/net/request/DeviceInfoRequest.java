/*
 * Sends JSON requests through Volley with a fixed Basic credential and device-identifying headers
 * read from the user preferences. It parses each response body as UTF-8 JSON, keeping Volley's
 * cache headers. The headers are rebuilt on every getHeaders call, so changes to the stored device
 * values show up on the next request.
 */
package gttv.views.show.net.request;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import gttv.views.show.AppController;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes jsonRequest to JsonObjectRequest and adds the fixed basic credential plus device-identifying headers to
 * every request.
 */
public class DeviceInfoRequest extends JsonObjectRequest {
  public static final String TAG = DeviceInfoRequest.class.getSimpleName();

  public DeviceInfoRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
    // Logs the URL once, when the request object is created.
    Logger.logInfo(TAG, "url=" + url);
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    // A body that is not UTF-8 JSON is logged and wrapped in a ParseError rather than thrown.
    try {
      // The cache entry comes from the response headers, so Volley's caching follows what the
      // server sends.
      return Response.success(new JSONObject(new String(response.data, "UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      Logger.logInfo(TAG, "Exception = " + e.toString());
      return Response.error(new ParseError(e));
    }
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {

    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded;");
    // The fixed credential is Base64-encoded with NO_WRAP, so no newline breaks the header value.
    headers.put("Authorization",
        "Basic " + Base64.encodeToString("<client-id>:<client-secret>".getBytes(), Base64.NO_WRAP));
    headers.put("Platform", "Android Phone");
    headers.put("Model", Build.MODEL);
    headers.put("DevToken", UserPrefs.getDeviceToken(AppController.getInstance()));
    headers.put("UUID", UserPrefs.getUuid(AppController.getInstance()));

    // On API 28 (P) and later the Android ID is sent under the IMEI header; earlier versions send
    // the stored IMEI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      headers.put("IMEI", UserPrefs.getAndroidId(AppController.getInstance()));
    } else {
      headers.put("IMEI", UserPrefs.getImei(AppController.getInstance()));
    }
    headers.put("IMSI", UserPrefs.getImsi(AppController.getInstance()));

    // If the package lookup fails, the Version header is simply left out and the request still
    // goes out.
    try {
      headers.put("Version",
          String.valueOf(AppController.getInstance().getPackageManager()
              .getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Only header names are logged, not their values.
    Logger.logInfo(TAG, "headers=" + headers.keySet());
    return headers;
  }

}
