/*
 * Sends a POST to a caller-given full URL with no form parameters and passes the outcome to
 * overridable hooks. The constructor wires a string listener for parsed replies and an error
 * handler for HTTP status failures, and sets a single-attempt policy; execute queues it. Unlike
 * the named-endpoint request class in this package, it neither chooses a base address nor adds
 * CPID. Each callback path calls finishRequest after the hook runs.
 */
package gttv.views.show.service.gt;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.net.request.ErrorHandler;
import gttv.views.show.service.gt.request.BaseStringListener;
import gttv.views.show.service.gt.request.FormRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

abstract class GtRequestBase {

    public static final String TAG = "a";
    private static final int TIMEOUT_MS = 30000;
    private FormRequest request;

    GtRequestBase(final Class surroundingClass, String url) {

        // Passing null params means the body carries no form fields.
        request = new FormRequest(Request.Method.POST, url, null,
                new BaseStringListener<String>(surroundingClass, url) {
                    @Override
                    protected void onSuccess(String requestId, String payload) {
                        GtRequestBase.this.onSuccess(requestId, payload);
                        request.finishRequest();
                    }

                    @Override
                    protected void onError(String code, String message, String requestId) {
                        GtRequestBase.this.onError(code, message, requestId);
                        request.finishRequest();
                    }
                },
                new ErrorHandler(url) {
                    @Override
                    public void handleError(int statusCode) {
                        // Status 500 maps to a localized stopping-service text. Other statuses
                        // reuse the status number as the message, e.g. 403 gives ("403", "403").
                        if (statusCode == 500) {
                            GtRequestBase.this.onHttpError(String.valueOf(statusCode),
                                    AppController.getInstance().
                                            getResources().getString(R.string.services_stopping));
                        } else {
                            GtRequestBase.this.onHttpError(String.valueOf(statusCode), String.valueOf(statusCode));
                        }
                        request.finishRequest();
                    }
                });
        // A 30 s timeout and no retries, so each request is tried exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    /**
     * The default error hooks do nothing; subclasses override them to see failures.
     */
    protected void onError(String code, String message, String requestId) {
    }

    protected abstract void onSuccess(String requestId, String payload);

    protected void onHttpError(String errCode, String errMsg) {
    }

    public void execute() {
        AppController.getInstance().getRequestQueue().add(request);
    }
}
