// Stand-in for the expandable-layout library's ExpandableLayout interface, which no registry
// serves: only toggle(), the one member the app calls (RecyclerViewRecyclerAdapter.onClickButton).
package com.github.aakira.expandablelayout;

/** A view that can be opened and closed. */
public interface ExpandableLayout {

    /** Opens the layout if it is closed, closes it if it is open. */
    void toggle();
}
