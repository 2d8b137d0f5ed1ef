/*
 * Two PlayerActivity instances of the same concert are opened by one signed-in member, and each
 * sends messages to the other through chat room ROOM on the test server. Shared helpers, also used
 * by the other player tests, sign in with the live pass and open the live tab past its bulletins
 * and reminder dialog. Another helper taps the concert's picture and builds the player that tap
 * starts, and chat reads the lines the panel shows. openConcert waits until at least inRoom
 * players are subscribed, so each call's count must be one more than the number of players already
 * open.
 */
package gttv.views.show.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.PlanSubscribeRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live player's chat: two players of the concert (content 201, which has a room) talk through the replacement. */
public class ChatTest extends AppTestBase {

    /**
     * The chat topic of content 201; the server's subscriber list for it is how the tests know
     * which players have joined.
     */
    static final String ROOM = "/topic/chat/201";

    /** Signs u-1001 in with the live pass bought by telecom bill, as the offers screen buys it. */
    static void signInWithLivePass() {
        signIn("111111");
        AtomicBoolean answered = new AtomicBoolean();
        // Both the success and failure answers end the wait, so the helper returns either way.
        new PlanSubscribeRequest(AppController.getInstance(), 21, -1, -1) {
            @Override
            protected void onSuccess(JSONObject response, String message) {
                answered.set(true);
            }

            @Override
            protected void onFailure(int responseCode, String message) {
                answered.set(true);   // bought by an earlier test of the class
            }
        };
        waitFor(answered::get);
    }

    /** The main screen's live tab, its bulletin and once-a-day 5G reminder closed. */
    static MainNewActivity liveTab() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // A bulletin shows on the main screen and again after switching to the tab tagged 2, so it
        // is closed twice.
        waitFor(() -> main.findViewById(R.id.bulletin_layout).isShown());
        main.findViewById(R.id.bulletin_cancel).performClick();
        main.findViewById(R.id.navigation_menu_view).findViewWithTag(2).performClick();
        waitFor(() -> main.findViewById(R.id.bulletin_layout).isShown());
        main.findViewById(R.id.bulletin_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    /** Taps the concert's picture in the live tab and opens the player it starts, once its stream and chat are in. */
    static ActivityController<PlayerActivity> openConcert(MainNewActivity main, int inRoom) {
        waitFor(() -> find(main.getWindow().getDecorView(), "星光演唱會") != null);
        View row = find(main.getWindow().getDecorView(), "星光演唱會");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Cleared so the wait below sees only the player this tap starts.
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        row.findViewById(R.id.item_img).performClick();
        waitFor(() -> shadowOf(AppController.getInstance()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(AppController.getInstance()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // The room count tells that this player's chat has joined, which is why callers pass 1 and
        // then 2.
        waitFor(() -> player.get().findViewById(R.id.live_text).isShown() && server.chatSubscribers(ROOM).size() >= inRoom);
        return player;
    }

    static View find(View view, String text) {
        // Matches the whole text, unlike the prefix match in the settings tests; isShown also
        // requires every ancestor to be visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The lines the chat panel shows. */
    static List<String> chat(Activity player) {
        RecyclerView list = player.findViewById(R.id.chat_list);
        List<String> lines = new ArrayList<>();
        // Reads only the rows the RecyclerView has attached as children, each expected to be a
        // TextView.
        for (int i = 0; i < list.getChildCount(); i++) lines.add(((TextView) list.getChildAt(i)).getText().toString());
        return lines;
    }

    static void type(Activity player, String text) {
        ((EditText) player.findViewById(R.id.chat_edit)).setText(text);
    }

    @Test
    public void twoPlayersInTheRoomSeeEachOthersMessages() {
        signInWithLivePass();
        MainNewActivity main = liveTab();
        PlayerActivity a = openConcert(main, 1).get(), b = openConcert(main, 2).get();
        // Both subscribers carry the same name, because both players belong to the one signed-in
        // member.
        assertEquals(Arrays.asList("小明", "小明"), server.chatSubscribers(ROOM));

        a.findViewById(R.id.chat_icon).performClick();
        b.findViewById(R.id.chat_icon).performClick();
        assertTrue(a.findViewById(R.id.chat_layout).isShown() && b.findViewById(R.id.chat_layout).isShown());
        type(a, "哈囉");
        a.findViewById(R.id.send_button).performClick();
        waitFor(() -> chat(b).contains("小明 : 哈囉"));

        type(b, "大家好");
        ((EditText) b.findViewById(R.id.chat_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending from the keyboard clears the field at once, before any echo arrives.
        assertEquals("", ((EditText) b.findViewById(R.id.chat_edit)).getText().toString());
        waitFor(() -> chat(a).size() == 2 && chat(b).size() == 2);
        assertEquals(Arrays.asList("小明 : 哈囉", "小明 : 大家好"), chat(a));
        // Both panels end with the same two lines in the same order.
        assertEquals(chat(a), chat(b));
    }
}
