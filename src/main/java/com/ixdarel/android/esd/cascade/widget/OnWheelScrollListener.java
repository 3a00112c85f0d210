package com.ixdarel.android.esd.cascade.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called whenever the wheel is rolling
 * onScrollingFinished() method is called whenever the wheel is dragged stops
 */
public interface OnWheelScrollListener {
    /**
     * 将wheel滚动起来调用onScrollingStarted()
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当拖动wheel但是没有滚动将调用的方法onScrollingFinished()
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
