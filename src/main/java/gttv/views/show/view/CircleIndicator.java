/*
 * A LinearLayout that draws one small View per ViewPager page and marks the current one with its
 * own size, background and animation. setViewPager builds the dots and hooks two things: a
 * page-change listener that moves the selection, and a data-set observer that rebuilds the dots
 * when the page count changes. In infinite mode the dot count is itemCount, and pager positions
 * are reduced modulo itemCount. Sizes start at -1 and resources at 0 to mean unset. Attributes are
 * read first and initDefaults fills the gaps. configureIndicator and setIndicatorDrawables can
 * later replace these values and rebuild the animators.
 */
package gttv.views.show.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import gttv.views.show.Attrs;
import gttv.views.show.R;

import java.util.Objects;

public class CircleIndicator extends LinearLayout {
    public static final String TAG = CircleIndicator.class.getSimpleName();

    /**
     * Unselected dots and margins use 5 dp. The selected dot is 4 dp high, and 4 dp wide for shape
     * 1 or 8 dp wide for shape 2.
     */
    private static final int DEFAULT_INDICATOR_SIZE_DP = 5;
    private static final int DEFAULT_SELECTED_WIDTH_DP = 4;
    private static final int DEFAULT_SELECTED_HEIGHT_DP = 4;
    private static final int DEFAULT_SELECTED_SIZE_DP = 8;

    private ViewPager viewPager;

    /**
     * Pixel sizes; -1 means unset and is replaced by initDefaults.
     */
    private int indicatorMargin = -1;

    private int indicatorWidth = -1;

    private int indicatorHeight = -1;

    private int selectedWidth = -1;

    private int selectedHeight = -1;

    /**
     * selectedAnimator and unselectedAnimator play on page changes. The instant copies have
     * duration 0 and are used when dots are rebuilt, so the starting state appears without motion.
     */
    private Animator selectedAnimator;

    private Animator unselectedAnimator;

    private Animator selectedInstantAnimator;

    private Animator unselectedInstantAnimator;

    private int animatorResId = R.animator.scale_with_alpha;

    /**
     * 0 means the unselected animation is the selected one played backward through
     * ReverseInterpolator.
     */
    private int unselectedAnimatorResId = 0;

    private int selectedDrawableResId = R.drawable.banner_radius;
    // default drawable resource id of the unselected indicators
    private int unselectedDrawableResId = 2131230821;

    /**
     * Child index of the dot currently marked selected, or -1 when none is. onPageSelected uses it
     * to restore that dot.
     */
    private int lastPosition = -1;
    // 1 or 2: picks the default width of the selected indicator
    private int indicatorShape = 1;
    /**
     * Set by setViewPager. itemCount is the dot count in infinite mode and the modulus applied to
     * pager positions.
     */
    private boolean infiniteMode = false;
    private int itemCount = 0;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes are parsed first, so initDefaults only fills what XML left unset. A view built in
     * code without attributes gets every default.
     */
    private void init(Context context, AttributeSet attrs) {
        parseAttributes(context, attrs);
        initDefaults(context);
    }

    /**
     * The -1 sizes also make configureIndicator reset dot width, height and margin to 5 dp, and
     * the animators to scale_with_alpha and its reverse. selectedHeight keeps its current value.
     */
    public void setIndicatorDrawables(@DrawableRes int selectedDrawableResId, @DrawableRes int unselectedDrawableResId, int indicatorShape) {
        this.indicatorShape = indicatorShape;
        // Sizes of -1 make initDefaults recompute them, the selected width from the new shape.
        this.selectedWidth = -1;
        configureIndicator(-1, -1, -1, R.animator.scale_with_alpha, 0, selectedDrawableResId, unselectedDrawableResId);
    }

