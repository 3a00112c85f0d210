/*
 * Builds a drop-down menu as a PopupWindow whose content is a vertical LinearLayout. Each
 * addAction call inflates one row into that layout and wires the row's click to close the window
 * and then report the item and its index. The listener is read when the click happens, so it may
 * be set before or after actions are added.
 */
package com.ixdarel.android.esd.ui.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.ActionItem;

/**
 * Drop-down menu under a title bar button: one row (icon and title) per added action; tapping a
 * row closes the menu and reports the action and its position.
 */
public class TitlePopup extends PopupWindow {

    private final Context mContext;
    private final LinearLayout mItems;
    private OnItemOnClickListener mListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        // Inflated without a parent, so the window's size comes only from the width and height
        // passed here.
        mItems = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.title_popup, null);
        setContentView(mItems);
        setWidth(width);
        setHeight(height);
        // Focus, outside touches and a non-null background together let a tap outside the menu or
        // the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(final ActionItem item) {
        // Read before the row is added, so rows are numbered 0, 1, 2 in the order they were added.
        final int position = mItems.getChildCount();
        View row = LayoutInflater.from(mContext).inflate(R.layout.title_popup_item, mItems, false);
        ((ImageView) row.findViewById(R.id.w_popup_item_icon)).setImageDrawable(item.mDrawable);
        ((TextView) row.findViewById(R.id.w_popup_item_title)).setText(item.mTitle);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first, so the listener can open other UI without the menu still
                // showing.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item, position);
                }
            }
        });
        mItems.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mListener = listener;
    }

    /** Shows the menu below the anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
