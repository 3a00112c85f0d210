/*
 * Feeds a ViewPager with ad banner pages that seem to loop. The pager is told there are always
 * 10000 pages, and each page index is wrapped onto the ad list by modulo. Every getItem call
 * builds a new fragment and copies that ad's image, title and link into it.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdarel.android.esd.ui.fragment.AdViewPagerFragment;
import com.ixdarel.android.esd.ui.mode.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdBannerAdapter extends FragmentPagerAdapter {

    private static final int BANNERCOUNT = 10000;

    private List<AdInfo.DataBean> list = new ArrayList<AdInfo.DataBean>();

    public AdBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AdViewPagerFragment fragment = new AdViewPagerFragment();
        if (list != null && !list.isEmpty()) {
            // With 4 ads, position 10003 gives index 3, so pages cycle through the list. A null or
            // empty list returns the fragment with nothing set.
            int i = position % list.size();
            AdInfo.DataBean bean = list.get(i);
            fragment.setImageRes(bean.getL_img());
            fragment.setTitle(bean.getTitle());
            fragment.setUrl(bean.getL_url());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return BANNERCOUNT;
    }

    public void setAdinfoList(List<AdInfo.DataBean> list) {
        this.list = list;
    }

}
