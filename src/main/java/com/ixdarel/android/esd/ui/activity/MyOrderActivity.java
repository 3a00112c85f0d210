/*
 * Shows the user's orders in a paged, pull-to-refresh list and opens the order detail for a tapped
 * row. initValue fetches page p. On success it either sends an expired login back to the login
 * screen or merges the page into mData, which the inner adapter renders. onRefresh resets p to 1
 * and onLoadMore advances it. Every response, successful or failed, ends in onLoad, which stops
 * the list's spinners and redraws.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.mode.MyOrder;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements XListView.IXListViewListener {
    private String TAG = getClass().getCanonicalName();
    /**
     * Indexed by the numeric order status string; status "2", for example, shows payState[2].
     */
    private String[] payState = {"", "已支付", "待支付", "取消支付", "已接受", "待退款", "已退款"};
    /**
     * Indexed by order_type, except that any order with status 4 shows index 4.
     */
    private String[] orderType = {"", "派发抢单", "团购报名", "我要出价", "教练接受学员出价", "其他"};
    private XListView mListView;
    private OrderAdapter mAdapter;
    private List<MyOrder.DataBean> mData = new ArrayList<>();
    /**
     * The page number sent in the request URL, starting at 1.
     */
    private int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_myorder);
        title.setTitle("我的订单");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (XListView) findViewById(R.id.lv_myorder);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mAdapter = new OrderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第0行是下拉刷新的头部
                Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", mData.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void initValue() {
        // The page number ends the path, so p = 3 asks for page 3.
        String url = "http://api.esd.example/etxcweb/etweb/OrderPtc/orderlist/p/" + p;
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                MyOrder myOrder = GsonUtils.parseJSON(result, MyOrder.class);
                // Code -1 clears the saved password and replaces the whole task with the login
                // screen, so the list is not updated.
                if (myOrder.getCode().equals("-1")) {
                    Toast.makeText(MyOrderActivity.this, myOrder.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(MyOrderActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }
                // A first page replaces the list and later pages are appended.
                if (p == 1) {
                    mData.clear();
                }
                List<MyOrder.DataBean> data = myOrder.getData();
                // Only code 1 with a non-null list adds rows; anything else shows a toast and
                // turns load-more off.
                if (myOrder.getCode().equals("1") && data != null) {
                    mData.addAll(data);
                    // 满一页才可能还有下一页
                    mListView.setPullLoadEnable(data.size() >= 20);
                } else {
                    // The message depends on whether page 1 or a later page came back empty.
                    Toast.makeText(MyOrderActivity.this, p == 1 ? "暂无订单" : "没有更多数据了", Toast.LENGTH_SHORT).show();
                    mListView.setPullLoadEnable(false);
                }
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                HTTPUtils.onHttpErrorTip(MyOrderActivity.this, ex);
                // Stops the spinners even on failure, so the list can be pulled again.
                onLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onRefresh() {
        p = 1;
        initValue();
    }

    @Override
    public void onLoadMore() {
        // p advances before the request, and because it is above 1 the response is appended.
        p++;
        initValue();
    }

    /**
     * Stamps the refresh time and ends both the refresh and load-more states before redrawing.
     */
    private void onLoad() {
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mAdapter.notifyDataSetChanged();
    }

    private String getTime() {
        // Month-day hour:minute, for example 03-07 14:05.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onClick(View v) {
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and every field below is rewritten so no stale value
            // remains.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_myorder, parent, false);
            }
            MyOrder.DataBean item = mData.get(position);
            // Both status and order_type must be numeric strings inside the arrays' ranges,
            // because Integer.parseInt and the array lookup throw otherwise.
            String status = item.getStatus();
            ((TextView) view.findViewById(R.id.tv_ordernum)).setText("订单号：" + item.getNum());
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.getRealname());
            // 已接受的订单是教练接受了学员的出价，与订单详情的显示一致
            ((TextView) view.findViewById(R.id.tv_order_type)).setText(
                    "4".equals(status) ? orderType[4] : orderType[Integer.parseInt(item.getOrder_type())]);
            ((TextView) view.findViewById(R.id.tv_order_state)).setText(payState[Integer.parseInt(status)]);
            ((TextView) view.findViewById(R.id.tv_price)).setText("¥" + item.getTotal_fee());
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.getUpdate_time());
            return view;
        }
    }
}
