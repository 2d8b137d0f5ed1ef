package gttv.views.show.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.material.snackbar.Snackbar;

import gttv.views.show.AppController;
import gttv.views.show.urls.ApiUrls;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.webview.LoginWebViewActivity;
import gttv.views.show.view.webview.WebViewMaintenanceActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 共用工具
 */
public class ShowUtils {

    public static final String TAG = ShowUtils.class.getSimpleName();

    private static final String randomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 16 random letters and digits: the one-time key of a streaming/get call.
     */
    public static String generateRandomString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            builder.append(randomChars.charAt(random.nextInt(randomChars.length())));
        }
        return builder.toString();
    }

    /**
     * RSA (PKCS#1 v1.5) with a Base64 X.509 public key; the result is Base64. The system property
     * gttv.rsaPublicKey, when set, names the key to use in place of publicKey.
     */
    public static String rsaEncrypt(String plain, String publicKey) throws Exception {
        String key = System.getProperty("gttv.rsaPublicKey", publicKey);
        PublicKey rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * The AES-128 key is the key string's UTF-8 bytes, cut or zero-padded to 16.
     */
    public static byte[] createAesKey(String key) {
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    public static String encryptAes(byte[] key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptAes(byte[] key, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * DES of a CpMpAP CODE with the app secret as key; the result is Base64.
     */
    public static String encryptDes(String plain) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(AppConstants.appSecret.getBytes(StandardCharsets.US_ASCII))));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String nowDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void showMaintenancePage(Context context) {
        Intent intent = new Intent(context, WebViewMaintenanceActivity.class);
        intent.putExtra("message", ApiUrls.maintenancePage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A member's token carries the scope "member"; a guest's carries "default".
     */
    public static boolean isLoggedIn() {
        return AppConstants.memberRole.equals(Preferences.UserPrefs.getScope(AppController.getInstance()));
    }

    public static void openLoginPage(Context context) {
        Intent intent = new Intent(context, LoginWebViewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The SSO web pages, on the host of the saved API environment.
     */
    public static String buildApiUrl(String path) {
        int env = Preferences.AppPrefs.getApiEnvironment(AppController.getInstance());
        return (env == 0 ? ApiUrls.ssoUrl : env == 1 ? ApiUrls.ssoStageUrl : ApiUrls.ssoStageBackupUrl) + path;
    }

    /**
     * Opens the link outside the app.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A negative button only when negativeRes is not 0.
     */
    public static void setupMessageDialog(MessageDialogBuilder builder, String title, String message, int positiveRes, int negativeRes) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton2(positiveRes);
        if (negativeRes != 0) {
            builder.setNegativeButton2(negativeRes);
        }
    }

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortMessageRes(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * A snackbar on the activity's content, or a toast when the activity has none.
     */
    public static void showSnackbarOrToast(Activity activity, String message, int duration) {
        try {
            Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
        } catch (RuntimeException e) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int floatDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    public static String playerStateName(int playerState) {
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_IDLE:
                return "IDLE";
            case MediaStatus.PLAYER_STATE_PLAYING:
                return "PLAYING";
            case MediaStatus.PLAYER_STATE_PAUSED:
                return "PAUSED";
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return "BUFFERING";
            case MediaStatus.PLAYER_STATE_LOADING:
                return "LOADING";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Today's date, its parts joined with separator: getDateString("-") gives "2026-12-16".
     */
    public static String getDateString(String separator) {
        return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.US).format(new Date());
    }

    /**
     * "yyyy-MM-dd" with its weekday, e.g. "2026-12-16 週三"; text that is not a date stays as it is.
     */
    public static String formatDateWithWeekday(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd EEE", Locale.TAIWAN).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The date header of the day days after today, as formatDateWithWeekday gives it.
     */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd EEE", Locale.TAIWAN).format(calendar.getTime());
    }

    /**
     * The program of date ("yyyy-MM-dd") starting at startTime ("HH:mm") is today and has started.
     */
    public static boolean isTodayAfterTime(String date, String startTime) {
        return getDateString("-").equals(date) && !isAfterNow(startTime);
    }

    /**
     * Today at startTime ("HH:mm") is still to come.
     */
    public static boolean isAfterNow(String startTime) {
        return startTime.compareTo(new SimpleDateFormat("HH:mm", Locale.US).format(new Date())) > 0;
    }

    /**
     * The app of package packageName is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs in to Facebook; a success is posted to handler as message 800. The activity must pass
     * its results to callbackManager.
     */
    public static void loginWithFacebook(CallbackManager callbackManager, AppCompatActivity activity, final Handler handler) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handler.sendEmptyMessage(800);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The digits of text read as one number, separators left out: "2026-12-16" gives 20261216.
     */
    public static long parseNumber(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Today at startTime ("HH:mm") is still to come, within the next ten minutes.
     */
    public static boolean isStartingSoon(String startTime) {
        String[] time = startTime.split(":");
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0].trim()));
        start.set(Calendar.MINUTE, Integer.parseInt(time[1].trim()));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long ahead = start.getTimeInMillis() - System.currentTimeMillis();
        return ahead > 0 && ahead <= 10 * 60 * 1000;
    }
}
