/*
 * Wraps an ExoPlayer PlayerView in a layout that plays one video URL on the device or hands it to
 * a Google Cast receiver. It adds a banner image, a loading spinner, swipe gestures for screen
 * brightness and music volume, and play-time reporting. The host calls preparePlayer to set the
 * URL and loadMediaInfo to build cast metadata. It also forwards lifecycle and cast events to
 * onResume, onPause, onStop, onCastConnected and onCastDisconnected, and updateLayout then either
 * pauses local playback for casting or builds and prepares the player on first need. The local
 * position is kept across pauses in tempSeekTime, and playStartTime opens each watched span, which
 * insertPlayTime reports through PlaybackCallback. While the cast device buffers, a timer reloads
 * the remote media if buffering lasts MAX_CAST_BUFFER_SECONDS.
 */
package gttv.views.show.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import gttv.views.show.AppController;
import gttv.views.show.R;
import gttv.views.show.analytics.AnalyticsEvents;
import gttv.views.show.carousel.CastSessionListener;
import gttv.views.show.player.controller.TimelineController;
import gttv.views.show.player.controller.VideoTrackController;

import gttv.views.show.service.object.ContentObj;
import gttv.views.show.util.Logger;
import gttv.views.show.util.ShowUtils;

public class VasExoPlayer extends FrameLayout implements Player.EventListener {
    /**
     * Whole seconds a span must exceed before insertPlayTime reports it, so a span of exactly 5 s
     * is not reported.
     */
    private static final int MIN_PLAY_SECONDS = 5 ;
    /**
     * Seconds the receiver may stay in the buffering state before castTimeoutRunnable stops and
     * reloads; it is multiplied by 1000 when posted, so 20 becomes a 20,000 ms delay.
     */
    public static final int MAX_CAST_BUFFER_SECONDS = 20;

    public static final String TAG =  VasExoPlayer.class.getSimpleName();



    /**
     * Created in init on the constructing thread's looper and used only to schedule hiding of the
     * brightness and sound overlays.
     */
    private Handler uiHandler;
    private AudioManager audioManager;
    private LinearLayout soundLayout;
    private LinearLayout brightLayout;
    private ImageView bannerView;
    private FrameLayout progressLayout;

    /**
     * Null until updateLayout builds it with a URL and no live cast session, and null again after
     * onStop releases it; getVolume and setVolume call it without a null check.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private TimelineController timelineController;
    private DefaultTrackSelector trackSelector;
    /**
     * Set by preparePlayer. Preview playback is never reported by onPause or at playback end, and
     * with a live session onResume ends casting instead of loading.
     */
    private boolean isPreview = false;
    /**
     * Epoch milliseconds at which the current watched span began, or 0 when no span is open;
     * insertPlayTime resets it to 0 after a report.
     */
    private long playStartTime = 0;


    private LoadControl loadControl;

    /**
     * Local playback position in ms, saved by onPause and sought back to by onResume.
     */
    private long tempSeekTime = 0;
    /**
     * Passed unchanged to onAdClick from the banner, progress layout and overlay clicks; it stays
     * -1 until setAdPlayerPosition is called.
     */
    private int adPlayerPosition = -1;
    /**
     * Handed back in each onStateChanged call, so a listener driving several players can tell them
     * apart; it stays -1 until setMultiPosition is called.
     */
    private int multiPosition = -1;
    private DataSource.Factory dataSourceFactory;

    private ContentResolver contentResolver;
    /**
     * Activity window whose brightness attribute the swipes and the brightness bar change; null
     * for a context that is not an AppCompatActivity.
     */
    private Window window;

    private float touchDownX = 0;
    private float touchDownY = 0;
    private float touchUpX = 0;
    private float touchUpY = 0;
    /**
     * Step count of the last applied volume swipe; adjustVolume ignores a swipe that produces the
     * same count again.
     */
    private int lastVolumeStep = 0;

    /**
     * Brightness on the system's 0 to 255 scale; the 75 stays only if init can't read the system
     * setting.
     */
    private int brightness = 75;
    /**
     * When true, swipe volume changes show the system volume panel; otherwise they only play the
     * change sound.
     */
    public boolean isShowAudioUI = true;

