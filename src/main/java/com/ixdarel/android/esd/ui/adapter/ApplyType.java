/*
 * Shows search options as rows with a check mark. A row tap flips that row's flag and clears every
 * other flag, then redraws the list, so after any tap at most one entry is flagged. The flags live
 * on the ApplySearchInfo objects the caller passed in, so the caller's array sees the changes, and
 * getSelectApplyInfo reads the choice back.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.utils.ClickUtils;

public class ApplyType extends BaseAdapter {

    private String TAG = getClass().getCanonicalName();

    private Context mContext;
    private ApplySearchInfo[] mInfo;
    /**
     * Holder of the row bound most recently; getView reassigns it on each call, and the click
     * handler reads the layout id through it.
     */
    private viewHolder mHolder;

    public ApplyType(Context _mContext, ApplySearchInfo[] _mInfo) {
        mContext = _mContext;
        mInfo = _mInfo;
    }

    @Override
    public int getCount() {
        return mInfo.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dlg_apply_type_lst_item, parent, false);
            mHolder = new viewHolder();
            mHolder.layType = (LinearLayout) convertView.findViewById(R.id.dlg_apply_type_lay);
            mHolder.tvType = (TextView) convertView.findViewById(R.id.dlg_apply_type_tv_type);
            mHolder.ivType = (ImageView) convertView.findViewById(R.id.dlg_apply_type_iv_click);
            convertView.setTag(mHolder);
        } else {
            mHolder = (viewHolder) convertView.getTag();
        }
        final ApplySearchInfo INFO = mInfo[position];
        mHolder.tvType.setText(INFO.name);
        // The check image is drawn from the entry's flag, so after notifyDataSetChanged every
        // visible row redraws its current state.
        if (mInfo[position].flag) {
            mHolder.ivType.setImageResource(R.drawable.gou_apply_on);
        } else {
            mHolder.ivType.setImageResource(R.drawable.gou_apply_off);
        }

        // A new listener is set on each bind, holding this row's position, so a recycled view acts
        // on the row it now shows.
        mHolder.layType.setOnClickListener(new btClick(position));

        return convertView;
    }

    private class btClick implements View.OnClickListener {
        private int position;

        public btClick(int _pos) {
            position = _pos;
        }

        @Override
        public void onClick(View v) {
            // Clicks for which ClickUtils.isFastDoubleClick returns true are ignored.
            if (!ClickUtils.isFastDoubleClick()) {
                int vid = v.getId();
                // Every row inflates the same layout, so any row's layout id matches the id read
                // through the holder.
                if (vid == mHolder.layType.getId()) {
                    for (int i = 0; i < mInfo.length; i++) {
                        if (position == i) {
                            // With flags [true, false, false], tapping row 0 gives all false;
                            // tapping row 2 gives [false, false, true].
                            mInfo[i].flag = !mInfo[position].flag;
                        } else {
                            mInfo[i].flag = false;
                        }
                    }
                }

                notifyDataSetChanged();

            }
        }
    }

    /**
     * Scans all entries and returns the last flagged one, or null when none is flagged.
     */
    public ApplySearchInfo getSelectApplyInfo() {
        ApplySearchInfo INFO = null;
        for (int i = 0; i < mInfo.length; i++) {
            if (mInfo[i].flag) {
                INFO = mInfo[i];
            }
        }
        return INFO;
    }

    private class viewHolder {
        ImageView ivType;
        TextView tvType;
        LinearLayout layType;
    }

}
