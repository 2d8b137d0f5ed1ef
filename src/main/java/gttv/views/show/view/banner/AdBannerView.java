/*
 * Shows advertisement items in a ViewPager that behaves as endless: the adapter is marked infinite
 * and the pager starts hundreds of rounds into the item range, so the user can swipe both ways.
 * init must run before setContentInfo, because init inflates the layout, finds the pager and
 * indicator, and stores the context that setContentInfo passes to the adapter. setContentInfo
 * builds the adapter, adds a page listener that enlarges the selected page and resets the previous
 * one, wires the indicator and starts a handler loop that advances one page every ten seconds
 * until stopAutoScroll. The highlighted position is kept in a static field, so all instances share
 * it.
 */
package gttv.views.show.view.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import gttv.views.show.R;
import gttv.views.show.adapter.advertisement.BannerPagerAdapter;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.service.object.ADLayoutDetailObj;
import gttv.views.show.view.CircleIndicator;

import java.util.List;

public class AdBannerView extends FrameLayout {
    private static String TAG = "AdBannerView";

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private BannerPagerAdapter adapter;

    private Handler handler;

    private Context context;
    /**
     * Defaults to true until init overwrites it; it is passed to the adapter and picks the scroll
     * offsets used in onPageSelected.
     */
    private boolean scaleMode = true;

    /**
     * Static, so every AdBannerView shares one highlighted position; -1 means no page is currently
     * enlarged.
     */
    public static int selectedPosition = -1;

    /**
     * Each tick moves one page forward and re-posts itself after 10000 ms; the re-post depends on
     * handler being non-null, so stopAutoScroll, which nulls it, ends the loop.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && viewPager.getChildCount() > 0) {
                // The adapter's center is set to the target before the move, e.g. current item
                // 2000 gives center 2001 and then the pager moves to 2001.
                adapter.setCenterPosition(viewPager.getCurrentItem()+1);
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }

            if (handler != null) {
                // Removing first leaves at most one pending tick, even if startAutoScroll had
                // posted another one.
                handler.removeCallbacks(autoScrollRunnable);

                handler.postDelayed(autoScrollRunnable, 10000L);
            }
        }
    };

    public AdBannerView(Context context) {
        super(context);
    }

    public AdBannerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AdBannerView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    private void initLayout(final Context context, boolean scaleMode) {
        this.context = context;
        inflate(getContext(), R.layout.ad_banner_view, this);

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);

        // Without scale mode the pager gets a fixed height from R.dimen.ad_banner_dp converted
        // from dp to px, full width, and keeps its earlier left margin; the cast requires the
        // pager's parent in the inflated layout to be a RelativeLayout.
        if (!scaleMode) {
            TypedValue outValue = new TypedValue();
            context.getResources().getValue(R.dimen.ad_banner_dp, outValue, true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ShowUtils.floatDpToPx(context, outValue.getFloat()));
            params.leftMargin = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).leftMargin;
            viewPager.setLayoutParams(params);
        }
        // Leaves a 90 px gap between neighbouring pages.
        viewPager.setPageMargin(90);
    }

    private void scrollToCenter(List items) {
        // Jumps to size*501, e.g. 4 items gives 2004, which is a multiple of the item count, and
        // then reveals the pager that setContentInfo hid.
        viewPager.setCurrentItem(items.size() * 500 + items.size());
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the drawable of every image the adapter holds, casting each entry to ImageView; does
     * nothing when there is no adapter or no image list.
     */
    public void clearImages() {
        if (adapter != null && adapter.getImages() != null) {

            for (int i = 0; i < adapter.getImages().size(); i++) {
                ((ImageView) adapter.getImages().get(i)).setImageDrawable(null);
            }
        }
    }


