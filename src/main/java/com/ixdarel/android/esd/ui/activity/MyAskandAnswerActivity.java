/*
 * Shows the user's questions and answers as a paged, pull-to-refresh list, and opens a detail
 * screen for a tapped row. Each onResume calls onRefresh, which resets the page to 1, while
 * onLoadMore moves to the next page; both then call initValue, which posts the role, role id and
 * page number to the server. The reply fills the shared mDataInfo list, which is cleared first
 * only when isRefresh is set. onLoad then stops the list's refresh or load-more state and redraws
 * it through MyAnswerAdapter. Row taps read the same mDataInfo list to build the intent extras for
 * MyAskandAnswerDetailActivity.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.mode.MyAskandAnswer;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAskandAnswerActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView mListView;

    private MyAnswerAdapter myAnswerAdapter;
    private String TAG = getClass().getCanonicalName();
    /**
     * Backing list shared by the adapter, the item-click handler and the network callback; it
     * changes only in onSuccess, so the adapter sees new rows only after onLoad calls
     * notifyDataSetChanged.
     */
    private List<MyAskandAnswer.DataBean> mDataInfo;
    /**
     * Tells onSuccess whether to replace the rows or append to them: onRefresh sets it true and
     * onLoadMore sets it false.
     */
    private Boolean isRefresh;
    /**
     * Page number sent as the p parameter, starting at 1; onRefresh resets it and onLoadMore
     * increments it before the request, so the second load-more after a refresh asks for page 3.
     */
    private int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_askandr_answer);
        mDataInfo = new ArrayList<>();
        isRefresh = false;
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the detail screen after submitting
        // an answer shows the list again from page 1.
        onRefresh();
    }

    /**
     * 获取列表数据
     */
    private void initValue() {
        String url = "http://server.example/etxcweb/etweb/QuestionsAnswer/getlist";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role", Globalvariate.getRole());
        params.addBodyParameter("role_id", Globalvariate.getId());
        params.addBodyParameter("p", p + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                MyAskandAnswer myAskandAnswer = GsonUtils.parseJSON(result,
                        MyAskandAnswer.class);
                // When data is null only a toast is shown and mDataInfo keeps its previous rows,
                // even during a refresh.
                if (myAskandAnswer.getData() == null) {
                    Toast.makeText(MyAskandAnswerActivity.this, "暂无问答",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Code "1" carries rows; "-1" shows the server message and closes the screen;
                    // any other code only shows the message.
                    if (myAskandAnswer.getCode().equals("1")) {
                        List<MyAskandAnswer.DataBean> list = myAskandAnswer.getData();
                        if (isRefresh) {
                            // Clearing here, after the reply has arrived, keeps the old rows
                            // visible while a refresh is still in flight.
                            mDataInfo.clear();
                        }
                        mDataInfo.addAll(list);
                    } else if (myAskandAnswer.getCode().equals("-1")) {
                        Toast.makeText(MyAskandAnswerActivity.this,
                                myAskandAnswer.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        Toast.makeText(MyAskandAnswerActivity.this,
                                myAskandAnswer.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Runs for every parsed reply, so the refresh header and load-more footer are
                // stopped whichever branch was taken.
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request this only resets the list's refresh and load-more state; no
                // message is shown and mDataInfo is left unchanged.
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
        EsdTitleBar mTitle = (EsdTitleBar) findViewById(R.id.etb_myanswer);
        mTitle.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitle("我的问答");
        mListView = (XListView) findViewById(R.id.lv_myanswer);
        // Pull-load starts off and is switched on by onLoad once 20 or more rows are held, so a
        // short first page does not offer loading more.
        mListView.setAutoLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        myAnswerAdapter = new MyAnswerAdapter();
        mListView.setAdapter(myAnswerAdapter);
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyAskandAnswerActivity.this,
                        MyAskandAnswerDetailActivity.class);
                // List positions run one ahead of mDataInfo indices here, so a tap at position 1
                // opens mDataInfo element 0.
                MyAskandAnswer.DataBean dataBean = mDataInfo.get(position - 1);
                intent.putExtra("questions", dataBean.getQuestions());
                intent.putExtra("role", dataBean.getRole());
                intent.putExtra("answer", dataBean.getAnswer());
                intent.putExtra("id", dataBean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty: clicks on this screen go through the title bar listener and the item listener
     * instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        p = 1;
        isRefresh = true;
        initValue();
    }

    @Override
    public void onLoadMore() {
        p++;
        isRefresh = false;
        initValue();
    }

    private void onLoad() {
        // 20 rows is the threshold for offering load-more; nothing here turns it off again, so
        // once it is enabled it stays on for the life of the screen.
        if (mDataInfo.size() >= 20) {
            mListView.setPullLoadEnable(true);
        }
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        myAnswerAdapter.notifyDataSetChanged();
    }

    private String getTime() {
        // Formats the current time as a two-digit month and day followed by 24-hour hours and
        // minutes, shown as the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Holds the three text views of one row, so a recycled row does not have to look them up
     * again.
     */
    private class ViewHolder {
        TextView tvAsk;
        TextView tvAnswer;
        TextView tvUpdateTime;
    }

    private class MyAnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row, so a new row is inflated and its
            // holder is stored as the view tag; otherwise the holder is read back from the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_myanswer, null);
                viewHolder = new ViewHolder();
                viewHolder.tvAsk = (TextView) view.findViewById(R.id.tv_ask);
                viewHolder.tvAnswer = (TextView) view
                        .findViewById(R.id.tv_answer);
                viewHolder.tvUpdateTime = (TextView) view
                        .findViewById(R.id.tv_update_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (mDataInfo.size() != 0 && mDataInfo != null) {
                MyAskandAnswer.DataBean dataBean = mDataInfo.get(position);
                viewHolder.tvAsk.setText(dataBean.getQuestions());
                // Rows without an answer show a placeholder in orange and answered rows show the
                // answer in black. The colour is set in both branches because a recycled row keeps
                // the colour it had before.
                if (StringUtils.isEmpty(dataBean.getAnswer())) {
                    viewHolder.tvAnswer.setText("等待回答");
                    viewHolder.tvAnswer.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    viewHolder.tvAnswer.setText(dataBean.getAnswer());
                    viewHolder.tvAnswer.setTextColor(getResources().getColor(R.color.black));
                }
                viewHolder.tvUpdateTime.setText(dataBean.getUpdate_time());
            }
            return view;
        }
    }
}
