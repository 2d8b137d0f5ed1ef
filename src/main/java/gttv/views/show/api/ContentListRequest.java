package gttv.views.show.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ContentListRequest {

    /**
     * Several arguments go out under different keys: parentMenuId becomes "menuId", menuId becomes
     * "contentId", and layoutType becomes "keyword". Each is omitted when it is -1 or blank.
     */
    public ContentListRequest(Context context, int parentMenuId, int menuId, String layoutType, int offset, int length) {
        HashMap<String, String> params = new HashMap<>();
        if (parentMenuId != -1) {
            params.put("menuId", String.valueOf(parentMenuId));
        }
        if (menuId != -1) {
            params.put("contentId", String.valueOf(menuId));
        }
        // A blank layoutType is omitted. A null one throws NullPointerException.
        if (!TextUtils.isEmpty(layoutType.trim())) {
            params.put("keyword", layoutType.trim());
        }
        if (offset != -1) {
            params.put("offset", String.valueOf(offset));
        }
        if (length != -1) {
            params.put("length", String.valueOf(length));
        }
        // This resets the static useHttp so the https URL is used.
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
