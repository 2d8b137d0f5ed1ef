/*
 * Requests stream details for one content item and stream by sending them encrypted. A fresh
 * random key is saved to preferences and encrypted with a fixed RSA key string. The same key
 * builds an AES key that encrypts the payload. Both results go out through PlainApiRequest instead
 * of ApiRequest, and ApiRequest.useHttp is left untouched.
 */
package gttv.views.show.api;

import android.content.Context;
import android.content.SharedPreferences;

import gttv.views.show.AppController;
import gttv.views.show.util.ShowUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class StreamingGet {
    public StreamingGet(Context context, final int contentId, final int streamingId) {
        // Each construction replaces the value under "key" in the "test" preferences with a new
        // random string.
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("test", Context.MODE_PRIVATE);
        String key = ShowUtils.generateRandomString();
        sharedPreferences.edit().putString("key", key).apply();
        try {
            String secretKey = ShowUtils.rsaEncrypt(key, "MIGfMA0GCSaBIMk5JKHFTIIMN9XOTVXYaNRKzFJbpJIp+YBTj6xRA+n7/10LS1xQcc04x/9Di65R2B0Uq1/Zb2FN3V7KWKCpD3SP3SvFtUha3yw914ppE6jFHCtr8C0u2Tbw9YDMzB0STg+4aQdMQc2MLpHMptaZdWMAomb/qkJrAPJpmBFG6j6mH7jSfUPR5UvAZqHcbGeIavcW2BKAIGSZ");
            String now = ShowUtils.nowDateTime();
            // The payload is built by string concatenation, so its field names are unquoted.
            // longTime comes from formatting the current time and parsing it back with this
            // seconds-only pattern, so its last three digits are always 000. Example: 12:00:05.789
            // yields a value ending in 5000.
            String plainData = "{contentId:" + contentId + ",streamingId:" + streamingId + ",longTime:" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now)).getTime() + "}";
            String secretData = ShowUtils.encryptAes(ShowUtils.createAesKey(key), plainData);
            HashMap params = new HashMap<>();
            params.put("secretData", secretData);
            // secretData and secretKey are the only parameters; the ids travel only inside the
            // encrypted payload.
            params.put("secretKey", secretKey);

            new PlainApiRequest(context, StreamingGet.class, "streaming/get", params) {
                @Override
                protected void onSuccess(JSONObject response, int responseCode, String responseMessage) {
                    StreamingGet.this.onSuccess(response);
                }

                @Override
                protected void onFailure(int statusCode, String message) {
                    StreamingGet.this.onFailure(statusCode, message);
                }
            }.execute();
        } catch (ParseException e) {
            // If any step throws, the stack trace is printed and no request is sent, so neither
            // callback runs.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSuccess(JSONObject response);

    protected void onFailure(int statusCode, String message) {
        // override this method
    }
}
