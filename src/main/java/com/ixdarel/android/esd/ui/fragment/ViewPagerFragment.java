/*
 * One pager page that shows a single remote image whose address is given by setImageRes.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.utils.UILUtils;

/**
 * 图片页：显示一张网络图片
 */
public class ViewPagerFragment extends Fragment {
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_view_pager);
        // The address is read only while the view is being created, so it must be set before the
        // page is shown. If it is null, the layout's default image stays.
        if (url != null) {
            UILUtils.displayImage(url, imageView);
        }
        return view;
    }

    public void setImageRes(String url) {
        this.url = url;
    }
}
