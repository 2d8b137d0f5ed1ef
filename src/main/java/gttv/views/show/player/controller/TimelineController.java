/*
 * Keeps a 0–100 seek bar and an HH:MM:SS label in step with an ExoPlayer. updateProgress() reads
 * position, duration and buffered position, writes the label and bar unless the user is tracking,
 * and reschedules itself through progressUpdater while the player is neither idle nor ended; the
 * player listener calls it on state, position and timeline changes and resets to zero on end.
 * Dragging or stepSeek() moves only the bar and label, and the player seeks when tracking stops.
 * setPlayer() must run before any seek, since the seek paths use player without a null check.
 */
package gttv.views.show.player.controller;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.util.Formatter;
import java.util.Locale;

public class TimelineController implements SeekBar.OnSeekBarChangeListener {

    //Max progress is 100
    private static final int MAX_PROGRESS = 100;

    private TextView timeView;
    private SeekBar seekBar;

    /**
     * While true, updateProgress() leaves the label and primary progress alone so the user's
     * position is not overwritten; buffered progress still updates.
     */
    private boolean isTracking = false;

    private StringBuilder formatBuilder;
    private Formatter formatter;

    private ExoPlayer player;
    private SeekListener seekListener;

    private final Runnable progressUpdater = () -> {
        onProgressTick();
    };

    /**
     * Null whenever no tick is pending; updateProgress() makes a new one before scheduling.
     */
    private Handler handler;
    private Player.EventListener playerListener;

    public TimelineController(TextView timeView, SeekBar seekBar) {
        this.timeView = timeView;
        this.seekBar = seekBar;
        this.seekBar.setMax(MAX_PROGRESS);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.playerListener = new AbstractPlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    TimelineController.this.timeView.setText(formatTime(0));
                    TimelineController.this.seekBar.setProgress(positionToProgress(0));
                    cancelUpdates();
                } else {
                    updateProgress();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                super.onPositionDiscontinuity(reason);
                updateProgress();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                super.onTimelineChanged(timeline, reason);
                updateProgress();
            }
        };

        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private void onProgressTick() {
        updateProgress();
    }

    private long progressToPosition(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration == C.TIME_UNSET) {
            return 0;
        } else {
            // Example: duration 200000 ms and progress 25 give 50000 ms; an unknown duration gives
            // 0.
            return (duration * progress) / MAX_PROGRESS;
        }
    }

    private int positionToProgress(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration == C.TIME_UNSET || duration == 0) {
            return 0;
        } else {
            // Example: position 50000 of 200000 ms gives 25. A zero duration returns 0 before the
            // division.
            return (int) ((position * MAX_PROGRESS) / duration);
        }
    }

    private String formatTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }

        // Adding 500 rounds to the nearest second: 3661499 ms gives 3661 s, shown as 01:01:01.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The formatter appends to formatBuilder, so clearing it first keeps earlier results out
        // of the returned text.
        formatBuilder.setLength(0);
        // Both branches use the same pattern, so hours always appear, even as 00.
        return (hours > 0 ? formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
                : formatter.format("%02d:%02d:%02d", hours, minutes, seconds)).toString();
    }

    /**
     * Move the seek bar forward / backward by one progress step
     *
     * @param direction positive to step forward, otherwise backward
     */
    public void stepSeek(float direction) {
        // Moves the bar and label by 1% of duration, kept within the bar, only; the player seeks
        // when setTracking(false) is called.
        int newProgress = direction > 0 ? seekBar.getProgress() + 1 : seekBar.getProgress() - 1;
        newProgress = Math.max(0, Math.min(seekBar.getMax(), newProgress));
        timeView.setText(formatTime(progressToPosition(newProgress)));
        seekBar.setProgress(newProgress);
    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * Cancel any pending updates scheduled.
     */
    public void cancelUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    public void setPlayer(ExoPlayer player) {
        if (this.player != null) {
            // Detaching from the old player stops its events from driving this bar.
            this.player.removeListener(playerListener);
        }
        this.player = player;
        this.player.addListener(playerListener);
        // Pending ticks are dropped; updates resume on the new player's next listener event or an
        // explicit updateProgress().
        cancelUpdates();
    }

    public void setTracking(boolean tracking) {
        this.isTracking = tracking;
        if (tracking) {
            // Stops ticks so they cannot move the bar while it is being stepped.
            cancelUpdates();
        } else {
            // Unlike onStopTrackingTouch(), this seek does not notify seekListener.
            player.seekTo(progressToPosition(seekBar.getProgress()));
            updateProgress();
        }
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress() calls from updateProgress() are skipped, since that method
        // sets the label itself.
        if (fromUser) {
            TimelineController.this.timeView.setText(formatTime(progressToPosition(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelUpdates();
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        int seekPosition = seekBar.getProgress();
        player.seekTo(progressToPosition(seekPosition));
        if (seekListener != null) {
            // The listener receives the same millisecond position the player was sent to.
            seekListener.onSeek(progressToPosition(seekPosition));
        }
        updateProgress();
    }

    public void updateProgress() {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        if (!isTracking) {
            timeView.setText(formatTime(position));
        }
        if (!isTracking) {
            seekBar.setProgress(positionToProgress(position));
        }
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        seekBar.setSecondaryProgress(positionToProgress(bufferedPosition));
        // Remove scheduled updates.
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
        // Schedule an update if necessary.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                // Aligns the next tick with the next whole second of position: at 12350 ms the
                // delay is 650 ms; at 12900 ms it is 100, below 200, so 1100 ms is used.
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                // Paused or buffering: a plain one-second poll.
                delayMs = 1000;
            }

            if (handler == null) {
                // Handler() uses the calling thread's looper, so updateProgress() must run on a
                // thread with one, such as the main thread.
                handler = new Handler();
            }
            handler.postDelayed(progressUpdater, delayMs);
        }
    }

    public interface SeekListener {
        void onSeek(long positionMs);
    }
}
