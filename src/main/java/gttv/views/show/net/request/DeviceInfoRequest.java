package gttv.views.show.net.request;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import d.a.c.j_2;
import d.a.c.l;
import d.a.c.p;
import d.a.c.w.h_2;
import d.a.c.w.n;

import gttv.views.show.AppController;
import gttv.views.show.util.Logger;
import gttv.views.show.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes jsonRequest to n and adds the fixed basic credential plus device-identifying headers to
 * every request.
 */
public class DeviceInfoRequest extends n {
  public static final String TAG = DeviceInfoRequest.class.getSimpleName();

  public DeviceInfoRequest(int method, String url, JSONObject jsonRequest, p.b_2<JSONObject> listener,
      p.a_2 errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
    Logger.logInfo(TAG, "url=" + url);
  }

  @Override
  protected p<JSONObject> N(j_2 response) {
    // A body that is not UTF-8 JSON is logged and wrapped in l rather than thrown.
    try {
      return p.c(new JSONObject(new String(response.u5, "UTF-8")), h_2.a(response));
    } catch (Exception e) {
      Logger.logInfo(TAG, "Exception = " + e.toString());
      return p.a(new l(e));
    }
  }

  @Override
  public Map<String, String> p() throws d.a.c.a_2 {

    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded;");
    headers.put("Authorization",
        "Basic " + Base64.encodeToString("<client-id>:<client-secret>".getBytes(), Base64.NO_WRAP));
    headers.put("Platform", "Android Phone");
    headers.put("Model", Build.MODEL);
    // Header values are read from UserPrefs on every call, so values stored after construction are
    // still picked up.
    headers.put("DevToken", UserPrefs.getDeviceToken(AppController.getInstance()));
    headers.put("UUID", UserPrefs.getUuid(AppController.getInstance()));

    // From API 28 on, the Android ID goes out under the same IMEI header name instead of the
    // stored IMEI.
    if (Build.VERSION.SDK_INT >= 28) {
      headers.put("IMEI", UserPrefs.getAndroidId(AppController.getInstance()));
    } else {
      headers.put("IMEI", UserPrefs.getImei(AppController.getInstance()));
    }
    headers.put("IMSI", UserPrefs.getImsi(AppController.getInstance()));

    try {
      // If the package lookup fails, Version is left out and the remaining headers are still sent.
      headers.put("Version",
          String.valueOf(AppController.getInstance().getPackageManager()
              .getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    Logger.logInfo(TAG, "headers=" + headers);
    return headers;
  }

}
