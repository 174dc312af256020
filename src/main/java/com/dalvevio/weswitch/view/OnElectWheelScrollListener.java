package com.dalvevio.weswitch.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called whenever the wheel's scrolling is started
 * and onScrollingFinished() method is called whenever the wheel's scrolling is finished.
 */
public interface OnElectWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(ElectWheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(ElectWheelView wheel);
}
