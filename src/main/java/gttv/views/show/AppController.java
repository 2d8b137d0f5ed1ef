package gttv.views.show;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.service.gt.GtRegisterFlow;
import gttv.views.show.service.object.PaymentPlanObj;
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
    private boolean enabled;

    /** Id of the TV hall menu (the top menu named "旗艦館"), set from the top menus. */
    public int tvMenuId;
    /** Id of the live (layout 4) menu, set from the top menus. */
    public int liveMenuId;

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

    public boolean getEnabled()
    {
        return enabled;
    }

    public DataSource.Factory createDataSourceFactory()
    {
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
    }

    /**
     * Decoder extensions are used when present; preferExtension puts them before the platform's.
     */
    public static RenderersFactory createRenderersFactory(Context context, boolean preferExtension)
    {
        return new DefaultRenderersFactory(context).setExtensionRendererMode(preferExtension
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    // Analytics: the app has no analytics SDK, so events go to the log.

    public void trackScreenView(String screenName)
    {
        Logger.logInfo(TAG, "screen : " + screenName);
    }

    public void trackMenuEvent(String menuName)
    {
        Logger.logInfo(TAG, "menu : " + menuName);
    }

    public void trackClickWithContent(String event, String contentName)
    {
        Logger.logInfo(TAG, "click : " + event + " / " + contentName);
    }

    public void trackActionEvent(String event, String label)
    {
        Logger.logInfo(TAG, "action : " + event + " / " + label);
    }

    public void trackPurchaseEvent(PaymentPlanObj plan, AnalyticsEvents.PurchaseType type, String label)
    {
        Logger.logInfo(TAG, "purchase : " + type + " / " + plan.planId + " / " + label);
    }
}
