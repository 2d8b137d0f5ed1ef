/*
 * Draws a drawable divider line under each visible row of a RecyclerView, over the rows' content.
 */
package gttv.views.show.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gttv.views.show.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.epg_line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int paddingLeft = recyclerView.getPaddingLeft();
        // The line runs from the left padding to the width minus the right padding.
        int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. A child with bottom 200, margin 4 and a 2-pixel drawable gets a
            // line from 204 to 206. No item offsets are reserved here, so the line is drawn over
            // whatever sits there.
            int dividerTop = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            int dividerBottom = this.divider.getIntrinsicHeight() + dividerTop;
            this.divider.setBounds(paddingLeft, dividerTop, right, dividerBottom);
            this.divider.draw(canvas);
        }
    }
}
