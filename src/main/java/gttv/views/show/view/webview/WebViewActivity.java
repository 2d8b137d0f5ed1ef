/*
 * Shows a titled web page from the "title" and "message" extras, with a loading spinner, back
 * navigation through the page history, fullscreen video and two exits driven by the page. When a
 * finished URL names index3.html or leaveMemberInfo.html, ShowUtils.syncPlan runs and the activity
 * backs out. When it names a payment page, page functions are called and PaymentInfoBridge returns
 * their ids to the caller in a RESULT_OK bundle. The WebView, spinner, fullscreen container and
 * custom view callback are shared between onCreate, the two clients and the bridge.
 */
package gttv.views.show.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import gttv.views.show.R;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.loading.LVCircularSmile;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView webView;
    private ImageButton backButton;
    private FrameLayout fullScreenLayout;
    private LVCircularSmile loadingView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * 1 for pay_new.html and 2 for appPay_new.html; set in onPageFinished and read by the bridge
     * when it builds the result.
     */
    private int payType = 1;

    @Override
    protected void onPause() {
        super.onPause();

        if (loadingView != null) {
            loadingView.stopAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(
                android.R.anim.fade_in,
                R.anim.slide_out_right
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests portrait as the activity goes, undoing any landscape orientation set for
        // fullscreen video.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void onBackClicked(View view) {
        // The on-screen back button walks the page history first and closes the activity only at
        // its start, while the system back key closes it at once.
        if (!webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadingView = findViewById(R.id.circular_smile);
        // The spinner starts before the page loads and is stopped in onPageFinished or onPause.
        loadingView.start();
        backButton = findViewById(R.id.back_button);
        fullScreenLayout = findViewById(R.id.full_screen_layout);
        TextView titleView = findViewById(R.id.title_view);
        titleView.setText(getIntent().getStringExtra("title"));

        webView = findViewById(R.id.web_view);
        webView.requestFocus();
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.addJavascriptInterface(new PaymentInfoBridge(), "callPaymentInfo");
        webView.setWebViewClient(new UrlInterceptWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.stopAnimation();
                Logger.logInfo(UrlInterceptWebViewClient.TAG, "onPageFinished url = " + url);

                // Checked before the payment URLs; the return keeps any further URL handling from
                // running after backing out.
                if (url.contains("index3.html") || url.contains("leaveMemberInfo.html")) {
                    ShowUtils.syncPlan(WebViewActivity.this, null, null);
                    onBackPressed();
                    return;
                }

                if (url.contains("pay_new.html") || url.contains("appPay_new.html")) {
                    // contains is case-sensitive, so appPay_new.html does not match pay_new.html
                    // and gets payType 2.
                    payType = url.contains("pay_new.html") ? 1 : 2;
                    view.loadUrl("javascript:window.callPaymentInfo.responseResult(getParentMenuId(), getMenuId(), getType())");
                }
            }
        });
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.loadUrl(getIntent().getStringExtra("message"));

        backButton.setOnClickListener(view -> onBackClicked(view));
        Logger.logInfo(TAG, "url = " + getIntent().getStringExtra("message"));
    }

    public class FullscreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The orientation is flipped from whatever it currently is, so entering and leaving
            // fullscreen each toggle it once.
            updateOrientation();
            webView.setVisibility(View.GONE);
            fullScreenLayout.setVisibility(View.VISIBLE);
            fullScreenLayout.addView(view);
            // Kept so that onHideCustomView can tell WebView the custom view has been hidden.
            customViewCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            updateOrientation();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            fullScreenLayout.removeAllViews();
            fullScreenLayout.setVisibility(View.GONE);
            super.onHideCustomView();
        }

        private void updateOrientation() {
            // Toggle between portrait and landscape
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private class PaymentInfoBridge {
        @JavascriptInterface
        public void responseResult(String parentMenuId, String menuId, String type) {
            Logger.logInfo(TAG, "JsCallPaymentInfo responseResult parentMenuId = " + parentMenuId + ", menuId = " + menuId + ",type = " + type);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putInt("type", payType);
            // Integer.parseInt throws NumberFormatException when the page returns a non-numeric
            // type or id, and then no result is set.
            bundle.putInt("menuType", Integer.parseInt(type));

            // Type "1" sends parentMenuId and any other type sends menuId, so only one of the two
            // keys is put in the bundle.
            if (type.equals("1")) {
                bundle.putInt("parentMenuId", Integer.parseInt(parentMenuId));
            } else {
                bundle.putInt("menuId", Integer.parseInt(menuId));
            }

            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
