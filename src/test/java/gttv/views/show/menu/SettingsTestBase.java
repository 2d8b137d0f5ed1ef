package gttv.views.show.menu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.ContentListRequest;
import gttv.views.show.service.object.ContentObj;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ways into the settings screens, as a member reaches them from the main screen. */
public abstract class SettingsTestBase extends AppTestBase {

    /** Signs the member in and opens the main screen once its menus are in. */
    protected static MainNewActivity mainScreen(String code) {
        signIn(code);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitFor(() -> !MainNewActivity.allMenus.isEmpty());
        return main;
    }

    /** The main screen's menu button, then the entry at that position of the settings menu. */
    protected static Activity openEntry(MainNewActivity main, int position) {
        main.findViewById(R.id.menu_button).performClick();
        return openEntry((SettingMenuEntryActivity) next(main), position);
    }

    protected static Activity openEntry(SettingMenuEntryActivity menu, int position) {
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(menu);
    }

    /** Builds the activity the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The content the replacement lists first in a menu. */
    protected static ContentObj content(Activity activity, int menuId, int contentId) {
        AtomicReference<ContentObj> found = new AtomicReference<>();
        new ContentListRequest(activity, menuId, -1, "", 0, 50) {
            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("contentList");
                for (int i = 0; i < list.length(); i++) {
                    if (list.optJSONObject(i).optInt("contentId") == contentId) {
                        found.set(new ContentObj(list.optJSONObject(i)));
                    }
                }
            }
        };
        waitFor(() -> found.get() != null);
        return found.get();
    }

    /** The shown text view whose text starts with the given text, or null. */
    protected static TextView text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text) != null;
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor(() -> shows(activity, text));
    }

    /** Clicks the text, or the nearest of its parents that takes clicks. */
    protected static void click(Activity activity, String text) {
        waitForText(activity, text);
        View view = text(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a dialog other than the one shown before. */
    protected static AlertDialog newDialog(AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
