/*
 * Shows one of five web pages in a WebView, chosen by the intent's "type" extra ("1" to "5"), and
 * sets a matching title. The WebViewClient watches each navigation. On the coupon page it shows a
 * share icon and takes the coupon id from detail URLs, and on every page it turns "tada:tel" links
 * into a dialer intent. The back key and the title's left button step back through WebView history
 * before finishing. The share icon opens a share panel whose target URL is built from the captured
 * c_id.
 */
package com.ixdarel.android.esd.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class WebActivity extends BaseActivity {

    private WebView wb;
    private String mType;
    /**
     * Type codes compared with the "type" extra. mType must be non-null, because initView and
     * shouldOverrideUrlLoading call equals on it.
     */
    private String AGREEMENT = "1";
    private String STATEMENT = "2";
    private String ONEYUAN = "3";
    private String COUPONS = "4";
    private String CANYU = "5";
    private ImageView mShare;
    /**
     * Coupon id taken from the last detail URL visited, used by share() to build the shared link.
     */
    private String c_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mType = getIntent().getStringExtra("type");

        initView();

    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_title);
        wb = (WebView) findViewById(R.id.wb);
        mShare = (ImageView) findViewById(R.id.iv_share);
        mShare.setOnClickListener(this);
        assert title != null;
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button acts like back, stepping back through web history before
                // it closes the screen.
                if (wb.canGoBack()) {
                    wb.goBack();
                } else {
                    finish();
                }
            }
        });
        TextView mClose = (TextView) findViewById(R.id.tv_close);
        mClose.setOnClickListener(this);
        //  启用支持javascript
        WebSettings settings = wb.getSettings();
        settings.setDomStorageEnabled(true);//开启本地DOM存储
        settings.setBuiltInZoomControls(true);  //显示放大缩小按钮
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//让JavaScript可以自动打开windows
        settings.setLoadWithOverviewMode(true);//设置web视图是否概览模式加载
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置网页布局，通过加载网页的列适合任何网页的屏幕尺寸
        wb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 交给系统打开下载链接
                if (url != null && url.startsWith("http://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The share icon is shown or hidden only for the coupon type, so other types never
                // show it.
                if (mType.equals(COUPONS)) {
                    if (url.contains("detail")) {
                        mShare.setVisibility(View.VISIBLE);
                        // Takes everything from the first "id" onward. For example,
                        // ".../detail/id/37/x" gives "id/37/x", which splits into ["id","37","x"],
                        // so c_id is "37". The URL needs a "/" segment after that "id" for ids[1]
                        // to exist.
                        int i = url.indexOf("id");
                        String id = url.substring(i);
                        String[] ids = id.split("/");
                        c_id = ids[1];
                    } else {
                        mShare.setVisibility(View.GONE);
                    }
                }
                // The number is everything after the last "/". For example, ".../tada:tel/12345"
                // opens the dialer with "12345".
                if (url.contains("tada:tel")) {
                    String st = url.substring(url.lastIndexOf("/") + 1);
                    Uri number = Uri.parse("tel:" + st);
                    Intent in = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(in);
                } else {
                    // Other URLs go to the superclass and load inside this WebView. The dial
                    // branch returns true, so the WebView does not load that URL.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
        // A type that matches none of the five codes loads no page and sets no title.
        if (mType.equals(AGREEMENT)) {
            title.setTitle("注册协议");
            wb.loadUrl("http://api.example/etxcweb/etweb/Public/agreement_sco.html");
        } else if (mType.equals(STATEMENT)) {
            title.setTitle("免责声明");
            wb.loadUrl("http://api.example/etxcweb/etweb/Public/statement.html");
        } else if (mType.equals(ONEYUAN)) {
            title.setTitle("一元学车");
            wb.loadUrl("http://promo.example");
        } else if (mType.equals(COUPONS)) {
            title.setTitle("优惠券");
            // The coupon and invitation URLs carry the id and role stored in Globalvariate, so a
            // login must have set them first.
            wb.loadUrl("http://api.example/etxcweb/etweb/Coupon/index/mobile/1/role_id/" + Globalvariate.getId() + "/role/" + Globalvariate.getRole());
        } else if (mType.equals(CANYU)) {
            title.setTitle("邀请参与");
            wb.loadUrl("http://api.example/etxcweb/etweb/Coupon/invitation/role_id/" + Globalvariate.getId() + "/role/" + Globalvariate.getRole());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while there is web history. Otherwise default handling runs,
        // which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
            wb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
        }
    }

    private void share() {

        // On API 23 and above runtime permissions are requested, but the share panel opens right
        // away without waiting for the result.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(this, mPermissionList, Constant.VAL.REQUEST_PERM);
        }
        // The launcher icon is used as the shared image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.esd_launcher);
        UMImage image = new UMImage(this, bitmap);
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle("学车从未如此轻松").withText("快来领取优惠券吧").withMedia(image)
                .withTargetUrl("http://api.example/etxcweb/etweb/Coupon/sharedetail/c_id/" + c_id).setCallback(umShareListener).open();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // WEIXIN_FAVORITE gets a "收藏" message, and every other platform gets the share-success
            // message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(WebActivity.this, platform + "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WebActivity.this, platform + "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebActivity.this, platform + "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebActivity.this, platform + "分享取消", Toast.LENGTH_SHORT).show();
        }
    };
}
