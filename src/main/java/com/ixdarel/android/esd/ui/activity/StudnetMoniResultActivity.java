/*
 * Shows a paged list of one student's simulated exam results, fetched over HTTP for whichever mKm
 * value ("1" or "4") is selected. The student id comes from the launching intent. initData builds
 * the request from role, student id, page and mKm, and its callback replaces or appends rows in
 * mData before onLoad redraws the list. Pull-to-refresh resets page to 1 and sets isRefresh so the
 * next success replaces the old rows, while load-more increments page and appends. Pressing either
 * mKm button clears mData at once and restarts at page 1.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.mode.StudentScores;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StudnetMoniResultActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView mListView;
    /**
     * 1-based page number sent in the URL. onLoadMore increments it, and onError steps it back by
     * one when it is above 1, so a failed load-more asks for the same page next time.
     */
    private int page = 1;
    /**
     * Rows shown by MyAdapter. A successful refresh or an mKm switch clears them; otherwise each
     * page is appended.
     */
    private List<StudentScores.DataBean> mData = new ArrayList<>();
    private String mStudentId;
    /**
     * When true, the next successful response replaces mData instead of appending to it. onRefresh
     * sets it and onLoadMore clears it; the mKm buttons leave it unchanged and clear mData
     * themselves.
     */
    private boolean isRefresh;
    /**
     * Value of the "learning" URL segment. It starts as "1", and the two buttons switch it between
     * "1" and "4".
     */
    private String mKm;
    private MyAdapter myAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studnet_moni_result);
        // initView and initValue must run before initData, because the request needs mStudentId
        // and its callback uses mListView and myAdapter.
        initView();
        initValue();
        initData();
    }

    @Override
    protected void initView() {

        EsdTitleBar mTitle = (EsdTitleBar) findViewById(R.id.etb_moni);
        mTitle.setTitle("模拟考试成绩");
        /**
         * 返回点击事件
         */
        mTitle.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnKm1 = (Button) findViewById(R.id.btn_km1);
        Button btnKm4 = (Button) findViewById(R.id.btn_km4);
        // Both buttons are handled in onClick below, which switches mKm and reloads.
        btnKm1.setOnClickListener(this);
        btnKm4.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.lv_moni);
        mListView.setPullRefreshEnable(true);
        // Load-more starts disabled. onLoad turns it on once mData holds at least
        // Constant.VAL.PAGESIZE rows, and nothing here turns it off again.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }


    private void initValue() {
        mStudentId = getIntent().getStringExtra("studnet_id");
        // Default mKm, so the first request fetches the "1" results, page 1.
        mKm = "1";
    }

    /**
     * 考试模拟成绩
     */
    private void initData() {

        // A new dialog is created for each request, and every callback path dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        String role = Globalvariate.getRole();
        // With an empty or missing student id no request is sent, and the list stays as it is.
        if (StringUtils.isNotEmpty(mStudentId)){
            progressDialog.show();
            // Example: role "2", student id "15", page 3 and mKm "4" give
            // .../role/2/student_id/15/p/3/learning/4.
            final String url = "http://api.example/etxcweb/etweb/Base/getsimula/role/" + role + "/student_id/" + mStudentId + "/p/" + page + "/learning/" + mKm;
            LogUtils.e("getsimula<<url", url);
            x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e("onSuccess", "getsimula<<" + result);
                    StudentScores studentScores = GsonUtils.parseJSON(result, StudentScores.class);
                    // Only code "1" counts as success. Any other code shows the server message and
                    // leaves mData unchanged.
                    if (studentScores.getCode().equals("1")) {
                        // On refresh, old rows are dropped only after new data arrives, so a
                        // failed refresh keeps the previous list on screen.
                        if (isRefresh){
                            mData.clear();
                        }
                        mData.addAll(studentScores.getData());
                    } else {
                        Toast.makeText(StudnetMoniResultActivity.this,studentScores.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                    onLoad();
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e("onError", "getsimula<<" + ex);
                    Toast.makeText(StudnetMoniResultActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    // Undoes the increment from onLoadMore, and page never goes below 1.
                    if (page > 1) {
                        page--;
                    }
                    progressDialog.dismiss();
                    // onLoad stops both list indicators and redraws. onCancelled and onFinished
                    // only dismiss the dialog.
                    onLoad();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    progressDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_km1:
                mKm = "1";
                page = 1;
                // Clearing before the response empties the list on screen at once, so rows from
                // the other mKm never show under the new selection.
                mData.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                break;
            case R.id.btn_km4:
                mKm = "4";
                page = 1;
                mData.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        isRefresh = true;
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        isRefresh = false;
        initData();
    }

    private void onLoad() {
        // Compares the total row count, not the size of the last page. For example, with PAGESIZE
        // 10, the 10 rows from page 1 enable load-more.
        if(mData.size()>=Constant.VAL.PAGESIZE){
            mListView.setPullLoadEnable(true);
        }
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        myAdapter.notifyDataSetChanged();
    }
    private String getTime() {
        // Month-day hour:minute, shown by the list as its last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
    private class ViewHolder {
        private TextView tvName;
        private TextView tvScores;
        private TextView tvStartTime;
        private TextView tvUseTime;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row is inflated and its four TextViews looked up only for a new row. Recycled
            // rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.esd_listview_item_studentscore, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvScores = (TextView) convertView.findViewById(R.id.tv_scores);
                holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tvUseTime = (TextView) convertView.findViewById(R.id.tv_use_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StudentScores.DataBean dataBean = mData.get(position);
            holder.tvName.setText(dataBean.getRealname());
            holder.tvScores.setText(dataBean.getScores());
            holder.tvStartTime.setText(dataBean.getCommit_time());
            holder.tvUseTime.setText(dataBean.getComplete());
            return convertView;
        }
    }
}
