/*
 * Supplies four fixed tabs to a ViewPager. Titles come from the title array, and getItem builds
 * the fragment for each position. Positions 2 and 3 use the same offer fragment class and tell it
 * which listing to load through string arguments in a Bundle.
 */
package com.ixdarel.android.esd.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdarel.android.esd.ui.fragment.AdmissRecruitStudentFragment;
import com.ixdarel.android.esd.ui.fragment.AdmissStudentsOfferFragment;
import com.ixdarel.android.esd.ui.fragment.AdmissWaitSignupFragment;

public class CoachAdmissAdapter extends FragmentPagerAdapter {
    /**
     * getCount and getPageTitle both use this array, so the switch cases in getItem must stay in
     * the same order as these titles.
     */
    private String[] title = {"我要招生","想要报名","学员出价","陪练陪驾"};

    public CoachAdmissAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position){
            case 0:
                fragment = new AdmissRecruitStudentFragment();
                break;

            case 1:
                fragment = new AdmissWaitSignupFragment(); //想要报名
                break;

            case 2:
                fragment = new AdmissStudentsOfferFragment();
                Bundle arg = new Bundle();
                // The arguments are attached before the fragment is returned, so they are already
                // there when the fragment starts.
                arg.putString("bid_type","1");
                arg.putString("type","1");
                fragment.setArguments(arg);
                break;

            case 3:
                fragment = new AdmissStudentsOfferFragment();
                Bundle args = new Bundle();
                // This tab passes two bid types as one comma-joined string, "2,3", together with
                // type "3".
                args.putString("bid_type","2,3");
                args.putString("type","3");
                fragment.setArguments(args);
                break;

            // Positions outside 0 to 3 fall back to the first tab's fragment. Since getCount
            // returns 4, the pager asks only for positions 0 to 3.
            default:
                fragment = new AdmissRecruitStudentFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array directly, so the position must be below 4.
        return title[position];
    }
}
