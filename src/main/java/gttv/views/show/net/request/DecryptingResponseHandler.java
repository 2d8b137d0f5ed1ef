/*
 * Handles Volley responses whose "data" field is AES-encrypted. It builds a key from the string
 * stored under "key" in the "test" preferences, decrypts, then parses the plaintext as a
 * status/message/data envelope. Status 200 goes to onSuccess and anything else to onFailure. The
 * constructor arguments are not used.
 */
package gttv.views.show.net.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import gttv.views.show.AppController;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;

import org.json.JSONObject;

public abstract class DecryptingResponseHandler<T> implements Response.Listener<T> {

  public DecryptingResponseHandler(Class logClass, String logTag) {
  }

  @Override
  public void onResponse(T data) {

    // The cast runs before the try, so a non-JSONObject response throws instead of reaching
    // onFailure.
    JSONObject jsonObject = (JSONObject) data;
    String encryptedData = jsonObject.optString("data");

    SharedPreferences  keyPrefs =  AppController.getInstance().getSharedPreferences("test", Context.MODE_PRIVATE);
    String storedKey = keyPrefs.getString("key", "");

    try {
      byte[] aesKey = ShowUtils.createAesKey(storedKey);
      String decryptedData = ShowUtils.decryptAes(aesKey, encryptedData);
      Logger.logInfo("StreamingGet" , "Data_Decrypt:"+ decryptedData);

      keyPrefs.edit().clear();
      JSONObject decryptedJson= new JSONObject(decryptedData);
      Integer status = decryptedJson.optInt("status");
      String message = decryptedJson.optString("message");

      // optInt yields 0 for a missing status, so such a response goes to onFailure with status 0.
      if (status == 200) {
        JSONObject dataObject = decryptedJson.optJSONObject("data");
        if (dataObject != null) {
          onSuccess(dataObject, status, message);
        } else {
          // Without a data object the decrypted envelope itself is passed on.
          onSuccess(decryptedJson, status, message);
        }
      } else {
        onFailure(status, message);
      }

    } catch (Exception e) {
      e.printStackTrace();
      Integer status = jsonObject.optInt("status");
      String message = jsonObject.optString("message");
      onFailure(status, message);
    }

  }

  protected abstract void onSuccess(JSONObject data, int status, String message);

  /**
   * Default does nothing; subclasses override it to react to errors.
   */
  protected void onFailure(int status, String message) {

  }
}
