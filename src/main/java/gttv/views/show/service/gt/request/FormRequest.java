package gttv.views.show.service.gt.request;

import d.a.c.j_2;
import d.a.c.l;
import d.a.c.p;
import d.a.c.w.h_2;
import d.a.c.w.t;

import gttv.views.show.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FormRequest extends t
{
    public static final String TAG = FormRequest.class.getSimpleName();

    private String url;
    private HashMap<String, String> params;

    public FormRequest(int method, String url, HashMap<String, String> params, p.b_2<String> listener, p.a_2 errorListener)
    {
        super(method, url, listener, errorListener);
        this.params = params;
        this.url = url;
    }

    /**
     * Builds "k1=v1&k2=v2&" with a trailing '&', e.g. {q: "a b"} gives "q=a+b&". Pairs follow the
     * map's iteration order. Keys and values must be non-null.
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
            // Rethrows an unknown charset name as an unchecked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected void L()
    {
        super.L();
    }

    /**
     * Always decodes the body as UTF-8, whatever charset the response declares. Any failure is
     * returned as an error result rather than thrown.
     */
    @Override
    protected p<String> N(j_2 response)
    {
        try
        {
            String stringString = new String(response.u5, "UTF-8");
            return p.c(stringString, h_2.a(response));
        }
        catch (Exception e)
        {
            return p.a(new l(e));
        }
    }

    public void restart()
    {
        this.L();
    }

    /**
     * Returns null, meaning no body, when params is null or empty. Otherwise the body is encoded
     * with the charset from u().
     */
    @Override
    public byte[] k()
    {
        Logger.logInfo(TAG, url + " ＞params = " + params);
        if (params != null && params.size() > 0)
        {
            byte[] postBody = encodeParams(params, u());
            return postBody;
        }
        return null;
    }

    /**
     * Builds a new map on each call, holding only the form Content-Type header.
     */
    @Override
    public Map<String, String> p() throws d.a.c.a_2
    {
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded;");
        return header;
    }

}
