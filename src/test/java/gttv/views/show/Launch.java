/*
 * Walks the app from its launcher screen through up to three more screens and prints the visible
 * texts of each one. After the first screen, each Intent the application context records as
 * started is rebuilt into an activity by its class name. That activity is given three seconds of
 * looper idling before its texts are gathered. It stops early once five seconds pass with no new
 * Intent.
 */
package gttv.views.show;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the replacement server, then the launcher under Robolectric with the
 * host setting pointing at it. It prints each screen the app reaches. With -Dlaunch.code=<login
 * code> a member signs in first, as the CpMpAP login flow does. Not part of `mvn test`.
 */
public class Launch extends AppTestBase {

    @Test
    public void start() {
        // An empty default means no sign-in, so the launcher is reached as a guest.
        String code = System.getProperty("launch.code", "");
        if (!code.isEmpty()) {
            signIn(code);
        }
        Activity activity = Robolectric.buildActivity(MainLogin.class).setup().get();
        print(activity);
        // At most three follow-on screens are printed, so a screen that keeps starting others
        // cannot loop forever.
        for (int i = 0; i < 3; i++) {
            Intent next = waitForNextActivity();
            if (next == null) {
                break;
            }
            activity = startActivity(next);
            print(activity);
        }
    }

    /**
     * Polls the recorded started activities for up to five seconds and answers null when none
     * appears.
     */
    private static Intent waitForNextActivity() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(AppController.getInstance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The condition already holds, so this only runs one idle pass of the main looper
            // before polling again.
            waitFor(() -> true);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) {
        try {
            // The cast is unchecked because the class comes from the Intent's component name,
            // which is taken to be an Activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            long end = System.currentTimeMillis() + 3000;
            // Idles the main looper for three seconds so that replies to the screen's requests
            // land before its texts are read.
            waitFor(() -> System.currentTimeMillis() > end);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
    }

    /**
     * Visits views depth first in child order. A view that isn't shown is skipped along with its
     * whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
