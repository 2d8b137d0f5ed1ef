/*
 * Draws a loading face: a half-circle stroke that spins during the first half of each animation
 * cycle and then rests as a smile with two filled eyes for the second half. The base class feeds
 * animator values from 0 to 1 into onAnimationUpdate, which turns them into an arc start angle and
 * an eye flag that onDraw reads. onMeasure supplies the square size and fixed dp insets. The
 * animation repeats forever and restarts from zero each cycle.
 */
package gttv.views.show.view.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

// rgb(109, 197, 5) #6dc505 修改绿色

public class LVCircularSmile extends AnimatedLoadingView {

    /**
     * Assigned from the superclass constructor through onInitPaint; it has no initializer, so that
     * assignment survives.
     */
    private Paint paint;

    private float size = 0f;
    private float ballRadius = 0f;
    private float margin = 0f;
    private float arcStartAngle = 0f;
    private boolean eyesVisible = false;
    private float progress = 0.0f ;


    public LVCircularSmile(Context context) {
        super(context);
        initDefaults();
    }

    public LVCircularSmile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public LVCircularSmile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * Runs after createPaint, so this green replaces the white set there.
     */
    private void initDefaults(){
        //修改绿色
        setViewColor(Color.rgb(109, 197, 5));
    }

    private void createPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dpToPx(2));
    }

    @Override
    protected void onInitPaint() {
        createPaint();
    }

    @Override
    protected void onPrepareAnimation() {

    }

    @Override
    protected void onRepeat(Animator animator) {

    }

    @Override
    protected void onAnimationUpdate(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        if(progress<0.5){
            eyesVisible = false;
            // At 720 degrees per unit over half the cycle, the arc makes one full turn: progress
            // 0.25 gives a start angle of 180 degrees.
            arcStartAngle = progress * 720f;
        }else{
            // 720 is 0 degrees modulo 360, so the 180 degree clockwise sweep in onDraw passes
            // through the bottom of the circle and forms the smile.
            arcStartAngle = 720f;
            eyesVisible = true;
        }
        invalidate();
    }

    @Override
    protected int resetState() {
        eyesVisible = false;
        progress = 0f;
        arcStartAngle = 0f;
        // Returning 0 makes stopAnimation run its stop sequence a second time.
        return 0;
    }

    @Override
    protected int getRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    @Override
    protected int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制圆形
        RectF oval = new RectF(margin, margin, size - margin, size - margin);// 设置个新的长方形
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(oval, arcStartAngle, 180f, false, paint);

        //绘制两个小圆
        paint.setStyle(Paint.Style.FILL);
        if(eyesVisible){
            // Eye centres sit one and a half radii inside the arc bounds on each side, at one
            // third of the square's height.
            canvas.drawCircle( ( margin + ballRadius ) + (ballRadius/2) , size / 3 , ballRadius , paint);
            canvas.drawCircle(( size - margin - ballRadius ) - (ballRadius/2) , size / 3 , ballRadius , paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Drawing uses the smaller side as a square anchored at the top left: a 120 by 80 px view
        // gives a size of 80.
        size = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();

        margin = dpToPx(10);
        ballRadius = dpToPx(3);
    }


    public void setViewColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }
}
