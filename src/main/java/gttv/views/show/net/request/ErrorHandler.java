/*
 * Turns a Volley error into a single HTTP-style status for subclasses. It logs the error with the
 * caller's label, then calls handleError with the response status code.
 */
package gttv.views.show.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import gttv.views.show.util.Logger;

public abstract class ErrorHandler implements Response.ErrorListener {

  public static final String TAG = "c";
  /**
   * Set once per instance and used only to tag log lines.
   */
  private String label;

  protected ErrorHandler(String label) {
    this.label = label;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Logger.logDebug(TAG, label + " : " + error);
    // When networkResponse is null, 500 is reported in its place.
    if (error.networkResponse != null) {
      Logger.logDebug(TAG, label + " : " + error.networkResponse.statusCode + " ( " + error.getMessage() + " ) ");

      handleError(error.networkResponse.statusCode);
    } else {
      handleError(500);
    }
  }

  /**
   * Subclasses receive only the status code, never the error object or its message.
   */
  protected abstract void handleError(int status);

}
