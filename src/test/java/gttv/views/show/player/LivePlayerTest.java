/*
 * Drives the live-event screens of the main screen's 5G tab. liveTab signs a member in through
 * ChatTest, opens the tab and dismisses the bulletin and its confirmation dialog. Each test then
 * taps an event card using helpers from PlayerActivityTest. One test opens the started
 * PlayerActivity and checks its four angle players; the other expects a refusal dialog and no
 * started screen.
 */
package gttv.views.show.player;

import static gttv.views.show.player.PlayerActivityTest.dialog;
import static gttv.views.show.player.PlayerActivityTest.mainScreen;
import static gttv.views.show.player.PlayerActivityTest.open;
import static gttv.views.show.player.PlayerActivityTest.pass;
import static gttv.views.show.player.PlayerActivityTest.started;
import static gttv.views.show.player.PlayerActivityTest.tap;
import static gttv.views.show.player.PlayerActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;


import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.R;


import org.junit.Test;

/** Live events, tapped in the main screen's 5G tab by a member who bought the live pass. */
public class LivePlayerTest extends AppTestBase {

    /** Signs the telecom member in, who pays the live pass by the telecom bill, then opens the 5G tab. */
    static Activity liveTab() {
        ChatTest.signInWithLivePass();
        Activity main = mainScreen("5G");
        // The tab gets 500 ms before the bulletin's cancel button is clicked, and the dialog that
        // follows is accepted with its positive button.
        pass(500);
        main.findViewById(R.id.bulletin_cancel).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return main;
    }

    @Test
    public void multiAngleEventPlaysFourAnglesAndSwapsThem() {
        Activity main = liveTab();
        tap(main, "職業籃球多視角", R.id.item_img);
        PlayerActivity player = open(started()).get();
        int[] slots = {R.id.vas_player, R.id.left_player, R.id.center_player, R.id.right_player};
        String[] urls = {"", "/angle2", "/angle3", "/angle4"};
        waitFor(() -> video(player, R.id.right_player).getPlayer() != null);
        for (int i = 0; i < 4; i++) {
            assertEquals("https://prod.streaming.example/live/2203" + urls[i] + "/index.m3u8", video(player, slots[i]).getVideoUrl());
        }
        // a tap on the third angle moves it to the main slot
        video(player, R.id.center_player).getVideoView().getOverlayFrameLayout().performClick();
        assertEquals("視角3", ((TextView) player.findViewById(R.id.vision_text_1)).getText().toString());
        assertEquals("視角1", ((TextView) player.findViewById(R.id.vision_text_3)).getText().toString());
    }

    @Test
    public void eventNotYetStartedIsRefusedWithADialog() {
        Activity main = liveTab();
        tap(main, "夏日音樂節", R.id.item_img);
        AlertDialog dialog = dialog();
        assertEquals("此節目尚未開播", shadowOf(dialog).getTitle().toString());
        // A null next started activity shows the tap produced only the dialog and no player
        // screen.
        assertNull(shadowOf(AppController.getInstance()).getNextStartedActivity());
    }
}
