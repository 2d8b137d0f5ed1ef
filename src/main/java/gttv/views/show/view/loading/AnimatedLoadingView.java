/*
 * Base for views that draw a looping loading animation driven by one linear ValueAnimator running
 * from 0 to 1. Subclasses supply the paint setup, the repeat count and mode, and hooks for each
 * frame and each repeat; every animator frame is forwarded to onAnimationUpdate, where a subclass
 * stores its state and invalidates. start and startWithDuration stop any previous run before
 * building a new animator and showing the view. stopAnimation ends the run, lets the subclass
 * clear its state and hides the view.
 */
package gttv.views.show.view.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class AnimatedLoadingView extends View {

    /**
     * Replaced with a new instance on every start and null until the first one, which is why
     * stopAnimation checks it.
     */
    public ValueAnimator animator;

    protected abstract void onInitPaint();

    protected abstract void onPrepareAnimation();

    protected abstract void onRepeat(Animator animator);

    protected abstract void onAnimationUpdate(ValueAnimator animator);

    protected abstract int resetState();

    protected abstract int getRepeatCount();

    protected abstract int getRepeatMode();

    public AnimatedLoadingView(Context context) {
        this(context , null);
    }

    public AnimatedLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(android.R.color.transparent);
        // This runs during the superclass constructor, before any subclass field initializers, so
        // a subclass field assigned here must have no initializer or it will be overwritten.
        onInitPaint();
    }

    private void dispatchUpdate(ValueAnimator animator) {
        onAnimationUpdate(animator);
    }

    private ValueAnimator startAnimation(float start, float end, long durationMillis){
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(getRepeatCount());
        // Only RESTART and REVERSE are applied; any other value leaves the animator's default
        // mode.
        if (ValueAnimator.RESTART == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.RESTART);
        } else if (ValueAnimator.REVERSE == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.addUpdateListener(this::dispatchUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                onRepeat(animation);
            }
        });
        if (!animator.isRunning()) {
            onPrepareAnimation();
            animator.start();
        }
        return animator;
    }

    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 2dp at density 2.75 gives 5.5
        // + 0.5 = 6 px.
        return (int) (dp * density + 0.5f);
    }

    public void start(){
        startWithDuration(500);
    }

    public void startWithDuration( int durationMillis){

        // Stopping first hides the view and ends the old animator, so the VISIBLE call has to stay
        // after the new start.
        stopAnimation();
        startAnimation( 0f , 1f, durationMillis);
        setVisibility(VISIBLE);
    }

    public void stopAnimation(){
        if (animator != null ){
            clearAnimation();
            // The repeat count is zeroed before cancel and end so that an infinite animator cannot
            // schedule another cycle.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();

            // When resetState returns zero, the same stop sequence runs again after the subclass
            // has cleared its drawing state.
            if( resetState() == 0 ) {
                animator.setRepeatCount(0);
                animator.cancel();
                animator.end();
            }
        }

        setVisibility(GONE);
    }

}
