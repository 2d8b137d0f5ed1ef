/*
 * Plays a VOD title full screen, either straight from a "url" intent extra or, for a ContentObj
 * extra, after a chain of server calls: a content message lookup, a play record, a member device
 * check or registration, then a streaming lookup that feeds onPlayInfoLoaded. Up to four
 * VasExoPlayer views share the screen. For multi-angle content the main player has sound and the
 * three side players are muted, and readyStates with multiReady hold them until every one reports
 * ready so they start together. A two-minute inspection poll caps watching time, a preview exits
 * after a minute, and a stop without a deliberate exit starts PlayerService with the content.
 */
package gttv.views.show.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.material.snackbar.Snackbar;

import gttv.views.show.AppController;
import gttv.views.show.CastActivity;
import gttv.views.show.R;
import gttv.views.show.adapter.device.DeviceListAdapter;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.api.MemberDeviceCheck;
import gttv.views.show.api.MemberDeviceList;
import gttv.views.show.api.MemberDeviceRegister;
import gttv.views.show.api.MessageErrorGet;
import gttv.views.show.api.PlayInspectionRequest;
import gttv.views.show.api.PlayRecordInsertRequest;
import gttv.views.show.api.StreamingGet;
import gttv.views.show.api.VodLastActiveTime;
import gttv.views.show.api.ViewTimeInsertRequest;
import gttv.views.show.player.controller.TimelineController;
import gttv.views.show.service.object.ContentObj;
import gttv.views.show.service.object.ContentSeriesChildObj;
import gttv.views.show.service.object.DeviceLoginObj;
import gttv.views.show.service.object.EventObj;
import gttv.views.show.service.object.StreamingObj;
import gttv.views.show.service.play.PlayerService;
import gttv.views.show.ui.MediaButtonStyles;
import gttv.views.show.util.ContentAuthority;
import gttv.views.show.util.Preferences;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.dialog.MessageDialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An fullscreen activity that plays a media
 * from given VOD url.
 */
