package com.melbetor.chargecapture.Utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21; lint is silenced, not the
     * requirement.
     */
    @SuppressLint("NewApi")
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int squareSize;
        if (widthSize == 0 && heightSize == 0) {

            // Measure once to find the minimum

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The smaller measured side is used, so the result never exceeds either measured
            // dimension.
            final int minDim = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(minDim, minDim);
        } else if (widthSize == 0 || heightSize == 0) {

            // still need to approximate
            squareSize = Math.max(widthSize, heightSize);
            // The one nonzero size becomes both sides, so 0x250 gives 250x250.
            final int squareSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY);
            super.onMeasure(squareSpec, squareSpec);
        } else {

            // Full dimensions are available, use the smallest
            squareSize = Math.min(widthSize, heightSize);
            // Taking the smaller side keeps within both bounds, so 300x200 yields 200x200.
            final int squareSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY);
            // Force a squared off measure
            super.onMeasure(squareSpec, squareSpec);
        }
    }
}
