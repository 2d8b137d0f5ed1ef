/*
 * Wraps one POST to the gttv api on the shared Volley queue and turns each HTTP outcome into one
 * of two callbacks for subclasses. The constructor picks a base url from the stored api
 * environment, builds a FormRequest with a response handler and an error handler, and sets its tag
 * and timeout; execute then queues it. Both handlers send a first 401 to handleUnauthorized, which
 * gets a token and re-queues the same request, and send a 503 to the maintenance page. Other
 * outcomes clear the is_maintenance pref and end in onSuccess or onFailure, followed by
 * finishRequest. The static useHttp flag is shared by every instance and is read only during
 * construction.
 */
package gttv.views.show.api;

import android.content.Context;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.urls.ApiUrls;
import gttv.views.show.net.request.ErrorHandler;
import gttv.views.show.net.request.FormRequest;
import gttv.views.show.net.request.LoggingResponseHandler;
import gttv.views.show.util.Preferences.AppPrefs;
import gttv.views.show.util.ShowUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 此類為比較通用的api
 *
 */

public abstract class ApiRequest {
  public static final String TAG = "b";
  /**
   * 60 seconds, passed to the retry policy below as the per-attempt timeout.
   */
  private static final int TIMEOUT_MS = 60000;
  private FormRequest request;
  // set once a 401 has fetched a fresh token, so a second 401 is reported instead of retried
  private boolean tokenRetried = false;
  // when set, the request url uses http instead of https
  public static boolean useHttp = false;

  /**
   * Builds the url and the FormRequest but queues nothing; nothing is sent until execute is
   * called. A 401 retry reuses this same object.
   */
  public ApiRequest(final Context context, final Class clazz, final String path, final boolean useBasicAuth, final HashMap<String, String> params) {

    String url = "";
    // Environment 0, or any path containing getmin15 whatever the environment, uses gttvApiUrl.
    // Environment 1 uses the stage base, and any other value uses the backup stage base.
    if (AppPrefs.getApiEnvironment(AppController.getInstance()) == 0 || path.contains("getmin15")) {
      url = ApiUrls.gttvApiUrl + path;
      if (useHttp) url = url.substring(0, 4) + url.substring(5);
    } else if (AppPrefs.getApiEnvironment(AppController.getInstance()) == 1) {
      url = ApiUrls.gttvApiStageUrl + path;
      if (useHttp) url = url.substring(0, 4) + url.substring(5);
    } else {
      url = ApiUrls.gttvApiStageBackupUrl + path;
      if (useHttp) url = url.substring(0, 4) + url.substring(5);
    }

    request = new FormRequest(Request.Method.POST, url, params, useBasicAuth, new LoggingResponseHandler<JSONObject>(clazz, url) {
      @Override
      protected void onSuccess(JSONObject response, int statusCode, String message) {
        // A success clears the stored maintenance flag before the caller sees the response.
        AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
        ApiRequest.this.onSuccess(response, statusCode, message);
        request.finishRequest(true);
      }

      @Override
      protected void onFailure(int statusCode, String message) {
        // A first 401 fetches a token and retries instead of reporting a failure. A 503 shows the
        // maintenance page and does not call onFailure.
        if (statusCode == 401 && !tokenRetried) {
          ApiRequest.this.handleUnauthorized(context);
        } else if (statusCode == 503) {
          ShowUtils.showMaintenancePage(context);
        } else {
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          ApiRequest.this.onFailure(statusCode, message);
          request.finishRequest(true);
        }
      }
    }, new ErrorHandler(url) {
      @Override
      public void handleError(int statusCode) {
        if (statusCode == 401 && !tokenRetried) {
          ApiRequest.this.handleUnauthorized(context);
        } else if (statusCode == 500) {
          // On the error path a 500 is reported with the services_stopping string resource as its
          // message instead of the raw code.
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          ApiRequest.this.onFailure(statusCode, AppController.getInstance().getResources().getString(R.string.services_stopping));
          request.finishRequest(true);
        } else if (statusCode == 503) {
          ShowUtils.showMaintenancePage(context);
        } else {
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          // A 403 gets a fixed message text; every other code is passed as its decimal string, so
          // 404 gives "404".
          String message = statusCode == 403 ? "尚未登入" : String.valueOf(statusCode);
          ApiRequest.this.onFailure(statusCode, message);
          request.finishRequest(true);
        }
      }
    });

    // With the url as its tag, the request can be cancelled through Volley's
    // RequestQueue.cancelAll with that url.
    request.setTag(url);
    // Zero retries means Volley never resends after a timeout, so the token path is the only
    // resend.
    request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1.0F));
  }

  /**
   * Once TokenGet has a token, the same FormRequest is queued again, once. A token error is passed
   * to onFailure with the code from the token call.
   */
  private void handleUnauthorized(final Context context) {
    // Set before the token call starts and never cleared, so this instance makes at most one token
    // retry over its lifetime.
    tokenRetried = true;
    new TokenGet(context) {
      @Override
      protected void onTokenReady() {
        ApiRequest.this.execute();
      }

      @Override
      public void onTokenError(int statusCode, String message) {
        ApiRequest.this.onFailure(statusCode, message);
        request.finishRequest(true);
      }
    };
  }

  public void execute() {
    // Adds the prepared request to AppController's shared Volley queue; results come back through
    // the handlers built in the constructor.
    AppController.getRequestQueue().add(request);
  }

  protected abstract void onSuccess(JSONObject response, int requestCode, String requestMessage);

  protected void onFailure(int requestCode, String requestMessage) {
  }
}
