package gttv.views.show.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) pages in the web view and hands any other link (tel:, line:, market:, intent:...)
 * to the app that takes it.
 */
public class UrlInterceptWebViewClient extends WebViewClient {

    public static final String TAG = UrlInterceptWebViewClient.class.getSimpleName();

    private final Activity activity;

    public UrlInterceptWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
