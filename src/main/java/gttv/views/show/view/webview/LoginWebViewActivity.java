/*
 * Hosts a login web page and turns the identity string that the page returns into stored
 * preferences and a signed-in session. The page comes from the "url" extra, or from a fallback
 * page built by ShowUtils when the extra is empty. After each page load the client calls page
 * functions, whose results come back through two JavaScript bridges; both feed handleLoginResult,
 * which stores the identity and then fetches a token and member info in turn. Only a successful
 * member fetch sets result code 1, while token or member failure, the Google redirect and back
 * press all finish without it.
 */
package gttv.views.show.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import gttv.views.show.R;
import gttv.views.show.api.MemberGet;
import gttv.views.show.api.TokenGet;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;

import org.json.JSONObject;

/**
 * Web view for SSO login pages.
 */
public class LoginWebViewActivity extends AppCompatActivity {

    public static final String TAG = LoginWebViewActivity.class.getSimpleName();

    /**
     * These overrides do not call super, so UrlInterceptWebViewClient's own handling of these two
     * events does not run here.
     */
    private UrlInterceptWebViewClient webViewClient = new UrlInterceptWebViewClient(this) {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logInfo(UrlInterceptWebViewClient.TAG, "onPageFinished = " + url);
            // Each call runs in the page and passes the page functions' return values to the
            // bridge registered under that window name.
            view.loadUrl("javascript:window.callBackNotGt.responseResult(getImei(), getToken())");
            view.loadUrl("javascript:window.callBackGt.responseResult(getImsi())");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Google 登入頁改由外部開啟
            if (url.contains("accounts.google.com")) {
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                finish();

            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(
                android.R.anim.fade_in,
                R.anim.slide_out_right
        );
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String urlSource = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(urlSource)) {
            urlSource = ShowUtils.buildApiUrl("wowotv_imei_no_support2.html");
        }

        WebView webView = new WebView(this);
        webView.requestFocus();
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // These bridge names must match the window objects the scripts call in onPageFinished.
        webView.addJavascriptInterface(new JsUuidBridge(), "callBackGt");
        webView.addJavascriptInterface(new JsSsoBridge(), "callBackNotGt");
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(urlSource);
        setContentView(webView);
    }

    private void callToken() {
        // The request object is not kept; its callbacks carry the flow on to the member lookup or
        // close the activity.
        new TokenGet(this) {
            @Override
            protected void onTokenReady() {
                finishWithUserInfo();
            }

            @Override
            public void onTokenError(int errorCode, String errorMessage) {
                finish();
            }
        };
    }

    private void finishWithUserInfo() {
        new MemberGet(this) {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                finish();
            }

            @Override
            protected void onSuccess(JSONObject responseJson) {
                // Result code 1 is the only success signal sent back to the caller; the member
                // data itself is not passed on.
                setResult(1);
                finish();
            }
        };
    }

    private void handleLoginResult(String uuid) {
        // Expects "identity,type": "x,U" stores x as the uuid and "x,Y" stores it as the imsi,
        // while a string without a comma shows the failure toast and leaves the activity open.
        String[] result = uuid.split(",");
        if (result.length < 2) {
            Logger.logInfo(TAG, "Invalid return format, login failed.");
            Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show();
        }
        else {
            Logger.logInfo(TAG, "Correct return format, login success.");
            Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
            Logger.logInfo(TAG, "splitting return string, verify user type");
            Logger.logInfo(TAG, "user identity data is " + result[0]);
            Logger.logInfo(TAG, "user type data is " + result[1]);

            // A value that is already stored is never overwritten; only an empty uuid or imsi
            // takes the new identity.
            if (result[1].equalsIgnoreCase("U")) {
                Logger.logInfo(TAG, "user type is 'U', setting user UUID");
                if (Preferences.UserPrefs.getUuid(this).length() < 1) {
                    Preferences.UserPrefs.setUserString(this, "uuid", result[0]);
                }
            }
            else {
                Logger.logInfo(TAG, "user type is " + result[1] + ", setting user IMSI");
                if (Preferences.UserPrefs.getImsi(this).length() < 1) {
                    Preferences.UserPrefs.setUserString(this, "imsi", result[0]);
                }
            }

            Logger.logInfo(TAG, "calling callToken");
            callToken();
        }
    }

    private class JsSsoBridge {
        @JavascriptInterface
        public void responseResult(String uuid, String token) {
            Logger.logInfo(TAG, "JsCallBackNotGt responseResult uuid =  " + uuid);
            // The token is stored before the identity string is checked, so it is saved even when
            // the login fails.
            Preferences.UserPrefs.setUserString(LoginWebViewActivity.this, "ssoToken", token);
            handleLoginResult(uuid);
        }
    }

    private class JsUuidBridge {
        @JavascriptInterface
        public void responseResult(String uuid) {
            Logger.logInfo(TAG, "JsCallBackGt responseResult uuid =  " + uuid);
            handleLoginResult(uuid);
        }
    }

}
