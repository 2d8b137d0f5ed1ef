/*
 * Fires a parameterless POST to the given URL at construction time and maps its outcome to two
 * abstract callbacks.
 */
package gttv.views.show.service.gt;

public abstract class GtRequestCallback {

    public static final String TAG = "b";

    protected GtRequestCallback(String url) {
        // Both server-reported and HTTP errors reach onResult with their message text, while a
        // successful payload reaches onFailure with no arguments and its content discarded.
        new GtRequestBase(GtRequestCallback.class, url) {
            @Override
            protected void onError(String code, String message, String requestId) {
                GtRequestCallback.this.onResult(message);
            }

            @Override
            protected void onSuccess(String requestId, String payload) {
                GtRequestCallback.this.onFailure();
            }

            @Override
            protected void onHttpError(String errCode, String errMsg) {
                GtRequestCallback.this.onResult(errMsg);
            }
        }.execute();
    }

    public abstract void onResult(String content);

    public abstract void onFailure();
}
