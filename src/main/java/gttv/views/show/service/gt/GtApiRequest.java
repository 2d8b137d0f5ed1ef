/*
 * Builds one form-encoded POST to a named endpoint of the service and routes the outcome to three
 * overridable hooks. The constructor picks the base address from a stored environment preference,
 * adds a CPID field to the parameters, and wires a string listener and an HTTP error handler.
 * execute then queues the request. Subclasses must supply onSuccess, while onError and onHttpError
 * do nothing by default. Each callback path calls finishRequest on the same request after the hook
 * returns.
 */
package gttv.views.show.service.gt;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.net.request.ErrorHandler;
import gttv.views.show.service.gt.request.BaseStringListener;
import gttv.views.show.service.gt.request.FormRequest;
import gttv.views.show.util.Preferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

abstract class GtApiRequest {

    public static final String TAG = "c";
    private static final int TIMEOUT_MS = 30000;
    private FormRequest request;

    GtApiRequest(final Class surroundingClass, String requestName, HashMap<String, String> params) {
        // A null params map is passed on unchanged, so CPID is added only when the caller supplies
        // a map. That map is modified in place.
        if (params != null) params.put("CPID", "YOUR_CPID");
        int env = Preferences.AppPrefs.getApiEnvironment(AppController.getInstance());
        // Environment 0 selects the primary host; any other stored value selects the backup host
        // on port 8443.
        String baseUrl = (env == 0)? "https://primary.example/CpMpAP/" : "https://backup.example:8443/CpMpAP/";

        String url = baseUrl + requestName;
        request = new FormRequest(Request.Method.POST, url, params,
                new BaseStringListener<String>(surroundingClass, url) {
                    @Override
                    protected void onSuccess(String requestId, String payload) {
                        GtApiRequest.this.onSuccess(requestId, payload);
                        request.finishRequest();
                    }

                    @Override
                    protected void onError(String code, String message, String requestId) {
                        GtApiRequest.this.onError(code, message, requestId);
                        request.finishRequest();
                    }
                },
                new ErrorHandler(url) {
                    @Override
                    public void handleError(int statusCode) {
                        // A 500 status gets a localized stopping-service message from the app
                        // resources. Any other status is reported with its number as both code and
                        // message, e.g. 404 gives ("404", "404").
                        if (statusCode == 500) {
                            GtApiRequest.this.onHttpError(String.valueOf(statusCode),
                                    AppController.getInstance().
                                            getResources().getString(R.string.services_stopping));
                        } else {
                            GtApiRequest.this.onHttpError(String.valueOf(statusCode), String.valueOf(statusCode));
                        }
                        request.finishRequest();
                    }
                });
        // A 30-second timeout with zero retries, so the backoff multiplier of 1 never applies and
        // a slow server fails once after 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    protected void onError(String code, String message, String requestId) {
    }

    protected abstract void onSuccess(String requestId, String payload);

    protected void onHttpError(String errCode, String errMsg) {
    }

    /**
     * This only queues the request; results arrive later through the hooks above.
     */
    public void execute() {
        AppController.getInstance().getRequestQueue().add(request);
    }
}
