/*
 * Fetches the question-and-answer data through ApiRequest with no form fields and passes the JSON
 * reply to onSuccess. Failures go to onFailure, which does nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class QaRequest {

    public QaRequest(Context context) {
        ApiRequest.useHttp = false;
        // null params means the POST has no form fields.
        ApiRequest request = new ApiRequest(context, QaRequest.class, "questionAndAnswers", false, null) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                QaRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                QaRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
