package com.ixdarel.android.esd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served com.astuetz tab strip under the app's name; it already has every method the tab
 * screens call.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    /**
     * Only constructors, so layouts can use this class name while every behaviour comes from the
     * parent.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