    /**
     * Stream URL from preparePlayer; updateLayout builds a player only while this is non-null.
     */
    private String videoUrl;

    private Handler observerHandler;
    private VolumeObserver volumeObserver;
    /**
     * Kept so the volume observer and adjustVolume can move the bar when the volume changes
     * outside the bar itself.
     */
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    /**
     * Single receiver of state, play-time, error, cast and ad-click events; every call site checks
     * it for null first.
     */
    private PlaybackCallback eventListener;


    // Cast
    private CastSession castSession;
    private MediaInfo mediaInfo;
    /**
     * Taken from the session on first use in loadRemoteMedia and cleared on disconnect.
     */
    private RemoteMediaClient remoteMediaClient;
    private Context context;

    /**
     * Removing its own pending posts first drops any duplicate queued by earlier swipes, so the
     * layout is not hidden a second time later.
     */
    private Runnable hideSoundRunnable =
            new Runnable() {
                @Override
                public void run() {
                    uiHandler.removeCallbacks(hideSoundRunnable);
                    soundLayout.setVisibility(GONE);
                }
            };

    /**
     * Same pattern as the sound overlay; the brightness swipe and bar both re-post it, so the
     * layout hides 5 s after the last change.
     */
    private Runnable hideBrightRunnable =
            new Runnable() {
                @Override
                public void run() {
                    uiHandler.removeCallbacks(hideBrightRunnable);
                    brightLayout.setVisibility(GONE);
                }
            };