public class VodPlayerActivity extends CastActivity implements VasExoPlayer.PlaybackCallback,
        TimelineController.SeekListener, ContentAuthority.AccessCallback {
    public static final String TAG = VodPlayerActivity.class.getSimpleName();

    /**
     * uiHandler delays the hiding of the controls. exitHandler holds the one-minute preview exit.
     * streamTimeoutHandler holds the two-minute inspection poll; onPause nulls it, so the next
     * schedule builds a fresh one.
     */
    private Handler uiHandler, exitHandler, streamTimeoutHandler;

    /**
     * Cleared by every deliberate exit path (back, cancel, error dialog, time limit, preview exit,
     * external URL); onStop starts PlayerService only while this is still true.
     */
    private boolean keepRunning = true;
    /**
     * True after the orientation button requests portrait; toggleControls then switches
     * portraitLayout instead of playerLayout.
     */
    private boolean portraitMode = false;
    /**
     * When true, onResume rechecks play authority instead of resuming, requestPlayAuth skips the
     * play record and the stream timeout, and onPlayInfoLoaded schedules the one-minute exit.
     */
    private boolean isPreview = false;

    /**
     * Indefinite snackbar from onCastMessage; onPlayerReady dismisses it.
     */
    private Snackbar snackbar;
    /**
     * -1 turns the STATE_IDLE auto-retry off, and onPause resets it to -1. onError counts up from
     * here and rebuilds the players on each call until the count reaches 3, then shows the retry
     * dialog. Starting from -1, five errors in a row give four rebuilds followed by the dialog.
     */
    private int retryCount = -1;
    /**
     * Set in onPause and cleared at the end of onResume, so the resume work runs only when
     * returning from a pause and not on the first onResume after onCreate.
     */
    private boolean wasPaused = false;
    /**
     * Set once the players have been started for the current ready round; syncSeekPosition clears
     * it so the next all-ready round starts them again.
     */
    private boolean multiReady = false;
    /**
     * Menu name of the content; onResume skips the stream timeout when it contains a fixed
     * substring.
     */
    public String menuTitle = "";


    /**
     * Filled from the allDevice array of a MemberDeviceList response and shown through
     * deviceAdapter; cleared before each refill.
     */
    private ArrayList<DeviceLoginObj> devices = new ArrayList<>();
    private DeviceListAdapter deviceAdapter;
    /**
     * Angle number currently shown in each slot, slot 0 being the main view. It starts as 1, 2, 3,
     * 4 and swapAngle trades entries.
     */
    private ArrayList<Integer> angleOrder = new ArrayList<>();
    /**
     * One "N"/"Y" flag per player that must reach STATE_READY before playback starts, indexed by
     * the pos that onStateChanged receives. There is one entry for single playback and four for
     * multi-angle.
     */
    private ArrayList<String> readyStates = new ArrayList<>();


    /**
     * Content from the intent or from onAuthorityResult. For a series its statusCode doubles as
     * the index of the current episode in seriesChildren.
     */
    private ContentObj content;
    /**
     * Streaming info from the last StreamingGet. It is null until onPlayInfoLoaded, and while null
     * setupPlayer skips the resume seek.
     */
    private StreamingObj playInfo;

    /**
     * Stream of the main player: the url extra if present, otherwise playInfo.streamingUrl once
     * loaded. bindListeners treats a non-empty value at startup as direct-URL mode.
     */
    private String playUrl = "";
    /**
     * Counts the all-ready rounds in which the players were started. onStateChanged resets it to 0
     * when it reaches 4 in grid view or whenever the grid is hidden.
     */
    private int syncCount = 0;
    /**
     * Wall-clock milliseconds when watching started; checkStreamTimeout measures the elapsed time
     * from it.
     */
    private long streamStartTime;
    /**
     * True while the watching-time limit dialog is up, so onResume does not restart playback
     * behind it.
     */
    private boolean dialogShowing = false;

    // VasExoPlayer
    private VasExoPlayer tempPlayer;

    /**
     * Players by slot: 0 main, 1 left, 2 center, 3 right. swapAngle and onStateChanged index into
     * this order.
     */
    private ArrayList<VasExoPlayer> players;

    /**
     * Checks play authority for previews and reports back through onAuthorityResult.
     */
    private ContentAuthority castHelper;



    // UI
    private RelativeLayout topLayout;
    private RelativeLayout deviceControlBg;
    private ImageButton deviceAddPlayer;
    private ImageView deviceAddClose;
    private RecyclerView deviceRecycler;
    private ImageButton closeImg, portraitCloseImg;
    private MediaRouteButton mediaRouteButton;
    private ImageView multiIcon;
    private RelativeLayout dramaLayout;
    private RecyclerView dramaRecycler;
    private RelativeLayout portraitLayout, playerLayout, visionLayout2, visionLayout3, visionLayout4;
    private LinearLayout soundLayout, brightLayout, seekLayout, nextLayout;
    private VasExoPlayer mainPlayer, leftPlayer, centerPlayer, rightPlayer;
    private ImageView rewindImg, playPauseImg, forwardImg;
    private ImageView portraitRewindImg, portraitPlayPauseImg, portraitForwardImg;
    private ImageView soundImg, brightImg;
    private SeekBar audioBar, brightBar, progressBar;
    private ImageView qualityImg, dramaClose, dramaImg, portraitDramaImg, orientationImg, portraitOrientationImg;
    private TextView portraitMultiTitle, dramaTitle, multiTitle, visionText1, visionText2, visionText3, visionText4;
    /**
     * Angle labels in slot order, matching players.
     */
    private ArrayList<TextView> angleTexts;
    private TextView durationText;
    /**
     * Episode grid adapter, created only when content came from the intent.
     */
    private EpisodeAdapter episodeAdapter;

    private RelativeLayout introLayout;
    /**
     * Grid for the episode list; the two episode buttons switch it between 4 and 7 columns.
     */
    private GridLayoutManager gridLayoutManager;


    /**
     * Looks up every view, builds the player and label lists, then picks the mode. With a url
     * extra the main player is prepared at once with one ready flag. Otherwise the content extra
     * drives the next button, the episode grid and the intro overlay, and playback waits for
     * refreshPlayer, which bindListeners calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        topLayout = findViewById(R.id.top_layout);
        deviceControlBg = findViewById(R.id.devicecontrol_bg);
        deviceAddPlayer = findViewById(R.id.device_add_player);
        deviceAddClose = findViewById(R.id.device_add_close);
        deviceRecycler = findViewById(R.id.recycler_view_device);
        closeImg = findViewById(R.id.close_img);
        portraitCloseImg = findViewById(R.id.portrait_close_img);
        mediaRouteButton = findViewById(R.id.media_route_button);
        multiIcon = findViewById(R.id.multi_icon);
        dramaLayout = findViewById(R.id.drama_layout);
        dramaRecycler = findViewById(R.id.drama_recycler);
        portraitLayout = findViewById(R.id.portrait_layout);
        // Created here rather than at the declaration; the four players are added below in slot
        // order.
        players = new ArrayList<>();
        playerLayout = findViewById(R.id.player_layout);
        visionLayout2 = findViewById(R.id.vision_layout_2);
        visionLayout3 = findViewById(R.id.vision_layout_3);
        visionLayout4 = findViewById(R.id.vision_layout_4);
        soundLayout = findViewById(R.id.sound_layout);
        brightLayout = findViewById(R.id.bright_layout);
        seekLayout = findViewById(R.id.seek_layout);
        nextLayout = findViewById(R.id.vod_next_layout);
        mainPlayer = findViewById(R.id.vas_player);
        leftPlayer = findViewById(R.id.left_player);
        centerPlayer = findViewById(R.id.center_player);
        rightPlayer = findViewById(R.id.right_player);
        rewindImg = findViewById(R.id.vod_rewind);
        playPauseImg = findViewById(R.id.vod_play_pause);
        forwardImg = findViewById(R.id.vod_forward);
        portraitRewindImg = findViewById(R.id.portrait_rewind);
        portraitPlayPauseImg = findViewById(R.id.portrait_play_pause);
        portraitForwardImg = findViewById(R.id.portrait_forward);
        soundImg = findViewById(R.id.sound_img);
        brightImg = findViewById(R.id.bright_img);
        audioBar = findViewById(R.id.audio_bar);
        brightBar = findViewById(R.id.bright_bar);
        progressBar = findViewById(R.id.progress_bar);
        qualityImg = findViewById(R.id.quality);
        dramaClose = findViewById(R.id.drama_close);
        dramaImg = findViewById(R.id.drama);
        portraitDramaImg = findViewById(R.id.portrait_drama);
        orientationImg = findViewById(R.id.orientation);
        portraitOrientationImg = findViewById(R.id.portrait_orientation);
        portraitMultiTitle = findViewById(R.id.portrait_multi_title);
        dramaTitle = findViewById(R.id.drama_title);
        multiTitle = findViewById(R.id.multi_title);
        visionText1 = findViewById(R.id.vision_text_1);
        visionText2 = findViewById(R.id.vision_text_2);
        visionText3 = findViewById(R.id.vision_text_3);
        visionText4 = findViewById(R.id.vision_text_4);
        durationText = findViewById(R.id.duration_text);


        // Created on the main thread in onCreate, so posted runnables run on the UI thread.
        uiHandler = new Handler();



        // Spare player outside the layout whose view swapAngle uses as a temporary holder.
        tempPlayer = new VasExoPlayer(this);
        players.add(mainPlayer);
        players.add(leftPlayer);
        players.add(centerPlayer);
        players.add(rightPlayer);

        angleTexts = new ArrayList<>();
        angleTexts.add(visionText1);
        angleTexts.add(visionText2);
        angleTexts.add(visionText3);
        angleTexts.add(visionText4);

        // One background shared by all four labels. The radii come in x,y pairs for top-left,
        // top-right, bottom-right and bottom-left, so only the top-right and bottom-left corners
        // are rounded, by 8 pixels.
        GradientDrawable gd = new GradientDrawable();
        // corner radius
        gd.setCornerRadii(new float[]{0, 0, 8, 8, 0, 0, 8, 8});
        gd.setColor(ContextCompat.getColor(this, R.color.movieLabel));
        visionText1.setBackground(gd);
        visionText2.setBackground(gd);
        visionText3.setBackground(gd);
        visionText4.setBackground(gd);

        // Initial angle numbers for slots 0 to 3.
        angleOrder.add(new Integer(1));
        angleOrder.add(new Integer(2));
        angleOrder.add(new Integer(3));
        angleOrder.add(new Integer(4));
        introLayout = findViewById(R.id.intro_layout);
        qualityImg.setEnabled(false);

        // The main player uses the activity's shared sound and brightness overlays.
        mainPlayer.setIsShowAudioUI(false);
        mainPlayer.setSoundLayout(soundLayout);
        mainPlayer.setBrightLayout(brightLayout);
        dramaImg.setScaleX(1.2f);
        dramaImg.setScaleY(1.2f);
        portraitDramaImg.setScaleX(1.2f);
        portraitDramaImg.setScaleY(1.2f);
        castHelper = new ContentAuthority();

        // Authority results come back through onAuthorityResult, which restarts the content chain.
        castHelper.setCallback(this);

        // Create a horizontal linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        deviceRecycler.setLayoutManager(mLayoutManager);
        deviceAdapter = new DeviceListAdapter(this, devices, deviceAddPlayer,null);


        playUrl = getIntent().getStringExtra("url");
        // Controls start hidden; toggleControls reveals them on tap.
        playerLayout.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);

        // A missing extra becomes empty, so later length checks need no null test.
        if (playUrl == null)
            playUrl = "";
        if (playUrl != null && playUrl.length() > 0) {
            // A single flag for the main player, so onStateChanged takes the single-player path.
            readyStates.clear();
            readyStates.add("N");
            mainPlayer.preparePlayer(playUrl, isPreview);
            mainPlayer.onResume();
            // Orientation switching is not offered for a bare URL.
            orientationImg.setVisibility(View.GONE);
        } else {
            content = getIntent().getParcelableExtra("content");

            if (content != null) {
                // Kept for the free-content test in onResume.
                menuTitle = content.menu.menuName;
                // The next button appears only for a series (type 7), and not on its last episode.
                if (content.statusCode != content.seriesChildren.size() - 1 && content.type == 7) {
                    nextLayout.setVisibility(View.VISIBLE);
                } else {
                    nextLayout.setVisibility(View.GONE);
                }

                if (content.type == 7) {
                    dramaImg.setVisibility(View.VISIBLE);

                } else {
                    portraitDramaImg.setVisibility(View.GONE);
                    dramaImg.setVisibility(View.GONE);
                }
                // Create a vertical grid layout manager
                gridLayoutManager = new GridLayoutManager(this, 4);
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                gridLayoutManager.setInitialPrefetchItemCount(content.seriesChildren.size());
                episodeAdapter = new EpisodeAdapter(content.seriesChildren);

                dramaRecycler.setLayoutManager(gridLayoutManager);
                dramaRecycler.setAdapter(episodeAdapter);
            }

            MediaButtonStyles.tintImageTransparent(this, false, closeImg);
            MediaButtonStyles.tintImageTransparent(this, false, portraitCloseImg);

            // The overlay shows while the preference says so; onIntroTouch hides it and turns the
            // preference off.
            if (Preferences.AppPrefs.isPlayIntroShown(this))
                introLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * registers this device; loads the stream on success, otherwise shows the device list
     */
    private void checkDeviceAndLoad() {
        new MemberDeviceRegister(VodPlayerActivity.this) {
            @Override
            protected void onSuccess(JSONObject rspObj, int code, String responseMessage) {

                try {
                    // On a successful registration the stream is fetched just as loadPlayInfo
                    // does. Otherwise the device list overlay opens so the user can manage
                    // devices.
                    boolean isSuccess = rspObj.getBoolean("isSuccess");
                    if (isSuccess) {
                        new StreamingGet(VodPlayerActivity.this, getPlayableId(), getPlayableIndex()) {

                            @Override
                            public void onFailure(int code, String message) {
                                onErrorRes(R.string.not_get_video_data);
                            }

                            @Override
                            protected void onSuccess(JSONObject rspObj) {
                                onPlayInfoLoaded(rspObj);
                            }

                        };
                    } else {
                        new MemberDeviceList(VodPlayerActivity.this) {


                            @Override
                            protected void onSuccess(JSONObject response) {
                                JSONArray deviceArr = response.optJSONArray("allDevice");
                                int length = deviceArr.length();
                                devices.clear();
                                for (int i = 0; i < length; i++) {
                                    // Get json obj
                                    DeviceLoginObj device = new DeviceLoginObj(deviceArr.optJSONObject(i));
                                    devices.add(device);
                                }
                                // Playback pauses while the device overlay covers the screen.
                                // deviceAddPlayer is hidden, leaving only the list and the close
                                // button.
                                mainPlayer.onPause();
                                deviceAddPlayer.setVisibility(View.INVISIBLE);
                                deviceControlBg.setVisibility(View.VISIBLE);
                                deviceRecycler.setAdapter(deviceAdapter);

                            }

                            @Override
                            protected void onFailure(int code, String message) {
                            }
                        };

                    }

                } catch (JSONException e) {
                    // Without an isSuccess key the chain ends here, with nothing played and
                    // nothing shown.
                    e.printStackTrace();
                }

            }


            @Override
            protected void onFailure(int code, String message) {
            }

        };


    }

    /**
     * Multi-angle only (playInfo type 5 and liveContentType 2). Seeks the three side players,
     * pauses all four and resets all four ready flags to "N". onStateChanged then resumes
     * them together once each is ready again. The main player is not seeked here; callers seek it
     * themselves.
     */
    private void syncSeekPosition(long timeMS) {
        // seek all side players
        if (playInfo != null && playInfo.type == 5 && content.liveContentType == 2) {
            leftPlayer.getPlayer().seekTo(timeMS);
            centerPlayer.getPlayer().seekTo(timeMS);
            rightPlayer.getPlayer().seekTo(timeMS);
            mainPlayer.pausePlayer();
            leftPlayer.pausePlayer();
            centerPlayer.pausePlayer();
            rightPlayer.pausePlayer();
            // Cleared so that the next all-ready round in onStateChanged starts the players again.
            multiReady = false;
            // Four fresh flags replace whatever was there; each player sets its own flag back to Y
            // on STATE_READY.
            readyStates.clear();
            readyStates.add("N");
            readyStates.add("N");
            readyStates.add("N");
            readyStates.add("N");

        }
    }


    /**
     * Routes player events to this activity and every button to clickListener. With a direct URL
     * the main player's controls are wired at once. Otherwise the side players get slots 1 to 3
     * and refreshPlayer starts the content chain, and onPlayInfoLoaded wires the main player's
     * controls later. Must run after initViews, which sets playUrl and the views.
     */
    private void bindListeners() {
        mainPlayer.setEventListener(this);
        // Slot numbers 0 to 3 match the index in players.
        mainPlayer.setAdPlayerPosition(0);
        mainPlayer.setMultiPosition(0);
        deviceAddPlayer.setOnClickListener(clickListener);
        deviceAddClose.setOnClickListener(clickListener);
        closeImg.setOnClickListener(clickListener);
        portraitCloseImg.setOnClickListener(clickListener);
        multiIcon.setOnClickListener(clickListener);
        dramaLayout.setOnClickListener(clickListener);
        dramaImg.setOnClickListener(clickListener);
        dramaClose.setOnClickListener(clickListener);
        portraitDramaImg.setOnClickListener(clickListener);
        orientationImg.setOnClickListener(clickListener);
        portraitOrientationImg.setOnClickListener(clickListener);
        rewindImg.setOnClickListener(clickListener);
        playPauseImg.setOnClickListener(clickListener);
        forwardImg.setOnClickListener(clickListener);
        portraitRewindImg.setOnClickListener(clickListener);
        portraitPlayPauseImg.setOnClickListener(clickListener);
        portraitForwardImg.setOnClickListener(clickListener);
        nextLayout.setOnClickListener(clickListener);
        // The first touch hides the intro for good; returning false leaves the touch unconsumed by
        // this listener.
        introLayout.setOnTouchListener((view, motionEvent) -> {
            onIntroTouch(view, motionEvent);
            return false;
        });
        if (playUrl.length() > 0) {
            mainPlayer.setTrackControl(this, qualityImg);
            mainPlayer.setTimeline(durationText, progressBar);
            mainPlayer.setVolumeBar(audioBar, soundImg);
            mainPlayer.setBrightnessBar(brightBar, brightImg);
        } else {
            leftPlayer.setAdPlayerPosition(1);
            leftPlayer.setMultiPosition(1);
            centerPlayer.setAdPlayerPosition(2);
            centerPlayer.setMultiPosition(2);
            rightPlayer.setAdPlayerPosition(3);
            rightPlayer.setMultiPosition(3);
            refreshPlayer();
        }
    }

    /**
     * Show and hides player controls
     */
    private void toggleControls() {
        // In landscape playerLayout is toggled, in portrait portraitLayout, and seekLayout follows
        // either one. Showing the controls schedules hideControlsRunnable, so they hide themselves
        // after 5000 ms unless toggled off first.
        if (!portraitMode) {
            if (playerLayout.getVisibility() == View.VISIBLE) {
                // hide all controls
                playerLayout.setVisibility(View.GONE);
                seekLayout.setVisibility(View.GONE);

            } else {
                // show controls
                playerLayout.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.VISIBLE);
                // wait 5 seconds and hide controls
                uiHandler.postDelayed(hideControlsRunnable, 5000);
            }
        } else {
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                // hide all controls
                portraitLayout.setVisibility(View.GONE);
                seekLayout.setVisibility(View.GONE);

            } else {
                // show controls
                portraitLayout.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.VISIBLE);
                // wait 5 seconds and hide controls
                uiHandler.postDelayed(hideControlsRunnable, 5000);
            }
        }
    }

    // ================================ players ================================


    private void setupPlayer(VasExoPlayer player, String url, int volume) {
        // Fully starts one player on url: attach this activity as listener, load media info,
        // prepare, resume, show, set the volume and start. Callers pass 50 for the main player and
        // 0 for the side players.
        player.setEventListener(this);

        player.loadMediaInfo(this.content, url);

        player.preparePlayer(url, isPreview);

        player.onResume();
        player.setVisibility(View.VISIBLE);
        player.setVolume(volume);
        player.startPlayback();
        // Seeks to the last active time once playInfo is loaded; a retry before that, or a direct
        // URL, starts from the beginning.
        if (playInfo != null)
            player.getPlayer().seekTo(playInfo.vodLastActiveTime);
    }

    /**
     * Changes only the video views of slots 1 to 3; the players themselves are not paused here.
     */
    private void setSideVideoVisibility(int visibility) {
        leftPlayer.getVideoView().setVisibility(visibility);
        centerPlayer.getVideoView().setVisibility(visibility);
        rightPlayer.getVideoView().setVisibility(visibility);
    }

    @Override
    public void onErrorRes(int messageId) {
        // Resolves a string resource and routes it through onError, so it counts toward the retry
        // limit too.
        String message = getResources().getString(messageId);
        onError(message);
    }

    /**
     * shows error message in snack bar
     *
     * @param message - message to display
     */
    @Override
    public void onCastMessage(String message) {
        // Dismisses any earlier snackbar first, so at most one cast message is on screen.
        onPlayerReady();
        snackbar = Snackbar
                .make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG);
        // Overrides LENGTH_LONG, so the snackbar stays until onPlayerReady dismisses it.
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * hide system bars
     */
    private void hideSystemUi() {
        // IMMERSIVE_STICKY exists from API 19. Older versions get the same flags without it, and
        // the visibility listener hides the bars again whenever they return.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Saves the resume position; the response is ignored.
     */
    private void reportWatchProgress(int parentMenuId, int menuId, int contentId, long lastActiveTime) {
        // save watching progress
        new VodLastActiveTime(this, parentMenuId, menuId, contentId, lastActiveTime) {
            @Override
            protected void onSuccess(JSONObject response, String message) {
            }
        };
    }

    /**
     * release all four players
     */
    private void releaseAllPlayers() {
        releasePlayer(mainPlayer);
        releasePlayer(leftPlayer);
        releasePlayer(centerPlayer);
        releasePlayer(rightPlayer);
    }


    /**
     * Null-safe, so it still works after releaseResources has nulled the fields. It pauses and
     * stops one player and ends any cast playback it has.
     */
    private void releasePlayer(VasExoPlayer player) {
        if (player != null) {
            player.onPause();
            player.onStop();
            player.stopCastPlay();
        }

    }


    // ================================ Activity overrides ================================


    @Override
    public void onBackPressed() {
        // Marks a deliberate exit so onStop does not start the background service.
        keepRunning = false;
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public void onCancel() {
        // Marks a deliberate exit; unlike onBackPressed it does not finish the activity.
        keepRunning = false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prevent screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_vod_player);
        // Any later change in system bar visibility triggers hideSystemUi again.
        setupUiVisibilityListener();

        // initViews must run before bindListeners, which reads playUrl and the views set there.
        initViews();
        bindListeners();
        hideSystemUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared ShowUtils flag and stops any background PlayerService before releasing
        // all four players.
        ShowUtils.playerStarted = false;
        if (mainPlayer != null)
            stopService(new Intent(this, PlayerService.class));

        // release all players
        releaseAllPlayers();
    }

    // the user left the screen
    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;

        // Turns off the STATE_IDLE auto-retry until onError starts counting again.
        retryCount = -1;
        if (mainPlayer != null && mainPlayer.getPlayer() != null && content != null) {
            // The last ten seconds count as finished, so 0 is saved and the next play starts from
            // the beginning. For a 600,000 ms title, stopping at 595,000 saves 0 and stopping at
            // 580,000 saves 580,000.
            if (mainPlayer.getPlayer().getCurrentPosition() < mainPlayer.getPlayer().getDuration() - 10000) {
                reportWatchProgress(content.menu.parentMenuId, content.menu.menuId, getPlayableId(),
                        mainPlayer.getPlayer().getCurrentPosition());
            } else {
                reportWatchProgress(content.menu.parentMenuId, content.menu.menuId, getPlayableId(),
                        0);
            }
        }

        // Stops the inspection poll. onResume resets streamStartTime and schedules a fresh poll,
        // so time spent away is not counted.
        if (streamTimeoutHandler != null) {
            streamTimeoutHandler.removeCallbacks(streamTimeoutRunnable);
            streamTimeoutHandler = null;
        }

        pauseAllPlayers();
    }

    /**
     * Pauses slots 0 to 3 through the view lifecycle, whether or not the side players are in use.
     */
    private void pauseAllPlayers() {
        mainPlayer.onPause();
        leftPlayer.onPause();
        centerPlayer.onPause();
        rightPlayer.onPause();
    }

    // the user returned to screen
    @Override
    protected void onResume() {
        super.onResume();

        // When the background preference is set, PlayerService is stopped so the activity's own
        // players take over.
        if (Preferences.AppPrefs.isBackground(this)) {
            stopService(new Intent(this, PlayerService.class));
        }

        // Skipped on the first resume after onCreate and while the time-limit dialog is up.
        if (wasPaused && mainPlayer != null && !dialogShowing) {

            if (isPreview) {
                // A preview rechecks authority; the result arrives in onAuthorityResult, which
                // restarts the content chain.
                castHelper.verifyPlayAuthority(this, content, null);
            } else {
                // Watching time restarts from now, and the inspection poll is rescheduled except
                // for menus whose title contains the fixed substring.
                streamStartTime = System.currentTimeMillis();
                if (!menuTitle.contains("免費"))
                    scheduleStreamTimeout();


                if (mainPlayer == null) {
                    if (!isSessionConnected()) {
                        mainPlayer.onResume();
                        mainPlayer.setTimeline(durationText, progressBar);
                        mainPlayer.setTrackControl(this, qualityImg);
                    }
                    if (!isSessionConnected() && playInfo != null && playInfo.type == 5 && content.liveContentType == 2) {
                        leftPlayer.onResume();
                        leftPlayer.setVolume(0.0f);
                        centerPlayer.onResume();
                        centerPlayer.setVolume(0.0f);
                        rightPlayer.onResume();
                        rightPlayer.setVolume(0.0f);
                    }


                } else {
                    // The local players resume only when no cast session is connected. For
                    // multi-angle content the side players also come back, muted.
                    if (!isSessionConnected())
                        mainPlayer.onResume();
                    if (!isSessionConnected() && playInfo != null && playInfo.type == 5 && content.liveContentType == 2) {
                        leftPlayer.onResume();
                        leftPlayer.setVolume(0.0f);
                        centerPlayer.onResume();
                        centerPlayer.setVolume(0.0f);
                        rightPlayer.onResume();
                        rightPlayer.setVolume(0.0f);
                    }

                    // Realigns the side players to the time the main player returns from
                    // getTempSeekTime and pauses all four until each is ready again.
                    syncSeekPosition(mainPlayer.getTempSeekTime());
                }

            }
        }
        wasPaused = false;
    }

    /**
     * Left with no deliberate exit, the stream goes on in PlayerService.
     */
    @Override
    protected void onStop() {
        // Back, cancel, error, time-limit and preview exits all clear keepRunning, so only other
        // stops, such as leaving through the home button, start the service.
        if (keepRunning)
            startService(new Intent(this, PlayerService.class).setAction(PlayerService.PlayerActions.ACTION_START).putExtra("content", content));
        super.onStop();
    }


    @Override
    protected void onCastSessionStarted(CastSession castSession) {
        // Logs the cast event with the content name, then hands the session to the main player.
        AppController.getInstance().trackClickWithContent(AnalyticsEvents.EventNames.chromeCast, content.name);
        if (mainPlayer != null)
            mainPlayer.onCastConnected(castSession);

    }

    @Override
    protected void onCastSessionEnded() {

        if (mainPlayer != null) {
            // Local playback takes over again and any cast snackbar is dismissed.
            mainPlayer.onCastDisconnected();

            onPlayerReady();
        }
    }


    private void setupUiVisibilityListener() {
        // hide the system bars again whenever their visibility changes
        View.OnSystemUiVisibilityChangeListener mUIListener = visibility -> onUiVisibilityChanged(visibility);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(mUIListener);
    }

    /**
     * Registers this device, then reloads the device list
     */
    private void showDeviceAddDialog() {
        new MemberDeviceRegister(VodPlayerActivity.this) {
            @Override
            protected void onSuccess(JSONObject rspObj, int code, String responseMessage) {


                // Only HTTP 200 refreshes the list; other codes and failures leave the overlay as
                // it is.
                if (code == 200) {
                    loadDeviceList();
                }

            }

            @Override
            protected void onFailure(int code, String message) {
            }

        };


    }

    @Override
    public void onPlayerReady() {

        // Only clears the cast snackbar; onCastMessage and onCastSessionEnded call it for that
        // purpose.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Handles state changes from any of the four players, pos being the slot that reported. READY
     * sets that slot's flag, and when all flags are Y the players start, all together for
     * multi-angle or the main player alone for single playback. IDLE re-prepares the main player
     * while retries are active, and ENDED leaves the screen.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int pos) {
        if (playbackState == Player.STATE_READY) {

            // Ignores events after releaseResources has nulled the main player.
            if (mainPlayer == null || mainPlayer.getPlayer() == null) {
                return;
            }
            if (readyStates != null && readyStates.size() > 0) {
                // Replaces the flag at pos with Y; the remove followed by the add keeps the list
                // size.
                readyStates.remove(pos);
                readyStates.add(pos, "Y");
                boolean allReady = false;

                // allReady ends true only if every flag is Y. With flags Y, Y, N, Y the loop stops
                // at index 2 with false; the size check above keeps an empty list out of this
                // loop.
                for (int i = 0; i < readyStates.size(); i++) {
                    if (readyStates.get(i).equals("Y")) {
                        allReady = true;

                    } else {
                        allReady = false;
                        break;

                    }
                }

                // Multi-angle path: it needs more than one flag and a live left player.
                if (allReady && leftPlayer != null && leftPlayer.getPlayer() != null && readyStates.size() > 1) {
                    // start all videos if multi angle.
                    if (!multiReady) {
                        // Each start round counts toward syncCount.
                        syncCount++;
                        mainPlayer.startPlayback();
                        leftPlayer.startPlayback();
                        centerPlayer.startPlayback();
                        rightPlayer.startPlayback();
                        // In grid view all four player layouts are shown; outside it the side
                        // views stay hidden even though they play.
                        if (visionLayout2.getVisibility() == View.VISIBLE) {
                            mainPlayer.setPlayerLayoutShow(true);
                            leftPlayer.setPlayerLayoutShow(true);
                            centerPlayer.setPlayerLayoutShow(true);
                            rightPlayer.setPlayerLayoutShow(true);
                        }
                        if (visionLayout2.getVisibility() == View.GONE) {
                            for (int i = 0; i < players.size(); i++) {
                                if (i != 0) {
                                    players.get(i).getVideoView().setVisibility(View.GONE);
                                }
                            }
                        }
                        // multiReady is latched here only in grid view; in single view it is set
                        // below, together with hiding the grid.
                        if (visionLayout2.getVisibility() == View.VISIBLE)
                            multiReady = true;
                    }
                    // After four start rounds in grid view the counter resets and nothing more is
                    // done for this event.
                    if (multiReady && visionLayout2.getVisibility() == View.VISIBLE && syncCount == 4) {

                        syncCount = 0;
                        multiReady = true;
                        return;
                    }

                    // In single view the side videos and grid cells are hidden, the counter resets
                    // and the round is marked done, so later READY events do not restart the
                    // players.
                    if (visionLayout2.getVisibility() == View.GONE) {
                        setSideVideoVisibility(View.GONE);
                        visionLayout2.setVisibility(View.GONE);
                        visionLayout3.setVisibility(View.GONE);
                        visionLayout4.setVisibility(View.GONE);
                        syncCount = 0;
                        multiReady = true;
                    }
                } else if (readyStates.size() == 1) {
                    if (!multiReady) {
                        playPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_pause_play));
                        mainPlayer.startPlayback();
                        mainPlayer.setPlayerLayoutShow(true);
                        multiReady = true;
                    }
                    nextLayout.setEnabled(true);
                }
            }
        } else if (playbackState == Player.STATE_IDLE) {
            // Retries only while the count is 0 to 2, each time re-preparing the main player on
            // playUrl; -1 keeps this off. From 0, three IDLE events re-prepare at 0, 1 and 2, and
            // the third raises the count to 3.
            if (retryCount != -1 && retryCount < 3) {
                if (mainPlayer != null) {

                    mainPlayer.preparePlayer(playUrl, isPreview);
                    mainPlayer.onResume();
                }
                retryCount++;
            }

            // At 3 the placeholder replaces the video and the error is logged with the content
            // name and the current time.
            if (retryCount >= 3) {

                if (mainPlayer != null)
                    mainPlayer.showPlaceholder();
                if (content != null)
                    AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.streamError, content.name + " - " + ShowUtils.nowDateTime());
            }

        } else if (playbackState == Player.STATE_ENDED) {
            // Reaching the end leaves through onBackPressed, so no background service starts.
            onBackPressed();
        }
    }

    @Override
    public void onPlayTimeRecorded(long startTime, long endTime, long playSeconds) {
        // Sends a view-time record on every progress callback; a direct URL has no content to
        // record it under.
        if (content != null)
            new ViewTimeInsertRequest(this, getPlayableId(), content.menu.menuId, startTime, endTime, playSeconds);
    }


    /**
     * Below three counted retries the main player, and the side players for multi-angle content,
     * are torn down and rebuilt on the same URLs, and the count goes up. From 3 on, the
     * placeholder is shown, the error is logged, and a non-cancelable dialog offers retry or exit.
     */
    @Override
    public void onError(String msg) {
        if (retryCount >= 3) {

            if (mainPlayer != null)
                mainPlayer.showPlaceholder();

            if (content != null)
                AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.streamError, content.name + " - " + ShowUtils.nowDateTime());
            ShowUtils.showSnackbarOrToast(this, msg, Snackbar.LENGTH_SHORT);
            // prompt retry
            MessageDialogBuilder errorDialog = new MessageDialogBuilder(this) {
                @Override
                public void dismissDialog() {
                    super.dismissDialog();
                    keepRunning = false;
                    finish();
                }

                @Override
                public void onConfirmed() {
                    super.onConfirmed();
                    // Retry rebuilds the players the same way and sets the count to 0, giving
                    // three more silent rebuilds before the dialog returns.
                    if (playUrl != null) {

                        if (mainPlayer != null) {
                            setupPlayer(mainPlayer, playUrl, 50);
                            mainPlayer.startPlayback();
                            // The side players are rebuilt only once playInfo exists and the
                            // content is multi-angle; they start muted.
                            if (playInfo != null && content.liveContentType == 2) {
                                setupPlayer(leftPlayer, playInfo.streamingUrl2, 0);
                                setupPlayer(centerPlayer, playInfo.streamingUrl3, 0);
                                setupPlayer(rightPlayer, playInfo.streamingUrl4, 0);
                                leftPlayer.startPlayback();
                                centerPlayer.startPlayback();
                                rightPlayer.startPlayback();
                            }
                        }

                        retryCount = 0;
                    }
                }
            };

            ShowUtils.setupMessageDialog(errorDialog, getString(R.string.remaining_network_title),
                    getString(R.string.remaining_retry),
                    R.string.retry, R.string.cancel);
            errorDialog.setCancelable(false);
            errorDialog.create().show();


        } else {
            // Stopping first means setupPlayer prepares from a stopped player.
            if (mainPlayer != null) {
                mainPlayer.onPause();
                mainPlayer.onStop();
                setupPlayer(mainPlayer, playUrl, 50);
                mainPlayer.startPlayback();
                if (playInfo != null && content.liveContentType == 2) {
                    setupPlayer(leftPlayer, playInfo.streamingUrl2, 0);
                    setupPlayer(centerPlayer, playInfo.streamingUrl3, 0);
                    setupPlayer(rightPlayer, playInfo.streamingUrl4, 0);
                    leftPlayer.startPlayback();
                    centerPlayer.startPlayback();
                    rightPlayer.startPlayback();
                }


            }

            retryCount++;
        }

    }

    @Override
    @TargetApi(21)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onAdClick(int pos) {
        // Any tap with stream info loaded hides the episode grid and cancels the pending
        // auto-hide. For type 5 content a tap on slot 1 to 3 brings that angle to the main view;
        // every other tap toggles the controls.
        if (playInfo != null) {
            dramaLayout.setVisibility(View.GONE);
            uiHandler.removeCallbacks(hideControlsRunnable);
            if (playInfo.type == 5) {
                if (pos != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    swapAngle(pos);
                else
                    toggleControls();
            } else
                toggleControls();
        } else
            toggleControls();
    }


    @Override
    public void onAuthorityResult(ContentObj obj, boolean isPreviewing) {
        // Replaces the content with the authorized one and restarts the chain from the message
        // lookup.
        content = obj;
        refreshPlayer();
    }

    @Override
    public void onSeek(long activeTime) {
        // Shows the pause icon and realigns the side players; the main player is not seeked here.
        playPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_pause_play));
        syncSeekPosition(activeTime);
    }

    private void onIntroTouch(View v, MotionEvent event) {
        // Hides the intro and stores false under is_show_play_intro.
        introLayout.setVisibility(View.GONE);
        Preferences.AppPrefs.setBooleanPref(this, "is_show_play_intro", false);
    }

    // ================================ UI handlers ================================

    /**
     * swaps the main view with the selected angle
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void swapAngle(int pos) {
        // The labels trade first, using angleOrder before it is updated: slot pos gets slot 0's
        // angle number and slot 0 gets slot pos's.
        angleTexts.get(pos).setText("視角" + angleOrder.get(0));
        angleTexts.get(0).setText("視角" + angleOrder.get(pos));
        // tempPlayer's view is used as a spare slot while the players of view pos and view 0 trade
        // places.
        tempPlayer.getVideoView().setPlayer(players.get(pos).getVideoView().getPlayer());
        players.get(pos).getVideoView().setPlayer(players.get(0).getVideoView().getPlayer());
        players.get(0).getVideoView().setPlayer(tempPlayer.getVideoView().getPlayer());
        players.get(players.get(pos).getMultiPosition()).setMultiPosition(pos);
        players.get(players.get(0).getMultiPosition()).setMultiPosition(0);
        // The angleOrder entries at pos and 0 trade places. From 1, 2, 3, 4 with pos 2: temp is 3,
        // the list becomes 1, 2, 4, then 1, 2, 1, 4 after the insert, then 2, 1, 4, and finally 3,
        // 2, 1, 4.
        Integer temp = angleOrder.get(pos);
        angleOrder.remove(pos);
        angleOrder.add(pos, angleOrder.get(0));
        angleOrder.remove(0);
        angleOrder.add(0, temp);
    }

    /**
     * One listener for every control; the cases are matched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.orientation:
                case R.id.portrait_orientation:
                    // Only an explicit sensor-landscape request switches to portrait; any other
                    // requested orientation switches to landscape.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        orientationImg.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.GONE);
                        portraitLayout.setVisibility(View.GONE);
                        dramaTitle.setVisibility(View.VISIBLE);
                        dramaClose.setVisibility(View.VISIBLE);
                        portraitMode = true;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        orientationImg.setVisibility(View.VISIBLE);
                        playerLayout.setVisibility(View.VISIBLE);
                        portraitLayout.setVisibility(View.GONE);
                        dramaTitle.setVisibility(View.GONE);
                        dramaClose.setVisibility(View.GONE);
                        portraitMode = false;
                    }
                    break;
                case R.id.multi_icon:
                    // With the grid shown, the side videos, extra grid cells and angle labels are
                    // hidden and the progress bar returns. Otherwise the reverse happens, for
                    // multi-angle content only.
                    if (visionLayout2.getVisibility() == View.VISIBLE) {
                        for (int i = 0; i < players.size(); i++) {
                            if (i != 0) {
                                players.get(i).getVideoView().setVisibility(View.GONE);
                            }
                        }

                        progressBar.setVisibility(View.VISIBLE);
                        visionLayout2.setVisibility(View.GONE);
                        visionLayout3.setVisibility(View.GONE);
                        visionLayout4.setVisibility(View.GONE);
                        visionText1.setVisibility(View.GONE);
                        visionText2.setVisibility(View.GONE);
                        visionText3.setVisibility(View.GONE);
                        visionText4.setVisibility(View.GONE);
                    } else {
                        if(content.liveContentType == 2){
                            for (int i = 0; i < players.size(); i++) {
                                if (i != 0) {
                                    players.get(i).getVideoView().setVisibility(View.VISIBLE);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            visionLayout2.setVisibility(View.VISIBLE);
                            visionLayout3.setVisibility(View.VISIBLE);
                            visionLayout4.setVisibility(View.VISIBLE);
                            visionText1.setVisibility(View.VISIBLE);
                            visionText2.setVisibility(View.VISIBLE);
                            visionText3.setVisibility(View.VISIBLE);
                            visionText4.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.device_add_player:
                    // The device model name is put into the confirmation text.
                    String deviceName = android.os.Build.MODEL;

                    MessageDialogBuilder deviceAddDialog = new MessageDialogBuilder(VodPlayerActivity.this) {

                        @Override
                        public void onConfirmed() {
                            // Confirming registers this device and reloads the list.
                            showDeviceAddDialog();
                        }
                    };
                    // action buttons
                    ShowUtils.setupMessageDialog(deviceAddDialog, getString(R.string.device_add), "您確定要新增" + deviceName + "的使用權限", R.string.ok, R.string.cancel);
                    deviceAddDialog.setCancelable(false);
                    deviceAddDialog.create().show();


                    break;
                case R.id.device_add_close:
                    // Closing the device overlay rechecks this device. If it is not allowed the
                    // screen closes; if allowed, the chain restarts from requestPlayAuth, which
                    // records the play and loads the stream.
                    new MemberDeviceCheck(VodPlayerActivity.this) {
                        @Override
                        protected void onSuccess(JSONObject rspObj) {
                            boolean checked = rspObj.optBoolean("check");
                            if (!checked) {
                                deviceControlBg.setVisibility(View.GONE);
                                onBackPressed();
                            } else {
                                deviceControlBg.setVisibility(View.GONE);
                                requestPlayAuth();
                            }
                        }


                        @Override
                        protected void onFailure(int code, String status) {

                        }
                    };

                    break;
                case R.id.portrait_close_img:
                case R.id.close_img:
                    onBackPressed();

                    break;
                case R.id.portrait_forward:
                case R.id.vod_forward: {
                    // Skips 10,000 ms ahead: at 30,000 ms the main player seeks to 40,000 and, for
                    // multi-angle content, the side players follow.
                    long position = mainPlayer.getPlayer().getCurrentPosition() + 10000;
                    mainPlayer.getPlayer().seekTo(position);
                    syncSeekPosition(position);
                    break;
                }
                case R.id.portrait_rewind:
                case R.id.vod_rewind: {
                    // Rewind mirrors forward with -10,000 ms.
                    long position = mainPlayer.getPlayer().getCurrentPosition() - 10000;
                    mainPlayer.getPlayer().seekTo(position);
                    syncSeekPosition(position);
                    break;
                }
                case R.id.portrait_play_pause:
                case R.id.vod_play_pause:
                    // The main player's playWhenReady decides the direction, and all four players
                    // follow so the angles stay aligned.
                    if (mainPlayer != null && mainPlayer.getPlayer() != null) {
                        if (mainPlayer.getPlayer().getPlayWhenReady()) {
                            mainPlayer.pausePlayer();
                            leftPlayer.pausePlayer();
                            centerPlayer.pausePlayer();
                            rightPlayer.pausePlayer();
                            playPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_play_exo));
                            portraitPlayPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_play_exo));
                        } else {
                            mainPlayer.startPlayback();
                            leftPlayer.startPlayback();
                            centerPlayer.startPlayback();
                            rightPlayer.startPlayback();
                            if (visionLayout2.getVisibility() == View.VISIBLE) {
                                mainPlayer.setPlayerLayoutShow(true);
                                leftPlayer.setPlayerLayoutShow(true);
                                centerPlayer.setPlayerLayoutShow(true);
                                rightPlayer.setPlayerLayoutShow(true);
                            }
                            playPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_pause_play));
                            portraitPlayPauseImg.setImageDrawable(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.gttvvas_ic_pause_play));
                        }
                    }
                    break;
                case R.id.drama_close:
                case R.id.drama_layout:
                    dramaLayout.setVisibility(View.GONE);
                    break;
                case R.id.drama:
                case R.id.portrait_drama:
                    // The portrait button uses seven columns, the landscape one four.
                    if (v.getId() == R.id.portrait_drama) {
                        gridLayoutManager.setSpanCount(7);
                    } else {
                        gridLayoutManager.setSpanCount(4);
                    }
                    playerLayout.setVisibility(View.GONE);
                    portraitLayout.setVisibility(View.GONE);
                    dramaLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.vod_next_layout:
                    // Disabled until the next episode reports ready (see onStateChanged).
                    nextLayout.setEnabled(false);
                    // statusCode is the episode index, so incrementing it makes getPlayableId pick
                    // the next entry in seriesChildren.
                    content.statusCode++;
                    episodeAdapter.highlightEpisode(content.statusCode);
                    refreshPlayer();
                    // On the last episode, index size - 1, the button hides.
                    if (content.statusCode == content.seriesChildren.size() - 1) {
                        nextLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    /**
     * Runnable to hide controls
     */
    private Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            // Removes any other pending copies, so earlier toggles do not hide the controls again
            // later.
            uiHandler.removeCallbacks(hideControlsRunnable);
            // hide controller layout
            playerLayout.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.GONE);
            seekLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Entry to the content chain, called from bindListeners, onAuthorityResult and the episode
     * controls. It resets the cast button and the play icon. On the message lookup, a failure
     * other than 404 only shows its text, and a success only puts the message image on the main
     * player, so neither path starts playback.
     */
    private void refreshPlayer() {
        String logMessage = "updatePlayer parentMenuId = " + content.menu.parentMenuId + ", menuId = " + content.menu.menuId + ", contentId = " + content.contentId;


        // set up the cast button
        setUpCastButton(mediaRouteButton, isPreview);
        // set default play button
        playPauseImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gttvvas_ic_play_exo));


        // fetch the content's message; 404 means there is none, so playback is requested
        if (content != null) {
            new MessageErrorGet(this, getPlayableId()) {
                @Override
                protected void onFailure(int code, String message) {
                    if (code == 404) {

                        requestPlayAuth();
                    } else {
                        // show message
                        ShowUtils.showSnackbarOrToast(VodPlayerActivity.this, message, Snackbar.LENGTH_SHORT);

                    }
                }

                @Override
                protected void onSuccess(JSONObject rspObj) {
                    JSONObject msgError = rspObj.optJSONObject("msgError");
                    EventObj errorObj = new EventObj(msgError);
                    if (mainPlayer != null)
                        mainPlayer.setImageView(errorObj.imageUrl);

                }
            };
        }
    }



    // This snippet hides the system bars.
    private void onUiVisibilityChanged(int visibility) {
        hideSystemUi();
    }

    /**
     * Second step of the chain. If MemberDeviceCheck allows this device the stream is fetched;
     * otherwise checkDeviceAndLoad tries registration. A failed check ends the chain with nothing
     * shown.
     */
    private void loadPlayInfo() {
        new MemberDeviceCheck(VodPlayerActivity.this) {
            @Override
            protected void onSuccess(JSONObject rspObj) {

                boolean checked = rspObj.optBoolean("check");
                if (checked) {
                    new StreamingGet(VodPlayerActivity.this, getPlayableId(), getPlayableIndex()) {

                        @Override
                        public void onFailure(int code, String message) {
                            onErrorRes(R.string.not_get_video_data);
                        }

                        @Override
                        protected void onSuccess(JSONObject rspObj) {
                            onPlayInfoLoaded(rspObj);
                        }

                    };
                } else {
                    checkDeviceAndLoad();

                }
            }

            @Override
            protected void onFailure(int code, String status) {

            }
        };

    }

    /**
     * Same list refill as in checkDeviceAndLoad, but without pausing playback or opening the
     * overlay, since it runs from inside the overlay.
     */
    private void loadDeviceList() {
        new MemberDeviceList(VodPlayerActivity.this) {


            @Override
            protected void onSuccess(JSONObject response) {
                JSONArray deviceArr = response.optJSONArray("allDevice");
                int length = deviceArr.length();
                devices.clear();
                for (int i = 0; i < length; i++) {
                    // Get json obj
                    DeviceLoginObj device = new DeviceLoginObj(deviceArr.optJSONObject(i));
                    devices.add(device);
                }
                deviceAddPlayer.setVisibility(View.INVISIBLE);
                deviceRecycler.setAdapter(deviceAdapter);

            }

            @Override
            protected void onFailure(int code, String message) {
            }
        };


    }


    /**
     * Runs one minute after a preview's stream loads. It stops casting, releases and nulls every
     * player, and finishes without starting the background service.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSessionConnected() && mainPlayer != null)
                mainPlayer.stopCastPlay();
            releaseResources();
            keepRunning = false;
            finish();
        }
    };

    /**
     * Each poll first sends PlayInspectionRequest. A 403 stops all players and shows a dialog
     * whose OK leaves the screen. Any other result checks the watching-time limit, which either
     * shows the continue-or-exit dialog or schedules the next poll.
     */
    private Runnable streamTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            new PlayInspectionRequest(VodPlayerActivity.this, getPlayableId(), getPlayableIndex(), content.menu.menuId) {
                private void checkStreamTimeout() {
                    long watchingTime = System.currentTimeMillis() - streamStartTime;
                    // The limit is the preference in hours minus ten minutes. With 4 hours, 4 ×
                    // 3,600,000 = 14,400,000 minus 600,000 gives 13,800,000 ms, so the dialog
                    // appears after 230 minutes of watching.
                    if (watchingTime >= (Preferences.AppPrefs.getMaxStreamingTime(VodPlayerActivity.this) * 60 * 60 * 1000) - (10 * 60 * 1000)) {
                        // keepRunning is cleared and dialogShowing is set, so neither onStop nor
                        // onResume restarts playback while the dialog is up.
                        keepRunning = false;
                        dialogShowing = true;
                        releaseAllPlayers();

                        MessageDialogBuilder errorDialog = new MessageDialogBuilder(VodPlayerActivity.this) {
                            @Override
                            public void dismissDialog() {
                                // Exit goes through onBackPressed, so no background service
                                // starts.
                                onBackPressed();
                            }

                            @Override
                            public void onConfirmed() {
                                dialogShowing = false;
                                // Continue restarts the content chain through onAuthorityResult,
                                // and requestPlayAuth resets streamStartTime again.
                                onAuthorityResult(content, isPreview);
                            }
                        };
                        ShowUtils.setupMessageDialog(errorDialog, "",
                                getString(R.string.max_streaming_message),
                                R.string.continue_play, R.string.exit);
                        errorDialog.setCancelable(false);
                        errorDialog.showDialog(errorDialog.create());
                    } else {
                        scheduleStreamTimeout();
                    }
                }

                @Override
                protected void onFailure(int code, String message) {
                    // 403 ends playback for good; no further poll is scheduled on this path.
                    if (code == 403) {
                        releaseAllPlayers();
                        MessageDialogBuilder errorDialog = new MessageDialogBuilder(VodPlayerActivity.this) {
                            @Override
                            public void onConfirmed() {
                                onBackPressed();
                            }
                        };
                        ShowUtils.setupMessageDialog(errorDialog, getString(R.string.play_inspection_title),
                                getString(R.string.play_inspection_message), R.string.ok, 0);
                        errorDialog.setCancelable(false);
                        errorDialog.create().show();
                    } else {
                        // Any other failure still checks the time limit, so the polling continues.
                        checkStreamTimeout();
                    }
                }

                @Override
                protected void onSuccess(JSONObject rspObj) {
                    checkStreamTimeout();
                }
            };
        }
    };

    /**
     * Only for logged-in, non-preview playback. It reuses the handler and drops any pending poll,
     * so at most one poll is queued. Each check that stays under the limit schedules the next one,
     * two minutes later.
     */
    private void scheduleStreamTimeout() {
        if (!isPreview && ShowUtils.isLoggedIn()) {
            if (null == streamTimeoutHandler)
                streamTimeoutHandler = new Handler();
            else
                streamTimeoutHandler.removeCallbacks(streamTimeoutRunnable);

            // 2 min check
            streamTimeoutHandler.postDelayed(streamTimeoutRunnable, 2 * 60 * 1000);
        }
    }

    /**
     * For a series (type 7) the current episode's child content id, otherwise the content's own
     * id; statusCode must be a valid episode index.
     */
    private int getPlayableId() {
        return content.type == 7 ? content.seriesChildren.get(content.statusCode).childContentId : content.contentId;
    }

    /**
     * Streaming id chosen the same way as in getPlayableId.
     */
    private int getPlayableIndex() {
        return content.type == 7 ? content.seriesChildren.get(content.statusCode).childStreamingId : content.streamingId;
    }

    /**
     * Non-preview playback records the play and restarts the watching clock and the poll before
     * loading; a preview goes straight to loadPlayInfo.
     */
    private void requestPlayAuth() {
        if (!isPreview) {
            // save play record
            new PlayRecordInsertRequest(this, getPlayableId(), getPlayableIndex(), content.menu.menuId);

            streamStartTime = System.currentTimeMillis();
            scheduleStreamTimeout();
            loadPlayInfo();
        } else {
            loadPlayInfo();

        }
    }

    /**
     * Final step of the chain. It stores the streaming info, points playUrl and content.tvImageUrl
     * at the stream and resets to one ready flag. Type 3 opens the URL outside the app and
     * finishes. Otherwise the main player is rebuilt and wired to the controls, type 5 shows the
     * cast button, and multi-angle content hides it again, starts the three muted side players,
     * adds three flags and aligns all four.
     */
    private void onPlayInfoLoaded(JSONObject rspObj) {
        playInfo = new StreamingObj(rspObj);

        // play the video
        playUrl = playInfo.streamingUrl;
        content.tvImageUrl = playUrl;
        readyStates.clear();
        readyStates.add("N");
        if (playInfo.type == 3) {
            // open external url
            ShowUtils.openUrl(this, playInfo.streamingUrl);
            keepRunning = false;
            finish();
        } else {
            if (mainPlayer != null) {
                mainPlayer.onPause();
                mainPlayer.onStop();
                setupPlayer(mainPlayer, playUrl, 50);
                mainPlayer.setTimeline(durationText, progressBar);
                mainPlayer.setTrackControl(this, qualityImg);
                mainPlayer.setMultiSeek(this);
                mainPlayer.setVolumeBar(audioBar, soundImg);
                mainPlayer.setBrightnessBar(brightBar, brightImg);
                // Resumes from the saved position returned by the server.
                mainPlayer.getPlayer().seekTo(playInfo.vodLastActiveTime);
                portraitMultiTitle.setText(content.name);
                multiTitle.setText(content.name);
                multiTitle.setVisibility(View.VISIBLE);
                playPauseImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gttvvas_ic_pause_play));
                if (playInfo.type == 5) {
                    setUpCastButton(mediaRouteButton, isPreview);
                    mediaRouteButton.setVisibility(View.VISIBLE);
                    if (content.liveContentType == 2) {
                        topLayout.setVisibility(View.VISIBLE);
                        mediaRouteButton.setVisibility(View.GONE);
                        multiIcon.setVisibility(View.VISIBLE);
                        setupPlayer(leftPlayer, playInfo.streamingUrl2, 0);
                        setupPlayer(centerPlayer, playInfo.streamingUrl3, 0);
                        setupPlayer(rightPlayer, playInfo.streamingUrl4, 0);
                        // The grid cells stay hidden at first; multi_icon reveals them.
                        visionLayout2.setVisibility(View.GONE);
                        visionLayout3.setVisibility(View.GONE);
                        visionLayout4.setVisibility(View.GONE);
                        visionText1.setVisibility(View.VISIBLE);
                        visionText2.setVisibility(View.VISIBLE);
                        visionText3.setVisibility(View.VISIBLE);
                        visionText4.setVisibility(View.VISIBLE);
                        readyStates.add("N");
                        readyStates.add("N");
                        readyStates.add("N");
                        // Pauses all four players and resets the four flags, so onStateChanged
                        // starts them only when each is ready.
                        syncSeekPosition(playInfo.vodLastActiveTime);
                    }
                }
            }
            // A preview gets one minute; a reload replaces any pending exit instead of adding a
            // second one.
            if (isPreview) {
                if (exitHandler == null)
                    exitHandler = new Handler();

                else
                    exitHandler.removeCallbacks(exitRunnable);

                // release players and close activity after one minute.
                exitHandler.postDelayed(exitRunnable, 60 * 1000);
            }

        }
    }

    /**
     * Cancels the preview exit, marks a deliberate exit, releases all four players and nulls their
     * fields. Callbacks that test mainPlayer for null then do nothing.
     */
    private void releaseResources() {
        if (exitHandler != null) {
            exitHandler.removeCallbacks(exitRunnable);
            exitHandler = null;
        }


        keepRunning = false;
        releaseAllPlayers();


        mainPlayer = null;
        leftPlayer = null;
        centerPlayer = null;
        rightPlayer = null;
    }


    /**
     * Grid of episode numbers for a series. Each created holder's title is kept in episodeTitles
     * so highlightEpisode can recolor them. A tap sets content.statusCode to that episode and
     * restarts the chain through refreshPlayer.
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

        /**
         * Titles in the order their holders were created.
         */
        private ArrayList<TextView> episodeTitles;
        private ArrayList<ContentSeriesChildObj> episodes;

        public EpisodeAdapter(ArrayList<ContentSeriesChildObj> episodes) {
            this.episodes = episodes;
            episodeTitles = new ArrayList<>();
        }


        // Provide a reference to the views for each data item
        class EpisodeViewHolder extends RecyclerView.ViewHolder {
            public TextView title;

            public EpisodeViewHolder(@NonNull View v) {
                super(v);
                title = v.findViewById(R.id.drama_ep_title);
            }
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drama_ep_item, parent, false);
            EpisodeViewHolder vh = new EpisodeViewHolder(v);
            // Every title gets the same background; only the text color marks the current episode.
            vh.title.setBackground(ContextCompat.getDrawable(VodPlayerActivity.this, R.drawable.serial_background_style));
            episodeTitles.add(vh.title);
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the episode's child content id as the view type, so holders are recycled only
            // between episodes with the same id.
            return episodes.get(position).childContentId;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull EpisodeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Re-applies the highlight for the current episode on each bind.
            highlightEpisode(content.statusCode);

            // set episode number
            holder.title.setText(String.valueOf(position + 1));

            holder.itemView.setOnClickListener(v -> {
                highlightEpisode(position);
                dramaLayout.setVisibility(View.GONE);
                // Works like the next button: statusCode becomes the tapped index, the chain
                // restarts, and the next button hides on the last episode.
                content.statusCode = position;
                refreshPlayer();
                if (content.statusCode == content.seriesChildren.size() - 1) {
                    nextLayout.setVisibility(View.GONE);
                }
            });
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            return episodes.size();
        }

        /**
         * Sets every collected title white, then colors the one at index pos when that many titles
         * exist. pos 5 with five titles leaves them all white.
         */
        public void highlightEpisode(int pos) {
            // unhighlight other episode
            for (int i = 0; i < episodeTitles.size(); i++)
                episodeTitles.get(i).setTextColor(ContextCompat.getColor(VodPlayerActivity.this, R.color.white));

            if (episodeTitles.size() > 0 && episodeTitles.size() > pos)
                episodeTitles.get(pos).setTextColor(ContextCompat.getColor(VodPlayerActivity.this, R.color.recordTitle));


        }
    }
}
