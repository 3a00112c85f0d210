/*
 * Feeds a ViewPager with image pages that seem to loop. It reports 10000 pages, maps each position
 * onto the URL array by modulo, and gives that URL to a new fragment.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdarel.android.esd.ui.fragment.ViewPagerFragment;

public class BannerAdapter extends FragmentPagerAdapter {

    private static final int BANNERCOUNT = 10000;
    private String[] url ;

    public BannerAdapter(FragmentManager fm, String[] url) {
        super(fm);
        this.url = url;
    }

    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        if (url != null && url.length > 0) {
            // With 3 URLs, position 7 shows url[1]. A null or empty array returns a fragment with
            // no image set.
            int i = position % url.length;
            fragment.setImageRes(url[i]);
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return BANNERCOUNT;
    }

}
