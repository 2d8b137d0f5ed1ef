/*
 * Gives empty bodies for five Player.EventListener callbacks, so the anonymous listeners in the
 * controllers override only the events they react to.
 */
package gttv.views.show.player.controller;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * No need to implement all events
 */
public class AbstractPlayerListener implements Player.EventListener {
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }
}