    /**
     * Sending a load request opens a play-time span for the cast, and each status update drives
     * the buffering timeout.
     */
    private CastSessionListener castListener =  new CastSessionListener() {

        @Override
        public void onSendingRemoteMediaRequest() {
            Logger.logInfo(TAG,"onSendingRemoteMediaRequest");
            markPlayStart();
        }

        @Override
        public void onStatusUpdated() {
            try {
                Logger.logInfo(TAG,"onStatusUpdated = " + ShowUtils.playerStateName(remoteMediaClient.getMediaStatus().getPlayerState()));

                // Each BUFFERING update cancels the old timer and starts a fresh 20 s one, so a
                // reload needs 20 s with no newer buffering update. PLAYING or IDLE cancel the
                // timer, and other states such as PAUSED leave it running.
                if(remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING){
                    if(castTimeoutHandler != null){
                        castTimeoutHandler.removeCallbacks(castTimeoutRunnable);
                        castTimeoutHandler = null;
                    }
                    castTimeoutHandler = new Handler();
                    castTimeoutHandler.postDelayed(castTimeoutRunnable, MAX_CAST_BUFFER_SECONDS * 1000);
                }else if(remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING ||
                        remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                    if(castTimeoutHandler != null){
                        castTimeoutHandler.removeCallbacks(castTimeoutRunnable);
                        castTimeoutHandler = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Holds the pending timeout and is null when none is scheduled, which is why every cancel site
     * also sets it to null.
     */
    private Handler castTimeoutHandler;
    // Buffering on the cast device took too long: stop and reload the remote media
    private Runnable castTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo(TAG, "cast buffer 太久重新連線");
            try {
                // A failure to stop is printed and still falls through to the reload.
                castSession.getRemoteMediaClient().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadRemoteMedia();
        }
    };

    public interface PlaybackCallback {
        void onPlayerReady();

        /**
         * multiPosition is the value last given to setMultiPosition.
         */
        void onStateChanged(boolean playWhenReady, int playbackState, int multiPosition);


        /**
         * Receives the epoch-ms start and end of a watched span and its length in whole seconds,
         * as computed by insertPlayTime.
         */
        void onPlayTimeRecorded(long startTime, long endTime, long playSeconds);

        void onErrorRes(int resId);

        void onError(String message);

        void onCastMessage(String message);

        /**
         * position is the value last given to setAdPlayerPosition.
         */
        void onAdClick(int position);
    }

    public VasExoPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Banner, progress and overlay clicks all report the same ad position to the listener.
     */
    private void onBannerClick(View view) {
        if(eventListener != null) eventListener.onAdClick(adPlayerPosition);
    }

    private void onProgressClick(View view) {
        if(eventListener != null) eventListener.onAdClick(adPlayerPosition);
    }

    private void onOverlayClick(View view) {
        if(eventListener != null) eventListener.onAdClick(adPlayerPosition);
    }

    private void loadRemoteMedia() {
        Logger.logInfo(TAG, "loadRemoteMedia");
        // Needs media info from loadMediaInfo and a session that has a remote client; otherwise it
        // returns without loading anything.
        if (mediaInfo == null || castSession == null || castSession.getRemoteMediaClient() == null) {
            return;
        }

        if (remoteMediaClient == null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
        }

        // With a live session this pauses local playback and sends the casting message before the
        // load request goes out.
        updateLayout();

        // Removing before adding keeps a single registration when this runs again after a timeout
        // or a resume.
        remoteMediaClient.removeListener(castListener);
        remoteMediaClient.addListener(castListener);


        Logger.logInfo(TAG, "remoteMediaClient load = " + mediaInfo.getContentId());
        try {
            // Logs the cast to analytics with the title, then loads with autoplay from position 0,
            // so the local position is not carried over; any failure is printed, not rethrown.
            AppController.getInstance().trackActionEvent(AnalyticsEvents.EventNames.chromeCast, mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
            remoteMediaClient.load(mediaInfo, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any start that was not reported with the current wall-clock time.
     */
    private void markPlayStart(){
        playStartTime = System.currentTimeMillis();
        Logger.logInfo(TAG, "setPlayStartTime = " + playStartTime);
    }



    /**
     * Chooses the output from the session state. Casting pauses the local player and tells the
     * listener the device name. Local mode builds the player once, on first need, and drops any
     * pending cast timeout.
     */
    private void updateLayout() {
        Logger.logDebug(TAG, "updateLayout checkCastSession = " + isCastConnected());
        if (isCastConnected()) {
            if (player != null)  onPause();

            if (eventListener != null) {
                // The device name is read inside the try, so if reading it throws, the listener
                // still gets a message without it.
                try {
                    eventListener.onCastMessage("正在投放到" + castSession.getCastDevice().getFriendlyName());
                } catch (Exception e) {
                    e.printStackTrace();
                    eventListener.onCastMessage("正在投放到Chromecast");
                }
            }
        } else {
            if (player == null) {
                if(videoUrl != null) {
                    final RenderersFactory renderersFactory = AppController.createRenderersFactory(context,false);

                    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                    // Kept in a field so setTrackControl can give the same selector to the track
                    // controller.
                    trackSelector  = new DefaultTrackSelector(context, trackSelectionFactory);

                    // Must be set before buildMediaSource, because every source factory there
                    // reads it.
                    dataSourceFactory = createDataSourceFactory();

                    loadControl = new DefaultLoadControl();
                    loadControl.shouldContinueLoading(0, 500, 0);
                    player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                    playerView.setPlayer(player);
                    playerView.setUseController(false);

                    // An empty override extension makes the content type come from the URL itself.
                    MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl), "");
                    player.addListener(this);
                    player.prepare(mediaSource);
                    // Preparing leaves playWhenReady as it is; playback starts when onResume,
                    // resumeIfNotCasting or startPlayback sets it.
                    markPlayStart();
                }
            }

            // Leaving cast mode must not let a stale timer reload the receiver later.
            if(castTimeoutHandler != null){
                castTimeoutHandler.removeCallbacks(castTimeoutRunnable);
                castTimeoutHandler = null;
            }

        }
    }


    /**
     * Shows the mute icon at music volume 0 and the volume-hint icon otherwise; below API 21 the
     * icon is left unchanged.
     */
    private void setAudioVolume(ImageView imageView){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
            if (isMute) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.icon_volume_mute));
            } else {
                imageView.setImageDrawable(context.getDrawable(R.drawable.icon_volume_hint));
            }
        }
    }



    private DataSource.Factory createDataSourceFactory() {
        return AppController.getInstance().createDataSourceFactory();
    }

    /**
     * True only with a session that reports itself connected, so a stored but ended session counts
     * as not connected.
     */
    private boolean isCastConnected(){
        return (castSession != null && castSession.isConnected());
    }

    /**
     * Picks the source class from the URI's extension: a path ending in .m3u8 gives HLS, .mpd
     * gives DASH and .ism gives SmoothStreaming, and anything else falls to progressive.
     */
    private MediaSource buildMediaSource(Uri uri,String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistTrackerFactory(DefaultHlsPlaylistTracker.FACTORY)
                        .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    public VasExoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the player layout into this view and reads the current cast session. It starts with
     * the spinner showing, reads the system brightness, and wires the gestures and clicks.
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.player_view, this);
        this.context = context;

        // Only an AppCompatActivity context gives a window; without one, swipes, setBrightness and
        // both seek bars are disabled.
        if (context instanceof AppCompatActivity) {
            window = ((AppCompatActivity) context).getWindow();
        }

        // Cast is looked up only when Play services report success, and a failure leaves
        // castSession null, so the view works locally.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
            try {
                CastContext castContext = CastContext.getSharedInstance(this.context);
                castSession = castContext.getSessionManager().getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);


        playerView = findViewById(R.id.play_view);
        playerView.requestFocus();


        uiHandler = new Handler();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        contentResolver = context.getContentResolver();


        try {
            brightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        if(window != null){
            DisplayMetrics dm = new DisplayMetrics();
            ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is read once here, so the half-screen split keeps using the width from
            // creation time.
            final int width = dm.widthPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Vertical swipe: right half of the screen changes brightness, left half changes volume
                playerView.getOverlayFrameLayout().setOnTouchListener((View v, MotionEvent event)->{

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchUpX = event.getX();
                        touchUpY = event.getY();

                        // Positive deltaY means the finger moved up. It is the total travel from
                        // down to up, so each swipe applies once, on release.
                        final float deltaY = touchDownY - event.getY();

                        // Example on a 1080 px wide screen: a release at x 700 is past 540 and
                        // changes brightness, while a release at x 300 changes volume.
                        if (event.getX() > (width / 2)) {

                            setBrightness(deltaY);
                            if (brightLayout != null) {
                                brightLayout.setVisibility(VISIBLE);
                                uiHandler.removeCallbacks(hideBrightRunnable);
                                uiHandler.postDelayed(hideBrightRunnable, 5000);
                            }

                        } else {
                            adjustVolume(deltaY,isShowAudioUI);
                            if (soundLayout != null) {
                                soundLayout.setVisibility(VISIBLE);
                                uiHandler.postDelayed(hideSoundRunnable, 5000);
                            }
                        }
                    }
                    // Returning false lets the overlay's click listener still run, so a tap
                    // without a swipe still reports an ad click.
                    return  false;

                });

            }

        }

        bannerView = findViewById(R.id.banner_view);
        bannerView.setVisibility(View.INVISIBLE);
        bannerView.setOnClickListener(v -> onBannerClick(v));

        progressLayout.setOnClickListener(v -> onProgressClick(v));
        playerView.getOverlayFrameLayout().setOnClickListener(v -> onOverlayClick(v));



        // Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
        volumeObserver = new VolumeObserver(observerHandler);
    }

