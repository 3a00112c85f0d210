/*
 * Supplies a fixed list of course class labels to a list or dropdown, one newly inflated text row
 * per entry, ignoring the recycled view.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

public class CourseTypeAdapter extends BaseAdapter {
    /**
     * Thirteen labels. BanXingAdapter holds the same labels in the same order to decode
     * course_type, so index i here matches code i there.
     */
    private String[] mCourseTypeData = {"其他", "全日班", "平时班", "双休班",
            "夜间班", "贵宾班", "老年班", "残疾班", "加急班", "计时班", "陪练班", "一对一","一对多"};
    private final Context context;

    public CourseTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mCourseTypeData.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0, so a selection is known only by its
        // position.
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
        btnCourse.setText(mCourseTypeData[i]);
        return inflate;
    }


}
