package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view registered with Calligraphy, which sets its font through setTypeface.
 */
public class CustomViewWithTypefaceSupport extends TextView {

    public CustomViewWithTypefaceSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
