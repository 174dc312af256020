package com.dalvevio.weswitch.view;

/**
 * View changed listener interface.
 * <p>The OnViewChange() method is called whenever the visible child view changes.
 */
public interface OnViewChangeListener {
    /**
     * Callback method to be invoked when the visible view changed
     * @param viewindex the index of the visible child view
     */
    void OnViewChange(int viewindex);
}
