/*
 * Shows one row per released detail record, each with a combined class label and a price. The
 * record's course_type and apply_type strings are parsed as integers and used as indexes into two
 * fixed label arrays. The price is shown after the currency string resource.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.MyReleaseDetailData;

import java.util.List;

public class BanXingAdapter extends BaseAdapter {
    private Context context;
    private String[] mCourseTypeData = {"其他", "全日班", "平时班", "双休班",
            "夜间班", "贵宾班", "老年班", "残疾班", "加急班", "计时班", "陪练班", "一对一","一对多"};
    /**
     * Both arrays must keep this order, because the numeric codes in the records are read as
     * indexes into them.
     */
    private String[] mApplyTypeDAta = {"默认", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};

    private List<MyReleaseDetailData> mData;

    public BanXingAdapter(Context context, List<MyReleaseDetailData> data) {
        mData = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.esd_listview_item_banxing, null);
        TextView tv_course_type = (TextView) inflate.findViewById(R.id.tv_course_type);
        TextView tv_price = (TextView) inflate.findViewById(R.id.tv_price);

        if (mData != null) {
            MyReleaseDetailData detailData = mData.get(i);
            // A course_type of "2" and an apply_type of "1" give "平时班" and "C1", shown as "C1平时班".
            // Codes must be decimal integers within each array's range; otherwise parseInt throws
            // NumberFormatException or the lookup throws ArrayIndexOutOfBoundsException.
            String courseType = mCourseTypeData[Integer.parseInt(detailData.getCourse_type())];
            String applyType = mApplyTypeDAta[Integer.parseInt(detailData.getApply_type())];
            tv_course_type.setText(applyType+courseType);
            // The price string is added after the resource text as it is, with no formatting.
            tv_price.setText(context.getResources().getString(R.string.yuan)+detailData.getHd_price());
        }

        return inflate;
    }
}
