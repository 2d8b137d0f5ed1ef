/*
 * Reads and writes two private SharedPreferences files, "user" through UserPrefs and "app" through
 * AppPrefs, with key names gathered in UserPrefKeys and AppPrefKeys. Setters accept any key, while
 * each named getter reads one fixed key with one fixed type, so a value must be stored with the
 * setter whose type matches its getter or SharedPreferences throws ClassCastException on read.
 * Missing keys yield defaults: empty string, false, -1 for ints, and -1 or 0 for longs depending
 * on the file. Setters return early on a null context; getters use it directly and need it
 * non-null.
 */
package gttv.views.show.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 管理
 */
public class Preferences {

    // SharedPreferences names
    public static final String TAG = "d";
    /**
     * Each UserPrefs method opens this file and each AppPrefs method opens the "app" file, so the
     * same key text in both files names two separate values.
     */
    public static final String userPrefsName = "user";
    public static final String appPrefsName = "app";

    // SharedPreferences values
    public static class UserPrefKeys {
        // Preference keys
        public static final String uuidKey = "uuid";
        /**
         * Key texts are what is saved on the device; changing one makes values saved under the old
         * text unreachable, and the getter falls back to its default.
         */
        public static final String androidIdKey = "android_id";
        public static final String imsiKey = "imsi";
        public static final String imeiKey = "imei";
        public static final String carrierKey = "carrier";
        public static final String simOperatorKey = "sim_operator";
        public static final String phoneNumberKey = "phone_number";
        public static final String accessTokenKey = "accessToken";
        /**
         * Read as an int by getType, so it must be written with setUserInt; a String stored here
         * makes getType throw ClassCastException.
         */
        public static final String typeKey = "type";
        public static final String scopeKey = "scope";
        public static final String emailKey = "email";
        public static final String purchaseInfoKey = "purchase_info";
        public static final String vascTextIdKey = "vasc_text_id";
        /**
         * Read as a long, so it must be written with setUserLong; a value written with setUserInt
         * would not read back as a long.
         */
        public static final String tokenTimeKey = "token_time";
        public static final String deviceTokenKey = "deviceToken";
        public static final String ssoTokenKey = "ssoToken";
        public static final String nicknameKey = "nickname";
        /**
         * remainingKey holds a boolean, while the next key, remainingDayKey, holds a String.
         */
        public static final String remainingKey = "remaining";
        public static final String remainingDayKey = "remaining_day";
        public static final String userAccountKey = "user_account";
    }

    /**
     * versionCodeKey, apiEnvironmentKey and maxStreamingTimeKey are read as ints, show5gTimeKey as
     * a long, the push keys as Strings and the "is_" keys as booleans.
     */
    public static class AppPrefKeys {
        public static final String versionCodeKey = "version_code";
        public static final String pushMessageKey = "push_message";
        public static final String pushLiveMessageKey = "push_live_message";
        public static final String pushDateKey = "push_date";
        public static final String pushLiveDateKey = "push_live_date";
        public static final String pushUrlKey = "push_url";
        public static final String apiEnvironmentKey = "api_environment";
        public static final String isBackDoorKey = "is_back_door";
        public static final String isMaintenanceKey = "is_maintenance";
        public static final String isBackgroundKey = "is_background";

        public static final String isOnboardingKey = "is_showonboarding";
        public static final String isHomeIntroKey = "is_show_home_intro";
        public static final String isPlayIntroKey = "is_show_play_intro";
        public static final String maxStreamingTimeKey = "max_streaming_time";
        public static final String show5gTimeKey = "show_5g_time";
        public static final String isAgreementKey = "is_showagreement";
        public static final String isFirstEnterKey = "is_first_enter";
    }

    // Shared preferences
    public static class UserPrefs {

        /**
         * Removes every key in the user file, including identifiers such as uuid, and leaves the
         * app file untouched; apply() updates memory at once and writes to disk later.
         */
        public static void clearUser(Context context) {
            if (context == null) return;
            context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).edit().clear().apply();
        }

