package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a list-divider line under every visible item and reserves that much space below each item
 * so the line sits in a gap of its own.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public DividerItemDecoration(Context context) {
        // Index 0 of the returned array corresponds to the one attribute in ATTRS.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled after reading; the drawable stays usable afterwards.
        styledAttributes.recycle();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) { //if we use Draw, the divider will be behind the each item, so use Draw over.
        super.onDrawOver(c, parent, state);

        int left = parent.getPaddingLeft(); //left padding
        int right = parent.getWidth() - parent.getPaddingRight(); //right padding

        int childCount = parent.getChildCount();

        // Only children currently laid out are visited, so dividers are drawn for visible items
        // only.
        for(int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the item's bottom margin, where the gap from getItemOffsets begins;
            // e.g. bottom 100 and margin 8 with a 2px divider fills 108 to 110.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom); //It requires four parameters: left, top, right and bottom of the divider.
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) { //For each views
        super.getItemOffsets(outRect, view, parent, state);
        // This height must match the one drawn in onDrawOver, or the line overlaps the next item
        // or leaves a blank strip.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight()); //Add the divider to its bottom.
    }
}
