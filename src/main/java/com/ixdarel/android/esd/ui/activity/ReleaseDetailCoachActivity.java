/*
 * Shows the details of an activity a coach published. On create it posts the id, role_id, role and
 * order_type extras to a details endpoint and to a comments endpoint, then fills the screen from
 * the two replies. The details reply supplies mUserInfo (profile, fees, place photos, status) and
 * the class list, which refreshView and BanXingAdapter paint. Until it arrives, the share and
 * notice clicks do nothing and the picture click only shows a toast. Clicks route through onClick
 * to the pictures, notice and full comment screens, or to endActive, which asks for confirmation,
 * calls the stop endpoint and closes the screen on success.
 */
package com.ixdarel.android.esd.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.adapter.BanXingAdapter;
import com.ixdarel.android.esd.ui.adapter.PingJiaAdapter;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.MyReleaseCoachDetail;
import com.ixdarel.android.esd.ui.mode.MyReleaseDetailData;
import com.ixdarel.android.esd.ui.mode.Pingjia;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.ListUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 教练发布的活动的详情
 */

public class ReleaseDetailCoachActivity extends BaseActivity {
    private Context mContext;
    private ImageView imgAvatar;
    private TextView realName;
    private LinearLayout ll_fee,ll_unfee,ll_label;
    private TextView tvLabel,tvInFee,tvUnFee,tvCount,tvSchoolname,tvAddress,tvBusLine,tvPiccount,tvBaomingxuzhi,tvTitle,noPingjia;
    private RatingBar rtPingjia;
    /**
     * Sent as the TYPE extra when opening MoreDetailActivity for the sign-up notice.
     */
    private String BaoMing = "1";
    private String HuoDong = "2";
    /**
     * Log tag for the details and comment request callbacks.
     */
    private String TAG = getClass().getCanonicalName();
    /**
     * Backs pingjiaAdapter. The comment callback clears and refills this same list in place, so
     * the adapter bound in initView sees the new rows after notifyDataSetChanged.
     */
    private List<Pingjia.DataBean> pingjiaData = new ArrayList<>();
    private PingJiaAdapter pingjiaAdapter;
    private ListView mListView;
    /**
     * Four photo slots. refreshView fills them from the first four place URLs only.
     */
    private ImageView[] imageViews = new ImageView[4];
    /**
     * Stays null until a details reply with code "1" carries a user. The share and notice handlers
     * return early while it is null, and the picture handler shows a toast instead.
     */
    protected MyReleaseCoachDetail.UserBean mUserInfo;
    private Button btnShuttle,btnEndActive;

    private ListView lvBanxing;
    /**
     * Holds a copy of the class list from the last successful details reply.
     */
    private List<MyReleaseDetailData> mDataInfo = new ArrayList<>();

