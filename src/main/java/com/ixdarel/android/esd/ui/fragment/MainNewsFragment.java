/*
 * Builds the messages page: an avatar header above a ViewPager with three tabs, two MyNewsFragment
 * lists told apart by a type argument and one MyChatFragment. The layout is inflated once and
 * kept. On that first build a BroadcastReceiver for the "com.broadcast.notify" action is
 * registered on the host activity, and onDestroy unregisters it. The receiver switches the pager
 * to tab 0, 1 or 2 when the broadcast's message_id extra is "1", "2" or "3".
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.EditCoachBaseInfoActivity;
import com.ixdarel.android.esd.ui.activity.EditSchoolInfoActivity;
import com.ixdarel.android.esd.ui.widget.PagerSlidingTabStrip;
import com.ixdarel.android.esd.utils.Common;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.UILUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainNewsFragment extends Fragment {

    private View layout;
    /**
     * Passed as the type argument: 0 for the first tab and 1 for the second.
     */
    private static int SYSNEWS = 0;
    private static int PUSHNEWS = 1;

    private ViewPager mViewPager;
    /**
     * Tab titles. Their count sets the page count, so a new title needs a matching case in
     * getItem.
     */
    private String[] mTitle = new String[]{"系统消息", "推送消息", "我的私聊"};

    private CircleImageView mAvadar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered only on this first build, which matches the single unregister
        // in onDestroy.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_main_news, container, false);
            initView();
            // 注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.broadcast.notify");
            getActivity().registerReceiver(newsReceiver, intentFilter);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        MobclickAgent.onPageStart("消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息");
    }

    private void initView() {
        //我的头像
        mAvadar = (CircleImageView) layout.findViewById(R.id.mynews_profile_image);
        // Roles other than "1" get an invisible avatar, though onResume still loads the image into
        // it.
        if (Globalvariate.getRole().equals("1")) {
            UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        } else {
            mAvadar.setVisibility(View.INVISIBLE);
        }
        mAvadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Globalvariate.getRole().equals("1")) {
                    startActivity(new Intent(getActivity(), EditCoachBaseInfoActivity.class));
                } else if (Globalvariate.getRole().equals("2")) {
                    startActivity(new Intent(getActivity(), EditSchoolInfoActivity.class));
                }
            }
        });

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.student_news_tabstrip);
        mViewPager = (ViewPager) layout.findViewById(R.id.student_news_pager);
        MynewsAdapter adapter = new MynewsAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);
        tabStrip.setViewPager(mViewPager);
        tabStrip.setIndicatorColorResource(R.color.orange);
        tabStrip.setTextColor(getResources().getColor(R.color.font_636363));
        // Tab text size comes from Common.adjustFontSize using the screen width and height.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        tabStrip.setTextSize(Common.adjustFontSize(width, height));
        tabStrip.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), Typeface.NORMAL);
    }

    private class MynewsAdapter extends FragmentPagerAdapter {
        public MynewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for this position yet. The
            // default case returns a MyNewsFragment with no arguments.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyNewsFragment();
                    Bundle sysBundle = new Bundle();
                    sysBundle.putInt("type", SYSNEWS);
                    fragment.setArguments(sysBundle);
                    break;
                case 1:
                    fragment = new MyNewsFragment();
                    Bundle pushBundle = new Bundle();
                    pushBundle.putInt("type", PUSHNEWS);
                    fragment.setArguments(pushBundle);
                    break;
                case 2:
                    fragment = new MyChatFragment();
                    break;
                default:
                    fragment = new MyNewsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }
    }

    private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing message_id, or any value other than "1" to "3", leaves the current tab
            // unchanged.
            String message = intent.getStringExtra("message_id");
            LogUtils.e("---------消息-news-----", "onReceive: " + message);
            if (message != null) {
                if (message.equals("1")) {
                    mViewPager.setCurrentItem(0);
                } else if (message.equals("2")) {
                    mViewPager.setCurrentItem(1);
                } else if (message.equals("3")) {
                    mViewPager.setCurrentItem(2);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made when the view was first built.
        if (newsReceiver != null) {
            getActivity().unregisterReceiver(newsReceiver);
        }
    }
}
