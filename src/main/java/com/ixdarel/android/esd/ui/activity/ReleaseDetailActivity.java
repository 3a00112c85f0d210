/*
 * Extends the coach release detail with a share button in the title bar and a link row that opens
 * MoreDetailActivity. moreType and moreDetail choose what that row opens, and subclasses override
 * them. refreshView labels the row by moreType and, for a school publisher (role 2), shows the
 * school name. Share and the link act only when mUserInfo is non-null.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 抢单、团购发布的详情（order_type 1、2，教练或驾校发布），其余与教练招生详情相同
 */
public class ReleaseDetailActivity extends ReleaseDetailCoachActivity {

    @Override
    protected void initView() {
        // The parent's initView runs first, so its views and listeners exist before the link and
        // share handlers are added.
        super.initView();
        findViewById(R.id.tv_schoolname).setOnClickListener(this);
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_release_coach);
        title.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // The role comes from the intent extra; for a school, the publisher name is replaced with
        // the school name.
        if (isSchool()) {
            ((TextView) findViewById(R.id.realname)).setText(mUserInfo.getJxname());
        }
        ((TextView) findViewById(R.id.tv_schoolname)).setText(moreType().equals("2") ? "查看活动详情 >" : "查看驾校简介 >");
    }

    /**
     * 点击tv_schoolname打开的详情类型（MoreDetailActivity的TYPE）：活动详情
     */
    protected String moreType() {
        return "2";
    }

    /**
     * The text passed as detail: here, the publisher's content.
     */
    protected String moreDetail() {
        return mUserInfo.getContent();
    }

    @Override
    public void onClick(View v) {
        // Other views are handled by the parent; the link is ignored while mUserInfo is null.
        if (v.getId() != R.id.tv_schoolname) {
            super.onClick(v);
        } else if (mUserInfo != null) {
            Intent intent = new Intent(this, MoreDetailActivity.class);
            intent.putExtra("TYPE", moreType());
            intent.putExtra("detail", moreDetail());
            startActivity(intent);
        }
    }

    private boolean isSchool() {
        return "2".equals(getIntent().getStringExtra("role"));
    }

    /**
     * 分享发布者的详情页，驾校没有头像时用应用图标
     */
    private void share() {
        if (mUserInfo == null) {
            return;
        }
        // The link picks the school or coach page by role and appends the role_id extra.
        String url = "http://server.example/etxcweb/etweb/share/" + (isSchool() ? "schooldetails" : "coachdetails")
                + "/role_id/" + getIntent().getStringExtra("role_id");
        UMImage image;
        // Without a head image path the app icon is used; otherwise the first two characters of
        // the path are dropped before it is joined to the server base.
        if (StringUtils.isEmpty(mUserInfo.getHead())) {
            image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.esd_launcher));
        } else {
            image = new UMImage(this, "http://server.example/etxcweb/etweb" + mUserInfo.getHead().substring(2));
        }
        // Offers four share targets; umShareListener from the parent receives the outcome.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle("e通分享——学车从未如此轻松")
                .withText(" ")
                .withMedia(image)
                .withTargetUrl(url)
                .setCallback(umShareListener).open();
    }
}
