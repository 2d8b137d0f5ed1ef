/*
 * A single-line text view that scrolls its text horizontally without end using a linear Scroller.
 * The first pass moves the text left by its own width. Each later pass, started in computeScroll,
 * begins just off the right edge and moves by the text width plus the view width. The duration in
 * ms is the distance in pixels times speed.
 */
package gttv.views.show.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    private Scroller scroller;
    private float speed;
    private int scrollDuration;

    public MarqueeTextView(Context context) {
        super(context);

        initScroller(context);
    }

    private void initScroller(Context context) {
        setSingleLine();
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);

        // At construction, a speed of 10 gives 10 ms per pixel.
        startMarquee(10f);
    }

    /**
     * Sets scrollDuration as a side effect. In startMarquee, Java evaluates arguments left to
     * right, so it runs before scrollDuration is read. For example, 200 px of text in a 300 px
     * view at speed 10 gives 500 px over 5000 ms.
     */
    private int measureScrollWidth(boolean firstPass, float speed) {
        int scrollWidth = 0;
        String drawStr = getText().toString();
        Rect bounds = new Rect();
        getPaint().getTextBounds(drawStr, 0, drawStr.length(), bounds);
        scrollWidth = bounds.width();

        if (!firstPass) {
            scrollWidth += getWidth();
        }

        scrollDuration = (int) (scrollWidth * speed);

        return scrollWidth;
    }

    private void startMarquee(float speed) {
        this.speed = speed;
        scroller.startScroll(0, 0, measureScrollWidth(true, speed), 0, scrollDuration);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        } else if (scroller.isFinished()) {
            // Restarts with the text just off the right edge (x = -width), and redraws so that
            // computeScroll runs again.
            scroller.startScroll(-getWidth(), 0, measureScrollWidth(false, speed), 0, scrollDuration);
            invalidate();
        }
    }


    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initScroller(context);
    }
}
