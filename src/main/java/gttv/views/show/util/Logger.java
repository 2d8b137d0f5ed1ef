/*
 * Static wrappers over android.util.Log, one per level, that prefix each tag with "GT/", so
 * logInfo("Player", "start") logs under "GT/Player"; no state is kept.
 */
package gttv.views.show.util;

import android.util.Log;

/**
 * Logger 日志
 */
public class Logger {

    // Log tags
    public static final String logTag = "GT";

    public static void logInfo(String tag, String message) {
        String fullTag = logTag + "/" + tag;
        Log.i(fullTag, message);
    }

    public static void logDebug(String tag, String message) {
        String fullTag = logTag + "/" + tag;
        Log.d(fullTag, message);
    }

    /**
     * ex must be non-null, since its message is read; a null message is appended as text, giving
     * e.g. "load failed; null".
     */
    public static void logError(String tag, String message, Exception ex) {
        String fullTag = logTag + "/" + tag;
        String fullMessage = message + "; " + ex.getMessage();
        Log.e(fullTag, fullMessage, ex);
    }

    public static void logWarning(String tag, String message) {
        String fullTag = logTag + "/" + tag;
        Log.w(fullTag, message);
    }

    public static void logVerbose(String tag, String message) {
        String fullTag = logTag + "/" + tag;
        Log.v(fullTag, message);
    }
}
