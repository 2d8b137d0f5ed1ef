package gttv.views.show;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import gttv.views.show.api.TokenGet;
import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.webview.LoginWebViewActivity;

/**
 * The launcher. Gets a guest token when none is stored, leads a logged-out user to the login page
 * and opens MainNewActivity with the extras it was started with (type, content, menuId,
 * contentId, parameter, schemeType).
 */
public class MainLogin extends AppCompatActivity {

    public static final String TAG = MainLogin.class.getSimpleName();
    private static final int LOGIN_REQUEST = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent as the IMEI header from API 28 on
        if (TextUtils.isEmpty(Preferences.UserPrefs.getAndroidId(this))) {
            Preferences.UserPrefs.setUserString(this, "android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        if (TextUtils.isEmpty(Preferences.UserPrefs.getAccessToken(this))) {
            new TokenGet(this) {
                @Override
                protected void onTokenReady() {
                    checkLogin();
                }

                @Override
                protected void onTokenError(int statusCode, String message) {
                    Logger.logInfo(TAG, "token error : " + message);
                    ShowUtils.showShortMessage(MainLogin.this, message);
                    finish();
                }
            };
        } else {
            checkLogin();
        }
    }

    /**
     * The same gate as MainNewActivity.onResume: users of type 1 are not sent to the login page.
     */
    private void checkLogin() {
        if (ShowUtils.isLoggedIn() || Preferences.UserPrefs.getType(this) == 1) {
            openMain();
        } else {
            startActivityForResult(new Intent(this, LoginWebViewActivity.class), LOGIN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginWebViewActivity sets 1 once the member is loaded; leaving the login page closes the app.
        if (requestCode == LOGIN_REQUEST && resultCode == 1) {
            openMain();
        } else {
            finish();
        }
    }

    private void openMain() {
        Intent intent = new Intent(this, MainNewActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
