/*
 * One page of an ad pager: it shows a remote image and, when tapped, opens AdWebActivity with the
 * ad's title and web address. All three values are plain fields filled by setters, not fragment
 * arguments.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.activity.AdWebActivity;
import com.ixdarel.android.esd.utils.UILUtils;

/**
 * 广告页：显示广告图片，点击打开广告网页
 */
public class AdViewPagerFragment extends Fragment {
    private String imageUrl;
    private String title;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_view_pager, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_ad_view_pager);
        // The image address is read only while the view is being created, so setImageRes must be
        // called before the fragment is shown. If it is null, the ImageView keeps whatever the
        // layout gives it.
        if (imageUrl != null) {
            UILUtils.displayImage(imageUrl, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read at tap time, so setUrl may come after view creation. A tap
                // with a null address does nothing. The title may be null and is passed as-is
                // under "adTitle".
                if (url != null) {
                    Intent intent = new Intent(getActivity(), AdWebActivity.class);
                    intent.putExtra("adTitle", title);
                    intent.putExtra("adUrl", url);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void setImageRes(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
