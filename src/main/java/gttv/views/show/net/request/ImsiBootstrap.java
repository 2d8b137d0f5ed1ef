/*
 * Fetches the device's IMSI from the server when constructed and stores it in the user preferences
 * under "imsi". It sets the static ApiRequest.useHttp flag before sending, and leaves it set. A
 * missing "gttvimsi" field is only logged, and onResult still receives the response data.
 */
package gttv.views.show.net.request;

import android.content.Context;

import gttv.views.show.api.ApiRequest;
import gttv.views.show.util.Preferences.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImsiBootstrap {

  public ImsiBootstrap(Context context) {
    String url = "gttv/getmin15";
    ApiRequest.useHttp = true;
    new ApiRequest(context, ImsiBootstrap.class, url, false, null) {

      @Override
      protected void onFailure(int code, String message) {
        ImsiBootstrap.this.onError(code, message);
      }

      @Override
      protected void onSuccess(JSONObject data, int status, String message) {
        try {
          // getString throws when the field is absent, so nothing is stored in that case, while
          // onResult below still runs.
          UserPrefs.setUserString(context, "imsi", data.getString("gttvimsi"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        ImsiBootstrap.this.onResult(data);
      }
    }.execute();
  }

  /**
   * Default does nothing; subclasses override it to handle a failed request.
   */
  protected void onError(int code, String message) {

  }

  protected abstract void onResult(JSONObject data);
}
