/*
 * Logs each Volley JSON response with the caller's class and tag, then dispatches on its status
 * field. Status 200 passes the "data" object, or the whole response when there is none, to
 * onSuccess. Any other status goes to onFailure.
 */
package gttv.views.show.net.request;

import com.android.volley.Response;

import gttv.views.show.util.Logger;

import org.json.JSONObject;

/**
 * T must be JSONObject, because onResponse casts data to it.
 */
public abstract class LoggingResponseHandler<T> implements Response.Listener<T> {

  private Class logClass;
  private String logTag;

  public LoggingResponseHandler(Class logClass, String logTag) {
    this.logClass = logClass;
    this.logTag = logTag;
  }

  @Override
  public void onResponse(T data) {

    JSONObject jsonObject = (JSONObject) data;

    Logger.logInfo(logClass.getName(), logTag + " :onResponse = "+jsonObject.optInt("status") + " " + jsonObject.optString("message"));

    // optInt gives 0 when status is missing, so such a response goes to onFailure.
    Integer status = jsonObject.optInt("status");
    String message = jsonObject.optString("message");

    if (status == 200) {
      JSONObject dataObject = jsonObject.optJSONObject("data");
      if (dataObject != null) {
        onSuccess(dataObject, status, message);
      } else {
        onSuccess(jsonObject, status, message);
      }
    } else {
      onFailure(status, message);
    }
  }

  protected abstract void onSuccess(JSONObject data, int status, String message);

  /**
   * Default does nothing; subclasses override it to react to non-200 responses.
   */
  protected void onFailure(int status, String message) {

  }
}
