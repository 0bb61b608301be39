package com.melbetor.chargecapture.Utilities;

public interface DrawableClickListener {
    //This listener method can be fired if one of the drawables is clicked. The Position is representing the four sides of the TextViews.
    void onClick(DrawablePosition target);
    /**
     * Names the side of the view whose compound drawable was touched.
     */
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
}