    // Observing all system settings, with descendants, lets volume changes made outside this
    // view, such as hardware keys, move the volume bar. Only while attached, so a closed screen's
    // view is let go.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI,
                true,
                volumeObserver
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        contentResolver.unregisterContentObserver(volumeObserver);
    }

    /**
     * Keeps volumeSeekBar in step with the music stream whenever any system setting changes.
     */
    public class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler)  {
            super(handler);
            audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean  deliverSelfNotifications()  {
            return  false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads the stream volume directly, because the bar's range is the stream's 0 to max
            // scale set in setVolumeBar.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if( volumeSeekBar != null){
                volumeSeekBar.setProgress(volume);
            }

            Logger.logInfo(TAG,"Volume now " + volume);
        }
    }


    public void onCastConnected(CastSession session) {
        Logger.logInfo(TAG, "onCastConnected");

        // Without media info from loadMediaInfo the session is not even stored, so later
        // isCastConnected checks still see the old value.
        if(mediaInfo == null){
            return;
        }

        castSession = session;
        loadRemoteMedia();
    }

    /**
     * Closes the cast span and clears cast state and the timeout. It then returns to local
     * playback of the media's content id, which is the url given to loadMediaInfo.
     */
    public void onCastDisconnected() {
        Logger.logInfo(TAG, "onCastDisconnected");
        insertPlayTime();
        castSession = null;
        remoteMediaClient = null;

        if(castTimeoutHandler != null){
            castTimeoutHandler.removeCallbacks(castTimeoutRunnable);
            castTimeoutHandler = null;
        }

        // updateLayout runs with the URL held before preparePlayer below replaces it.
        updateLayout();
        if(mediaInfo != null){
            if(!TextUtils.isEmpty(mediaInfo.getContentId())){
                preparePlayer(mediaInfo.getContentId(),isPreview);
            }

            // Both calls set playWhenReady, and onResume also seeks to tempSeekTime and opens a
            // new span.
            resumeIfNotCasting();
            this.onResume();
        }
    }

    /**
     * Reports the open span unless in preview, saves the position for onResume, pauses playback
     * and cancels a pending cast timeout; the player itself stays built.
     */
    public void onPause() {
        Logger.logInfo(TAG, "onPause = " + player);
        Logger.logInfo(TAG, "isPreview = " + isPreview);
        if (player != null) {
            if(!isPreview){
                insertPlayTime();
            }
            tempSeekTime = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }

        if(castTimeoutHandler != null){
            castTimeoutHandler.removeCallbacks(castTimeoutRunnable);
            castTimeoutHandler = null;
        }
    }

    /**
     * Local mode with a player and URL resumes at tempSeekTime, and local mode without them falls
     * back to updateLayout. With a live session, preview ends casting and anything else reloads on
     * the receiver.
     */
    public void onResume() {
        Logger.logInfo(TAG, "onResume checkCastSession = " + isCastConnected());

        if (!isCastConnected()) {
            if ( player != null && !TextUtils.isEmpty(videoUrl) ) {

                Logger.logInfo(TAG, "onResume tempSeekTime = " + tempSeekTime);
                player.seekTo(tempSeekTime);
                player.setPlayWhenReady(true);
                playerView.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                markPlayStart();
            } else {
                updateLayout();
            }
        } else {
            if (isPreview) {
                stopCastPlay();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
                loadRemoteMedia();
            }
        }
    }

    /**
     * Same as the local branch of onResume but without the seek, so playback continues from the
     * player's own position.
     */
    public void resumeIfNotCasting() {
        if (!isCastConnected() && player != null && !TextUtils.isEmpty(videoUrl) ) {
            player.setPlayWhenReady(true);
            playerView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            markPlayStart();
        }
    }

    /**
     * Releases the player and sets it to null so the next onResume rebuilds it through
     * updateLayout; tempSeekTime is kept.
     */
    public void onStop() {
        Logger.logInfo(TAG, "onStop = " + player);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Plays without a seek and without opening a play-time span; the banner gets the movie
     * background color while it is hidden.
     */
    public void startPlayback() {
        if (player != null) {
            player.setPlayWhenReady(true);
            playerView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.INVISIBLE);

            bannerView.setBackgroundColor(ContextCompat.getColor(context, R.color.movieBack));
        }
    }


    /**
     * Only stores the URL and preview flag. updateLayout builds the player later, and a player
     * that already exists keeps its old source.
     */
    public void preparePlayer(String videoUrl,boolean isPreview) {
        Logger.logInfo(TAG, "preparePlayer");
        Logger.logInfo(TAG, "videoUrl = " + videoUrl);
        Logger.logInfo(TAG, "isPreview = " + isPreview);

        this.videoUrl = videoUrl;
        this.isPreview = isPreview;
    }

    /**
     * The bar is stored before the null checks. Its 0 to 255 range matches the system brightness
     * setting it is initialised from.
     */
    public void setBrightnessBar(SeekBar seekBar, ImageView imageView) {
        this.brightnessSeekBar = seekBar;

        if (window == null || seekBar == null) return;

        seekBar.setMax(255);
        try {
            brightnessSeekBar.setProgress(android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        brightness = progress;
                        WindowManager.LayoutParams wl = window.getAttributes();
                        // Example: progress 128 gives a window brightness of 128 / 255, about
                        // 0.50. This affects only this window, not the system setting.
                        wl.screenBrightness = progress / 255.0f;
                        window.setAttributes(wl);
                        uiHandler.removeCallbacks(hideBrightRunnable);
                        uiHandler.postDelayed(hideBrightRunnable, 5000);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
    }


    /**
     * Shows the banner in place of the video and hides the loading indicators.
     */
    public void showBanner() {
        bannerView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Scales the bar to the music stream's own maximum, shows the current level and icon, and
     * makes dragging set the stream volume with the change sound.
     */
    public void setVolumeBar(SeekBar seekBar, ImageView imageView) {
        this.volumeSeekBar = seekBar;

        if(audioManager == null || window == null) return;

        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        setAudioVolume(imageView);

        volumeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,AudioManager.FLAG_PLAY_SOUND);
                        setAudioVolume(imageView);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
    }

    /**
     * Gives the controller whatever player exists now, which is null before updateLayout builds
     * one; setMultiSeek needs this called first.
     */
    public void setTimeline(TextView tv, SeekBar sb) {
        timelineController = new TimelineController(tv, sb);
        timelineController.setPlayer(player);
    }

    /**
     * Gives the controller the current player and the selector made in updateLayout; both are null
     * before the first build.
     */
    public void setTrackControl(Context context, ImageView imageView) {
        VideoTrackController controller = new VideoTrackController(context, imageView);
        controller.setPlayer(player, trackSelector);
    }

    public void adjustVolume(float deltaY,boolean showVolumeUI) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: a 100 px upward swipe gives 2 steps, so volume 5 becomes 7. A 30 px swipe gives
        // 0 and is ignored, and a 100 px downward swipe gives -2.
        int value = (int) (deltaY / 40);
        if(value == 0 || value == lastVolumeStep) return;
        lastVolumeStep = value;

        if( showVolumeUI){
            audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume + value, AudioManager.FLAG_SHOW_UI);
        }else{
            audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume + value,AudioManager.FLAG_PLAY_SOUND);
        }

        // The bar is re-read from AudioManager rather than set from the computed sum.
        if( volumeSeekBar != null){
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Shows the bundled default banner image and hides the video.
     */
    public void showPlaceholder() {
        bannerView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_banner_default_land_1920x1080));
        bannerView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the receiver's media and ends the session with stopCasting set, then lets updateLayout
     * choose the layout from the session's state.
     */
    public void stopCastPlay() {
        Logger.logInfo(TAG, "stopCastPlay");
        if (isCastConnected()) {
            if (castSession != null) {
                castSession.getRemoteMediaClient().stop();
            }

            CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(true);
            updateLayout();
        }
    }

    public ImageView getImageView() {
        return bannerView;
    }

    public int getMultiPosition() {
        return multiPosition;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public long getTempSeekTime() {
        return tempSeekTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public PlayerView getVideoView() {
        return playerView;
    }

    /**
     * Player volume on ExoPlayer's 0 to 1 scale; it needs a built player.
     */
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Turns the failure into a message: renderer errors are told apart by decoder cause,
        // source and remote errors get fixed text, and anything else gets the generic cannot-play
        // text.
        Logger.logInfo(TAG, "onPlayerError = " + error + ", type = " + error.type );

        String errorString;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();

            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null codecInfo means no decoder was created, either because the decoder query
                // failed, because only a secure decoder would do, or because none supports the
                // MIME type. With codecInfo set, a decoder was found but could not be
                // instantiated.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = context.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = context.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = context.getString(R.string.error_instantiating_decoder, decoderInitializationException.diagnosticInfo);
                }
            } else {
                errorString = context.getString(R.string.cant_play);
            }
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            errorString = "Source error";
        } else if (error.type == ExoPlaybackException.TYPE_REMOTE) {
            errorString = "Remote error";
        } else {
            errorString = context.getString(R.string.cant_play);
        }

        // Every playback error releases the player before the listener is told, so a player the
        // listener builds again for its retry stays.
        onStop();

        if( !TextUtils.isEmpty(errorString) && eventListener != null){
            eventListener.onError(errorString);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.logInfo(TAG, "onStateChanged = " + playWhenReady + " , playbackState = " + playbackState);
        // Buffering shows the spinner, ready hides it and keeps the screen on, and ended closes
        // the span unless in preview; the listener then gets every state together with
        // multiPosition.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                playerView.setKeepScreenOn(true);
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                {
                    if(!isPreview) {
                        insertPlayTime();
                    }
                }
                break;
            default:
                break;
        }

        if(eventListener != null) eventListener.onStateChanged(playWhenReady, playbackState, multiPosition);
    }

    public void setAdPlayerPosition(int adPlayerPosition) {
        this.adPlayerPosition = adPlayerPosition;
    }

    public void setBrightLayout(LinearLayout brightLayout) {
        this.brightLayout = brightLayout;
    }

    public void setBrightness(float deltaY) {
        if (window == null) return;
        // Half the swipe travel becomes brightness steps on the 0 to 255 scale.
        int value = (int) (deltaY / 2);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Example at brightness 75: a 100 px upward swipe gives +50 and 125 (window 0.49), and a
        // 200 px downward swipe gives -100, which clamps to 0. A sum of exactly 0, or of 255 and
        // above, leaves brightness unchanged.
        if (brightness + value > 0 && brightness + value < 255) {
            brightness += value;
        } else if (brightness + value < 0) {
            brightness = 0;
        }
        if( brightnessSeekBar != null){
            brightnessSeekBar.setProgress(brightness);
        }
        wl.screenBrightness = brightness / 255.0f;
        window.setAttributes(wl);
    }

    public void setEventListener(PlaybackCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Loads the image into the banner with 30 px rounded corners and caches the source data on
     * disk; on failure it shows the default banner. The banner replaces the video at once.
     */
    public void setImageView(String imgUrl) {
        Glide.with(context)
                .asBitmap()
                .dontAnimate()
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.tv_banner_default_land_1920x1080)
                .transform(new RoundedCorners(30))
                .into(bannerView);

        bannerView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.INVISIBLE);
    }

    public void setIsShowAudioUI(boolean isShowAudioUI) {
        this.isShowAudioUI = isShowAudioUI;
    }

    public void setMultiPosition(int multiPosition) {
        this.multiPosition = multiPosition;
    }

    /**
     * Requires setTimeline first, since timelineController is null until then.
     */
    public void setMultiSeek(TimelineController.SeekListener listener) {
        timelineController.setSeekListener(listener);
    }

    /**
     * true shows the video and hides the banner and spinner, and false does the reverse with the
     * spinner visible.
     */
    public void setPlayerLayoutShow(boolean isShow) {
        if (isShow) {
            playerView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.INVISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setSoundLayout(LinearLayout soundLayout) {
        this.soundLayout = soundLayout;
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }


    /**
     * Reports any open span for the previous content first. Null content returns early and leaves
     * the previous media info in place.
     */
    public void loadMediaInfo(ContentObj contentObj, String url) {
        insertPlayTime();
        // A direct URL comes without content, and so without media info to cast.
        if (contentObj == null) return;

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, contentObj.name);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, contentObj.description);
        movieMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, contentObj.description);
        movieMetadata.addImage(new WebImage(Uri.parse(contentObj.imageUrl)));

        // The content id is url, which onCastDisconnected later reuses as the local URL; the
        // content type tells the receiver the stream is an HLS playlist.
        mediaInfo = new MediaInfo.Builder(url)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .build();
    }

    public void insertPlayTime(){
        Logger.logInfo(TAG,"insertPlayTime");
        Logger.logInfo(TAG,"isPreview = " + isPreview);

        long endTime = System.currentTimeMillis();
        // Division truncates, so 5,999 ms gives 5 and falls short of the threshold.
        long playDurationTime = (endTime - playStartTime)/1000;
        Logger.logInfo(TAG, "playStartTime = " + playStartTime);
        Logger.logInfo(TAG, "playEndTime = " + endTime);
        Logger.logInfo(TAG, "playDurationTime = " + playDurationTime);

        // A span counts only when a start is recorded and it lasted strictly more than
        // MIN_PLAY_SECONDS whole seconds, never in preview, and only with a listener to take it.
        // For example, start 10,000 ms and end 17,500 ms give 7 s, which is reported. Resetting
        // the start to 0 stops the same span from being reported twice when pause, end and
        // disconnect all call this.
        if(playStartTime > 0 && playDurationTime > MIN_PLAY_SECONDS && !isPreview && eventListener != null){
            eventListener.onPlayTimeRecorded(playStartTime, endTime, playDurationTime);
            playStartTime = 0;
        }
    }

    // ExoPlayer
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }
}
