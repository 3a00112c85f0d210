package com.ixdarel.android.esd.cascade.widget;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whanever current wheel positions is changed:
 * - New Wheel position is set 
 * - Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel 可滚动的控件
	 * @param oldValue 旧的值
	 * @param newValue 新的值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
