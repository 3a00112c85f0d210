/*
 * Shows a paged, pull-to-refresh list of entries fetched as JSON, where each row can open a chat
 * with that person or delete the entry after a confirmation. onRefresh and onLoadMore set
 * pageIndex and isRefresh, then call initData, whose callback either replaces or appends to mData
 * and ends in onLoad. onLoad stops both spinners, turns load-more on once mData holds at least a
 * full page, and redraws the adapter, which reads mData directly. isRefresh must be set before
 * every initData call, because the callback uses it to choose between clearing and appending and
 * to decide whether to roll pageIndex back. A successful delete resets to page 1 and reloads
 * through the same path.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.AdmissWaitSignup;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 待我报名-Fragment
 */
public class AdmissWaitSignupFragment extends Fragment implements XListView.IXListViewListener {
    private static final int REFRESH_COMPLETE = 0X110;
    private XListView mListView;
    /**
     * Kept as a string because it is appended to the request URL; onLoadMore parses and increments
     * it, and a failed load-more decrements it again.
     */
    private String pageIndex = "1";
    /**
     * Cached so a recreated fragment view reuses the inflated layout, and initView/initData run
     * only on the first onCreateView.
     */
    private View layout;
    private WaitSignuoAdapter mAdapter;
    /**
     * Backing list for the adapter; the request callback clears or extends it, and
     * getCount/getView read it by position.
     */
    private List<AdmissWaitSignup.DataBean> mData = new ArrayList<>();
    private String TAG = getClass().getCanonicalName();
    private Handler mHandler;
    /**
     * Boxed Boolean, so it must be assigned before any response arrives; unboxing a null here
     * would throw in the callback.
     */
    private Boolean isRefresh;//是否是刷新
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_admiss_wait_signup, container, false);
            // Set before initData so the first response replaces the list, and so the callback
            // never unboxes a null.
            isRefresh = true;
            initView();
            initData();
        }
        return layout;
    }

    private void initView() {
        mHandler = new Handler();
        mListView = (XListView) layout.findViewById(R.id.lv_waitsignup);
        mListView.setPullRefreshEnable(true);
        // Load-more starts off; onLoad turns it on only after at least Constant.VAL.PAGESIZE rows
        // are held.
        mListView.setPullLoadEnable(false);//我去，要关闭自动加载更多
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mAdapter = new WaitSignuoAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        // The page number is the last path segment, so pageIndex "3" requests the third page.
        String url = "http://api.example/etxcweb/etweb/StuFoot/lists/p/" + pageIndex;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                AdmissWaitSignup admissWaitSignup = GsonUtils.parseJSON(result, AdmissWaitSignup.class);
                // Only code "1" counts as success; any other code empties the list on a refresh,
                // while a failed load-more keeps the rows and asks for the same page next time.
                if (admissWaitSignup.getCode().equals("1")) {
                    List<AdmissWaitSignup.DataBean> data = admissWaitSignup.getData();
                    // A null data list is read as the end of the pages, so the spinners are stopped
                    // and load-more is turned off.
                    if (data == null) {
                        Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        // onLoad runs before the disable on the next line, because onLoad can turn
                        // load-more back on when mData already holds a full page; in this order
                        // the disable sticks.
                        onLoad();
                        mListView.setPullLoadEnable(false);
                        return;
                    }
                    // A refresh replaces the rows; a load-more appends the new page after the
                    // existing ones.
                    if (isRefresh) {
                        mData.clear();
                    }

                    mData.addAll(data);
                } else {
                    if (isRefresh) {
                        mData.clear();
                    } else {
                        // Example: a load-more raised pageIndex from "2" to "3"; on a non-"1" code
                        // it returns to "2", so the next pull-up asks for "3" again.
                        pageIndex = String.valueOf(Integer.valueOf(pageIndex) - 1);
                    }
                    // This disable lasts only while mData holds fewer than a page, since the
                    // onLoad call below re-enables load-more once mData reaches PAGESIZE.
                    mListView.setPullLoadEnable(false);
                }
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                HTTPUtils.onHttpErrorTip(getActivity(), ex);
                // Stops the spinners even on failure, so the list does not stay stuck in its
                // loading state; a failed load-more asks for the same page next time.
                if (!isRefresh) {
                    // Same rollback as for a non-"1" code: the page that failed will be requested
                    // again on the next load-more.
                    pageIndex = String.valueOf(Integer.valueOf(pageIndex) - 1);
                }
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

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh always starts over from the first page, whatever page was last loaded.
        int page = 1;
        pageIndex = String.valueOf(page);
        isRefresh = true;
        initData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Example: pageIndex "1" becomes "2" before the request; the callbacks decrement it if
        // that page fails.
        int page = Integer.valueOf(pageIndex);
        page++;
        pageIndex = String.valueOf(page);
        isRefresh = false;
        initData();
    }

    private void onLoad() {
        // Only enables load-more, never disables it; with fewer rows than a page the current
        // setting is left as it was.
        if (mData.size() >= Constant.VAL.PAGESIZE) {
            mListView.setPullLoadEnable(true);
        }
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Must follow every change to mData so the list redraws from the updated rows.
        mAdapter.notifyDataSetChanged();
    }

    private class WaitSignuoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the row object; row data is read from mData by index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // View-holder pattern: views are looked up once per inflated row and reused through
            // the tag when the list recycles the row.
            ViewHolder holder = null;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.esd_listview_item_waitsignup, null);
                holder = new ViewHolder();
                holder.imgHead = (CircleImageView) view.findViewById(R.id.img_avatar);
                holder.accountName = (TextView) view.findViewById(R.id.tv_student_account);
                holder.consultDate = (TextView) view.findViewById(R.id.tv_consult_date);
                holder.img_message = (ImageView) view.findViewById(R.id.img_message);
                holder.img_delete = (ImageView) view.findViewById(R.id.img_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row is bound from mData at the same index; a null entry leaves the recycled
            // view showing its previous content.
            final AdmissWaitSignup.DataBean dataBean = mData.get(i);
            if (dataBean != null) {
                if (!StringUtils.isEmpty(dataBean.getHead())) {
                    // The first two characters of the head path are dropped before it is joined to
                    // the base URL; an empty or null head shows the default avatar instead.
                    UILUtils.displayImage("http://api.example/etxcweb/etweb" + dataBean.getHead().substring(2), holder.imgHead);
                } else {
                    holder.imgHead.setImageResource(R.drawable.esd_default_avatar);
                }
                // An empty real name is shown as a fixed guest label, the same label the chat
                // screen receives below.
                if (!dataBean.getRealname().equals("")) {
                    holder.accountName.setText(dataBean.getRealname());
                } else {
                    holder.accountName.setText("游客");
                }
                if (!dataBean.getLook_time().equals("")) {
                    holder.consultDate.setText(dataBean.getLook_time());
                } else {
                    holder.consultDate.setText("");
                }
                // Copied into finals so the click listener acts on this row's values; the listener
                // is replaced on every bind, so a recycled view never keeps an old row's target.
                final String phone = dataBean.getPhone();
                final String realname = dataBean.getRealname();
                holder.img_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The phone number is passed to the chat screen as the user id.
                        intent.putExtra("userId", phone);
                        if (realname.equals("")) {
                            intent.putExtra("nickName", "游客");
                        } else {
                            intent.putExtra("nickName", realname);
                        }
                        startActivity(intent);
                    }
                });
                final String id = dataBean.getId();
                holder.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the positive button calls delete; the negative button just closes
                        // the dialog.
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                getActivity());
                        builder.setTitle(R.string.delete_student);
                        builder.setMessage(R.string.sure_delete_sturdent);
                        builder.setPositiveButton("确定",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete(id);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });
            }
            return view;
        }

        private class ViewHolder {
            private CircleImageView imgHead;
            private TextView accountName;
            private TextView consultDate;
            private ImageView img_message;
            private ImageView img_phone;
            private ImageView img_delete;
        }
    }


    /**
     * Deletes one entry by id. On success it reloads from page 1 with isRefresh set. On a network
     * error it only logs and shows nothing.
     */
    private void delete(final String id) {
        // The entry id is the last path segment of the delete request.
        String url = "http://api.example/etxcweb/etweb/common/footdel/del_id/" + id;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---delete---onSuccess: " + result);
                TipDataList tip = GsonUtils.parseJSON(result, TipDataList.class);
                // The server message is shown for success and failure alike; only code "1"
                // triggers the reload.
                if (tip.getCode().equals("1")) {
                    Toast.makeText(getActivity(), tip.getMessage(), Toast.LENGTH_SHORT).show();
                    // Both are reset so the reload replaces the list from page 1 instead of
                    // appending to it.
                    isRefresh = true;
                    pageIndex = "1";
                    initData();
                } else {
                    Toast.makeText(getActivity(), tip.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---delete---onError: " + ex);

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
     * Formats the current time as month-day hour:minute, which the list shows as its last refresh
     * time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
