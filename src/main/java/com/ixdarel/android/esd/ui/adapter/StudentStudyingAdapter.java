/*
 * Supplies six pages of students, each a StudentStudyingPageFragment built with a learning filter
 * string, with tab titles that show counts.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdarel.android.esd.ui.fragment.StudentStudyingPageFragment;

/**
 * 正在学车的六个阶段，标题带上各阶段的人数
 */
public class StudentStudyingAdapter extends FragmentPagerAdapter {
    private String[] title = {"预报名", "科一", "科二", "科三", "科四", "退学"};
    /**
     * Parallel to title: page i passes learning[i] to its fragment.
     */
    private String[] learning = {"10,1,2,3", "4", "5", "6", "7", "9"};
    private String[] mTotal;

    public StudentStudyingAdapter(FragmentManager fm, String[] totals) {
        super(fm);
        mTotal = totals;
    }

    @Override
    public Fragment getItem(int position) {
        return new StudentStudyingPageFragment(learning[position]);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // totals needs at least six entries matched by position; totals[1] = "5", for example,
        // gives 科一(5).
        return title[position] + "(" + mTotal[position] + ")";
    }
}