    /**
     * These request keys come from the launching intent in initValue. They are reused for both
     * requests, for PingJiaActivity and, in the case of order_type, for the stop URL in endActive.
     */
    private String order_type,role;
    private String mId;
    private String role_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_detail_coach);
        mContext = this;

        // initView must run first, because the request callbacks started in initValue write into
        // the views it looks up.
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_release_coach);
        title.setTitle("信息详情");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightImageResource(R.drawable.esd_img_share);
        title.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the head image path and fields that only the details reply
                // provides.
                if (mUserInfo == null) {
                    return;
                }
                // On API 23 and above the runtime permission request is issued, and sharing
                // continues straight away without waiting for the user's answer.
                if(Build.VERSION.SDK_INT >= 23){
                    String[] mPermissionList = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS};
                    ActivityCompat.requestPermissions(ReleaseDetailCoachActivity.this,mPermissionList,Constant.VAL.REQUEST_PERM);
                }
                //分享教练
                UMImage image = new UMImage(mContext, "http://server.example/etxcweb/etweb"+mUserInfo.getHead().substring(2));
                // The shared link points at the coach page selected by role_id.
                String url = "http://server.example/etxcweb/etweb/share/coachdetails/role_id/"+role_id;
                new ShareAction(ReleaseDetailCoachActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                        .withTitle("e通分享——学车从未如此轻松")
                        .withText(" ")
                        .withMedia(image)
                        .withTargetUrl(url)
                        .setCallback(umShareListener).open();
            }
        });
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgAvatar.setFocusable(true);
        imgAvatar.setFocusableInTouchMode(true);
        imgAvatar.requestFocus();
        realName = (TextView) findViewById(R.id.realname);

        ll_fee = (LinearLayout) findViewById(R.id.ll_fee);
        ll_unfee = (LinearLayout) findViewById(R.id.ll_unfee);
        ll_label = (LinearLayout) findViewById(R.id.ll_label);

        tvLabel = (TextView) findViewById(R.id.tv_label);
        tvInFee = (TextView) findViewById(R.id.tv_includ_fee);
        tvUnFee = (TextView) findViewById(R.id.tv_uninclud_fee);
        rtPingjia = (RatingBar) findViewById(R.id.rb_pingjia);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvSchoolname = (TextView) findViewById(R.id.tv_schoolname);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvBusLine = (TextView) findViewById(R.id.tv_bus);
        imageViews[0] = (ImageView) findViewById(R.id.img_place1);
        imageViews[1] = (ImageView) findViewById(R.id.img_place2);
        imageViews[2] = (ImageView) findViewById(R.id.img_place3);
        imageViews[3] = (ImageView) findViewById(R.id.img_place4);
        tvPiccount = (TextView) findViewById(R.id.tv_piccount);
        noPingjia = (TextView) findViewById(R.id.tv_no_pingjia);
        btnShuttle = (Button) findViewById(R.id.btn_shuttle);
        btnEndActive = (Button) findViewById(R.id.btn_endactive);
        // The end button, the more-pictures row, the notice row and the comments row all route to
        // this activity's onClick.
        btnEndActive.setOnClickListener(this);
        lvBanxing = (ListView) findViewById(R.id.lv_banxininfo);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_morepicture);
        ll.setOnClickListener(this);
        findViewById(R.id.ll_baomingxuzhi).setOnClickListener(this);
        LinearLayout llPingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
        llPingjia.setOnClickListener(this);

        tvBaomingxuzhi = (TextView) findViewById(R.id.tv_baomingxuzhi);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        mListView = (ListView) findViewById(R.id.lv_releasedetail);

        // The adapter is bound while the list is still empty. ListUtils is called again in the
        // comment callback, because at this point there are no rows to size against.
        pingjiaAdapter = new PingJiaAdapter(this, pingjiaData);
        mListView.setAdapter(pingjiaAdapter);
        ListUtils.setListViewHeightBasedOnChildren(mListView);
    }

    private void initValue() {
        // The four extras are read once here and sent unchanged as body parameters of both POST
        // requests.
        mId = getIntent().getStringExtra("id");
        role_id = getIntent().getStringExtra("role_id");
        role = getIntent().getStringExtra("role");
        order_type = getIntent().getStringExtra("order_type");

        String url = "http://server.example/etxcweb/etweb/Details/show";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role_id",role_id);
        params.addBodyParameter("role",role);
        params.addBodyParameter("order_type",order_type);
        params.addBodyParameter("id",mId);
        // The progress dialog covers only the details request. It is dismissed at the end of
        // onSuccess for any code and in onError, but the comment request never touches it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                // Code "1" means success and "-1" sends the user back to login. Any other code
                // leaves the screen unfilled and only dismisses the dialog.
                MyReleaseCoachDetail detail = GsonUtils.parseJSON(result, MyReleaseCoachDetail.class);
                if(detail.getCode().equals("1")){
                    List<MyReleaseDetailData> data = detail.getData();
                    mUserInfo = detail.getUser();

                    mDataInfo.clear();
                    mDataInfo.addAll(data);

                    // The adapter receives the reply's own list rather than mDataInfo.
                    BanXingAdapter banXingAdapter = new BanXingAdapter(ReleaseDetailCoachActivity.this,data);
                    lvBanxing.setAdapter(banXingAdapter);

                    // The list is sized to its children only for fewer than five classes. For
                    // example, 3 classes give a height of three rows, while 5 or more keep the
                    // layout's own height.
                    if(data.size()<5) {
                        ListUtils.setListViewHeightBasedOnChildren(lvBanxing);
                    }
                    // refreshView dereferences mUserInfo throughout, so it runs only when the
                    // reply carried a user.
                    if (mUserInfo != null) {
                        refreshView();
                    }
                }else if(detail.getCode().equals("-1")){
                    Toast.makeText(ReleaseDetailCoachActivity.this,detail.getMessage(),Toast.LENGTH_SHORT).show();
                    // The stored password is cleared so that login is required again.
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(ReleaseDetailCoachActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // Back cannot return to this screen from login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        String url_pingjia = "http://server.example/etxcweb/etweb/Details/comlist";
        RequestParams params1 = new RequestParams(url_pingjia);
        params1.addBodyParameter("role_id", role_id);
        params1.addBodyParameter("role", role);
        params1.addBodyParameter("order_type", order_type);
        params1.addBodyParameter("id", mId);
        // Requests page 1 with three comments as a preview. The full list is shown in
        // PingJiaActivity.
        params1.addBodyParameter("p", "1");
        params1.addBodyParameter("pagesize", "3");
        x.http().post(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess:comlist " + result);
                Pingjia pingjia = GsonUtils.parseJSON(result, Pingjia.class);
                List<Pingjia.DataBean> pingjialist = pingjia.getData();
                // A null data field shows the no-comments label. An empty but non-null list clears
                // the rows and leaves the label hidden.
                if (pingjialist != null) {
                    pingjiaData.clear();
                    pingjiaData.addAll(pingjialist);
                    pingjiaAdapter.notifyDataSetChanged();
                    ListUtils.setListViewHeightBasedOnChildren(mListView);
                } else {
                    noPingjia.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError:comlist " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Precondition: mUserInfo is non-null. The label, fee and unfee rows are made visible only
     * here when their text is non-empty, and this method never hides them again.
     */
    protected void refreshView() {
        if (!mUserInfo.getHead().equals("")){
            UILUtils.displayImage("http://server.example/etxcweb/etweb" + mUserInfo.getHead().substring(2),imgAvatar);
        }
        realName.setText(mUserInfo.getRealname());
        if(StringUtils.isNotEmpty(mUserInfo.getInstro())){
            ll_label.setVisibility(View.VISIBLE);
            tvLabel.setText(mUserInfo.getInstro());
        }
        if(StringUtils.isNotEmpty(mUserInfo.getFee())){
            ll_fee.setVisibility(View.VISIBLE);
            tvInFee.setText(mUserInfo.getFee());
        }
        if(StringUtils.isNotEmpty(mUserInfo.getUnfee())){
            ll_unfee.setVisibility(View.VISIBLE);
            tvUnFee.setText(mUserInfo.getUnfee());
        }
        //对姓名进行数据处理
        String sex = mUserInfo.getSex();
        // Sex "1" puts the male icon to the right of the name and "2" the female icon. Any other
        // value removes the icon.
        if(sex.equals("1")){//1为男性  2为女性
            Drawable nan = getResources().getDrawable(R.drawable.esd_img_sex_nan);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum size first. Without this the icon would have empty bounds.
            nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
            realName.setCompoundDrawables(null, null, nan, null);
        }else if(sex.equals("2")){
            Drawable nv = getResources().getDrawable(R.drawable.esd_img_sex_nv);
            nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
            realName.setCompoundDrawables(null, null, nv, null);
        }else {
            realName.setCompoundDrawables(null, null, null, null);
        }

        // Scores arrive as a numeric string, so "4.5" shows four and a half stars. A non-numeric
        // value makes parseFloat throw NumberFormatException.
        rtPingjia.setRating(Float.parseFloat(mUserInfo.getScores()));
        tvCount.setText("累计已报名人数" + mUserInfo.getAlltotal() + "人");
        tvAddress.setText(mUserInfo.getLx_address());
        tvBusLine.setText(mUserInfo.getBus_line());
        // Place is a comma-separated path list. For "./a.jpg,./b.jpg" the count reads "共2张", slots
        // 0 and 1 get base + "/a.jpg" and base + "/b.jpg", and slots 2 and 3 are left untouched.
        if (!mUserInfo.getPlace().equals("")) {
            String[] places = mUserInfo.getPlace().split(",");
            String[] p = new String[places.length];
            tvPiccount.setText("共" + places.length + "张");
            for (int i = 0; i < places.length; i++) {
                p[i] = "http://server.example/etxcweb/etweb" + places[i].substring(2);
                // There are only four ImageViews, so later URLs are built but not displayed.
                if(i<4){
                    if(!StringUtils.isEmpty(p[i])){
                        UILUtils.displayImage(p[i],imageViews[i]);
                    }
                }
            }
        }
        // Shuttle "0" hides the button but keeps its space. Any other value leaves the button as
        // the layout set it.
        if (mUserInfo.getShuttle().equals("0")) {
            btnShuttle.setVisibility(View.INVISIBLE);
        }
        tvBaomingxuzhi.setText(mUserInfo.getBz());
        tvTitle.setText(mUserInfo.getTitle());
        // Status "1" enables the end button and "2" disables it with a gray background. Other
        // values keep the current state.
        if(mUserInfo.getStatus().equals("1")){
            btnEndActive.setEnabled(true);
            btnEndActive.setBackgroundResource(R.drawable.esd_pressed_button);
        }else if(mUserInfo.getStatus().equals("2")){
            btnEndActive.setEnabled(false);
            btnEndActive.setBackgroundResource(R.color.gray);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_morepicture:
                // The raw comma-separated place string is passed on unsplit to ViewPagerActivity.
                if(mUserInfo == null || mUserInfo.getPlace().equals("")){
                    Toast.makeText(this, "没有场地图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ViewPagerActivity.class);
                    intent.putExtra("place",mUserInfo.getPlace());
                    startActivity(intent);
                }
                break;
            case R.id.ll_baomingxuzhi:
                if (mUserInfo == null) {
                    break;
                }
                Intent intent_xuzhi = new Intent(ReleaseDetailCoachActivity.this, MoreDetailActivity.class);
                intent_xuzhi.putExtra("TYPE", BaoMing);
                intent_xuzhi.putExtra("detail", mUserInfo.getBz());
                startActivity(intent_xuzhi);
                break;
            case R.id.ll_pingjia:
                // This row does not need the details reply, since it only forwards the four
                // request keys so that PingJiaActivity can page through all comments.
                Intent intentPingjia = new Intent(ReleaseDetailCoachActivity.this,PingJiaActivity.class);
                intentPingjia.putExtra("id",mId);
                intentPingjia.putExtra("role_id",role_id);
                intentPingjia.putExtra("role",role);
                intentPingjia.putExtra("order_type",order_type);
                startActivity(intentPingjia);
                break;
            case R.id.btn_endactive:
                endActive();
                break;
        }
    }

    /**
     * 结束此次活动
     */
    private void endActive() {
        // Nothing is sent until the user confirms in the dialog. Cancelling only closes it.
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("终止活动")
                .setMessage("是否终止本次活动？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The stop request is a GET with order_type in the path. It carries no id
                        // or role_id.
                        String url = "http://server.example/etxcweb/etweb/OrderPtc/orderstop/order_type/"+order_type;
                        RequestParams params = new RequestParams(url);
                        x.http().get(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e("endactive", "onSuccess: " + result);
                                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                                // Only code "1" reports success and closes the screen. Other codes
                                // are ignored silently.
                                if(tipData.getCode().equals("1")){
                                    Toast.makeText(ReleaseDetailCoachActivity.this, "终止活动成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // This toast appears for any request error, not only for
                                // connection failures.
                                Toast.makeText(ReleaseDetailCoachActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                        // The dialog closes right after the request is queued, without waiting for
                        // the reply.
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Receives the result of each share. A result on the WEIXIN_FAVORITE platform is reported as
     * saved to favourites, and every other platform is reported as shared.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mContext, platform + " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, platform + " 分享成功", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so its message is logged only when one is present.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platform + " 分享取消", Toast.LENGTH_SHORT).show();
        }
    };
}
