/*
 * Shows a list of reviews, each row with an avatar, a reviewer name, a star rating, the comment
 * text and its time. Rows are recycled through a holder. Each bind sets the name, rating, text and
 * time, and loads the avatar only when the record has a head path.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.Pingjia;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import java.util.ArrayList;
import java.util.List;

public class PingJiaAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument, and the adapter reads the caller's
     * list itself, so changes to it appear after notifyDataSetChanged.
     */
    private List<Pingjia.DataBean> pingjiaData = new ArrayList<Pingjia.DataBean>();

    public PingJiaAdapter(Context context, List<Pingjia.DataBean> pjd) {

        this.context = context;
        pingjiaData = pjd;
    }

    @Override
    public int getCount() {
        return pingjiaData.size();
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.esd_listview_item_pingjia, null);
            holder = new ViewHolder();
            holder.imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            holder.tvPingjia = (TextView) view.findViewById(R.id.tv_pingjia);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        Pingjia.DataBean dataBean = pingjiaData.get(i);
        if (StringUtils.isNotEmpty(dataBean.getHead())) {
            // The first two characters of head are dropped and the rest is added to a fixed host
            // prefix; a head one character long makes substring throw.
            UILUtils.displayImage("http://app-host.example/webroot" + dataBean.getHead().substring(2),
                    holder.imgAvatar);
        }

        // Status "2" shows the real name; "1" and every other status show the same guest label. A
        // null status makes equals throw NullPointerException.
        if (dataBean.getStatus().equals("2")) {
            holder.tvName.setText(dataBean.getRealname());
        } else if (dataBean.getStatus().equals("1")) {
            holder.tvName.setText("游客");
        } else {
            holder.tvName.setText("游客");
        }
        // scores must parse as a float, so "4.5" sets a rating of 4.5; a null or non-numeric value
        // throws.
        holder.ratingBar.setRating(Float.parseFloat(dataBean.getScores()));

        holder.tvPingjia.setText(dataBean.getComment());
        holder.tvTime.setText(dataBean.getComment_time());
        return view;
    }

    private class ViewHolder {
        private ImageView imgAvatar;
        private TextView tvName;
        private RatingBar ratingBar;
        private TextView tvPingjia;
        private TextView tvTime;
    }
}
