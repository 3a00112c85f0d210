/*
 * Pages through the images in GUIDE_IMAGES with a ViewPager, one GuideFragment per image. A
 * ViewPageIndicator is told the page count up front and then follows every scroll step. The page
 * count, the fragments created and the indicator all come from that one array, and the activity's
 * own click handler does nothing.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.fragment.GuideFragment;
import com.ixdarel.android.esd.ui.widget.ViewPageIndicator;

/**
 * 引导页：首次启动时翻看的图片页，第2页的按钮进入登录
 */
public class GuideActivity extends BaseActivity {

    /**
     * The length of this array alone sets both the adapter's page count and the indicator's count,
     * so adding a drawable here adds a page everywhere.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2};
    private ViewPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
        mIndicator = (ViewPageIndicator) findViewById(R.id.vpi_guide);
        // The count is set before the adapter and listener are attached, so the indicator already
        // knows the total when the first scroll callback arrives.
        mIndicator.setNum(GUIDE_IMAGES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                GuideFragment fragment = new GuideFragment();
                // FragmentPagerAdapter calls getItem only when it has no fragment for that
                // position yet, so each fragment is configured once with its index and drawable
                // id.
                fragment.set(position, GUIDE_IMAGES[position]);
                return fragment;
            }

            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports the left-hand page and the fraction scrolled toward the next
                // one. Halfway from page 0 to page 1 gives position 0 with offset 0.5, and the
                // indicator receives these along with the total.
                mIndicator.move(positionOffset, position, GUIDE_IMAGES.length);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
