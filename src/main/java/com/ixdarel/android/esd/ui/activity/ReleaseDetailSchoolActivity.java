/*
 * Reuses the release detail screen but makes its link row open type 3 with the school's about
 * text.
 */
package com.ixdarel.android.esd.ui.activity;

/**
 * 驾校招生信息的详情（order_type 3，驾校发布）：驾校名与驾校简介
 */
public class ReleaseDetailSchoolActivity extends ReleaseDetailActivity {

    @Override
    protected String moreType() {
        return "3";
    }

    @Override
    protected String moreDetail() {
        return mUserInfo.getAbout();
    }
}
