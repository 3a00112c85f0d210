/*
 * Inflates the title-bar layout straight into this RelativeLayout and keeps references to its left
 * area, title text, right area and right image. The setters then change those views. Callers
 * supply only the text, an image and click listeners, because the views themselves come from the
 * layout.
 */
package com.ixdarel.android.esd.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

/**
 * The screens' title bar: a back area on the left, the title in the middle and an optional
 * image button on the right.
 */
public class EsdTitleBar extends RelativeLayout {

    private View mLeftLayout;
    private TextView mTitle;
    private View mRightLayout;
    private ImageView mRightImage;

    public EsdTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EsdTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's views directly under the bar, which is
        // why the findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.esd_title_bar, this);
        // A background set in XML is kept; only a bar without one gets the default blue.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#1E88E5"));
        }
        mLeftLayout = findViewById(R.id.w_title_left_layout);
        mTitle = (TextView) findViewById(R.id.w_title_text);
        mRightLayout = findViewById(R.id.w_title_right_layout);
        mRightImage = (ImageView) findViewById(R.id.w_title_right_image);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        mLeftLayout.setOnClickListener(listener);
    }

    /** Shows the right area with this image. */
    public void setRightImageResource(int resId) {
        mRightImage.setImageResource(resId);
        // The area is made visible here whatever its starting state, so setting an image is what
        // shows the right button.
        mRightLayout.setVisibility(View.VISIBLE);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        mRightLayout.setOnClickListener(listener);
    }
}
