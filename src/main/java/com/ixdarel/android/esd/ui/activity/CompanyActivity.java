/*
 * Shows a paged list of student offers fetched by HTTP POST, each row showing an avatar, name, bid
 * type, licence type, date and price. Pull-to-refresh resets to page 1 and clears the rows;
 * load-more advances the page; both call initData. initData appends each response to mData, which
 * is shared by the adapter and the item click handler. onLoad then stops both spinners, may enable
 * load-more and redraws the list. Tapping a row opens AdmissionStudentOfferActivity with that
 * row's item in a Bundle.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.mode.AdmissStudentOffer;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 陪练陪驾
 */
public class CompanyActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * The canonical class name, used as the log tag in both network callbacks.
     */
    private String TAG = getClass().getCanonicalName();
    private XListView mListView;
    private CompanyAdapter mAdapter;
    // 申请类型
    private String [] mApplyTypeDAta = {"","C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};
    // 竞价类型
    private String [] mBidTyeData = {"", "初次领证","陪练","陪驾"};
    /**
     * Backing list for the adapter and the click handler: onRefresh clears it and each successful
     * page is appended to it.
     */
    private List<AdmissStudentOffer.DataBean> mData = new ArrayList<>();
    /**
     * Sent as the "p" body parameter, so page 3 goes out as "3".
     */
    private int currentPage = 1; // 页码值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built before the first request, because the request's callbacks use mListView
        // and mAdapter.
        setContentView(R.layout.activity_company);
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        String city = Globalvariate.getCity();
        String url = "http://api.school.example/etxcweb/etweb/StudentOffered/paylist";
        RequestParams params = new RequestParams(url);
        // The city parameter is sent only when one is set, so an empty city asks for results
        // without a city filter.
        if (!StringUtils.isEmpty(city)) {
            params.addBodyParameter("city", city);
        }
        params.addBodyParameter("p", currentPage+"");
        // Filters by bid_type 2 and 3, which index 陪练 and 陪驾 in mBidTyeData.
        params.addBodyParameter("bid_type", "2,3");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"onSuccess: "+ result);
                AdmissStudentOffer studentOffer = GsonUtils.parseJSON(result, AdmissStudentOffer.class);
                // Only code "1" counts as success.
                if (studentOffer.getCode().equals("1")) {
                    List<AdmissStudentOffer.DataBean> data = studentOffer.getData();

                    // A null data list is treated as the end of paging: the spinners stop and
                    // load-more is disabled.
                    if (data != null ){
                        mData.addAll(data);
                        onLoad();
                    }else {
                        onLoad();
                        Toast.makeText(CompanyActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                        mListView.setPullLoadEnable(false);
                    }
                }else {
                    // Any code other than "1" stops the spinners and further paging.
                    onLoad();
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"onError: "+ ex);
                // Only an HttpException shows the network toast; other errors are just logged.
                if (ex instanceof HttpException) {
                    Toast.makeText(CompanyActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                // Undoes the increment from onLoadMore but never drops below page 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                // Stops the spinners even on failure, so the list is not left stuck in a loading
                // state.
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
        EsdTitleBar Title = (EsdTitleBar) findViewById(R.id.etb_company);
        // The title bar's left area closes this screen.
        Title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyActivity.this.finish();
            }
        });
        Title.setTitle("陪练陪驾");
        mListView = (XListView) findViewById(R.id.lv_company);
        mListView.setPullRefreshEnable(true);
        // 是否用自动加载更多功能
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        // 显示刷新时间
        mListView.setRefreshTime(getTime());
        mAdapter = new CompanyAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initEvent() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted down by one before indexing mData, so position 1 opens
                // mData index 0.
                AdmissStudentOffer.DataBean item = mData.get(i - 1);
                Intent intent = new Intent(CompanyActivity.this, AdmissionStudentOfferActivity.class);
                Bundle bundle = new Bundle();
                // The whole row item is passed under the key "offerdetail".
                bundle.putSerializable("offerdetail", item);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Load-more is turned off first so no load-more request starts while page 1 is reloading.
        mListView.setPullLoadEnable(false);
        currentPage = 1;
        // Rows are cleared before the request, so the list is empty until page 1 arrives.
        mData.clear();
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; a failed load steps currentPage back, so the
        // next attempt asks for the same page again.
        currentPage++;
        initData();
    }

    private void onLoad(){
        // Load-more is switched on once a full page of 20 rows has accumulated; with fewer the
        // list keeps it off, as set in initView and onRefresh.
        if (mData.size() >= Constant.VAL.PAGESIZE) {
            mListView.setPullLoadEnable(true);
        }
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Redraws the rows from mData, which the callbacks have already changed.
        mAdapter.notifyDataSetChanged();
    }

    private String getTime(){
        // Formats the current time as month-day hour:minute for the refresh header.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Draws each row directly from mData by position.
     */
    private class CompanyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count follows mData, so clearing it in onRefresh empties the list on the
            // next redraw.
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return  null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse. Its child views are
            // cached in a ViewHolder stored as the view's tag, so reused rows skip findViewById.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_company, null);
                holder = new ViewHolder();
                holder.img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_bid_ytpe = (TextView) view.findViewById(R.id.tv_bid_ytpe);
                holder.tv_apply_type = (TextView) view.findViewById(R.id.tv_apply_type);
                holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AdmissStudentOffer.DataBean item = mData.get(i);
            if (item != null) {
                // getHead must not return null here, or equals throws.
                if (!item.getHead().equals("")) {
                    // The first two characters of head are dropped before it is joined to the base
                    // path, so "../upload/a.jpg" becomes ".../etweb/upload/a.jpg".
                    UILUtils.displayImage("http://api.school.example/etxcweb/etweb" + item.getHead().substring(2), holder.img_avatar);
                } else {
                    // Also resets reused rows, so a previous row's avatar does not carry over.
                    holder.img_avatar.setImageResource(R.drawable.esd_default_avatar);
                }
                holder.tv_name.setText(item.getRealname());
                // bid_type is parsed as an index into mBidTyeData, so "3" shows 陪驾 and "0" shows
                // an empty label.
                holder.tv_bid_ytpe.setText(mBidTyeData[Integer.parseInt(item.getBid_type())]);
                holder.tv_date.setText(item.getUpdate_time());
                // apply_type indexes mApplyTypeDAta the same way, so "1" shows C1 and "7" shows
                // B2.
                holder.tv_apply_type.setText(mApplyTypeDAta[Integer.parseInt(item.getApply_type())]);
                // The price is shown with the text of R.string.yuan in front.
                holder.tv_price.setText(getResources().getString(R.string.yuan) + item.getPrice());
            }

            return view;
        }
    }

    /**
     * Caches one row's child views so that getView can fill a reused row without looking the views
     * up again.
     */
    private class ViewHolder{
        private ImageView img_avatar;
        private TextView tv_name;
        private TextView tv_bid_ytpe;
        private TextView tv_apply_type;
        private TextView tv_date;
        private TextView tv_price;
    }
}
