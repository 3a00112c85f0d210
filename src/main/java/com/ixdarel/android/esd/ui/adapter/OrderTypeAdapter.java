/*
 * Supplies a fixed list of order type labels to a list or dropdown, one newly inflated text row
 * per entry.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

public class OrderTypeAdapter extends BaseAdapter {
 /**
  * Six labels; a selection's position is its index here, so reordering changes what each position
  * means.
  */
 private String[] mOrderTypeData ={"默认","派发抢单","团购报名","我要出价","教练接受学员出价","其他"};
 private final Context context;

 public OrderTypeAdapter(Context context) {
  this.context = context;
 }

 @Override
 public int getCount() {
  return mOrderTypeData.length;
 }

 @Override
 public Object getItem(int i) {
  // getItem returns null and getItemId returns 0, so callers must use the position.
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
  btnCourse.setText(mOrderTypeData[i]);
  return inflate;
 }


}
