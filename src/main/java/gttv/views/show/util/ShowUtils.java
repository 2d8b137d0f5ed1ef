package gttv.views.show.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.material.snackbar.Snackbar;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.api.MemberGet;
import gttv.views.show.epg.ProgramActivity;
import gttv.views.show.main.ContentDetailActivity;
import gttv.views.show.player.PlayerActivity;
import gttv.views.show.player.VodPlayerActivity;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.NoteObj;
import gttv.views.show.service.object.TagObj;
import gttv.views.show.urls.ApiUrls;
import gttv.views.show.view.dialog.MessageDialogBuilder;
import gttv.views.show.view.webview.LoginWebViewActivity;
import gttv.views.show.view.webview.WebViewActivity;
import gttv.views.show.view.webview.WebViewMaintenanceActivity;
import gttv.views.show.view.webview.WebViewPlayerActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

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
     * Opens the link outside the app; an empty link opens nothing.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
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
        builder.setPositiveButton(positiveRes);
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes);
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

    /** Keeps view as the one bound at position, so a list of a recycler's views follows the item positions. */
    public static <T> void keepAt(List<T> views, int position, T view) {
        while (views.size() <= position) {
            views.add(view);
        }
        views.set(position, view);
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
     * Logged out while the device already carries an identity (uuid or imsi) from the login page or
     * the SMS registration: the account is still to be linked, so the user is not sent back to the
     * launcher.
     */
    public static boolean needsAccountLink(Context context) {
        return !isLoggedIn() && (Preferences.UserPrefs.getUuid(context).length() > 0 || Preferences.UserPrefs.getImsi(context).length() > 0);
    }

    /**
     * The bulletin tap: page type 1 plays the linked content, otherwise a link opens in a web page.
     * The view, disabled by the caller, is enabled again.
     */
    public static void onNoteClicked(Context context, NoteObj note, View view) {
        if (note.redirectionPageType == 1) {
            playFirstContent(context, note.redirectionMenuId, note.redirectionContentId, "");
        } else if (note.linkUrl.length() > 0) {
            openWebPage(context, note.name, note.linkUrl);
        }
        view.setEnabled(true);
    }

    /**
     * Opens url inside the app, under title.
     */
    public static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Midnight at the start of today.
     */
    public static long todayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * An ad tap, by its redirection page type: 1 opens redirectionUrl in the web player, 2 the ad's
     * detail page, 3 plays its content. With any other type nothing opens, and the view, disabled
     * by the caller, is enabled again.
     */
    public static void onAdLayoutClicked(Context context, ADLayoutDetailObj ad, View view) {
        Intent intent = new Intent();
        switch (ad.redirectionPageType) {
            case 1:
                intent.setClass(context, WebViewPlayerActivity.class);
                intent.putExtra("title", ad.title);
                intent.putExtra("webPlayerUrl", ad.redirectionUrl);
                context.startActivity(intent);
                break;
            case 2:
                intent.setClass(context, ContentDetailActivity.class);
                intent.putExtra("contentDetail", ad);
                intent.putExtra("contentType", 0);
                context.startActivity(intent);
                break;
            case 3:
                playFirstContent(context, ad.redirectionMenuId, ad.redirectionContentId, "");
                break;
            default:
                if (view != null) view.setEnabled(true);
                break;
        }
    }

    /**
     * Puts a tag as a small coloured label at the top of layout, beside the labels added before it:
     * margin is its distance from the top (dp), alignLeft starts the row at the left edge, else at
     * the right one.
     */
    public static void addLabel(Context context, RelativeLayout layout, TagObj tag, int margin, boolean alignLeft) {
        TextView label = new TextView(context);
        label.setId(View.generateViewId());
        label.setTag("label");
        label.setText(tag.name);
        label.setTextColor(Color.WHITE);
        label.setTextSize(12);
        label.setBackgroundColor(Color.parseColor(tag.backgroundColor));
        label.setPadding(dpToPx(context, 6), dpToPx(context, 2), dpToPx(context, 6), dpToPx(context, 2));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(context, 4), dpToPx(context, margin), dpToPx(context, 4), 0);
        View last = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if ("label".equals(layout.getChildAt(i).getTag())) last = layout.getChildAt(i);
        }
        if (last == null) {
            params.addRule(alignLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(alignLeft ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, last.getId());
        }
        layout.addView(label, params);
    }

    /*
     * Live reminders are events in the device calendar, one per content, from its startDate to its
     * endDate, with an alert 10 minutes before. The event id is kept in the user preferences under
     * "event_" + contentId. Without calendar access (asked for by StreamingFragment) they do
     * nothing and the status is 0.
     */

    private static boolean hasCalendarAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private static long getReminderEventId(Context context, ContentObj content) {
        return context.getSharedPreferences(Preferences.userPrefsName, Context.MODE_PRIVATE).getLong("event_" + content.contentId, -1);
    }

    private static ContentValues getReminderEvent(ContentObj content) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, content.name);
        values.put(CalendarContract.Events.DESCRIPTION, content.description);
        values.put(CalendarContract.Events.DTSTART, format.parse(content.startDate).getTime());
        values.put(CalendarContract.Events.DTEND, format.parse(content.endDate).getTime());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        return values;
    }

    private static void insertReminderAlert(Context context, long eventId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, 10);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * Adds the content's event to the first visible calendar the app may write to.
     */
    public static void addReminder(Context context, ContentObj content) {
        if (!hasCalendarAccess(context)) return;
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ? AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) return;
            ContentValues values = getReminderEvent(content);
            values.put(CalendarContract.Events.CALENDAR_ID, cursor.getLong(0));
            long eventId = ContentUris.parseId(context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
            Preferences.UserPrefs.setUserLong(context, "event_" + content.contentId, eventId);
            insertReminderAlert(context, eventId);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the content's event cancelled.
     */
    public static void cancelReminder(Context context, ContentObj content) {
        if (!hasCalendarAccess(context)) return;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
        context.getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, getReminderEventId(context, content)), values, null, null);
    }

    /**
     * Drops the alerts of the content's event.
     */
    public static void removeReminder(Context context, ContentObj content) {
        if (!hasCalendarAccess(context)) return;
        context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[]{String.valueOf(getReminderEventId(context, content))});
    }

    /**
     * Brings the content's event up to date, confirmed, with a fresh alert.
     */
    public static void updateReminder(Context context, ContentObj content) {
        if (!hasCalendarAccess(context)) return;
        long eventId = getReminderEventId(context, content);
        try {
            context.getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), getReminderEvent(content), null, null);
            removeReminder(context, content);
            insertReminderAlert(context, eventId);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CalendarContract status of the content's event: 1 confirmed, 2 cancelled, and 0 when it
     * is tentative, deleted or missing.
     */
    public static int getReminderStatus(Context context, ContentObj content) {
        long eventId = getReminderEventId(context, content);
        if (eventId < 0 || !hasCalendarAccess(context)) return 0;
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                new String[]{CalendarContract.Events.STATUS, CalendarContract.Events.DELETED}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(1) == 0 ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The day of a date header ("yyyy-MM-dd 週三", only its first 10 characters are read) is today
     * or later.
     */
    public static boolean isNotPastDate(String date) {
        return date.substring(0, 10).compareTo(getDateString("-")) >= 0;
    }

    /**
     * Now lies between start and end ("HH:mm") of date ("yyyy-MM-dd"): the program is playing.
     */
    public static boolean isInPlaybackWindow(String date, String startTime, String endTime) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        return (date + " " + startTime).compareTo(now) <= 0 && (date + " " + endTime).compareTo(now) > 0;
    }

    /**
     * The program of date ("yyyy-MM-dd") starting at startTime ("HH:mm") is still to go on air,
     * so it can be booked.
     */
    public static boolean isUpcoming(String date, String startTime) {
        return (date + " " + startTime).compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())) > 0;
    }

    public static void setTextColorRes(Activity activity, TextView textView, int colorRes) {
        textView.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The message with OK, which opens the login page, and Cancel. The context must be an Activity.
     */
    public static void showLoginRequiredDialog(final Context context, int messageRes) {
        MessageDialogBuilder builder = new MessageDialogBuilder(context) {
            @Override
            public void onConfirmed() {
                openLoginPage(context);
            }
        };
        builder.setMessage(messageRes);
        builder.setNegativeButton(R.string.cancel);
        builder.showStyledDialog(builder.create());
    }

    /**
     * Opens a plan's payment page (credit card, or the plan a redeem code binds) in WebViewActivity,
     * whose page answers the activity with the menu of plans to show. context must be an Activity.
     */
    public static void subscribeMemberPlan(Context context, String name, String sid, String pageCode) {
        int env = Preferences.AppPrefs.getApiEnvironment(AppController.getInstance());
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("message", (env == 0 ? ApiUrls.onlineDepositUrl : ApiUrls.onlineDepositLwUrl) + "code=" + Uri.encode(pageCode)
                + "&sid=" + Uri.encode(sid) + "&name=" + Uri.encode(name) + "&token=" + Preferences.UserPrefs.getAccessToken(context).substring(7));
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * The redeem-code records page: "in" for type 1 members, "out" for the others.
     */
    public static String buildRedeemUrl(Activity activity) {
        String path = Preferences.UserPrefs.getType(activity) == 1 ? ApiUrls.redeemInPath : ApiUrls.redeemOutPath;
        return buildApiUrl(path) + Preferences.UserPrefs.getAccessToken(activity).substring(7);
    }

    /**
     * Reads the member again (member/get stores its type, which decides the plans offered), after
     * the member pages or a refresh may have changed it; a message, when given, is shown after.
     */
    public static void syncPlan(Context context, String title, String message) {
        new MemberGet(context) {
            @Override
            protected void onSuccess(JSONObject response) {
                if (message != null) {
                    MessageDialogBuilder builder = new MessageDialogBuilder(context);
                    setupMessageDialog(builder, title, message, R.string.ok, 0);
                    builder.create().show();
                }
            }
        };
    }

    /**
     * Set when a player screen is started; the players clear it when they close.
     */
    public static boolean playerStarted = false;

    /**
     * Opens the player for a content whose play authority is settled: VOD and series (types 6
     * and 7) in VodPlayerActivity, channels and live events in PlayerActivity. A preview is
     * checked again by the player ("check"), which learns from that check that it plays a preview.
     */
    public static void playContent(Context context, ContentObj content, boolean isPreview) {
        Intent intent = new Intent(context, content.type == 6 || content.type == 7 ? VodPlayerActivity.class : PlayerActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("check", isPreview);
        playerStarted = true;
        context.startActivity(intent);
    }

    /**
     * A tapped live event: the play authority is checked and the view is enabled again once it
     * is answered.
     */
    public static void playContent(Context context, ContentObj content, View view) throws ParseException {
        new ContentAuthority().verifyPlayAuthority(context, content, view);
    }

    /**
     * A tapped channel: logged-out users get the preview, others the play authority check.
     */
    public static void playVideo(Context context, ContentObj content) {
        new ContentAuthority().checkPreviewAuthority(context, content);
    }

    /**
     * Plays the first content that content/list gives for the menu, content id and keyword
     * (-1 or "" leaves one out), as a tapped channel.
     */
    public static void playFirstContent(final Context context, int menuId, int contentId, String keyword) {
        new ContentListRequest(context, menuId, contentId, keyword, 0, 1) {
            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray contentList = response.optJSONArray("contentList");
                if (contentList != null && contentList.length() > 0) {
                    playVideo(context, new ContentObj(contentList.optJSONObject(0)));
                }
            }
        };
    }

    /**
     * The three-day program guide of a channel.
     */
    public static void openEpgPage(Context context, ContentObj content) {
        Intent intent = new Intent(context, ProgramActivity.class);
        intent.putExtra("parentMenuId", content.menu.parentMenuId);
        intent.putExtra("menuId", content.menu.menuId);
        intent.putExtra("contentId", content.contentId);
        intent.putExtra("title", content.name);
        context.startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
