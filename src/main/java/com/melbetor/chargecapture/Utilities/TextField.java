/*
 * Text view whose default style comes from the theme's textFieldStyle attribute, so XML instances
 * share one look.
 */
package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melbetor.chargecapture.R;

public class TextField extends AppCompatTextView {
    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.textFieldStyle);
    }
}
