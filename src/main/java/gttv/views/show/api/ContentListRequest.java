/*
 * Requests a page of content through ApiRequest, filtered by menu, content or keyword and limited
 * by offset and length. The JSON reply goes to onSuccess, and failures go to onFailure, which does
 * nothing unless overridden.
 */
package gttv.views.show.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ContentListRequest {

    /**
     * menuId, contentId and keyword go out under the same keys. Each is omitted when it is -1 or
     * blank.
     */
    public ContentListRequest(Context context, int menuId, int contentId, String keyword, int offset, int length) {
        HashMap<String, String> params = new HashMap<>();
        if (menuId != -1) {
            params.put("menuId", String.valueOf(menuId));
        }
        if (contentId != -1) {
            params.put("contentId", String.valueOf(contentId));
        }
        // A blank keyword is omitted. A null one throws NullPointerException.
        if (!TextUtils.isEmpty(keyword.trim())) {
            // The trimmed keyword is what gets sent, so surrounding spaces never reach the server.
            params.put("keyword", keyword.trim());
        }
        // offset and length follow the same -1 rule. For example, (menuId 5, contentId -1, keyword
        // " a ", offset 0, length 20) sends menuId=5, keyword=a, offset=0 and length=20.
        if (offset != -1) {
            params.put("offset", String.valueOf(offset));
        }
        if (length != -1) {
            params.put("length", String.valueOf(length));
        }
        // The shared static flag must be false before the ApiRequest constructor reads it.
        ApiRequest.useHttp = false;
        ApiRequest request = new ApiRequest(context, ContentListRequest.class, "content/list", false, params) {
            @Override
            protected void onSuccess(JSONObject response, int requestCode, String requestMessage) {
                ContentListRequest.this.onSuccess(response);
            }

            @Override
            protected void onFailure(int requestCode, String requestMessage) {
                ContentListRequest.this.onFailure(requestCode, requestMessage);
            }
        };
        request.execute();
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int requestCode, String requestMessage) {
    }
}
