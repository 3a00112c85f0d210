/*
 * Backs a venue image grid whose first cell is always the add-image button and whose other cells
 * are images. The constructor inserts a placeholder at index 0 of the caller's own list, so caller
 * and adapter share one list and real images start at index 1. getView draws cell 0 as the upload
 * icon, changed entries from their local file and the rest from the server.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.utils.UILUtils;

import java.util.ArrayList;

/**
 * 场地图片的网格：第一格为添加图片，其后为服务器上的图片或本地新选的图片
 */
public class PlaceImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ImageUrlInfo> mData;

    public PlaceImageAdapter(Context context, ArrayList<ImageUrlInfo> data) {
        mContext = context;
        mData = data;
        // 第一张为默认图片（添加按钮），调用者的列表从下标1开始才是场地图片
        ImageUrlInfo add = new ImageUrlInfo();
        add.isChangeUrl = false;
        // This changes the passed list, so building a second adapter over the same list inserts a
        // second placeholder.
        mData.add(0, add);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
            // The selection mark is hidden once at inflation, and recycled views keep it hidden.
            convertView.findViewById(R.id.id_item_select).setVisibility(View.GONE);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
        ImageUrlInfo info = mData.get(position);
        // Cell 0 is chosen by position, not by the placeholder's fields.
        if (position == 0) {
            // 空地址取消该格上未完成的加载，免得稍后覆盖添加图标
            UILUtils.displayImage("", image);
            image.setImageResource(R.drawable.esd_upload_pictures);
        } else if (info.isChangeUrl) {
            UILUtils.displayImage("file://" + info.clientUrl, image);
        } else {
            // Server paths drop their first two characters before being joined to
            // Constant.URL.LOCALHOST.
            UILUtils.displayImage(Constant.URL.LOCALHOST + info.serviceUrl.substring(2), image);
        }
        return convertView;
    }
}
