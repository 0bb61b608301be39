// Stand-in for the expandable-layout library's ExpandableLinearLayout, which no registry serves:
// a vertical LinearLayout that opens and closes by switching its visibility between VISIBLE and
// GONE (no height animation), with the members RecyclerViewRecyclerAdapter calls.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that is either expanded (shown) or collapsed (gone). It starts expanded,
 * as a plain layout would; callers set the wanted state with {@link #setExpanded(boolean)}.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private boolean expanded = true;
    private boolean inRecyclerView;
    private TimeInterpolator interpolator;
    private ExpandableLayoutListenerAdapter listener;

    public ExpandableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Records that the layout lives in a RecyclerView row. Without animations this changes
     * nothing; the flag is kept only so the call has a meaning.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    /** Interpolator for the open/close change. Kept, but the change here is immediate. */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Shows or hides the layout at once, without calling the listener. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** Opens a closed layout or closes an open one, telling the listener first. */
    @Override
    public void toggle() {
        if (expanded) {
            if (listener != null) {
                listener.onPreClose();
            }
            expanded = false;
            setVisibility(GONE);
        } else {
            if (listener != null) {
                listener.onPreOpen();
            }
            expanded = true;
            setVisibility(VISIBLE);
        }
    }
}
