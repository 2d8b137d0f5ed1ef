/*
 * Volley string request that sends a map of parameters as a URL-encoded form body and decodes the
 * reply as UTF-8 text. Volley calls getHeaders and getBody when it sends the request, and getBody
 * encodes the stored params through encodeParams. parseNetworkResponse turns the raw bytes into
 * the String passed to the listener, or into a ParseError for the error listener.
 */
package gttv.views.show.service.gt.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import gttv.views.show.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FormRequest extends StringRequest
{
    public static final String TAG = FormRequest.class.getSimpleName();

    private String url;
    /**
     * Held by reference and read only when Volley asks for the body, so the entries present at
     * send time are what gets encoded; null means no body.
     */
    private HashMap<String, String> params;

    public FormRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        this.params = params;
        this.url = url;
    }

    /**
     * Each pair becomes key=value followed by '&', so {a=1, b="x y"} encodes to "a=1&b=x+y&" with
     * a trailing separator. Pair order follows the map's iteration order.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding)
    {
        StringBuilder encodedParams = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            // The body is always decoded as UTF-8, whatever charset the response headers declare.
            // Cache headers are parsed so Volley can cache the reply.
            return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            return Response.error(new ParseError(e));
        }
    }

    public void finishRequest()
    {
        this.cancel();
    }

    /**
     * Returns null, meaning no body, when params is null or empty. Otherwise the body is encoded
     * with the charset from getParamsEncoding().
     */
    @Override
    public byte[] getBody()
    {
        Logger.logInfo(TAG, url + " ＞params = " + params);
        if (params != null && params.size() > 0)
        {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // A fresh map on each call, holding only the form Content-Type.
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded;");
        return header;
    }

}
