/*
 * Supplies a fixed list of license class labels to a list or dropdown, one text row per entry.
 * Each getView inflates a new row and ignores the recycled view.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

public class ApplyTypeAdapter extends BaseAdapter{
    /**
     * Eleven labels, with the default entry at index 0; a selection's position is its index here.
     * BanXingAdapter holds the same labels in the same order and maps its apply_type codes onto
     * them by index.
     */
    private String[] mApplyTypeDAta ={"默认","C1","C2","C3","C4","C5","B1","B2","A1","A2","A3"};
    private final Context context;

    public ApplyTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mApplyTypeDAta.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0, so callers must work from the position
        // itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.esd_coursetype_item,null);
        TextView btnCourse = (TextView) inflate.findViewById(R.id.tv_coursetype);
        btnCourse.setText(mApplyTypeDAta[i]);
        return inflate;
    }
}
