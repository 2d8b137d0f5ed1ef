/*
 * Calls checkService through ApiRequest with no form fields and passes the JSON reply to
 * onSuccess. Failures go to onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class ServiceCheckRequest {

    public ServiceCheckRequest(Context context) {
        ApiRequest.useHttp = false;
        // No params are sent, so the POST has an empty form.
        ApiRequest request = new ApiRequest(context, ServiceCheckRequest.class, "checkService", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ServiceCheckRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ServiceCheckRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
