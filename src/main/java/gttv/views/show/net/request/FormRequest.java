/*
 * Sends a form-encoded body through a JsonObjectRequest and parses the reply as UTF-8 JSON. The
 * superclass gets a null JSON body, and getBody supplies the URL-encoded params instead.
 * getHeaders chooses between a fixed Basic credential and the stored access token, based on the
 * flag passed to the constructor.
 */
package gttv.views.show.net.request;

import android.content.pm.PackageManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FormRequest extends JsonObjectRequest {

  public static final String TAG = FormRequest.class.getSimpleName();
  /**
   * May be null or empty; either way getBody sends no body.
   */
  private HashMap<String, String> params;
  private String url;
  private boolean useBasicAuth;

  public FormRequest(int method, String url, HashMap<String, String> params, boolean useBasicAuth,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, null, listener, errorListener);
    this.params = params;
    this.url = url;
    this.useBasicAuth = useBasicAuth;
  }

  /**
   * Joins entries in the map's iteration order, with a trailing '&' after the last one. For
   * example, {a=1, b="x y"} becomes "a=1&b=x+y&", since URLEncoder turns spaces into '+'. A null
   * key or value makes URLEncoder throw.
   */
  private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
    StringBuilder encodedParams = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
        encodedParams.append('=');
        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        encodedParams.append('&');
      }
      Logger.logInfo(TAG, url + " ＞encodedParams = " + encodedParams.toString());

      return encodedParams.toString().getBytes(paramsEncoding);
    } catch (UnsupportedEncodingException uee) {
      // An unknown charset name is turned into an unchecked exception, so Volley sees it as a
      // failure to build the body.
      throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
    }
  }

  @Override
  public void cancel() {
    super.cancel();
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      return Response.success(new JSONObject(new String(response.data, "UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      return Response.error(new ParseError(e));
    }
  }

  /**
   * The argument is ignored; this only cancels the request.
   */
  public void finishRequest(boolean alwaysAccept) {
    cancel();
  }

  @Override
  public byte[] getBody() {
    Logger.logInfo(TAG, url + " ＞params = " + params);
    if (params != null && params.size() > 0) {
      // getParamsEncoding is Volley's params charset, UTF-8 unless a subclass overrides it.
      return encodeParams(params, getParamsEncoding());
    }
    return null;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded;");

    // With Basic auth off, the stored access token is sent as-is; no scheme prefix is added here.
    if (useBasicAuth) {
      headers.put("Authorization", "Basic " + Base64.encodeToString("<client-id>:<client-secret>".getBytes(), Base64.NO_WRAP));
    } else {
      headers.put("Authorization", UserPrefs.getAccessToken(AppController.getInstance()));
    }
    try {
      // If the package lookup fails, the Version header is omitted and the other headers are still
      // returned.
      headers.put("Version", String.valueOf(AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    Logger.logInfo(TAG, url + " ＞headers = " + headers.keySet());
    return headers;
  }

}
