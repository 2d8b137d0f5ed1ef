/*
 * Sends one POST to the gttv api on the shared Volley queue with a DecryptingResponseHandler, and
 * maps the outcome to onSuccess or onFailure for subclasses. The constructor resolves the base url
 * from the stored environment and builds the FormRequest; execute queues it. A first 401 goes to
 * handleUnauthorized, which gets a token and re-queues the same request, and a 503 shows the
 * maintenance page. Other outcomes clear is_maintenance, call a callback and then finishRequest.
 * Unlike ApiRequest, it has no static http switch.
 */
package gttv.views.show.api;

import android.content.Context;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.urls.ApiUrls;
import gttv.views.show.net.request.DecryptingResponseHandler;
import gttv.views.show.net.request.ErrorHandler;
import gttv.views.show.net.request.FormRequest;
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

public abstract class PlainApiRequest {
  public static final String TAG = "c";
  /**
   * 30 seconds, half of ApiRequest's timeout.
   */
  private static final int TIMEOUT_MS = 30000;
  private FormRequest request;
  // set once a 401 has fetched a fresh token, so a second 401 is reported instead of retried
  private boolean tokenRetried = false;

  /**
   * Unlike ApiRequest, this constructor takes no basic-auth choice and has no http rewrite or
   * getmin15 override; the base url depends only on the environment setting.
   */
  public PlainApiRequest(final Context context, final Class clazz, final String path, final HashMap<String, String> params) {

    String url = "";
    // Environment 0 uses gttvApiUrl, 1 uses the stage base, and anything else uses the backup
    // stage base.
    if (AppPrefs.getApiEnvironment(AppController.getInstance()) == 0) {
      url = ApiUrls.gttvApiUrl + path;
    } else if (AppPrefs.getApiEnvironment(AppController.getInstance()) == 1) {
      url = ApiUrls.gttvApiStageUrl + path;
    } else {
      url = ApiUrls.gttvApiStageBackupUrl + path;
    }

    // The basic-auth argument is fixed to false for every request built here.
    request = new FormRequest(Request.Method.POST, url, params, false, new DecryptingResponseHandler<JSONObject>(clazz, url) {
      @Override
      protected void onSuccess(JSONObject response, int statusCode, String message) {
        // A success clears the stored maintenance flag before the subclass callback runs.
        AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
        PlainApiRequest.this.onSuccess(response, statusCode, message);
        request.finishRequest(true);
      }

      @Override
      protected void onFailure(int statusCode, String message) {
        // A first 401 fetches a token and retries. A 503 shows the maintenance page without calling
        // onFailure.
        if (statusCode == 401 && !tokenRetried) {
          PlainApiRequest.this.handleUnauthorized(context);
        } else if (statusCode == 503) {
          ShowUtils.showMaintenancePage(context);
        } else {
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          PlainApiRequest.this.onFailure(statusCode, message);
          request.finishRequest(true);
        }
      }
    }, new ErrorHandler(url) {
      @Override
      public void handleError(int statusCode) {
        if (statusCode == 401 && !tokenRetried) {
          PlainApiRequest.this.handleUnauthorized(context);
        } else if (statusCode == 500) {
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          // A 500 on the error path is reported with the services_stopping string resource as its
          // message.
          PlainApiRequest.this.onFailure(statusCode, AppController.getInstance().getResources().getString(R.string.services_stopping));
          request.finishRequest(true);
        } else if (statusCode == 503) {
          ShowUtils.showMaintenancePage(context);
        } else {
          AppPrefs.setBooleanPref(AppController.getInstance(), "is_maintenance", false);
          // A 403 gets a fixed message text; any other code is passed as its number as text, so
          // 404 gives "404".
          String message = statusCode == 403 ? "尚未登入" : String.valueOf(statusCode);
          PlainApiRequest.this.onFailure(statusCode, message);
          request.finishRequest(true);
        }
      }
    });

    // No url tag is set here, unlike ApiRequest. With zero retries, Volley sends each queued
    // attempt once.
    request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1.0F));
  }

  /**
   * Once a token is ready, the same FormRequest is queued again, once. A token error goes to
   * onFailure.
   */
  private void handleUnauthorized(final Context context) {
    // Set before the token call and never cleared, so this instance retries after a 401 at most
    // once.
    tokenRetried = true;
    new TokenGet(context) {
      @Override
      protected void onTokenReady() {
        PlainApiRequest.this.execute();
      }

      @Override
      public void onTokenError(int statusCode, String message) {
        PlainApiRequest.this.onFailure(statusCode, message);
        request.finishRequest(true);
      }
    };
  }

  public void execute() {
    // Adds the same FormRequest to AppController's shared queue; results arrive through the
    // handlers built in the constructor.
    AppController.getRequestQueue().add(request);
  }

  protected abstract void onSuccess(JSONObject response, int requestCode, String requestMessage);

  protected void onFailure(int requestCode, String requestMessage) {
  }
}
