/*
 * Builds a borderless dialog around the ApplyType adapter and reports the outcome once through
 * OnDlgFinishListener. Both buttons go through finish, which dismisses first and then calls the
 * listener with a flag that is true only for 确定, together with the adapter's selection.
 */
package com.ixdarel.android.esd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.adapter.ApplyType;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;

/**
 * Single-choice list dialog over the given options. 确定 hands the chosen option (or null when none
 * is ticked) to the listener, 取消 hands null.
 */
public class ApplyTypeDlg extends Dialog {

    /** The dialog's title; "报考类型" unless the caller sets another. */
    public TextView mTvTitle;

    private final ApplyType mAdapter;
    private OnDlgFinishListener mListener;

    public ApplyTypeDlg(Context context, ApplySearchInfo[] infos) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_apply_type);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTitle = (TextView) findViewById(R.id.w_apply_title);
        mAdapter = new ApplyType(context, infos);
        ((ListView) findViewById(R.id.w_apply_list)).setAdapter(mAdapter);
        findViewById(R.id.w_apply_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true, mAdapter.getSelectApplyInfo());
            }
        });
        findViewById(R.id.w_apply_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false, null);
            }
        });
    }

    /**
     * Without a listener the buttons only dismiss.
     */
    public void setListener(OnDlgFinishListener listener) {
        mListener = listener;
    }

    /**
     * The dialog is already closed when the listener runs.
     */
    private void finish(boolean flag, ApplySearchInfo info) {
        dismiss();
        if (mListener != null) {
            mListener.OnDlgFinish(flag, info);
        }
    }
}