    /**
     * Stores every value, then initDefaults replaces negatives and zeros and inflates new
     * animators. Existing dots keep their old look until refreshIndicators runs, through
     * setViewPager or the data-set observer.
     */
    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin,
                                   @AnimatorRes int animatorId, @AnimatorRes int animatorReverseId,
                                   @DrawableRes int selectedDrawableResId, @DrawableRes int unselectedDrawableResId) {

        this.indicatorWidth = indicatorWidth;
        this.indicatorHeight = indicatorHeight;
        this.indicatorMargin = indicatorMargin;
        this.animatorResId = animatorId;
        this.unselectedAnimatorResId = animatorReverseId;
        this.selectedDrawableResId = selectedDrawableResId;
        this.unselectedDrawableResId = unselectedDrawableResId;

        initDefaults(getContext());
    }

    /**
     * Requires setViewPager first. Removing before adding keeps repeated calls from registering
     * the same listener twice.
     */
    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        Objects.requireNonNull(viewPager, "can not find Viewpager , setViewPager first");

        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Each default is converted through dpToPx. For example, at density 2.0, 5 dp becomes (int)(10
     * + 0.5) = 10 px.
     */
    private void initDefaults(Context context) {

        // indicator
        if (indicatorWidth < 0) {
            indicatorWidth = dpToPx(DEFAULT_INDICATOR_SIZE_DP);
        }
        if (indicatorHeight < 0) {
            indicatorHeight = dpToPx(DEFAULT_INDICATOR_SIZE_DP);
        }
        if (indicatorMargin < 0) {
            indicatorMargin = dpToPx(DEFAULT_INDICATOR_SIZE_DP);
        }

        // select indicator
        if (selectedHeight < 0) {
            selectedHeight = dpToPx(DEFAULT_SELECTED_HEIGHT_DP);
        }

        // Any shape other than 1 or 2 leaves selectedWidth as it is.
        if (indicatorShape == 1) {
            if (selectedWidth < 0) {
                selectedWidth = dpToPx(DEFAULT_SELECTED_WIDTH_DP);
            }
        } else if (indicatorShape == 2) {
            if (selectedWidth < 0) {
                selectedWidth = dpToPx(DEFAULT_SELECTED_SIZE_DP);
            }
        }


        if (animatorResId == 0) {
            animatorResId = R.animator.scale_with_alpha;
        }
        // Both animators are inflated from the same resource, and one copy is given zero duration
        // for rebuilds. Every call to initDefaults creates fresh instances.
        selectedAnimator = createSelectedAnimator(context);
        selectedInstantAnimator = createSelectedAnimator(context);
        selectedInstantAnimator.setDuration(0);


        unselectedAnimator = createUnselectedAnimator(context);
        unselectedInstantAnimator = createUnselectedAnimator(context);
        unselectedInstantAnimator.setDuration(0);

        // Zero resource ids fall back to the defaults, so a caller may pass 0 to keep them.
        if (selectedDrawableResId == 0) {
            selectedDrawableResId = R.drawable.banner_radius;
        }
        if (unselectedDrawableResId == 0) {
            unselectedDrawableResId = 2131230821;
        }
    }

    /**
     * With no reverse resource set, it reuses the selected animation run backward, so a deselected
     * dot plays it from end to start.
     */
    private Animator createUnselectedAnimator(Context context) {
        Animator animator;
        if (unselectedAnimatorResId == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator());

        } else {
            animator = AnimatorInflater.loadAnimator(context, unselectedAnimatorResId);
        }

        return animator;
    }

    private Animator createSelectedAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResId);
    }


    /**
     * The fields are stored even when the pager or its adapter is null. The method then returns
     * before drawing dots or hooking the listener and observer.
     */
    public void setViewPager(ViewPager viewPager, boolean infiniteMode, int itemCount) {
        this.viewPager = viewPager;
        this.infiniteMode = infiniteMode;
        this.itemCount = itemCount;

        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }
        // Reset for reload
        lastPosition = -1;

        // Rebuilds the dots with the instant animators, so the current page's dot appears selected
        // at once.
        refreshIndicators();

        // Removing the listener first keeps repeated setViewPager calls from adding it twice.
        this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        try {
            this.viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        } catch (IllegalStateException alreadyRegistered) {
            // setViewPager ran before with this adapter
        }
        // In infinite mode itemCount must be positive for the initial selection. For example, item
        // 7 with itemCount 3 selects indicator 1.
        if (!infiniteMode || itemCount > 0) {
            // Calling the listener directly plays the selected animation on the current dot.
            // lastPosition was reset to -1, so no earlier dot is restored.
            pageChangeListener.onPageSelected(infiniteMode ? this.viewPager.getCurrentItem() % itemCount : this.viewPager.getCurrentItem());
        }
    }

    /**
     * Removes every child and adds one dot per page. The dot at the current item gets the selected
     * size and background. A non-infinite pager needs a non-null adapter here.
     */
    private void refreshIndicators() {
        removeAllViews();

        int currentItem;
        int count;
        if (infiniteMode) {
            count = itemCount;
        } else
            count = viewPager.getAdapter().getCount();
        // A count of zero or less leaves the layout empty.
        if (count <= 0) {
            return;
        }

        // For example, in infinite mode with itemCount 4 and pager item 10, dot 2 is current.
        // Without infinite mode, the raw pager index is used.
        if (itemCount > 0) {
            currentItem = infiniteMode ? viewPager.getCurrentItem() % itemCount : viewPager.getCurrentItem();
        } else
            currentItem = viewPager.getCurrentItem();

        int orientation = getOrientation();

        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicator(orientation, selectedDrawableResId, selectedInstantAnimator, true);
            } else {
                addIndicator(orientation, unselectedDrawableResId, unselectedInstantAnimator,false);
            }
        }
    }

    /**
     * The same animator is retargeted to each new dot inside the refresh loop, so any run still
     * going is ended before it moves on.
     */
    private void addIndicator(int orientation, @DrawableRes int indicatorBackgroundResId, Animator animator, boolean isCurrent) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(indicatorBackgroundResId);

        if (isCurrent)
            addView(indicator, selectedWidth, selectedHeight);
        else
            addView(indicator, indicatorWidth, indicatorHeight);
        // addView with a width and height creates LinearLayout params, so the cast holds. Margins
        // go only on the layout's own axis.
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        if (orientation == HORIZONTAL) {
            lp.leftMargin = indicatorMargin;
            lp.rightMargin = indicatorMargin;
        } else {
            lp.topMargin = indicatorMargin;
            lp.bottomMargin = indicatorMargin;
        }

        indicator.setLayoutParams(lp);

        animator.setTarget(indicator);
        animator.start();
    }

    /**
     * Reads values by index from Attrs.styleable.CircleIndicator. Missing sizes stay -1 and
     * missing resources take the defaults. Any orientation other than VERTICAL becomes HORIZONTAL,
     * and a missing gravity becomes CENTER.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.styleable.CircleIndicator);
        indicatorWidth = typedArray.getDimensionPixelSize(8, -1);
        indicatorHeight = typedArray.getDimensionPixelSize(5, -1);
        indicatorMargin = typedArray.getDimensionPixelSize(6, -1);
        animatorResId = typedArray.getResourceId(0, R.animator.scale_with_alpha);
        unselectedAnimatorResId = typedArray.getResourceId(1, 0);
        selectedDrawableResId = typedArray.getResourceId(2, R.drawable.banner_radius);
        unselectedDrawableResId = typedArray.getResourceId(3, 2131230821);
        int orientation = typedArray.getInt(7, -1);
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        int gravity = typedArray.getInt(4, -1);
        setGravity(gravity < 0 ? Gravity.CENTER : gravity);
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives (int)(7.5 + 0.5) = 8 px.
     */
    public int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With no adapter or no pages there are no dots to update.
            if (viewPager.getAdapter() == null) return;
            if (viewPager.getAdapter().getCount() <= 0) return;

            // Both shared animators are stopped before being retargeted, so a run from the
            // previous page change cannot keep acting on the wrong dot.
            if (unselectedAnimator.isRunning()) {
                unselectedAnimator.end();
                unselectedAnimator.cancel();
            }

            if (selectedAnimator.isRunning()) {
                selectedAnimator.end();
                selectedAnimator.cancel();
            }

            // Returns the previously selected dot to the unselected size, margins and background,
            // and plays the unselected animation on it.
            if (lastPosition >= 0) {

                View currentIndicator = getChildAt(lastPosition);
                if (currentIndicator != null) {
                    LayoutParams lp = new LayoutParams(indicatorWidth, indicatorHeight);

                    if (getOrientation() == HORIZONTAL) {
                        lp.leftMargin = indicatorMargin;
                        lp.rightMargin = indicatorMargin;
                    } else {
                        lp.topMargin = indicatorMargin;
                        lp.bottomMargin = indicatorMargin;
                    }

                    currentIndicator.setLayoutParams(lp);
                    currentIndicator.setBackgroundResource(unselectedDrawableResId);
                    unselectedAnimator.setTarget(currentIndicator);
                    unselectedAnimator.start();
                }
            }

            // For example, with itemCount 3 and position 7, dot 1 is selected. lastPosition stores
            // this reduced value, so it is a dot index.
            if (itemCount > 0 && infiniteMode)
                position %= itemCount;
            // getChildAt returns null for an index outside the children. Then no dot is marked,
            // but lastPosition still moves.
            View selectedIndicator = getChildAt(position);
            if (selectedIndicator != null) {
                LayoutParams lp = new LayoutParams(selectedWidth, selectedHeight);
                if (getOrientation() == HORIZONTAL) {
                    lp.leftMargin = indicatorMargin;
                    lp.rightMargin = indicatorMargin;
                } else {
                    lp.topMargin = indicatorMargin;
                    lp.bottomMargin = indicatorMargin;
                }
                selectedIndicator.setLayoutParams(lp);
                selectedIndicator.setBackgroundResource(selectedDrawableResId);
                selectedAnimator.setTarget(selectedIndicator);
                selectedAnimator.start();
            }
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds the dots only when the expected count differs from the number of children.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager == null) {
                return;
            }

            int newCount = infiniteMode ? itemCount : viewPager.getAdapter().getCount();
            int currentCount = getChildCount();
            if (newCount == currentCount) {
                return;
            } else if (lastPosition < newCount) {
                if (itemCount > 0) {
                    lastPosition = infiniteMode ? viewPager.getCurrentItem() % itemCount : viewPager.getCurrentItem();
                } else
                    lastPosition = viewPager.getCurrentItem();

            } else {
                lastPosition = -1;
            }
            refreshIndicators();
        }
    };

    /**
     * Maps a fraction t to |1 - t|: 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so the animation
     * runs backward.
     */
    private class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}
