package gttv.views.show;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import gttv.views.show.service.gt.GtRegisterFlow;
import gttv.views.show.service.gt.trust.TrustAllTrustManager;
import gttv.views.show.util.Logger;

/**
 * The application: one instance per process, reached through getInstance(). It owns the Volley
 * queue every request goes through.
 */
public class AppController extends Application
{
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController instance;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        TrustAllTrustManager.trustAll();
    }

    /**
     * When the system property gttv.server is set (e.g. http://127.0.0.1:8080), every request goes
     * to that host, keeping its path.
     */
    public static synchronized RequestQueue getRequestQueue()
    {
        if (instance.requestQueue == null)
        {
            instance.requestQueue = Volley.newRequestQueue(instance, new HurlStack(url -> {
                String server = System.getProperty("gttv.server");
                return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
            }));
        }
        return instance.requestQueue;
    }

    public AppController getAppComponent()
    {
        return this;
    }

    public <T> void addToRequestQueue(Request<T> request)
    {
        getRequestQueue().add(request);
    }

    /**
     * The OTP of a registration SMS completes the registration.
     */
    public void forwardToRegister(String otp)
    {
        new GtRegisterFlow(this, otp)
        {
            @Override
            public void onSuccess()
            {
                Logger.logInfo(TAG, "register success");
            }

            @Override
            public void onError(String message)
            {
                Logger.logInfo(TAG, "register error : " + message);
            }

            @Override
            public void onFailure(String message)
            {
                Logger.logInfo(TAG, "register failure : " + message);
            }
        };
    }
}
