package gttv.views.show.carousel;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * RemoteMediaClient.Listener with every callback empty, so a subclass overrides only the ones it
 * needs.
 */
public abstract class CastSessionListener implements RemoteMediaClient.Listener {

    @Override
    public void onStatusUpdated() {
    }

    @Override
    public void onMetadataUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }
}
