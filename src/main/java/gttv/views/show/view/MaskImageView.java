/*
 * Renders the view's drawable centre-cropped into an offscreen bitmap, then cuts it to the shape
 * of a mask drawable with a DST_IN blend before copying it to the screen. Two caches work
 * together. One is a strongly held mask bitmap sized to the view, whose size is tracked in
 * cachedWidth and cachedHeight. The other is a weakly held masked image that onDraw reuses while
 * it still matches the view size. invalidate() drops both, so setting a new mask or calling
 * invalidate rebuilds them on the next draw.
 */
package gttv.views.show.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import gttv.views.show.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Draws the drawable scaled to cover the view and centred, then keeps only the pixels where the
 * mask drawable is opaque. The masked result is cached through a weak reference until invalidate()
 * is called or the view's size changes.
 */
public class MaskImageView extends AppCompatImageView {
    public static final String TAG = MaskImageView.class.getSimpleName();

    /**
     * Shared by every instance; drawBitmapWithMask installs it on the paint it is given.
     */
    private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Drawable maskDrawable;
    /**
     * Holds the finished masked image; a cleared reference or a size mismatch makes onDraw rebuild
     * it.
     */
    private WeakReference<Bitmap> cachedBitmapRef;
    private Paint maskPaint;
    protected Context context;
    /**
     * The mask bitmap; held strongly and recycled in invalidate.
     */
    private Bitmap cachedBitmap;
    /**
     * Size the mask bitmap was built for; zero after invalidate, which forces onDraw to build a
     * new mask.
     */
    private int cachedWidth;
    private int cachedHeight;

    public MaskImageView(Context context) {
        super(context);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static void drawMasked(Canvas canvas, Bitmap bitmap, Paint paint) {
        drawBitmapWithMask(canvas, bitmap, paint, 0, 0);
    }

    public static void drawBitmapWithMask(Canvas canvas, Bitmap bitmap, Paint paint, int left, int top) {
        // reset clears any xfermode or colour left on the shared paint from an earlier draw, so
        // only the settings below apply.
        paint.reset();
        paint.setFilterBitmap(false);
        // DST_IN keeps the existing pixels only where the mask is opaque
        paint.setXfermode(dstInXfermode);

        canvas.drawBitmap(bitmap, left, top, paint);
    }

    /**
     * A fully opaque bitmap used as the mask when none is set: under DST_IN each pixel keeps its
     * alpha times one, so the image shows unmasked.
     */
    private Bitmap createBlackBitmap(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRect(rect, paint);
        return output;
    }

    private Bitmap createMaskBitmap(int width, int height) {
        // Recording the size here is what lets the check in onDraw see the mask as current for
        // this size on the next frame.
        if (this.cachedWidth != width || this.cachedHeight != height) {
            this.cachedWidth = width;
            this.cachedHeight = height;
        }
        if (maskDrawable != null) {
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // The mask is stretched to the whole view, not scaled to keep its aspect ratio.
            maskDrawable.setBounds(0, 0, cachedWidth, cachedHeight);
            maskDrawable.draw(canvas);

            return output;
        } else {
            return createBlackBitmap(getWidth(), getHeight());
        }
    }

    private void init(Context context) {
        this.context = context;
        maskPaint = new Paint();
    }

    public void setMaskResource(int resId) {
        maskDrawable = ContextCompat.getDrawable(context, resId);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Dropping the weak reference and zeroing the cached size make the next onDraw rebuild
        // both the masked image and the mask.
        cachedBitmapRef = null;
        if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedWidth = 0;
        cachedHeight = 0;
        super.invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            int width = getWidth();
            int height = getHeight();

            // Drawing goes into an offscreen layer; the finally block below restores it even if
            // building the image throws.
            int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

            try {
                // The garbage collector may clear the weak reference, and the image is then
                // rebuilt from the drawable, as it is when the view's size has changed.
                Bitmap scaledImage = cachedBitmapRef != null ? cachedBitmapRef.get() : null;
                if (scaledImage == null || scaledImage.isRecycled() || scaledImage.getWidth() != width || scaledImage.getHeight() != height) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        scaledImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(scaledImage);

                        // Scale the drawable so it covers the whole view, centered
                        int targetWidth = getWidth();
                        // Worked example: a 400x300 view and a 200x100 drawable give 400/200*100 =
                        // 200, shorter than 300, so the width is recomputed as 300/100*200 = 600
                        // at height 300; left is (400-600)>>1 = -100, cropping 100 pixels from
                        // each side.
                        int targetHeight = (int) ((float) getWidth() / drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight());
                        if (targetHeight < getHeight()) {
                            targetWidth = (int) ((float) getHeight() / drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth());
                            targetHeight = getHeight();
                        }
                        int left = (getWidth() - targetWidth) >> 1;
                        int top = (getHeight() - targetHeight) >> 1;
                        drawable.setBounds(left, top, left + targetWidth, top + targetHeight);
                        drawable.draw(tempCanvas);
                        // The mask is rebuilt only when it is missing, recycled or built for
                        // another size; otherwise the existing one is reused.
                        if (cachedBitmap == null || cachedBitmap.isRecycled() || cachedWidth != width || cachedHeight != height) {
                            cachedBitmap = createMaskBitmap(width, height);
                        }
                        // Order matters: the scaled drawable must already be on tempCanvas before
                        // the mask is blended in, or there would be nothing for the mask to keep.
                        drawMasked(tempCanvas, cachedBitmap, maskPaint);

                        cachedBitmapRef = new WeakReference<>(scaledImage);
                    }
                }

                if (scaledImage != null) {
                    // drawMasked left DST_IN on the shared paint; clearing it makes this copy a
                    // normal draw onto the layer.
                    maskPaint.setXfermode(null);
                    canvas.drawBitmap(scaledImage, 0, 0, maskPaint);
                }
            } catch (Exception e) {
                // A failure is only logged; that frame shows no image.
                Logger.logDebug(TAG, String.format("Unable to draw, view Id :: %s. Error occurred :: %s", getId(), e.toString()));
            } finally {
                canvas.restoreToCount(saveCount);
            }
        } else {
            // In the layout editor the plain ImageView drawing is used and no mask applies.
            super.onDraw(canvas);
        }
    }
}
