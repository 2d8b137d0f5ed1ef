/*
 * Checks ContentAuthority through a callback that records each outcome as "<contentId> play" or
 * "<contentId> preview", so the order and kind of results compare as one list. content builds a
 * content of a given menu with a start and end taken from day, which formats the current time
 * moved by whole days. The tests cover checkPlayable against the broadcast window,
 * checkPreviewAuthority and verifyPlayAuthority for a guest and for a member without a plan, and
 * that a check which opens the plans screen leaves later checks working.
 */
package gttv.views.show.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import gttv.views.show.AppTestBase;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.service.object.ContentObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The play permission rules: the broadcast window and the free menu. */
public class ContentAuthorityTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so each test's record starts empty.
     */
    private final List<String> dispatched = new ArrayList<>();

    /**
     * Each call makes a new ContentAuthority, all writing to the same record.
     */
    private ContentAuthority authority() {
        ContentAuthority authority = new ContentAuthority();
        authority.setCallback(new ContentAuthority.AccessCallback() {
            @Override
            public void onAuthorityResult(ContentObj content, boolean isPreview) {
                dispatched.add(content.contentId + (isPreview ? " preview" : " play"));
            }

            @Override
            public void onCancel() {
            }
        });
        return authority;
    }

    private static String day(int offset) {
        // An offset of -1 gives this time yesterday, in the format the content's dates use.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /**
     * parentMenuId is fixed at 3; only the menu and the window change between calls.
     */
    private static ContentObj content(int id, int menuId, String menuName, String start, String end) throws JSONException {
        return new ContentObj(new JSONObject().put("contentId", id).put("type", 5).put("name", "n" + id).put("menuId", menuId)
                .put("menuName", menuName).put("parentMenuId", 3).put("startDate", start).put("endDate", end));
    }

    @Test
    public void broadcastWindowDecidesBetweenPlayAndTheEndedDialog() throws JSONException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View tapped = new View(activity);
        // Disabled as if just tapped; an ended show has to turn it back on.
        tapped.setEnabled(false);
        // Window from two days ago to yesterday: the ended dialog is shown and nothing is
        // dispatched.
        authority().checkPlayable(activity, content(1, 31, "演唱會", day(-2), day(-1)), tapped);
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本節目已播畢", shadowOf(ended).getTitle().toString());
        assertTrue("the tapped item can be tapped again", tapped.isEnabled());
        // A window around now plays, and so does a content with empty dates.
        authority().checkPlayable(activity, content(2, 31, "演唱會", day(-1), day(1)), null);
        authority().checkPlayable(activity, content(3, 31, "演唱會", "", ""), null);
        assertEquals(List.of("2 play", "3 play"), dispatched);
    }

    @Test
    public void freeMenuPlaysInFullAndGuestsPreviewTheRest() throws JSONException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentObj free = content(104, 23, "免費頻道", "", "");
        ContentObj paid = content(101, 21, "新聞頻道", "", "");
        // logged out: a tapped channel plays in full when free, as a preview otherwise
        authority().checkPreviewAuthority(activity, free);
        authority().checkPreviewAuthority(activity, paid);
        assertEquals(List.of("104 play", "101 preview"), dispatched);
        // a tapped live event plays nothing for a guest, even when free
        authority().verifyPlayAuthority(activity, free, null);
        assertEquals(2, dispatched.size());
        // No plans screen or other activity is opened for the guest either.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // signed in without any plan, the free menu still plays
        signIn("222222");
        authority().verifyPlayAuthority(activity, free, null);
        assertEquals(List.of("104 play", "101 preview", "104 play"), dispatched);
    }

    @Test
    public void aPreviewCheckThatOpensThePlansLeavesLaterChecksRunning() throws JSONException {
        signIn("222222");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentObj paid = content(101, 21, "新聞頻道", "", "");
        // Without a plan, the paid channel opens the plans screen for its menu 21 instead of
        // dispatching.
        authority().checkPreviewAuthority(activity, paid);
        assertEquals(21, nextStarted(SettingContentActivity.class).getIntExtra("menuId", 0));
        // A later check on a new authority still runs and opens the plans screen again.
        authority().verifyPlayAuthority(activity, paid, null);
        assertEquals(21, nextStarted(SettingContentActivity.class).getIntExtra("menuId", 0));
    }
}
