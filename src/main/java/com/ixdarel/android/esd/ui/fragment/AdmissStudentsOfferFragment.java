/*
 * Lists student bids of one type, given by the "bid_type" argument, from a paged server endpoint
 * in an XListView. Pull-to-refresh resets currentPage to 1; auto load-more increments it. Both
 * call initData, which posts the city, page and type. The callback clears mData on page 1, appends
 * each page's results, and enables load-more only after a full page. onLoad then stops both
 * spinners and redraws the adapter. The list, the page number and the adapter are shared among
 * these steps, and rows open AdmissionStudentOfferActivity with the tapped bean.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.ixdarel.android.esd.ui.activity.AdmissionStudentOfferActivity;
import com.ixdarel.android.esd.ui.mode.AdmissStudentOffer;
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
 * 学员出价 / 陪练陪驾-Fragment：参数bid_type为要列出的竞价类型
 */
public class AdmissStudentsOfferFragment extends Fragment implements XListView.IXListViewListener {
    private String TAG = getClass().getCanonicalName();
    private View layout;
    private XListView mListView;
    private OfferAdapter mAdapter;
    // 申请类型
    private String[] mApplyTypeDAta = {"", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};
    // 竞价类型
    private String[] mBidTyeData = {"", "初次领证", "陪练", "陪驾"};
    private List<AdmissStudentOffer.DataBean> mData = new ArrayList<>();
    /**
     * The page number is 1-based and is sent as parameter "p". It is the only state that separates
     * a refresh from a load-more request.
     */
    private int currentPage = 1; // 页码值
    private String bidType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_admiss_students_offer, container, false);
            // The argument is read once, when the view is first built. The fragment must be
            // created with a "bid_type" argument, because getArguments() is used without a null
            // check.
            bidType = getArguments().getString("bid_type");
            initView();
            initData();
        }
        return layout;
    }

    private void initView() {
        mListView = (XListView) layout.findViewById(R.id.lv_students_offer);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a response brings a full page, so an empty list cannot trigger
        // paging.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mAdapter = new OfferAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 第0行是下拉刷新的头部
                AdmissStudentOffer.DataBean item = mData.get(i - 1);
                Intent intent = new Intent(getActivity(), AdmissionStudentOfferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("offerdetail", item);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        String city = Globalvariate.getCity();
        String url = "http://api.school.example/etxcweb/etweb/StudentOffered/paylist";
        RequestParams params = new RequestParams(url);
        // When the city is empty, the parameter is left out entirely instead of being sent blank.
        if (!StringUtils.isEmpty(city)) {
            params.addBodyParameter("city", city);
        }
        params.addBodyParameter("p", currentPage + "");
        params.addBodyParameter("bid_type", bidType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                AdmissStudentOffer studentOffer = GsonUtils.parseJSON(result, AdmissStudentOffer.class);
                // The list is cleared only after a page-1 response arrives, so old rows stay
                // visible during a refresh. Later pages are appended to them.
                if (currentPage == 1) {
                    mData.clear();
                }
                List<AdmissStudentOffer.DataBean> data = studentOffer.getData();
                // Three outcomes: code "1" with data appends the data; code "1" with null data
                // shows the "no more data" toast; any other code does so silently. Load-more is
                // disabled in both of the last two cases.
                if (studentOffer.getCode().equals("1") && data != null) {
                    mData.addAll(data);
                    // 满一页才可能还有下一页
                    mListView.setPullLoadEnable(data.size() >= Constant.VAL.PAGESIZE);
                } else {
                    if (studentOffer.getCode().equals("1")) {
                        Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                    mListView.setPullLoadEnable(false);
                }
                // Called on success and on error, so the refresh and load-more indicators are
                // always stopped and the adapter redrawn.
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // Only HTTP failures get the network toast; other errors are only logged.
                if (ex instanceof HttpException) {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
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
    public void onRefresh() {
        // Load-more is turned off before reloading so it cannot fire during the refresh. A full
        // first page turns it back on.
        mListView.setPullLoadEnable(false);
        currentPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so the callback sees currentPage > 1 and
        // appends instead of clearing.
        currentPage++;
        initData();
    }

    private void onLoad() {
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mAdapter.notifyDataSetChanged();
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the "last refreshed" label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private class OfferAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // New rows are inflated without a parent. A ViewHolder kept in the view's tag lets
                // recycled rows skip the findViewById calls.
                view = getActivity().getLayoutInflater().inflate(R.layout.esd_listview_item_company, null);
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
            // A non-empty head has its first two characters dropped and the rest appended to the
            // server's base path. An empty head falls back to the default avatar resource, which
            // is set after the displayImage call.
            if (!item.getHead().equals("")) {
                UILUtils.displayImage("http://api.school.example/etxcweb/etweb" + item.getHead().substring(2), holder.img_avatar);
            } else {
                UILUtils.displayImage("", holder.img_avatar);
                holder.img_avatar.setImageResource(R.drawable.esd_default_avatar);
            }
            holder.tv_name.setText(item.getRealname());
            // bid_type and apply_type must be numeric strings within the bounds of the two label
            // tables above. Any other value makes parseInt or the array lookup throw.
            holder.tv_bid_ytpe.setText(mBidTyeData[Integer.parseInt(item.getBid_type())]);
            holder.tv_date.setText(item.getUpdate_time());
            holder.tv_apply_type.setText(mApplyTypeDAta[Integer.parseInt(item.getApply_type())]);
            holder.tv_price.setText(getResources().getString(R.string.yuan) + item.getPrice());
            return view;
        }
    }

    private class ViewHolder {
        private ImageView img_avatar;
        private TextView tv_name;
        private TextView tv_bid_ytpe;
        private TextView tv_apply_type;
        private TextView tv_date;
        private TextView tv_price;
    }
}
