package gttv.views.show.view.webview;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A web page that plays video (HTML5 full screen included): the WebViewActivity page, opened with
 * its address under "webPlayerUrl", which is handed on as WebViewActivity's "message".
 */
public class WebViewPlayerActivity extends WebViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("message", getIntent().getStringExtra("webPlayerUrl"));
        super.onCreate(savedInstanceState);
    }
}