        /**
         * After apply() the new value is visible to the getters at once, even before the disk
         * write finishes.
         */
        public static void setUserInt(Context context, String key, int value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        }

        /**
         * value must not be null: putBoolean takes a primitive, so a null Boolean is unboxed and
         * throws NullPointerException.
         */
        public static void setUserBoolean(Context context, String key, Boolean value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        /**
         * The setter that tokenTimeKey needs, since getTokenTime reads a long.
         */
        public static void setUserLong(Context context, String key, long value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        }

        /**
         * Blocks the calling thread until the file is written, and the boolean that commit returns
         * is dropped.
         */
        public static void setUserString(Context context, String key, String value) {
            if (context == null) return;
            // commit() writes synchronously, unlike the other setters
            context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE)
                    .edit().putString(key, value).commit();
        }

        /**
         * Like every String getter here, returns "" when the key was never stored.
         */
        public static String getUuid(Context context) {
            return getStringPref(context, UserPrefKeys.uuidKey);
        }

        public static String getAndroidId(Context context) {
            return getStringPref(context, UserPrefKeys.androidIdKey);
        }

        public static String getImsi(Context context) {
            return getStringPref(context, UserPrefKeys.imsiKey);
        }

        public static String getImei(Context context) {
            return getStringPref(context, UserPrefKeys.imeiKey);
        }

        public static String getCarrier(Context context) {
            return getStringPref(context, UserPrefKeys.carrierKey);
        }

        public static String getSimOperator(Context context) {
            return getStringPref(context, UserPrefKeys.simOperatorKey);
        }

        public static String getPhoneNumber(Context context) {
            return getStringPref(context, UserPrefKeys.phoneNumberKey);
        }

        public static String getAccessToken(Context context) {
            return getStringPref(context, UserPrefKeys.accessTokenKey);
        }

        /**
         * The Integer from getIntPref is unboxed; -1 when the key is absent.
         */
        public static int getType(Context context) {
            return getIntPref(context, UserPrefKeys.typeKey);
        }

        public static String getScope(Context context) {
            return getStringPref(context, UserPrefKeys.scopeKey);
        }

        public static String getEmail(Context context) {
            return getStringPref(context, UserPrefKeys.emailKey);
        }

        public static String getPurchaseInfo(Context context) {
            return getStringPref(context, UserPrefKeys.purchaseInfoKey);
        }

        public static String getVascTextId(Context context) {
            return getStringPref(context, UserPrefKeys.vascTextIdKey);
        }

        /**
         * Returns -1 when no time was stored, so -1 stands for "never set".
         */
        public static long getTokenTime(Context context) {
            return getLongPref(context, UserPrefKeys.tokenTimeKey);
        }

        public static String getDeviceToken(Context context) {
            return getStringPref(context, UserPrefKeys.deviceTokenKey);
        }

        public static String getSsoToken(Context context) {
            return getStringPref(context, UserPrefKeys.ssoTokenKey);
        }

        public static String getNickname(Context context) {
            return getStringPref(context, UserPrefKeys.nicknameKey);
        }

        /**
         * Returned boxed, but getBoolean with a false default never yields null here, so callers
         * get false when the key is absent.
         */
        public static Boolean isRemaining(Context context) {
            return getBooleanPref(context, UserPrefKeys.remainingKey);
        }

        public static String getRemainingDay(Context context) {
            return getStringPref(context, UserPrefKeys.remainingDayKey);
        }

        public static String getUserAccount(Context context) {
            return getStringPref(context, UserPrefKeys.userAccountKey);
        }

