package com.ixdarel.android.esd.ui.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One entry of the title bar's popup menu: its icon and its title.
 */
public class ActionItem {

    public Drawable mDrawable;
    public String mTitle;

    /**
     * Resolves the drawable once, here; an unknown resource id throws Resources.NotFoundException.
     */
    public ActionItem(Context context, String title, int drawableRes) {
        mTitle = title;
        mDrawable = ContextCompat.getDrawable(context, drawableRes);
    }
}
