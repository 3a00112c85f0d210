/*
 * Shows one order fetched from the server by the id passed in the intent. onCreate binds the views
 * first, then initValue sends a GET request. When the reply parses with code "1", its data is kept
 * in mData and refreshView fills the labels from it. mData stays null until that reply arrives, so
 * the phone and message rows do nothing before then. The price shown depends on whether the
 * order's status is "4" and on its coupon type.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.dialog.CallDlg;
import com.ixdarel.android.esd.ui.mode.MyOrderDetail;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description: 订单详情
 */

public class OrderDetailActivity extends BaseActivity {

    /**
     * Lookup tables indexed by numeric strings from the server. status, order_type and the two
     * apply-type fields go through Integer.parseInt and are used as indexes, so each must be a
     * decimal from 0 up to the table's last index. Index 0 is an empty label in all three; for
     * example, status "2" selects the third entry of payState.
     */
    private String[] payState = {"", "已支付", "待支付", "取消支付", "已接受", "待退款", "已退款"};
    private String[] orderType = {"", "派发抢单", "团购报名", "我要出价", "教练接受学员出价", "其他"};
    private String[] mApplyTypeDAta = {"", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};
    private TextView tvName;
    private TextView tvOrdernum;
    private TextView tvOrderType;
    private TextView tvApplyType;
    private TextView tvOrderTime;
    private TextView tv_pay_time;
    private TextView tv_price, tv_old_price, tv_real_price;
    private TextView tv_coupons_money;//优惠券所抵扣金额
    private TextView tv_coupons;//优惠券名称
    private LinearLayout ll_coupons;
    private TextView tv_pay_way;
    private TextView tv_pay_state;
    private LinearLayout llPayTime;
    /**
     * Order data from the last successful reply; null until then, and read by both refreshView and
     * onClick.
     */
    private MyOrderDetail.DataBean mData;
    private String TAG = getClass().getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        initValue();
    }

    private void initValue() {
        // The id extra is appended to the request path as it is.
        String id = getIntent().getStringExtra("id");
        String url = "http://api.esd.example/etxcweb/etweb/OrderPtc/orderinfo/id/" + id;

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                MyOrderDetail myOrderDetail = GsonUtils.parseJSON(result, MyOrderDetail.class);
                // Only a reply whose code is "1" replaces mData and redraws; any other code leaves
                // the screen as it was.
                if (myOrderDetail.getCode().equals("1")) {
                    mData = myOrderDetail.getData();
                    refreshView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.orderdetail_title);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("订单详情");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvOrdernum = (TextView) findViewById(R.id.tv_ordernum);
        tvOrderType = (TextView) findViewById(R.id.tv_order_type);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        tv_real_price = (TextView) findViewById(R.id.tv_real_price);
        ll_coupons = (LinearLayout) findViewById(R.id.ll_coupons);
        tv_coupons = (TextView) findViewById(R.id.tv_coupons);
        tv_coupons_money = (TextView) findViewById(R.id.tv_coupons_money);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
        llPayTime = (LinearLayout) findViewById(R.id.ll_paytime);
        LinearLayout imgPhone = (LinearLayout) findViewById(R.id.img_phone);
        // Both contact rows go to this activity's onClick, which tells them apart by view id.
        imgPhone.setOnClickListener(this);
        LinearLayout imgMessage = (LinearLayout) findViewById(R.id.img_message);
        imgMessage.setOnClickListener(this);
    }

    private void refreshView() {
        if (mData != null) {
            tvName.setText(mData.getRealname());
            tvOrdernum.setText(mData.getNum());
            // A non-empty coupon_type turns the coupon row on; an empty one leaves the row as the
            // layout set it.
            if (StringUtils.isNotEmpty(mData.getCoupon_type())) {
                ll_coupons.setVisibility(View.VISIBLE);
            }
            // Discounted price in whole units: base price minus coupon_money. It stays 0 when
            // either string is empty, and that 0 is what coupon types "1" and "3" then display.
            // Example: base "300" and coupon "50" give 250, shown as "¥250" under a struck-through
            // "原价¥300".
            int nowPrice = 0;
            // Status "4" orders take the student's apply type and price fields and hide the
            // pay-time row. All other statuses use order_type, apply_type and hd_price, and show
            // pay_time. In both branches, coupon types "1" and "3" show the base price struck
            // through plus the discounted price. Type "2" shows the base price in both places
            // without a strike. Any other type keeps the plain base price set first.
            if (mData.getStatus().equals("4")) {
                tvOrderType.setText("教练接受学员出价");
                tvApplyType.setText(mApplyTypeDAta[Integer.parseInt(mData.getStu_apply_type())]);
                tv_price.setText("¥" + mData.getStu_price());
                llPayTime.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(mData.getStu_price()) && StringUtils.isNotEmpty(mData.getCoupon_money())) {
                    int x = Integer.parseInt(mData.getStu_price());
                    int y = Integer.parseInt(mData.getCoupon_money());
                    nowPrice = x - y;
                }
                // coupon_type is compared directly, so it must not be null at this point; an empty
                // string matches no branch.
                if (mData.getCoupon_type().equals("1")) {
                    tv_old_price.setText("原价¥" + mData.getStu_price());
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_price.setText("¥" + nowPrice);
                    tv_coupons.setText("教练优惠");
                } else if (mData.getCoupon_type().equals("2")) {
                    tv_price.setText("¥" + mData.getStu_price());
                    tv_old_price.setText("原价¥" + mData.getStu_price());
                    tv_coupons.setText("学生优惠");
                } else if (mData.getCoupon_type().equals("3")) {
                    tv_old_price.setText("原价¥" + mData.getStu_price());
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_price.setText("¥" + nowPrice);
                    tv_coupons.setText("共享优惠");
                }

            } else {
                // Here order_type picks the label from orderType, where status "4" uses a fixed
                // label instead.
                tvOrderType.setText(orderType[Integer.parseInt(mData.getOrder_type())]);
                tvApplyType.setText(mApplyTypeDAta[Integer.parseInt(mData.getApply_type())]);
                tv_price.setText("¥" + mData.getHd_price());

                tv_pay_time.setText(mData.getPay_time());
                llPayTime.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(mData.getHd_price()) && StringUtils.isNotEmpty(mData.getCoupon_money())) {
                    int x = Integer.parseInt(mData.getHd_price());
                    int y = Integer.parseInt(mData.getCoupon_money());
                    nowPrice = x - y;
                }
                if (mData.getCoupon_type().equals("1")) {
                    tv_old_price.setText("原价¥" + mData.getHd_price());
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_price.setText("¥" + nowPrice);
                    tv_coupons.setText("教练优惠");
                } else if (mData.getCoupon_type().equals("2")) {
                    tv_old_price.setText("原价¥" + mData.getHd_price());
                    tv_price.setText("¥" + mData.getHd_price());
                    tv_coupons.setText("学生优惠");
                } else if (mData.getCoupon_type().equals("3")) {
                    tv_old_price.setText("原价¥" + mData.getHd_price());
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_price.setText("¥" + nowPrice);
                    tv_coupons.setText("共享优惠");
                }

            }
            // Coupon amount, update time and the server's total_fee are shown as sent; total_fee
            // is not recomputed from nowPrice.
            tv_coupons_money.setText(mData.getCoupon_money());
            tvOrderTime.setText(mData.getUpdate_time());

            tv_real_price.setText("¥" + mData.getTotal_fee());

            // Pay type "1" maps to Alipay and "2" to WeChat; any other value blanks the label.
            if (mData.getPay_type().equals("1")) {
                tv_pay_way.setText("支付宝");
            } else if (mData.getPay_type().equals("2")) {
                tv_pay_way.setText("微信");
            } else {
                tv_pay_way.setText("");
            }
            // The state label comes from the same status string that chose the branch above, so
            // status "4" shows the fifth entry of payState.
            tv_pay_state.setText(payState[Integer.parseInt(mData.getStatus())]);
        }
    }


    @Override
    public void onClick(View view) {
        // order details not loaded yet
        if (mData == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_phone:
                // The phone number is both the number to dial and the chat user id passed to
                // ChatActivity.
                String forPhoneNum = mData.getPhone();
                CallDlg callDlg = new CallDlg(OrderDetailActivity.this, forPhoneNum);
                callDlg.show();
                break;
            case R.id.img_message:
                Intent chatIntent = new Intent(OrderDetailActivity.this, ChatActivity.class);
                chatIntent.putExtra("userId", mData.getPhone());
                chatIntent.putExtra("nickName", mData.getRealname());
                startActivity(chatIntent);
                break;

        }
    }
}
