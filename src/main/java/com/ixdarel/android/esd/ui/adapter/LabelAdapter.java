/*
 * Grid of checkable labels, each with a delete icon that is visible only while the label is
 * checked. The check state is stored on each Label as isSelecte, and the checkbox listener writes
 * it. Tapping the icon removes that label from the list passed to the constructor and redraws the
 * grid.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument, which may be null; getCount then
     * reports 0.
     */
    private List<Label> mShowData = new ArrayList<>();

    public LabelAdapter(Context context, List<Label> mShowIn) {
        mContext = context;
        mShowData = mShowIn;
    }

    @Override
    public int getCount() {
        return mShowData ==null ? 0:mShowData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.esd_gridview_item_fee, null);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Captured as final so the listener writes to this row's label, not to whichever label the
        // recycled view shows later.
        final Label label = mShowData.get(position);
        holder.cb.setText(label.tv);
        // The listener is replaced on every bind, and setText runs first. The check state is
        // restored from isSelecte after the new listener is set, so a recycled view shows this
        // row's check.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                label.isSelecte = b;
                if (b) {
                    holder.iv.setVisibility(View.VISIBLE);
                } else {
                    holder.iv.setVisibility(View.GONE);
                }
            }
        });
        holder.cb.setChecked(label.isSelecte);
        // Removes by the position captured at bind time. Deleting index 1 of [A, B, C] leaves [A,
        // C], and notifyDataSetChanged rebinds every row so each gets its new position.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowData.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * The fields are reached from inside the anonymous listeners, which is why the holder is kept
     * per row.
     */
    private class Holder {
        private CheckBox cb;
        private ImageView iv;
    }
}
