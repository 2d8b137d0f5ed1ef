package gttv.views.show;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import gttv.views.show.service.cast.AbstractCastSessionManagerListener;

/**
 * Base of the player screens: the cast button and the current cast session. Sessions reach the
 * subclasses through onCastSessionStarted and onCastSessionEnded while the screen is resumed.
 * Without Cast on the device (no Google Play services) there is no cast context: the button stays
 * hidden and playback stays local.
 */
public class CastActivity extends AppCompatActivity {

    private CastContext castContext;
    private CastSession castSession;

    private final AbstractCastSessionManagerListener sessionListener = new AbstractCastSessionManagerListener() {
        @Override
        public void onSessionEnd(CastSession session, int error) {
            castSession = null;
            onCastSessionEnded();
        }

        @Override
        public void onSessionResume(CastSession session, boolean wasSuspended) {
            castSession = session;
            onCastSessionStarted(session);
        }

        @Override
        public void onSessionResumeFail(CastSession session, int error) {
        }

        @Override
        public void onSessionStart(CastSession session, String sessionId) {
            castSession = session;
            onCastSessionStarted(session);
        }

        @Override
        public void onSessionStartFail(CastSession session, int error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            // No Cast on this device
            castContext = null;
        }
    }

    @Override
    protected void onResume() {
        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            castSession = castContext.getSessionManager().getCurrentCastSession();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /**
     * Previews can't be cast, and without Cast there is nothing to cast to: the button is hidden.
     */
    protected void setUpCastButton(MediaRouteButton button, boolean isPreview) {
        if (castContext == null || isPreview) {
            button.setVisibility(View.GONE);
            return;
        }
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), button);
    }

    public boolean isSessionConnected() {
        return castSession != null && castSession.isConnected();
    }

    protected void onCastSessionStarted(CastSession session) {
    }

    protected void onCastSessionEnded() {
    }
}
