// Stand-in for the expandable-layout library's ExpandableLayoutListenerAdapter, which no registry
// serves: a listener base class with empty onPreOpen()/onPreClose() for callers to override.
package com.github.aakira.expandablelayout;

/**
 * Receives the state changes of an {@link ExpandableLinearLayout}. Both methods do nothing here;
 * subclasses override the ones they need.
 */
public class ExpandableLayoutListenerAdapter {

    public ExpandableLayoutListenerAdapter() {
    }

    /** Called just before the layout opens. */
    public void onPreOpen() {
    }

    /** Called just before the layout closes. */
    public void onPreClose() {
    }
}
