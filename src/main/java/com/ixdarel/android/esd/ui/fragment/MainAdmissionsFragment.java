/*
 * Builds the admissions home screen: a header with the user's avatar and a QR entry, and a
 * ViewPager of child pages from CoachAdmissAdapter with a tab strip. The role from Globalvariate
 * decides whether the avatar is shown and which profile editor a tap opens. A broadcast receiver
 * registered in onCreateView and unregistered in onDestroy switches the pager to index 2 when a
 * "com.broadcast.notify" intent carries message_id "4". onResume and onPause pair the analytics
 * page start and end calls.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.EditCoachBaseInfoActivity;
import com.ixdarel.android.esd.ui.activity.EditSchoolInfoActivity;
import com.ixdarel.android.esd.ui.adapter.CoachAdmissAdapter;
import com.ixdarel.android.esd.ui.widget.PagerSlidingTabStrip;
import com.ixdarel.android.esd.utils.Common;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.UILUtils;
import com.ixdarel.android.esd.zxing.ericssonlabs.BarCodeTestActivity;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 首页-招生-Fragment
 */
public class MainAdmissionsFragment extends Fragment {
    private View layout;
    private RelativeLayout mRightLayout;
    private CircleImageView mAvadar;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is cached, so views, the pager adapter and click listeners are set up only on
        // the first onCreateView.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_recruit_student, container, false);
            initView();
            initValue();
            initEvent();
        }
        //对recevier进行注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.broadcast.notify");
        // Registration runs on every onCreateView, even when the cached layout is reused; the
        // matching unregister happens only in onDestroy.
        getActivity().registerReceiver(newsReceiver, intentFilter);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a changed avatar shows after returning from another screen,
        // even for roles where the view is hidden.
        UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);

        // Matched by onPageEnd in onPause so the analytics page time spans only the visible
        // period.
        MobclickAgent.onPageStart("招生");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("招生");
    }

    private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notifyId = intent.getStringExtra("message_id");
            LogUtils.e("---------消息---------", "onReceive: " + notifyId);
            // The null check comes first because the extra may be absent; index 2 selects the
            // third page.
            if (notifyId != null && notifyId.equals("4")) {
                mPager.setCurrentItem(2);
            }
        }
    };

    //记得取消注册
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newsReceiver != null) {
            try {
                getActivity().unregisterReceiver(newsReceiver);
            } catch (IllegalArgumentException e) {
                // Only the "not registered" case is swallowed, so onDestroy does not crash if
                // registration never happened; any other IllegalArgumentException is re-thrown.
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }

    private void initView() {
        mAvadar = (CircleImageView) layout.findViewById(R.id.profile_image);
        mRightLayout = (RelativeLayout) layout.findViewById(R.id.right_layout);

        mPager = (ViewPager) layout.findViewById(R.id.admiss_pager);


        mTabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.admiss_tabstrip);
    }


    private void initValue() {
        // Role "1" shows the avatar; any other role hides it with INVISIBLE, so it still takes up
        // space in the header.
        if (Globalvariate.getRole().equals("1")) {
            UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        } else {
            mAvadar.setVisibility(View.INVISIBLE);
        }
        FragmentManager fm = getChildFragmentManager();
        CoachAdmissAdapter myPagerAdapter = new CoachAdmissAdapter(fm);
        // ViewPager treats a limit below 1 as 1, so the neighbouring page on each side is still
        // kept alive.
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mPager);
        mTabStrip.setIndicatorColorResource(R.color.main_color);
        mTabStrip.setTextColor(getResources().getColor(R.color.font_636363));
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Screen width and height are passed to Common.adjustFontSize to size the tab titles.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        mTabStrip.setTextSize(Common.adjustFontSize(width, height));
        mTabStrip.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), Typeface.NORMAL);
    }

    private void initEvent() {
        /*头像点击*/
        mAvadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "1" opens the coach editor and role "2" the school editor; any other role
                // does nothing on tap.
                if (Globalvariate.getRole().equals("1")) {
                    startActivity(new Intent(getActivity(), EditCoachBaseInfoActivity.class));
                } else if (Globalvariate.getRole().equals("2")) {
                    startActivity(new Intent(getActivity(), EditSchoolInfoActivity.class));
                }
            }
        });
         /*右侧二维码*/
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right side of the header opens BarCodeTestActivity for the QR code.
                Intent intent = new Intent(getActivity(), BarCodeTestActivity.class);
                startActivity(intent);
            }
        });
    }
}
