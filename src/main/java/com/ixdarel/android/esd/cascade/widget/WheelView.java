package com.ixdarel.android.esd.cascade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view type the wheel listeners name; nothing in the app calls a member of it.
 */
public class WheelView extends View {

    /**
     * Both constructors only pass their arguments on to View; nothing else is set up.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