    /**
     * Nulling the handler also makes a tick that is already running skip its re-post;
     * startAutoScroll creates a new handler.
     */
    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler = null;
        }
    }

    /**
     * Re-enables the adapter's selected view if there is one, then schedules the first tick 10 s
     * later; a second call before stop leaves two pending ticks until the first runs and its
     * removeCallbacks drops the other.
     */
    public void startAutoScroll() {
        if (handler == null) {
            handler = new Handler();
        }
        if (adapter != null && adapter.getSelectedView() != null) {
            adapter.getSelectedView().setEnabled(true);
        }
        handler.postDelayed(autoScrollRunnable, 10000L);
    }

    /**
     * Must be called before setContentInfo, which uses the pager, indicator and context set up
     * here.
     */
    public void init(Context context, boolean scaleMode) {
        this.scaleMode = scaleMode;
        initLayout(context, scaleMode);
    }

    /**
     * Each call builds a new adapter and adds one more page listener to the same pager.
     */
    public void setContentInfo(final List<ADLayoutDetailObj> items) {
        adapter = new BannerPagerAdapter(context, items, scaleMode);
        adapter.setInfinite(true);
        // With 4 items the center is 2000, and the offscreen limit of 12 keeps twelve pages alive
        // on each side of the current one.
        adapter.setCenterPosition(items.size()*500);
        viewPager.setOffscreenPageLimit(items.size()*3);
        // The pager stays hidden until scrollToCenter runs 300 ms later; the setCurrentItem call
        // just after it places the pager at size*500 right away.
        viewPager.setVisibility(View.INVISIBLE);
        viewPager.setAdapter(adapter);
        viewPager.postDelayed(() -> scrollToCenter(items), 300);
        viewPager.setCurrentItem(items.size() * 500);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter().getCount() > 0) {
                    TypedValue outValue = new TypedValue();
                    context.getResources().getValue(R.dimen.ad_banner_scale, outValue, true);

                    // Pages are looked up by the tag "View" plus their adapter position; a page
                    // that is not laid out yields null and is left alone.
                    View newView = viewPager.findViewWithTag("View" + position);
                    adapter.setCenterPosition(position);

                    // restore the previously highlighted page
                    if (selectedPosition != -1) {
                        View oldView = viewPager.findViewWithTag("View" + selectedPosition);

                        if (oldView != null) {
                            // Title and detail are hidden together, but only the title's presence
                            // is checked.
                            if (oldView.findViewById(R.id.content_title) != null) {
                                oldView.findViewById(R.id.content_title).setVisibility(View.GONE);
                                oldView.findViewById(R.id.content_detail).setVisibility(View.GONE);
                            }

                            oldView.setScaleX(1);
                            oldView.setScaleY(1);
                            // Resting offsets are 5 in scale mode and 15 otherwise, against -10
                            // and 7 for the selected page below.
                            if (scaleMode) {
                                oldView.setScrollY(5);
                            } else {
                                oldView.setScrollY(15);
                            }
                            // The reset happens only when the old view was found; otherwise the
                            // stale position stays until a found new view overwrites it.
                            selectedPosition = -1;
                        }
                    }

                    if (newView != null) {
                        // Both axes are enlarged by the factor read from R.dimen.ad_banner_scale.
                        newView.setScaleX(outValue.getFloat());
                        newView.setScaleY(outValue.getFloat());
                        if (scaleMode) {
                            if (newView.findViewById(R.id.content_title) != null) {
                                newView.findViewById(R.id.content_title).setVisibility(View.VISIBLE);
                                newView.findViewById(R.id.content_detail).setVisibility(View.VISIBLE);
                            }
                            newView.setScrollY(-10);
                        } else {
                            newView.setScrollY(7);
                        }

                        // Recorded only when the new page was found, so the next selection can
                        // shrink it back.
                        selectedPosition = position;

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicator.setIndicatorDrawables(R.drawable.banner_radius, R.drawable.banner_radius_hover, 2);
        indicator.setViewPager(viewPager, adapter.isInfinite(), items.size());
        // Auto-scroll starts as soon as content is set; callers stop it with stopAutoScroll.
        startAutoScroll();
    }
}
