package gttv.views.show.net.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import gttv.views.show.AppController;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;

import org.json.JSONObject;

/**
 * The constructor arguments are ignored. The data field is decrypted with a key built from the
 * value stored under "key" in the "test" preferences, and the decrypted JSON is then unwrapped by
 * status the same way as a plain response.
 */
public abstract class DecryptingResponseHandler<T> implements Response.Listener<T> {

  public DecryptingResponseHandler(Class logClass, String logTag) {
  }

  @Override
  public void onResponse(T data) {

    JSONObject jsonObject = (JSONObject) data;
    String dataStr = jsonObject.optString("data");

    SharedPreferences  dataSP =  AppController.getInstance().getSharedPreferences("test", Context.MODE_PRIVATE);
    String dataPre = dataSP.getString("key", "");

    try {
      byte[] keyArr = ShowUtils.createAesKey(dataPre);
      String dataDeStr = ShowUtils.decryptAes(keyArr, dataStr);
      Logger.logInfo("StreamingGet" , "Data_Decrypt:"+ dataDeStr);

      dataSP.edit().clear();
      JSONObject dataDeStrJObj= new JSONObject(dataDeStr);
      Integer status = dataDeStrJObj.optInt("status");
      String message = dataDeStrJObj.optString("message");

      if (status == 200) {
        JSONObject dataObject = dataDeStrJObj.optJSONObject("data");
        if (dataObject != null) {
          onSuccess(dataObject, status, message);
        } else {
          // Without a data object the decrypted envelope itself is passed on.
          onSuccess(dataDeStrJObj, status, message);
        }
      } else {
        onFailure(status, message);
      }

    } catch (Exception e) {
      // Any failure in building the key, decrypting or parsing ends here. It always calls
      // onFailure with the outer status and message, even when that status is 200.
      e.printStackTrace();
      Integer status = jsonObject.optInt("status");
      String message = jsonObject.optString("message");
      onFailure(status, message);
    }

  }

  protected abstract void onSuccess(JSONObject data, int status, String message);

  protected void onFailure(int status, String message) {

  }
}
