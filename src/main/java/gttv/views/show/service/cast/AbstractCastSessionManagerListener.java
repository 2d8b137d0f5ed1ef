/*
 * Adapts the Cast framework's SessionManagerListener to five abstract hooks. The started, resumed
 * and ended events, and the start and resume failures, are forwarded with their arguments
 * unchanged to onSessionStart, onSessionResume, onSessionEnd, onSessionStartFail and
 * onSessionResumeFail. The starting, resuming, ending and suspended events are left empty. A
 * subclass therefore implements only the completed and failed outcomes.
 */
package gttv.views.show.service.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public abstract class AbstractCastSessionManagerListener implements SessionManagerListener<CastSession> {
    public abstract void onSessionEnd(CastSession session, int error);
    public abstract void onSessionResume(CastSession session, boolean wasSuspended);
    public abstract void onSessionResumeFail(CastSession session, int error);
    public abstract void onSessionStart(CastSession session, String sessionId);
    public abstract void onSessionStartFail(CastSession session, int error);

    @Override
    public void onSessionEnded(CastSession session, int error) {
        onSessionEnd(session, error);
    }

    @Override
    public void onSessionEnding(CastSession session) {

    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        onSessionResume(session, wasSuspended);
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {

    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        onSessionResumeFail(session, error);
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        onSessionStart(session, sessionId);
    }

    @Override
    public void onSessionStarting(CastSession session) {

    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        onSessionStartFail(session, error);
    }

    /**
     * Suspension reaches no abstract hook, so a subclass that must react to it has to override
     * this method itself.
     */
    @Override
    public void onSessionSuspended(CastSession session, int reason) {

    }
}
