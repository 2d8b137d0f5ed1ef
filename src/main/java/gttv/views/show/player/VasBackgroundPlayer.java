/*
 * Plays a single video URL through a VasExoPlayer that this view owns, reacting to the player's
 * state and error callbacks. play() builds a player only when none exists and pause() releases and
 * forgets it, so a pause/play pair rebuilds playback from videoUrl. Once playback has reached
 * ready, falling back to idle triggers such rebuilds, and repeated idle failures or any player
 * error stop PlayerService when the background preference is set.
 */
package gttv.views.show.player;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import gttv.views.show.util.Logger;
import gttv.views.show.util.Preferences;
import gttv.views.show.service.play.PlayerService;

public class VasBackgroundPlayer extends FrameLayout implements Player.EventListener, VasExoPlayer.PlaybackCallback {
    public static final String TAG = VasBackgroundPlayer.class.getSimpleName();
    private Context context;
    private VasExoPlayer player;
    /**
     * -1 means playback has never been ready, so idle states before the first STATE_READY cause no
     * replay; STATE_READY sets it to 0.
     */
    private int failedRetries = -1;

    /**
     * Last URL given to play(), reused for each replay after idle.
     */
    private String videoUrl;

    public VasBackgroundPlayer(Context context) {
        super(context);
        attachContext(context);
    }

    public VasBackgroundPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContext(context);
    }

    private void attachContext(Context context) {
        this.context = context;
    }


    public void pause() {
        Logger.logInfo(TAG, "onPause = " + player);
        if (player != null) {
            player.onPause();
            // Dropping the reference lets the next play() build a new player.
            player = null;
        }
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState, int multiPosition) {
        Logger.logInfo(TAG, "onStateChanged = " + playWhenReady + " , playbackState = " + playbackState);
        switch (playbackState) {
            case Player.STATE_ENDED:
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                failedRetries = 0;
                break;
            case Player.STATE_IDLE:
                // Each STATE_READY resets the count, so up to three replays are made per stretch
                // of failures. The idle player is dropped first, so play() builds a new one.
                if (failedRetries != -1 && failedRetries < 3) {
                    pause();
                    play(videoUrl);
                    failedRetries++;
                }
                // Trace from a count of 2: it is below 3, so a replay starts and the count becomes
                // 3; this check then stops PlayerService in the same call when the background
                // preference is set.
                if (failedRetries >= 3 && Preferences.AppPrefs.isBackground(context)) {
                    context.stopService(new Intent(context, PlayerService.class));
                }
                break;

        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {

    }

    @Override
    public void onCastMessage(String message) {

    }

    @Override
    public void onPlayTimeRecorded(long startTime, long endTime, long playSeconds) {

    }

    @Override
    public void onError(String description) {

    }

    @Override
    public void onAdClick(int position) {

    }

    @Override
    public void onErrorRes(int resId) {

    }

    /**
     * Builds and starts a player only when none exists; with a player already present, only videoUrl changes.
     */
    public void play(String videoUrl) {
        Logger.logInfo(TAG, "onPlay = " + videoUrl);
        this.videoUrl = videoUrl;
        if (player == null) {
            player = new VasExoPlayer(context);
            player.setEventListener(this);
            player.preparePlayer(videoUrl, false);
            player.onResume();
            player.resumeIfNotCasting();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.logInfo(TAG, "onPlayerError = " + error + ", type = " + error.type);
        // Unlike idle, an error stops the service at once without any replay, and does nothing
        // when the background preference is off.
        if (Preferences.AppPrefs.isBackground(context)) {
            context.stopService(new Intent(context, PlayerService.class));
        }
    }
}
