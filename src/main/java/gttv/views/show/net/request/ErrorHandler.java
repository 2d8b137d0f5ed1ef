package gttv.views.show.net.request;

import d.a.c.p;
import d.a.c.u;

import gttv.views.show.util.Logger;

/**
 * Reduces every error to one status code for handleError.
 */
public abstract class ErrorHandler implements p.a_2 {

  public static final String TAG = "c";
  private String label;

  protected ErrorHandler(String label) {
    this.label = label;
  }

  @Override
  public void c(u error) {
    Logger.logDebug(TAG, label + " : " + error);
    // When t5 is null, 500 is reported in its place.
    if (error.t5 != null) {
      Logger.logDebug(TAG, label + " : " + error.t5.t5 + " ( " + error.getMessage() + " ) ");

      handleError(error.t5.t5);
    } else {
      handleError(500);
    }
  }

  protected abstract void handleError(int status);

}
