/*
 * Drives VodPlayerActivity from the main screen's VOD tab. tap signs in, opens the tab, clicks a
 * title card and captures the started Intent. open builds the player and, if the device panel
 * appears, makes room with addThisDevice. The tests then read the SimpleExoPlayer's media item and
 * position and the rows the test server received. Other helpers register a decoder and feed track
 * groups to the track selector for the quality dialog, collect list texts and fetch play records.
 */
package gttv.views.show.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainNewActivity;
import gttv.views.show.R;
import gttv.views.show.api.PlayRecordListRequest;
import gttv.views.show.menu.SettingContentActivity;
import gttv.views.show.setting.DeviceListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * VOD contents as a member with the VOD plan (u-1003) opens them from the VOD tab. ExoPlayer cannot
 * load the replacement's placeholder stream URLs, so what is checked is what the app hands the
 * player (its media item and seek position) and what reaches the replacement.
 */
public class VodPlayerTest extends AppTestBase {

    /**
     * VOD + "3301/index.m3u8" is the URL 星際旅程 plays.
     */
    static final String VOD = "https://prod.streaming.example/vod/";

    @Test
    public void aMoviePlaysTheReturnedUrlAndResumesWherePausingLeftIt() {
        ActivityController<VodPlayerActivity> first = open(tap("333333", 0, "星際旅程"));
        VodPlayerActivity vod = first.get();
        SimpleExoPlayer player = player(vod);
        assertEquals(VOD + "3301/index.m3u8", url(player));
        assertTrue(player.getPlayWhenReady());

        // Ten seconds on three times and back once from where streaming/get put it; the timeline
        // follows
        long at = player.getCurrentPosition() + 20000;
        showControls(vod);
        for (int id : new int[]{R.id.vod_forward, R.id.vod_forward, R.id.vod_forward, R.id.vod_rewind}) {
            vod.findViewById(id).performClick();
        }
        assertEquals(at, player.getCurrentPosition());
        // The time label is built from the same position, so 80000 ms reads 00:01:20. The hour
        // field is fixed at 00.
        assertEquals(String.format("00:%02d:%02d", at / 60000, at / 1000 % 60), text(vod, R.id.duration_text));
        vod.findViewById(R.id.vod_play_pause).performClick();
        assertFalse(player.getPlayWhenReady());

        first.pause();
        // The resume point is stored under the key u-1003:301 and must equal the position at the
        // pause.
        waitFor(() -> Long.valueOf(at).equals(server.resumePoints().get("u-1003:301")));

        VodPlayerActivity again = open(tap("333333", 0, "星際旅程")).get();
        // Reopening the same title loads the same URL and seeks to the stored position.
        assertEquals(VOD + "3301/index.m3u8", url(player(again)));
        assertEquals(at, player(again).getCurrentPosition());
    }

    @Test
    public void pausingSavesTheResumePointTheViewTimeAndThePlayRecordAndResumingPlaysOn() {
        ActivityController<VodPlayerActivity> controller = open(tap("333333", 0, "城市追緝"));
        VodPlayerActivity vod = controller.get();
        long at = player(vod).getCurrentPosition() + 10000;
        showControls(vod);
        vod.findViewById(R.id.vod_forward).performClick();
        // A viewing span counts when it lasts more than five seconds
        long end = System.currentTimeMillis() + 6100;
        waitFor(() -> System.currentTimeMillis() > end);
        // The number of rows already received, so the row this pause adds sits at index rows.
        int rows = server.viewTimes().size();

        controller.pause();
        waitFor(() -> Long.valueOf(at).equals(server.resumePoints().get("u-1003:302")) && server.viewTimes().size() > rows);
        JSONObject row = server.viewTimes().get(rows);
        assertEquals(302, row.optInt("contentId"));
        assertEquals(42, row.optInt("menuId"));
        // playTime must be at least 6 after the 6100 ms wait.
        assertTrue(row.optLong("playTime") >= 6);
        assertEquals(302, playRecords(vod).optJSONObject(0).optInt("contentId"));

        // Back on the screen it plays on from there
        controller.resume();
        // After resume, play is requested again and the position is still the forwarded one.
        assertTrue(player(vod).getPlayWhenReady());
        assertEquals(at, player(vod).getCurrentPosition());
    }

