/*
 * Volley listener that parses a comma-separated string reply and hands it to subclasses.
 * onResponse logs the raw text and splits it. A "000" result code goes to the abstract onSuccess,
 * and any other code goes to onError, which does nothing unless overridden.
 */
package gttv.views.show.service.gt.request;

import android.text.TextUtils;

import com.android.volley.Response;

import gttv.views.show.util.Logger;

public abstract class BaseStringListener<T> implements Response.Listener<T>
{
    private Class ownerClass;
    private String logPrefix;

    protected BaseStringListener(Class ownerClass, String logPrefix)
    {
        this.ownerClass = ownerClass;
        this.logPrefix = logPrefix;
    }

    @Override
    public void onResponse(T response)
    {
        // The cast requires T to be String at runtime; any other type throws ClassCastException
        // here.
        Logger.logInfo(ownerClass.getName(), logPrefix + " :onResponse = " + (String) response);

        // Skips the 8-character prefix, then splits into id, result code, message and payload fields
        String[] fields = ((String) response).substring(8).split(",");
        String resMsg = "";
        if (fields[1].equals("000"))
        {
            // Fields from index 3 on are rejoined with commas, so the payload may itself contain
            // commas. After the prefix, "r1,000,ok,a,b" gives onSuccess("r1", "a,b"), and
            // "r1,000,ok" gives an empty message.
            for (int i = 3; i < fields.length; i++)
            {
                resMsg += "," + fields[i];
            }
            if (!TextUtils.isEmpty(resMsg))
            {
                resMsg = resMsg.substring(1);
            }
            onSuccess(fields[0], resMsg);
        }
        else
        {
            onError(fields[1], fields[2], fields[0]);
        }
    }

    protected abstract void onSuccess(String requestId, String resMsg);

    protected void onError(String code, String message, String id)
    {

    }

}
