/*
 * Drives the channel list, the My TV list and the program guide through the AppTestBase helpers to
 * check a channel row's heart icon and the login prompts. A signed-in user adds a channel with one
 * click and removes it only after a confirm dialog, and each change is checked on a freshly opened
 * My TV list. A signed-out user is sent to LoginWebViewActivity from both the heart and the
 * booking button.
 */
package gttv.views.show.view.button;

import static gttv.views.show.search.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.epg.ProgramActivity;
import gttv.views.show.service.object.SelectionObj;
import gttv.views.show.view.webview.LoginWebViewActivity;

import org.junit.Test;

/** The favourite button of a channel row, and the login both buttons ask of a logged-out user. */
public class FavoriteButtonNewTest extends AppTestBase {

    /**
     * The favourite state is the selected flag of the SelectionObj kept as the icon's tag, so a
     * tag of another type fails with ClassCastException instead of reading as off.
     */
    private static boolean on(View tvList, String channel) {
        return ((SelectionObj) row(tvList, channel).findViewById(R.id.love_icon).getTag()).selected;
    }

    @Test
    public void favouriteToggledOnAndOffSeenInMyTv() {
        signIn("111111");
        MainNewActivity main = openMain();
        View tvList = openTvList(main);
        // The starting state the steps below rely on: this user already favours one channel and
        // not the other.
        assertTrue(on(tvList, "新聞一台"));
        assertFalse(on(tvList, "財經新聞台"));
        row(tvList, "財經新聞台").findViewById(R.id.love_icon).performClick();   // adding asks nothing
        // The icon flips only once the click's work completes, so the test polls with waitFor
        // instead of asserting at once.
        waitFor(() -> on(tvList, "財經新聞台"));
        View myTv = openMyTv(main);
        waitFor(() -> find(myTv, "財經新聞台") != null);
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD", "新聞一台", "財經新聞台"), texts(myTv));

        // Reopened so the state is read from a new list, not from the row that was just clicked.
        View again = openTvList(main);
        assertTrue(on(again, "財經新聞台"));
        row(again, "財經新聞台").findViewById(R.id.love_icon).performClick();
        assertTrue(confirmDialog().contains(main.getString(R.string.remove_favorite_check_text)));
        waitFor(() -> !on(again, "財經新聞台"));
        View after = openMyTv(main);
        waitFor(() -> find(after, "新聞一台") != null);
        assertEquals(asList("收藏", "預約", "紀錄", "TV", "VOD", "新聞一台"), texts(after));
    }

    /** The screen the app opened last, after those opened before. */
    private static String opened() {
        // Each call consumes one recorded start, so repeated calls walk the queue and give null
        // once it is empty.
        Intent next = shadowOf(AppController.getInstance()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() {
        MainNewActivity main = openMain();
        View tvList = openTvList(main);
        // The empty body is enough because opened() itself consumes a start; draining first leaves
        // only the starts the clicks below cause.
        while (opened() != null) {   // the main screen itself asked for the login page on resume
        }
        row(tvList, "財經新聞台").findViewById(R.id.love_icon).performClick();
        assertTrue(confirmDialog().contains(main.getString(R.string.favorite_please_login_message)));
        assertEquals(LoginWebViewActivity.class.getName(), opened());
        // A logged-out click must leave the channel unmarked.
        assertFalse(on(tvList, "財經新聞台"));

        ProgramActivity guide = openGuide(tvList, "新聞一台");
        row(guidePage(guide, 1), "晚間新聞").findViewById(R.id.booking_button).performClick();
        assertTrue(confirmDialog().contains(main.getString(R.string.booking_please_login_message)));
        assertEquals(LoginWebViewActivity.class.getName(), opened());
    }
}