        /**
         * putString with a null value removes a key in SharedPreferences, so after
         * setUserString(ctx, key, null) this returns "" again.
         */
        private static String getStringPref(Context context, String key) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getString(key, "");
        }

        private static Boolean getBooleanPref(Context context, String key) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getBoolean(key, false);
        }

        /**
         * The user file's long default is -1, while AppPrefs uses 0 for absent longs.
         */
        private static Long getLongPref(Context context, String key) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getLong(key, -1L);
        }

        private static Integer getIntPref(Context context, String key) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getInt(key, -1);
        }

        /**
         * Public read of any boolean key in the user file with default false, matching the private
         * getBooleanPref.
         */
        public static Boolean getFlag(Context context, String key) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getBoolean(key, false);
        }


    }

    /**
     * Same pattern as UserPrefs but on the "app" file, so clearUser never touches these values and
     * clearAll never touches the user file.
     */
    public static class AppPrefs {

        public static void clearAll(Context context) {
            if (context == null) return;
            context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit().clear().apply();
        }

        public static void setBooleanPref(Context context, String key, boolean value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        public static void setIntPref(Context context, String key, int value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        }

        public static void setLongPref(Context context, String key, long value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        }

        public static void setStringPref(Context context, String key, String value) {
            if (context == null) return;
            SharedPreferences.Editor editor = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }

        private static boolean getBooleanPref(Context context, String key) {
            return context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).getBoolean(key, false);
        }

        private static String getStringPref(Context context, String key) {
            return context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).getString(key, "");
        }

        /**
         * Default 0, unlike -1 in UserPrefs, so get5gShowTime returns 0 when nothing was stored.
         */
        private static long getLongPref(Context context, String key) {
            return context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).getLong(key, 0L);
        }

        /**
         * -1 on absence, the same value as AppConstants.invalidValue.
         */
        private static Integer getIntPref(Context context, String key) {
            return context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).getInt(key, -1);
        }

        public static int getVersionCode(Context context) {
            return getIntPref(context, AppPrefKeys.versionCodeKey);
        }

        public static String getPushMessage(Context context) {
            return getStringPref(context, AppPrefKeys.pushMessageKey);
        }

        public static String getPushLiveMessage(Context context) {
            return getStringPref(context, AppPrefKeys.pushLiveMessageKey);
        }

        public static String getPushDate(Context context) {
            return getStringPref(context, AppPrefKeys.pushDateKey);
        }

        public static String getPushLiveDate(Context context) {
            return getStringPref(context, AppPrefKeys.pushLiveDateKey);
        }

        public static String getPushUrl(Context context) {
            return getStringPref(context, AppPrefKeys.pushUrlKey);
        }

        /**
         * Returns -1 until an int is stored under api_environment.
         */
        public static int getApiEnvironment(Context context) {
            return getIntPref(context, AppPrefKeys.apiEnvironmentKey);
        }

        public static boolean isBackDoor(Context context) {
            return getBooleanPref(context, AppPrefKeys.isBackDoorKey);
        }

        public static boolean isMaintenance(Context context) {
            return getBooleanPref(context, AppPrefKeys.isMaintenanceKey);
        }

        public static boolean isBackground(Context context) {
            return getBooleanPref(context, AppPrefKeys.isBackgroundKey);
        }

        /**
         * These "shown" checks return false on a fresh install until setBooleanPref stores true
         * under their key.
         */
        public static boolean isOnboardingShown(Context context) {
            return getBooleanPref(context, AppPrefKeys.isOnboardingKey);
        }

        public static boolean isHomeIntroShown(Context context) {
            return getBooleanPref(context, AppPrefKeys.isHomeIntroKey);
        }

        public static boolean isPlayIntroShown(Context context) {
            return getBooleanPref(context, AppPrefKeys.isPlayIntroKey);
        }

        /**
         * -1 when unset, read as an int, so the value must be written with setIntPref.
         */
        public static int getMaxStreamingTime(Context context) {
            return getIntPref(context, AppPrefKeys.maxStreamingTimeKey);
        }

        public static long get5gShowTime(Context context) {
            return getLongPref(context, AppPrefKeys.show5gTimeKey);
        }

        public static boolean isAgreementShown(Context context) {
            return getBooleanPref(context, AppPrefKeys.isAgreementKey);
        }

        public static boolean isFirstEnter(Context context) {
            return getBooleanPref(context, AppPrefKeys.isFirstEnterKey);
        }
    }

}