    @Test
    public void aStreamThatFailsIsLoadedAgainIntoANewPlayer() {
        VodPlayerActivity vod = open(tap("333333", 0, "城市追緝")).get();
        SimpleExoPlayer failing = player(vod);
        // The placeholder host does not resolve: ExoPlayer gives up on it after its own retries
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each check advances the looper one second so retries can run; the loop ends once the
            // activity holds a different SimpleExoPlayer.
            return player(vod) != failing;
        });
        assertEquals(VOD + "3302/index.m3u8", url(player(vod)));
    }

    @Test
    public void choosingAnEpisodePlaysThatChildAndNextPlaysTheOneAfter() {
        // Menu index 1 of the VOD tab lists 家族物語, whose first episode plays as 44011.
        VodPlayerActivity vod = open(tap("333333", 1, "家族物語")).get();
        assertEquals(VOD + "44011/index.m3u8", url(player(vod)));

        showControls(vod);
        vod.findViewById(R.id.drama).performClick();
        RecyclerView grid = vod.findViewById(R.id.drama_recycler);
        // A holder at position 2 shows all three episodes are laid out before texts reads them.
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(Arrays.asList("1", "2", "3"), texts(grid));
        // Picking the second episode closes the episode panel, loads 44012 and colours that entry
        // with recordTitle.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(vod.findViewById(R.id.drama_layout).isShown());
        waitFor(() -> url(player(vod)).equals(VOD + "44012/index.m3u8"));
        assertEquals(vod.getColor(R.color.recordTitle), ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.drama_ep_title)).getCurrentTextColor());

        // The next-episode button plays the last episode and then goes
        View next = vod.findViewById(R.id.vod_next_layout);
        showControls(vod);
        // Next moves from episode 2 to episode 3, the last one, after which the button is hidden.
        next.performClick();
        waitFor(() -> url(player(vod)).equals(VOD + "44013/index.m3u8"));
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void theQualityDialogOpensWithTheStreamsTracksAndAppliesTheChosenOne() {
        VodPlayerActivity vod = open(tap("333333", 0, "星際旅程")).get();
        // One group of three H.264 formats, listed in group order by height as 1080P, 720P and
        // 480P.
        TrackGroupArray tracks = new TrackGroupArray(new TrackGroup(video(1920, 1080), video(1280, 720), video(854, 480)));
        DefaultTrackSelector selector = offer(vod, tracks);

        View rows = qualityDialog(vod);
        assertEquals(Arrays.asList("1080P", "720P", "480P"), texts(rows));
        tick(rows, "720P");
        // Ticking 720P sets an override for renderer index 0 that picks track 1 of the group.
        assertEquals(1, selector.getParameters().getSelectionOverride(0, tracks).tracks[0]);
    }

    @Test
    public void theQualityDialogListsEveryGroupsTracksAndUntickingTheChoiceKeepsTheDefault() {
        VodPlayerActivity vod = open(tap("333333", 0, "星際旅程")).get();
        // Two groups of video tracks, the last of unknown size
        TrackGroupArray tracks = new TrackGroupArray(new TrackGroup(video(1920, 1080), video(1280, 720)),
                new TrackGroup(video(854, 480), video(Format.NO_VALUE, Format.NO_VALUE)));
        // The selector is returned so the test can read the overrides the dialog sets.
        DefaultTrackSelector selector = offer(vod, tracks);

        View rows = qualityDialog(vod);
        // Tracks of both groups appear in one list, and the format with no width or height is
        // labelled with exo_track_unknown.
        assertEquals(Arrays.asList("1080P", "720P", "480P", vod.getString(R.string.exo_track_unknown)), texts(rows));
        tick(rows, "480P");
        // 480P is the first track of the second group, so the override names groupIndex 1.
        assertEquals(1, selector.getParameters().getSelectionOverride(0, tracks).groupIndex);
        tick(rows, "480P");
        // Ticking the chosen row again removes the override, leaving the selector's default
        // choice.
        assertNull(selector.getParameters().getSelectionOverride(0, tracks));
    }

    @Test
    public void aDirectUrlPlaysWithoutContentAndIsLoadedAgainAfterAnError() {
        // Counts the settings observers before the screen exists, so the count after destroy shows
        // whether the screen's players removed theirs.
        int observers = volumeObservers();
        ActivityController<VodPlayerActivity> screen = Robolectric.buildActivity(VodPlayerActivity.class,
                new Intent(AppController.getInstance(), VodPlayerActivity.class).putExtra("url", VOD + "3301/index.m3u8")).setup();
        VodPlayerActivity vod = screen.get();
        // A viewing span of more than five seconds ends at the pause, with no content to record it under
        long end = System.currentTimeMillis() + 6100;
        waitFor(() -> System.currentTimeMillis() > end);
        screen.pause().resume();
        SimpleExoPlayer failing = player(vod);
        assertTrue(failing.getPlayWhenReady());
        // The placeholder host does not resolve: the URL is loaded again into a new player
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return player(vod) != failing;
        });
        assertEquals(VOD + "3301/index.m3u8", url(player(vod)));
        // Closed, the screen's players no longer watch the system settings
        screen.pause().stop().destroy();
        assertEquals(observers, volumeObservers());
    }

    @Test
    public void volumeBrightnessAndOrientationControls() throws Exception {
        VodPlayerActivity vod = open(tap("333333", 0, "城市追緝")).get();
        AudioManager audio = (AudioManager) vod.getSystemService(AudioManager.class);
        ((SeekBar) vod.findViewById(R.id.audio_bar)).setProgress(3);
        // Audio bar progress 3 sets the music stream volume to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) vod.findViewById(R.id.bright_bar)).setProgress(51);
        assertEquals(0.2f, vod.getWindow().getAttributes().screenBrightness, 0.001f);

        // The system opens the screen in the manifest's orientation; Robolectric leaves that to the test
        int declared = vod.getPackageManager().getActivityInfo(vod.getComponentName(), 0).screenOrientation;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, declared);
        // The manifest orientation is applied by hand so the toggle starts from sensor landscape.
        vod.setRequestedOrientation(declared);
        showControls(vod);
        vod.findViewById(R.id.orientation).performClick();
        // The orientation button switches to sensor portrait and hides the landscape layout;
        // showing the controls then reveals the portrait layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, vod.getRequestedOrientation());
        assertFalse(vod.findViewById(R.id.player_layout).isShown());
        showControls(vod);
        assertTrue(vod.findViewById(R.id.portrait_layout).isShown());
        vod.findViewById(R.id.portrait_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, vod.getRequestedOrientation());
        assertTrue(vod.findViewById(R.id.player_layout).isShown());
    }

    @Test
    public void aMemberWithoutTheVodPlanIsSentToTheOffers() {
        Intent offers = tap("111111", 0, "星際旅程");
        assertEquals(SettingContentActivity.class.getName(), offers.getComponent().getClassName());
        // Without the VOD plan the offers screen opens at parentMenuId 4.
        assertEquals(4, offers.getIntExtra("parentMenuId", 0));
        // tap has already consumed the offers start, so a null here shows no player was started
        // after it.
        assertNull(shadowOf(AppController.getInstance()).getNextStartedActivity());
    }

    @Test
    public void theTwoMinuteInspectionEndsPlaybackOnADeviceNoLongerListed() {
        VodPlayerActivity vod = open(tap("333333", 0, "星際旅程")).get();

        // This device is removed in the settings' device list
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // The settings list labels each row with the device model, which reads robolectric for
        // this device.
        waitFor(() -> texts(list).contains("裝置型號：robolectric"));
        int rows = list.getAdapter().getItemCount();
        // Clicks the cancel button of every row showing this device's model; positive then
        // confirms the removal.
        for (int i = 0; i < rows; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains("裝置型號：robolectric")) {
                row.findViewById(R.id.btn_cancel).performClick();
            }
        }
        positive();
        // The list shrinks by one once the deletion has gone through.
        waitFor(() -> list.getAdapter().getItemCount() == rows - 1);

        // Two minutes of looper time let the player's periodic check run and find this device
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The dialog is recognised by searching its whole decor view for the inspection title
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(vod.getString(R.string.play_inspection_title)));
        positive();
        waitFor(vod::isFinishing);
    }

    // ---------------------------------------------------------------- helpers

    /** Signs the member in, taps the title in the VOD tab's menu and returns the screen the app starts. */
    static Intent tap(String code, int menu, String title) {
        signIn(code);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("熱門頻道"));
        // The VOD tab is the navigation item tagged 3.
        main.findViewById(R.id.navigation_menu_view).findViewWithTag(3).performClick();
        // 城市追緝 showing marks the VOD tab's first menu as loaded, whichever title is tapped later.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("城市追緝"));
        // A menu index above 0 taps that entry in the menu list first, then waits for the title to
        // show.
        if (menu > 0) {
            RecyclerView menus = main.findViewById(R.id.menu_recycler);
            menus.findViewHolderForAdapterPosition(menu).itemView.findViewById(R.id.menu_title).performClick();
            waitFor(() -> texts(main.getWindow().getDecorView()).contains(title));
        }
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case, and
        // the first match is used.
        main.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        // Climbs to the nearest ancestor with a click listener, the card that opens the title.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        shadowOf(AppController.getInstance()).clearNextStartedActivities();
        card.performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // A LoginWebViewActivity start is consumed and ignored, and the wait continues until some
        // other screen is started.
        waitFor(() -> {
            next.set(shadowOf(AppController.getInstance()).getNextStartedActivity());
            return next.get() != null && !next.get().getComponent().getClassName().endsWith("LoginWebViewActivity");
        });
        return next.get();
    }

    /**
     * Starts the player the app asked for and waits until it plays. On a fresh replacement u-1003
     * is at its two devices: the player's device panel then frees one and adds this device.
     */
    static ActivityController<VodPlayerActivity> open(Intent intent) {
        assertEquals(VodPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VodPlayerActivity> controller = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup();
        VodPlayerActivity vod = controller.get();
        View panel = vod.findViewById(R.id.devicecontrol_bg);
        // Waits for whichever comes first: the device panel or a Player.
        waitFor(() -> panel.isShown() || player(vod) != null);
        if (panel.isShown()) {
            addThisDevice(vod);
            vod.findViewById(R.id.device_add_close).performClick();
            waitFor(() -> player(vod) != null);
            assertFalse(panel.isShown());
        }
        return controller;
    }

    /** In the device panel: cancels the first device listed, then adds this one. */
    static void addThisDevice(VodPlayerActivity vod) {
        RecyclerView list = vod.findViewById(R.id.recycler_view_device);
        View add = vod.findViewById(R.id.device_add_player);
        // Waits for the first device row to be laid out before cancelling it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cancel).performClick();
        // Confirms the cancellation; the add button shows only once the cancellation has gone
        // through.
        positive();
        waitFor(add::isShown);
        add.performClick();
        positive();
        // The list is back at two rows, with one device freed and this one added.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    static SimpleExoPlayer player(VodPlayerActivity vod) {
        return ((VasExoPlayer) vod.findViewById(R.id.vas_player)).getPlayer();
    }

    static String url(SimpleExoPlayer player) {
        // The URI of the current media item, which is what the app handed ExoPlayer whether or not
        // the stream loads.
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** A tap on the video shows the controls. */
    static void showControls(VodPlayerActivity vod) {
        ((VasExoPlayer) vod.findViewById(R.id.vas_player)).getVideoView().getOverlayFrameLayout().performClick();
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be an AlertDialog.
     */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Hands the player's track selector these tracks as the stream's, the way the player does once it is prepared. */
    private static DefaultTrackSelector offer(VodPlayerActivity vod, TrackGroupArray tracks) {
        // This device decodes H.264 up to 1080p
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        // Registers an H.264 decoder at High profile and level 4.2 for 1920x1080 with YUV420
        // flexible output.
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // Drops any decoder list ExoPlayer read earlier, so the codec added above is seen when
        // renderer capabilities are queried.
        MediaCodecUtil.clearDecoderInfoCache();
        // The stream's video tracks reach the player's track selector as the player hands them
        // over once the stream is prepared, with the capabilities of the app's renderers
        DefaultTrackSelector selector = (DefaultTrackSelector) player(vod).getTrackSelector();
        // The renderers come from the app's own factory, so their capabilities match those the
        // player uses; the listeners do nothing.
        Renderer[] renderers = AppController.createRenderersFactory(vod, false).createRenderers(new Handler(),
                new VideoRendererEventListener() {}, new AudioRendererEventListener() {}, cues -> {}, metadata -> {});
        RendererCapabilities[] capabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            capabilities[i] = renderers[i].getCapabilities();
        }
        try {
            // selectTracks maps the groups against these capabilities, and onSelectionActivated
            // stores the result in the selector, where the quality dialog reads it.
            selector.onSelectionActivated(selector.selectTracks(capabilities, tracks, new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY).info);
        } catch (ExoPlaybackException e) {
            // ExoPlaybackException is checked, so it is rethrown as an assertion failure.
            throw new AssertionError(e);
        }
        return selector;
    }

    /** Opens the quality dialog from the controls and returns its rows. */
    private static View qualityDialog(VodPlayerActivity vod) {
        showControls(vod);
        vod.findViewById(R.id.quality).performClick();
        // The latest dialog is the quality dialog the click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.exo_track_selection_view);
    }

    private static void tick(View rows, String name) {
        ArrayList<View> found = new ArrayList<>();
        rows.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains name, ignoring case.
        found.get(0).performClick();
    }

    private static Format video(int width, int height) {
        // Only MIME type, width and height are set; Format.NO_VALUE for both gives the track of
        // unknown size.
        return new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(width).setHeight(height).build();
    }

    private static JSONArray playRecords(VodPlayerActivity vod) {
        AtomicReference<JSONArray> records = new AtomicReference<>();
        // The request is only constructed; its onSuccess stores the first page of up to ten
        // records.
        new PlayRecordListRequest(vod, 0, 10) {
            @Override
            protected void onSuccess(JSONObject response) {
                records.set(response.optJSONArray("contentList"));
            }
        };
        waitFor(() -> records.get() != null);
        return records.get();
    }

    private static int volumeObservers() {
        // The number of observers registered on Settings.System.CONTENT_URI of the application's
        // content resolver.
        return shadowOf(AppController.getInstance().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
    }

    private static String text(VodPlayerActivity vod, int id) {
        return ((TextView) vod.findViewById(id)).getText().toString();
    }
}
