package gttv.views.show;

import android.app.Application;

/**
 * The application: one instance per process, reached through getInstance().
 */
public class AppController extends Application
{
    private static AppController instance;

    public static synchronized AppController getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
