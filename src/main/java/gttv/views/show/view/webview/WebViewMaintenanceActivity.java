/*
 * Shows a maintenance notice page from the "message" extra, with a spinner until the page finishes
 * loading, and turns any way of leaving into closing the app. The back key, the on-screen back
 * button and any pause all lead to onBackPressed, which brings up the home screen and ends the
 * process.
 */
package gttv.views.show.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import gttv.views.show.R;
import gttv.views.show.util.Logger;
import gttv.views.show.view.loading.LVCircularSmile;

/**
 * Web view for maintenance notice.
 */
public class WebViewMaintenanceActivity extends AppCompatActivity {

    public static final String TAG = WebViewMaintenanceActivity.class.getSimpleName();

    private ImageButton backButton;
    private LVCircularSmile loadingView;

    private void onBackClicked(View view) {
        // finish pauses the activity first, so this also reaches onBackPressed through onPause.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        // System.exit ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_full);

        backButton = findViewById(R.id.back_button);
        loadingView = findViewById(R.id.circular_smile);
        loadingView.start();

        WebView webView = findViewById(R.id.web_view);
        webView.requestFocus();
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setWebViewClient(new UrlInterceptWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logInfo(UrlInterceptWebViewClient.TAG, "url = " + url);
                loadingView.stopAnimation();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("message"));

        backButton.setOnClickListener(view -> onBackClicked(view));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (loadingView != null) {
            loadingView.stopAnimation();
        }

        // Any pause, including the screen turning off or another activity coming to the front,
        // exits the app.
        onBackPressed();
    }

}
