/*
 * Exercises PlayerActivity under Robolectric, from a channel tapped on the main screen to a
 * playing stream. Static helpers search view trees for shown text and open MainNewActivity on a
 * tab. They also tap a channel, capture the Intent the app starts and build the player from it.
 * The tests check stream URLs, device refusals, the inspection and viewing-cap dialogs, rows
 * reaching the test server, and the card, category and guide overlays. Call order matters: signIn
 * comes before tapChannel, tap clears recorded starts so started sees only the start its click
 * caused, and open asserts the Intent targets PlayerActivity before building it.
 */
package gttv.views.show.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.Player;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.MemberDeviceDelete;
import gttv.views.show.api.MemberDeviceList;
import gttv.views.show.api.PlayRecordListRequest;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.view.MarqueeTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live player, from a channel tapped in the main screen's TV tab to a playing stream. */
public class PlayerActivityTest extends AppTestBase {

    static final String STREAM = "https://prod.streaming.example/live/%d/index.m3u8";

    /**
     * A depth-first search that returns the first TextView whose text equals text exactly and that
     * isShown, so hidden copies of a label are skipped. It returns null when nothing matches,
     * which the waitFor conditions treat as not yet.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Climbs from a view inside a list item to the item's root, the direct child of its
     * RecyclerView, so a click goes to the whole row. The view must lie inside a RecyclerView.
     */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Holds the test for ms milliseconds of wall-clock time through a waitFor condition that turns
     * true only after the deadline; pass(500) returns once 500 ms have gone.
     */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Builds and sets up the main activity and waits for the 熱門頻道 label to show, then waits 300 ms
     * more before clicking the shown label tab. The tab text must match exactly and be visible;
     * otherwise find returns null and the click throws.
     */
    static Activity mainScreen(String tab) {
        Activity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> find(root, "熱門頻道") != null);
        pass(300);
        find(root, tab).performClick();
        return main;
    }

    /** Taps the item named name (or its view viewId) once it shows under the main screen's lists. */
    static void tap(Activity main, String name, int viewId) {
        // Keeps the match found inside the lambda so it can be used after waitFor returns.
        AtomicReference<View> item = new AtomicReference<>();
        // The bottom container is searched first and the top only when the bottom has no match, so
        // a name present in both resolves to the bottom one.
        waitFor(() -> item.updateAndGet(v -> find(main.findViewById(R.id.bottom_container), name)) != null
                || item.updateAndGet(v -> find(main.findViewById(R.id.top_container), name)) != null);
        // Clearing earlier starts here lets started() see only the activity this click starts.
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        // A viewId of 0 clicks the whole row; any other id clicks that child of the row, such as
        // R.id.item_img for an event picture.
        View row = row(item.get());
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /**
     * Waits for the application to record an activity start, then consumes it, so a second call
     * needs another start.
     */
    static Intent started() {
        waitFor(() -> shadowOf(AppController.getInstance()).peekNextStartedActivity() != null);
        return shadowOf(AppController.getInstance()).getNextStartedActivity();
    }

    /** The TV tab, its sub-menu tab subMenu, then the channel named name. */
    static Intent tapChannel(String subMenu, String name) {
        // Opens the TV tab, waits for and clicks the sub-menu label, then taps the channel row.
        // The returned Intent may be the player or another screen, depending on the signed-in
        // member.
        Activity main = mainScreen("TV");
        waitFor(() -> find(main.getWindow().getDecorView(), subMenu) != null);
        find(main.getWindow().getDecorView(), subMenu).performClick();
        tap(main, name, 0);
        return started();
    }

    /**
     * Fails at once if the app started anything other than PlayerActivity, then builds that
     * activity with the captured Intent and runs setup on it.
     */
    static ActivityController<PlayerActivity> open(Intent intent) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    static VasExoPlayer video(Activity player, int id) {
        return player.findViewById(id);
    }

    /** The titles of the player's cards, bound the way the card list binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> cards(Activity player) {
        // Each position is bound into a freshly created holder instead of reading laid-out rows,
        // so titles of off-screen cards are included too. View type 0 is passed for every
        // position.
        RecyclerView list = player.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title_view)).getText().toString());
        }
        return titles;
    }

    /**
     * Signs in with code, taps the channel and opens the player, then waits until the main
     * VasExoPlayer has a Player, after which the tests read URLs and playback state.
     */
    static PlayerActivity playing(String code, String subMenu, String name) {
        signIn(code);
        PlayerActivity player = open(tapChannel(subMenu, name)).get();
        waitFor(() -> video(player, R.id.vas_player).getPlayer() != null);
        return player;
    }

    /**
     * Waits until the most recent AlertDialog exists and is showing, then returns it; an older
     * dialog still showing would also pass this wait.
     */
    static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void permittedChannelPlaysTheDecryptedUrl() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        VasExoPlayer video = video(player, R.id.vas_player);
        assertEquals(String.format(STREAM, 1101), video.getVideoUrl());
        assertEquals(Player.STATE_BUFFERING, video.getPlayer().getPlaybackState());
        assertFalse("held until every stream is ready", video.getPlayer().getPlayWhenReady());
        // no Cast on this device: no cast button, and the stream plays here
        assertEquals(View.GONE, player.findViewById(R.id.media_route_button).getVisibility());
        assertFalse(player.isSessionConnected());
    }

    @Test
    public void theProgramNameScrollsOnAfterEachPass() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        MarqueeTextView name = player.findViewById(R.id.program_name_view);
        name.computeScroll();   // ends the pass measured before the name was set
        shadowOf(name).clearWasInvalidated();
        name.computeScroll();   // the redraw after a pass starts the next one
        assertTrue("the next pass is drawn", shadowOf(name).wasInvalidated());
    }

    @Test
    public void channelWithoutPlanOpensThePlans() {
        signIn("222222");
        Intent next = tapChannel("新聞頻道", "新聞一台");
        assertEquals(SettingContentActivity.class.getName(), next.getComponent().getClassName());
        // The plans screen is started with position -1 and menuId 21, the same menuId the
        // view-time row for this channel carries in playRecordAndViewTimeReachTheServer.
        assertEquals(-1, next.getIntExtra("position", 0));
        assertEquals(21, next.getIntExtra("menuId", 0));
    }

    @Test
    public void guestTapPlaysThePreviewAndRecordsNoPlay() {
        // Collects the URL of each request the shared Volley queue finishes, so the test can show
        // that no record/play/insert request was made.
        List<String> sent = new ArrayList<>();
        AppController.getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        // There is no signIn here, so the tap runs as a guest; the Intent carries check=true and
        // the player loads the preview path instead of the live one.
        Intent next = tapChannel("新聞頻道", "新聞一台");
        assertTrue(next.getBooleanExtra("check", false));
        PlayerActivity player = open(next).get();
        waitFor(() -> "https://prod.streaming.example/preview/1101/index.m3u8".equals(video(player, R.id.vas_player).getVideoUrl()));
        assertFalse(sent.toString(), sent.stream().anyMatch(url -> url.endsWith("record/play/insert")));
    }

    @Test
    public void aStreamThatFailsIsLoadedAgainIntoANewPlayer() {
        VasExoPlayer video = video(playing("111111", "新聞頻道", "新聞一台"), R.id.vas_player);
        Player failing = video.getPlayer();
        // The placeholder host does not resolve: ExoPlayer gives up on it after its own retries
        waitFor(() -> {
            // Each check advances the main looper one second, letting ExoPlayer's retry delays run
            // out until the app replaces the failing Player with a new one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return video.getPlayer() != null && video.getPlayer() != failing;
        });
        // The replacement Player is loaded with the same stream URL.
        assertEquals(String.format(STREAM, 1101), video.getVideoUrl());
    }

    @Test
    public void thirdDeviceIsRefusedWithTheDevicePanel() {
        signIn("333333");
        PlayerActivity player = open(tapChannel("免費頻道", "公共資訊台")).get();
        View panel = player.findViewById(R.id.devicecontrol_bg);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        RecyclerView devices = player.findViewById(R.id.recycler_view_device);
        waitFor(() -> find(devices, "客廳手機") != null);
        // Member 333333 has two devices listed, and while the panel shows the player loads no URL.
        assertEquals(2, devices.getAdapter().getItemCount());
        assertNull(video(player, R.id.vas_player).getVideoUrl());
    }

    @Test
    public void aRefusalThatArrivesWhileTheScreenIsLeftStillShowsTheDevicePanel() {
        signIn("333333");
        // The activity is built but not yet set up, so the listener below is in place before the
        // activity queues its device registration.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, tapChannel("免費頻道", "公共資訊台"));
        // the user leaves the screen while this device's registration is on its way
        AppController.getRequestQueue().addRequestEventListener((request, event) -> {
            // Pauses the screen at the moment the register request is queued, so the refusal
            // arrives while the activity is paused; the panel must still become visible.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("memberDevice/register")) {
                screen.pause();
            }
        });
        View panel = screen.setup().get().findViewById(R.id.devicecontrol_bg);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDirectUrlPlaysOnAfterAPause() {
        String url = String.format(STREAM, 1101);
        // Opens the player with only a url extra and no content or menu ids.
        ActivityController<PlayerActivity> screen = open(new Intent(AppController.getInstance(), PlayerActivity.class).putExtra("url", url));
        // viewing spans of more than five seconds end at each pause, with no content to record them under
        for (int pause = 0; pause < 2; pause++) {
            // 6100 ms exceeds the five-second span, so each pause ends a span. The two rounds
            // check that the url and a Player survive pause and resume.
            pass(6100);
            screen.pause().resume();
        }
        VasExoPlayer video = video(screen.get(), R.id.vas_player);
        assertEquals(url, video.getVideoUrl());
        assertNotNull(video.getPlayer());
    }

    @Test
    public void inspectionRefusalStopsPlayback() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        // this phone is removed from the member's devices elsewhere
        AtomicBoolean removed = new AtomicBoolean();
        // The request is only constructed and never otherwise sent. Its onSuccess deletes the
        // device row flagged current and sets removed once MemberDeviceDelete succeeds.
        new MemberDeviceList(player) {
            @Override
            protected void onSuccess(JSONObject data) {
                JSONArray all = data.optJSONArray("allDevice");
                for (int i = 0; i < all.length(); i++) {
                    if (all.optJSONObject(i).optBoolean("current")) {
                        new MemberDeviceDelete(player, all.optJSONObject(i).optString("id")) {
                            @Override
                            protected void onSuccess(JSONObject response) {
                                removed.set(true);
                            }
                        };
                    }
                }
            }

            // A failed list request leaves removed false, so the wait below cannot be satisfied by
            // this path.
            @Override
            protected void onFailure(int responseCode, String restName) {
            }
        };
        waitFor(removed::get);
        // Advances the main looper 121 seconds so the player's timed device check runs. Finding
        // this device gone, the player drops its Player and shows the inspection dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        AlertDialog dialog = dialog();
        assertEquals(player.getString(R.string.play_inspection_title), shadowOf(dialog).getTitle().toString());
        assertNull(video(player, R.id.vas_player).getPlayer());
        // Accepting the inspection dialog finishes the player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(player::isFinishing);
    }

    @Test
    public void viewingCapAsksWhetherToGoOn() {
        PlayerActivity player = playing("111111", "綜合頻道", "綜合娛樂台");
        // After 121 seconds of looper time on 綜合娛樂台 the viewing-cap question appears. Answering
        // yes loads stream 1103 into a new Player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        AlertDialog dialog = dialog();
        assertEquals(player.getString(R.string.max_streaming_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> video(player, R.id.vas_player).getPlayer() != null);
        assertEquals(String.format(STREAM, 1103), video(player, R.id.vas_player).getVideoUrl());
    }

    @Test
    public void playRecordAndViewTimeReachTheServer() {
        signIn("111111");
        ActivityController<PlayerActivity> controller = open(tapChannel("新聞頻道", "新聞一台"));
        waitFor(() -> video(controller.get(), R.id.vas_player).getPlayer() != null);
        // Six seconds of play exceed the five-second span, so the pause below sends a view-time
        // row for content 101.
        pass(6000);
        controller.pause();
        waitFor(() -> server.viewTimes().stream().anyMatch(r -> r.optInt("contentId") == 101));
        JSONObject row = server.viewTimes().get(server.viewTimes().size() - 1);
        assertEquals(21, row.optInt("menuId"));
        // playTime must be above 5 after the 6000 ms wait.
        assertTrue(row.optLong("playTime") > 5);
        AtomicReference<JSONArray> played = new AtomicReference<>();
        // Asks the server for the first page of up to ten play records; the newest entry, at index
        // 0, must be content 101.
        new PlayRecordListRequest(controller.get(), 0, 10) {
            @Override
            protected void onSuccess(JSONObject response) {
                played.set(response.optJSONArray("contentList"));
            }
        };
        waitFor(() -> played.get() != null);
        assertEquals(101, played.get().optJSONObject(0).optInt("contentId"));
    }

    @Test
    public void cardTapSwitchesTheChannel() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        // The card list holds the two channels of the 新聞頻道 menu.
        waitFor(() -> cards(player).size() == 2);
        assertEquals(Arrays.asList("新聞一台", "財經新聞台"), cards(player));
        // A tap on the video overlay shows the controls, putting the card list on screen so that
        // find, which requires isShown, can reach the card.
        video(player, R.id.vas_player).getVideoView().getOverlayFrameLayout().performClick();
        RecyclerView list = player.findViewById(R.id.recycler_view);
        AtomicReference<View> card = new AtomicReference<>();
        waitFor(() -> card.updateAndGet(v -> find(list, "財經新聞台")) != null);
        row(card.get()).performClick();
        String next = String.format(STREAM, 1102);
        // Switching is complete only when the URL is stream 1102 and a Player exists again.
        waitFor(() -> next.equals(video(player, R.id.vas_player).getVideoUrl()) && video(player, R.id.vas_player).getPlayer() != null);
    }

    @Test
    public void categoryOverlayLoadsTheChosenMenu() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        View categories = player.findViewById(R.id.category_view);
        // First waits until the category button shows while 綜合頻道 is not yet visible in the
        // overlay, so the later match proves the click opened it.
        waitFor(() -> find(categories, "綜合頻道") == null && player.findViewById(R.id.category_button).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.category_button).performClick();
        AtomicReference<View> button = new AtomicReference<>();
        waitFor(() -> button.updateAndGet(v -> find(categories, "綜合頻道")) != null);
        assertNotNull(find(categories, "免費頻道"));
        button.get().performClick();
        // Choosing 綜合頻道 replaces the cards with that menu's single channel and renames the menu
        // label.
        waitFor(() -> cards(player).equals(Arrays.asList("綜合娛樂台")));
        assertEquals("綜合頻道", ((TextView) player.findViewById(R.id.menu_name_view)).getText().toString());
    }

    @Test
    public void favouritesInThePlayer() {
        PlayerActivity player = playing("111111", "新聞頻道", "財經新聞台");
        player.findViewById(R.id.favorite_button).performClick();
        // The success toast confirms the favourite was added before the favourites menu is opened.
        waitFor(() -> player.getString(R.string.add_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
        player.findViewById(R.id.favorite_menu_button).performClick();
        waitFor(() -> "收藏頻道".equals(((TextView) player.findViewById(R.id.menu_name_view)).getText().toString()) && cards(player).size() == 2);
        assertEquals(Arrays.asList("新聞一台", "財經新聞台"), cards(player));
    }

    @Test
    public void programGuideOverlayShowsTheChannelsDays() {
        PlayerActivity player = playing("111111", "新聞頻道", "新聞一台");
        player.findViewById(R.id.epg_button).performClick();
        // One second of looper time lets the guide's posted work run before it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View guide = player.findViewById(R.id.epg_view);
        waitFor(() -> find(guide, "晚間新聞") != null);
        assertNotNull(find(guide, "今天"));
        // Back closes the guide overlay rather than the activity, as the GONE and not-finishing
        // checks show.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(player.isFinishing());
    }
}
