/*
 * Shows the signed-in user's published orders in a pull-to-refresh list, loading them page by page
 * from the server and letting each row be stopped or restarted, edited or re-sorted. onRefresh and
 * onLoadMore set pageIndex and isRefresh, then call initValue, whose callback either replaces or
 * appends to myDataInfo and finishes through onLoad, which stops the list indicators and redraws
 * the adapter. myDataInfo and myUserInfo are shared by the request callback, the item click
 * handler and the adapter. onResume always calls onRefresh, so the list reloads whenever the
 * screen comes back into view. The row buttons open confirmation dialogs before sending their
 * requests, and a successful stop or start reloads the whole list.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.MyRelease;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyReleaseActivity extends BaseActivity implements XListView.IXListViewListener {

    private String TAG = getClass().getCanonicalName();
    /**
     * Backing list for both the adapter and the item click handler; it is only cleared on a
     * refresh whose response holds at least one item, so an empty refresh leaves the old rows on
     * screen.
     */
    private List<MyRelease.DataBean> myDataInfo = new ArrayList<>();
    /**
     * User block from the most recent non-empty response; every row reads its name from here
     * rather than from its own item.
     */
    private MyRelease.UserBean myUserInfo;
    private XListView mListView;
    /**
     * One-based page number appended to the list URL; reset to 1 by onRefresh and raised by
     * onLoadMore.
     */
    private int pageIndex = 1;
    private ReleaseAdapter adapter;
    /**
     * Read inside the response callback, not when the request is sent, so it holds whatever the
     * last onRefresh or onLoadMore call set when the response arrives.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        // initView must run first because the callback started by initValue calls onLoad, which
        // uses mListView and adapter; onResume then requests page 1 again through onRefresh.
        initView();
        initValue();
        initEven();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.myrelease_title);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("我的发布");

        mListView = (XListView) findViewById(R.id.lv_myrelease);
        // Load-more starts off and is switched on by onLoad only once ten or more items are held,
        // while auto-load lets the list trigger onLoadMore on its own once it is enabled.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        adapter = new ReleaseAdapter();
        mListView.setAdapter(adapter);
    }

    private void initValue() {
        // The page number is the last path segment, so page 2 requests ".../myput/p/2".
        String url = "http://app.example/etxcweb/etweb/OrderPtc/myput/p/" + pageIndex;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                MyRelease myRelease = GsonUtils.parseJSON(result, MyRelease.class);

                // The server's code field chooses the branch: "1" carries data, "-1" ends the
                // session, and anything else stops further paging.
                if (myRelease.getCode().equals("1")) {

                    List<MyRelease.DataBean> datalist = myRelease.getData();
                    // A null or empty page is treated as the end of the data; only a toast is
                    // shown and the list is left unchanged, but onLoad still runs below to stop
                    // the indicators.
                    if (datalist == null || datalist.size() == 0) {
                        Toast.makeText(MyReleaseActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
                    } else {
                        myUserInfo = myRelease.getUser();
                        // On refresh the old rows are dropped before the new page is added; on
                        // load-more the page is appended after the rows already held.
                        if (isRefresh) {
                            myDataInfo.clear();
                        }
                        myDataInfo.addAll(datalist);
                    }
                } else if (myRelease.getCode().equals("-1")) {
                    // The session has ended: the stored password is cleared and the login screen
                    // is started in a fresh task, and this screen finishes.
                    Toast.makeText(MyReleaseActivity.this, myRelease.getMessage(), Toast
                            .LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(MyReleaseActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // For any other code, load-more is disabled and the method returns before
                    // onLoad, so the indicators are not stopped and the adapter is not notified on
                    // this path.
                    mListView.setPullLoadEnable(false);
                    return;
                }
                onLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the helper shows a message, and onLoad stops the refresh and
                // load-more indicators so the list does not stay stuck in its loading state.
                HTTPUtils.onHttpErrorTip(MyReleaseActivity.this, ex);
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

    private void initEven() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list's header view
                MyRelease.DataBean dataBean = myDataInfo.get(position - 1);
                // The same four extras are passed to both detail screens; which screen opens
                // depends on order_type and, for type 3, on role.
                Intent intent = new Intent();
                intent.putExtra("id", dataBean.getId());
                intent.putExtra("role_id", dataBean.getRole_id());
                intent.putExtra("role", dataBean.getRole());
                intent.putExtra("order_type", dataBean.getOrder_type());

                // Order types "1" and "2" share one detail screen; type "3" chooses between a
                // coach screen and a school screen by role "1" or "2".
                if (dataBean.getOrder_type().equals("1") || dataBean.getOrder_type().equals("2")) {
                    intent.setClass(MyReleaseActivity.this, ReleaseDetailActivity.class);
                } else if (dataBean.getOrder_type().equals("3")) {
                    if (dataBean.getRole().equals("1")) {
                        intent.setClass(MyReleaseActivity.this, ReleaseDetailCoachActivity.class);
                    } else if (dataBean.getRole().equals("2")) {
                        intent.setClass(MyReleaseActivity.this, ReleaseDetailSchoolActivity.class);
                    }
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns, so changes made in the detail or edit
        // screens show up in the list.
        onRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts from page 1 and marks the next response as replacing the
        // list.
        pageIndex = 1;
        isRefresh = true;
        initValue();
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the response is known, so a request that fails leaves it
        // one higher; for example page 2 stays 2, and the next load-more asks for page 3.
        pageIndex++;
        isRefresh = false;
        initValue();
    }

    private void onLoad() {
        // Once ten or more items are held, load-more is turned on; with nine or fewer it stays
        // off. Nothing here turns it back off.
        if (myDataInfo.size() > 9) {
            mListView.setPullLoadEnable(true);
        }
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();

        // Redraws every row from the current contents of myDataInfo and myUserInfo.
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        private ImageView imgOrderType, img_schoolavatar;
        private Button btn_shuttle, btn_refresh, btn_edit, btn_endactivity;
        private TextView tv_schoolname, tv_price, tv_coursetype, tv_time, tv_orderstate;
    }

    private class ReleaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes straight from the shared list, so any change to myDataInfo must
            // be followed by notifyDataSetChanged, as onLoad does.
            return myDataInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because neither the click handler nor getView goes through the adapter
            // for items; both index myDataInfo directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the recycled view's tag is reused, so every visible field must be set
            // again below.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_myrelease, null);
                holder = new ViewHolder();

                holder.imgOrderType = (ImageView) view.findViewById(R.id.img_ordertype);
                holder.img_schoolavatar = (ImageView) view.findViewById(R.id.img_schoolavatar);
                holder.btn_shuttle = (Button) view.findViewById(R.id.btn_shuttle);

                holder.tv_schoolname = (TextView) view.findViewById(R.id.tv_schoolname);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_orderstate = (TextView) view.findViewById(R.id.tv_orderstate);
                holder.tv_coursetype = (TextView) view.findViewById(R.id.tv_coursetype);

                holder.btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
                holder.btn_edit = (Button) view.findViewById(R.id.btn_edit);
                holder.btn_endactivity = (Button) view.findViewById(R.id.btn_endactivity);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if (myDataInfo != null) {
                final MyRelease.DataBean dataBean = myDataInfo.get(position);
                final String order_type = dataBean.getOrder_type();

                // The name line is the same on every row: the user's real name for global role "1"
                // and the school name for role "2", taken from the user block rather than from the
                // item.
                if (myUserInfo != null) {
                    if (Globalvariate.getRole().equals("1")) {
                        holder.tv_schoolname.setText(myUserInfo.getRealname());
                    } else if (Globalvariate.getRole().equals("2")) {
                        holder.tv_schoolname.setText(myUserInfo.getJxname());
                    }
                }

                // Status "1" is a running order whose review state sh_status sets the label: "1"
                // pending, "2" in progress with the re-sort button shown, "3" rejected. The end
                // button then offers to stop it.
                if (dataBean.getStatus().equals("1")) {
                    if (myDataInfo.get(position).getSh_status().equals("1")) {
                        holder.tv_orderstate.setText("待审核");
                        holder.tv_orderstate.setTextColor(getResources().getColor(R.color.red));
                        holder.btn_refresh.setVisibility(View.INVISIBLE);
                    } else if (myDataInfo.get(position).getSh_status()
                            .equals("2")) {
                        holder.tv_orderstate.setText("活动进行中");
                        holder.tv_orderstate.setTextColor(getResources().getColor(R.color
                                .font_main));
                        holder.btn_refresh.setVisibility(View.VISIBLE);
                    } else if (myDataInfo.get(position).getSh_status()
                            .equals("3")) {
                        holder.tv_orderstate.setText("审核未通过");
                        holder.tv_orderstate.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        holder.btn_refresh.setVisibility(View.INVISIBLE);
                    }
                    holder.btn_endactivity.setText("终止活动");
                    holder.btn_endactivity.setBackgroundResource(R.drawable.esd_button_radius);
                } else if (dataBean.getStatus().equals("2")) {
                    holder.tv_orderstate.setText("活动终止");
                    holder.tv_orderstate.setTextColor(getResources().getColor(R.color
                            .black));

                    holder.btn_endactivity.setText("启用活动");
                    holder.btn_endactivity.setBackgroundResource(R.drawable
                            .esd_button_radius_gray);
                    holder.btn_refresh.setVisibility(View.INVISIBLE);
                }

                // The course label joins the apply-type name and the course-type name with no
                // separator.
                String applyName = ApplyUtils.getApplyType(dataBean.getApply_type()).name;
                String courseName = ApplyUtils.getCurseType(dataBean.getCourse_type()).name;
                holder.tv_coursetype.setText(applyName + courseName);

                // The time range is shown as "start至end" only when both ends are non-empty;
                // otherwise the field is cleared so a recycled row does not keep an old range.
                if (!dataBean.getStart_time().equals("") && !dataBean.getDeadline_time().equals
                        ("")) {
                    holder.tv_time.setText(dataBean.getStart_time() + "至" + dataBean
                            .getDeadline_time());
                } else {
                    holder.tv_time.setText("");
                }
                // place holds a comma-separated list of image paths; only the first is used, and
                // its first two characters are dropped before it is joined to the site base, so
                // "xx/img/a.jpg" loads base + "/img/a.jpg". An empty value or "0" shows the
                // default image.
                if (dataBean.getPlace() != null && !dataBean.getPlace().isEmpty() && !dataBean
                        .getPlace().equals("0")) {
                    String[] split = dataBean.getPlace().split(",");
                    String url = "http://app.example/etxcweb/etweb" + split[0].substring(2);
                    UILUtils.displayImage(url, holder.img_schoolavatar);
                } else {
                    holder.img_schoolavatar.setImageResource(R.drawable.esd_img_place_default);
                }
                if (dataBean.getShuttle().equals("1")) {
                    holder.btn_shuttle.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_shuttle.setVisibility(View.INVISIBLE);
                }
                // All three order types show the same price with a currency prefix; only the type
                // badge icon differs.
                if (dataBean.getOrder_type().equals("1")) {
                    holder.tv_price.setText(getResources().getString(R.string.yuan) + dataBean
                            .getHd_price());
                    holder.imgOrderType.setImageResource(R.drawable.esd_img_qiangdan);
                } else if (dataBean.getOrder_type().equals("2")) {
                    holder.tv_price.setText(getResources().getString(R.string.yuan) + dataBean
                            .getHd_price());
                    holder.imgOrderType.setImageResource(R.drawable.esd_img_tuangou);
                } else if (dataBean.getOrder_type().equals("3")) {
                    holder.tv_price.setText(getResources().getString(R.string.yuan) + dataBean
                            .getHd_price());
                    holder.imgOrderType.setImageResource(R.drawable.esd_img_zhaosheng);
                }

                // Listeners are set on every getView call so they hold this row's item rather than
                // the one a recycled view last showed.
                final String id = dataBean.getId();
                holder.btn_endactivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is checked when the button is clicked, which picks the stop
                        // or start endpoint; the URL carries the captured order_type as its last
                        // segment.
                        if (dataBean.getStatus().equals("1")) {
                            String url = "http://app.example/etxcweb/etweb/OrderPtc/orderstop/order_type/"
                                    + order_type;
                            endActive(url, "终止活动", "是否终止本次活动？");
                        } else if (dataBean.getStatus().equals("2")) {
                            String url = "http://app.example/etxcweb/etweb/OrderPtc/orderstart/order_type/"
                                    + order_type;
                            endActive(url, "启用活动", "是否启用本次活动？");
                        }
                    }
                });
                holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing asks first because, as the message says, changes go back into
                        // review.
                        CustomDialog.Builder builder = new CustomDialog.Builder(MyReleaseActivity
                                .this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("修改信息后，需要1~3个工作日审核，是否修改？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Types "1" and "2" pass the same id, role and type extras as the
                                // detail screen; type "3" passes the whole item, which putExtra
                                // only accepts if DataBean is Serializable or Parcelable.
                                if (order_type.equals("1") || order_type.equals("2")) {
                                    Intent intent = new Intent(MyReleaseActivity.this,
                                            EditReleseDetailActivity.class);
                                    intent.putExtra("id", dataBean.getId());
                                    intent.putExtra("role_id", dataBean.getRole_id());
                                    intent.putExtra("role", dataBean.getRole());
                                    intent.putExtra("order_type", dataBean.getOrder_type());
                                    startActivity(intent);
                                } else if (order_type.equals("3")) {
                                    if (dataBean.getRole().equals("1")) {
                                        Intent intent = new Intent(MyReleaseActivity.this,
                                                EditReleaseCoachOfferActivity.class);
                                        intent.putExtra("coachdetail", dataBean);
                                        startActivity(intent);
                                    } else if (dataBean.getRole().equals("2")) {
                                        Intent intent = new Intent(MyReleaseActivity.this,
                                                EditReleaseSchoolOfferActivity.class);
                                        intent.putExtra("schooldetail", dataBean);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });

                holder.btn_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks before sending the re-sort request for this row's id.
                        new CustomDialog.Builder(MyReleaseActivity.this).setTitle("刷新排序")
                                .setMessage("是否刷新?").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        refreshOrder(id);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener
                                () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Shows a confirm dialog and, on "确定", sends a GET to the given stop or start URL and closes
     * the dialog at once without waiting for the reply. Only a response with code "1" has a
     * visible effect: its message is shown as a toast and the list reloads from page 1 through
     * onRefresh. Other codes and network errors are ignored.
     */
    private void endActive(final String url, String title, String message) {
        new CustomDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton
                ("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestParams params = new RequestParams(url);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("endActive", "onSuccess: " + result);
                        TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                        if (tipData.getCode().equals("1")) {
                            Toast.makeText(MyReleaseActivity.this, tipData.getMessage(), Toast
                                    .LENGTH_SHORT).show();
                            onRefresh();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Posts the order id as the form field order_id and shows the server's message as a toast
     * whatever its code; the list is not reloaded, and network errors are ignored.
     */
    private void refreshOrder(String id) {
        String url = "http://app.example/etxcweb/etweb/OrderPtc/refreshtime";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("order_id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tip = GsonUtils.parseJSON(result, TipDataList.class);
                Toast.makeText(MyReleaseActivity.this, tip.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Formats the current time as month-day hour:minute for the list's "last refreshed" label; a
     * new formatter is built on each call.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
