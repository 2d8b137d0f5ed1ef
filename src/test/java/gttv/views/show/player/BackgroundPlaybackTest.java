/*
 * Checks that leaving a player while it plays hands its stream to PlayerService. Stopping the live
 * or VOD screen starts the service with ACTION_START and a content object whose tvImageUrl carries
 * the stream URL. The first test then runs the service itself through a ServiceController, reads
 * its background player by reflection and taps the foreground notification's actions: action 0
 * toggles pause and play, and action 1 stops the service. It also checks that the service's worker
 * thread ends on destroy and that returning to the screen stops the service. A back-button exit
 * starts no service at all. Sign-in and opening the concert reuse ChatTest's helpers.
 */
package gttv.views.show.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.PlanSubscribeRequest;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.play.PlayerService;
import gttv.views.show.util.Preferences.AppPrefs;
import gttv.views.show.util.ShowUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Background playback: the live player left while it plays hands its stream to PlayerService. */
public class BackgroundPlaybackTest extends AppTestBase {

    /**
     * The concert's live stream URL. It is compared both with the handed-over content and with the
     * URL of the player the service builds.
     */
    static final String STREAM = "https://prod.streaming.example/live/2201/index.m3u8";

    /** The player the service plays in the background, or null. */
    static VasExoPlayer playing(PlayerService service) throws Exception {
        // Two reflective reads: the service's backgroundPlayer field, then that object's player
        // field.
        Field background = PlayerService.class.getDeclaredField("backgroundPlayer");
        Field player = VasBackgroundPlayer.class.getDeclaredField("player");
        background.setAccessible(true);
        player.setAccessible(true);
        return (VasExoPlayer) player.get(background.get(service));
    }

    static ShadowApplication app() {
        // The application's shadow, which records the services that were started and stopped.
        return shadowOf(AppController.getInstance());
    }

    /** Taps a notification action and hands the service the intent it starts. */
    static Notification tap(ServiceController<PlayerService> service, int action) throws Exception {
        // Sending the action's pending intent only records a service start, so the next line takes
        // that intent and delivers it to the same service as start id 2.
        shadowOf(service.get()).getLastForegroundNotification().actions[action].actionIntent.send();
        service.withIntent(app().getNextStartedService()).startCommand(0, 2);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void theStreamGoesOnInTheBackgroundAndItsNotificationPausesAndResumesIt() throws Exception {
        ChatTest.signInWithLivePass();
        ActivityController<PlayerActivity> screen = ChatTest.openConcert(ChatTest.liveTab(), 0);
        // Clears earlier starts, so the next started service can only come from leaving the
        // screen.
        app().clearStartedServices();
        screen.pause().stop();
        Intent start = app().getNextStartedService();
        assertEquals(PlayerService.PlayerActions.ACTION_START, start.getAction());
        assertEquals(STREAM, ((ContentObj) start.getParcelableExtra("content")).tvImageUrl);

        // The service is created and started by hand with the captured intent as start id 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        assertTrue(AppPrefs.isBackground(AppController.getInstance()));
        VasExoPlayer first = playing(service.get());
        assertEquals(STREAM, first.getVideoUrl());
        assertTrue(first.getPlayer().getPlayWhenReady());
        // While the stream plays, notification action 0 is the pause action.
        assertEquals("pause", shadowOf(service.get()).getLastForegroundNotification().actions[0].title);

        assertEquals("play", tap(service, 0).actions[0].title);
        assertFalse(first.getPlayer().getPlayWhenReady());
        // Pausing stops the first player, and the service then holds none.
        assertNull(playing(service.get()));

        assertEquals("pause", tap(service, 0).actions[0].title);
        // Resuming builds a player again on the same stream, which plays at once.
        assertEquals(STREAM, playing(service.get()).getVideoUrl());
        assertTrue(playing(service.get()).getPlayer().getPlayWhenReady());

        tap(service, 1);
        // Action 1 makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // and, destroyed, ends its worker thread
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Thread worker = ((Looper) looper.get(service.get())).getThread();
        service.destroy();
        waitFor(() -> !worker.isAlive());

        // Back on the screen, the player stops the service
        while (app().getNextStoppedService() != null) {
            // drops the stops made before
        }
        // Earlier stops have been drained, so the next recorded stop must come from this restart
        // and resume.
        screen.restart().resume();
        assertEquals(PlayerService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aBackButtonExitStartsNoService() {
        ChatTest.signInWithLivePass();
        ActivityController<PlayerActivity> screen = ChatTest.openConcert(ChatTest.liveTab(), 0);
        app().clearStartedServices();
        // Leaves through the back button before the lifecycle runs down, which must not hand the
        // stream over.
        screen.get().findViewById(R.id.back_button).performClick();
        screen.pause().stop().destroy();
        assertNull(app().getNextStartedService());
    }

    @Test
    public void theVodPlayerHandsItsStreamOverToo() {
        signIn("111111");
        AtomicBoolean answered = new AtomicBoolean();
        // Subscribes the member through the API so the VOD content can be played.
        new PlanSubscribeRequest(AppController.getInstance(), 31, -1, -1) {
            @Override
            protected void onSuccess(JSONObject response, String message) {
                answered.set(true);
            }
        };
        waitFor(answered::get);
        // 星際旅程 (menu 41), opened the way a notification's content is
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // Cleared so the wait sees only the player activity that playFirstContent starts.
        app().clearNextStartedActivities();
        ShowUtils.playFirstContent(main, 41, 301, "");
        waitFor(() -> app().peekNextStartedActivity() != null);
        ActivityController<VodPlayerActivity> screen = Robolectric.buildActivity(VodPlayerActivity.class, app().getNextStartedActivity()).setup();
        VasExoPlayer video = screen.get().findViewById(R.id.vas_player);
        // Leaves only once the video player exists, so there is a stream to hand over.
        waitFor(() -> video.getPlayer() != null);
        app().clearStartedServices();
        screen.pause().stop();
        Intent start = app().getNextStartedService();
        assertEquals(PlayerService.PlayerActions.ACTION_START, start.getAction());
        assertEquals("https://prod.streaming.example/vod/3301/index.m3u8", ((ContentObj) start.getParcelableExtra("content")).tvImageUrl);
    }
}
