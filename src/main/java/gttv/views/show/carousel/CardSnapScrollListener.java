package gttv.views.show.carousel;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;

/**
 * 卡片轮播捕捉滚动监听
 */
public class CardSnapScrollListener extends RecyclerView.OnScrollListener {
    // Set when the user drags so the next idle state snaps
    private boolean snapPending = true;
    private Context context;

    public CardSnapScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // check to see if SCROLL_STATE_DRAGGING
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            snapPending = true;
        }
        // check to see if SCROLL_STATE_IDLE
        if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending) {
            snapPending = false;

            // Both sizes are in pixels, and a card width of zero would make the division below
            // throw.
            int snapWidth = context.getResources().getDimensionPixelSize(R.dimen.live_card_width);
            int snapPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_item_margin);

            int currentPosition = recyclerView.computeHorizontalScrollOffset();
            int remainder = currentPosition % snapWidth;
            int fullSnaps = currentPosition / snapWidth;
            int mod = 0;
            // A card must be dragged past 70% of its width before the list moves on to the next
            // card.
            double snapFactor = snapWidth * 0.7d;

            // snap back to current card
            if (remainder < snapFactor) {
                // With width 300 and margin 20, offset 650 gives remainder 50, fullSnaps 2 and mod
                // -50 + 20 = -30.
                mod = (fullSnaps * snapWidth) - currentPosition;
                mod += (fullSnaps - 1) * snapPadding;
            }

            // snap to next card
            else {
                // With width 300 and margin 20, offset 520 gives remainder 220, fullSnaps 1 and
                // mod 80 + 20 = 100.
                mod = ((fullSnaps + 1) * snapWidth) - currentPosition;
                mod += fullSnaps * snapPadding;
                // extra padding when snapping from the first card
                if (fullSnaps == 0) {
                    mod += snapPadding;
                }
            }
            recyclerView.smoothScrollBy(mod, 0);
        }
    }

}
