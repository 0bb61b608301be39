// Stand-in for the expandable-layout library's Utils, which no registry serves: only
// createInterpolator(int), mapping a small set of type numbers to android.view.animation
// interpolators (8 is linear, the value RecyclerViewRecyclerAdapter passes).
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public final class Utils {

    public static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;
    public static final int ACCELERATE_INTERPOLATOR = 1;
    public static final int DECELERATE_INTERPOLATOR = 5;
    public static final int LINEAR_INTERPOLATOR = 8;
    public static final int OVERSHOOT_INTERPOLATOR = 10;

    private Utils() {
    }

    /**
     * Returns the interpolator for a type number. Numbers not listed above give an
     * accelerate-decelerate interpolator.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case ACCELERATE_INTERPOLATOR:
                return new AccelerateInterpolator();
            case DECELERATE_INTERPOLATOR:
                return new DecelerateInterpolator();
            case LINEAR_INTERPOLATOR:
                return new LinearInterpolator();
            case OVERSHOOT_INTERPOLATOR:
                return new OvershootInterpolator();
            case ACCELERATE_DECELERATE_INTERPOLATOR:
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
