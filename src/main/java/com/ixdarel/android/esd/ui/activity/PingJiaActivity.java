/*
 * Shows a paged list of reviews in an XListView. initValue posts the ids from the intent plus the
 * current page p, with a page size of 10. On success it appends the page to pingjiaData, the list
 * the adapter reads, first clearing it if the call came from a pull-to-refresh. onRefresh and
 * onLoadMore set p and isRefresh before calling initValue again. onLoad ends the list's loading
 * indicators once a reply or an error arrives.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.adapter.PingJiaAdapter;
import com.ixdarel.android.esd.ui.mode.Pingjia;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PingJiaActivity extends BaseActivity implements XListView.IXListViewListener {
    private String TAG = getClass().getCanonicalName();

    private XListView mListView;
    private PingJiaAdapter pingJiaAdapter;
    private List<Pingjia.DataBean> pingjiaData = new ArrayList<>();
    /**
     * True while the pending request is a refresh; onSuccess checks it to decide whether old rows
     * are dropped.
     */
    private Boolean isRefresh;
    private int p = 1;
    private TextView noPingjia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia);
        // Must be set before the first reply, because it is a boxed Boolean and unboxing a null in
        // onSuccess would throw.
        isRefresh = false;
        initView();
        initValue();
    }

    private void initValue() {
        Intent intent = getIntent();
        // The extras are read again on every call, so refreshes and later pages use the same
        // filters as the first page.
        String id = intent.getStringExtra("id");
        String role_id = intent.getStringExtra("role_id");
        String role = intent.getStringExtra("role");
        String order_type = intent.getStringExtra("order_type");

        //评价列表
        String url_pingjia = "http://api.esd.example/etxcweb/etweb/Details/comlist";
        RequestParams params = new RequestParams(url_pingjia);
        params.addBodyParameter("role_id", role_id);
        params.addBodyParameter("role", role);
        params.addBodyParameter("order_type", order_type);
        params.addBodyParameter("id", id);
        // p is sent as text; it is 1 for the first load and after each refresh.
        params.addBodyParameter("p", p + "");
        params.addBodyParameter("pagesize", "10");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess:comlist " + result);
                Pingjia pingjia = GsonUtils.parseJSON(result, Pingjia.class);
                List<Pingjia.DataBean> pingjialist = pingjia.getData();
                if (pingjia.getCode().equals("1")) {
                    // Old rows are cleared only once the refreshed page has arrived, so a failed
                    // refresh keeps what was shown.
                    if (isRefresh) {
                        pingjiaData.clear();
                    }
                    pingjiaData.addAll(pingjialist);
                } else if (pingjia.getCode().equals("0")) {
                    noPingjia.setVisibility(View.VISIBLE);
                }
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError:comlist " + isOnCallback, ex);
                // The step back stops at page 1, so p never drops below the first page.
                if (p > 1) {
                    p--;
                }
                onLoad();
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
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_pingjia);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("学员评价");
        mListView = (XListView) findViewById(R.id.lv_pingjia);
        noPingjia = (TextView) findViewById(R.id.tv_no_pingjia);

        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        pingJiaAdapter = new PingJiaAdapter(this, pingjiaData);
        mListView.setAdapter(pingJiaAdapter);

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        p = 1;
        isRefresh = true;
        initValue();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page; a failed request steps p back, so a retry asks for the same page.
        p++;
        isRefresh = false;
        initValue();
    }

    private void onLoad() {
        // Load-more starts disabled in initView and is switched on once a full page of 10 rows
        // has loaded, and never switched off again.
        if (pingjiaData.size() > 9) {
            mListView.setPullLoadEnable(true);
        }
        // Stamps the current time on the list header and stops both the refresh and load-more
        // indicators, whichever was active, before redrawing the rows.
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        pingJiaAdapter.notifyDataSetChanged();
    }

    private String getTime() {
        // Month-day and hour:minute of the current time, used as the last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
