/*
 * Shows a paged list of students from a remote service, filtered by a status value, with a count
 * for each status on the radio buttons. onCreateView wires the views and defaults, then requests
 * the counts and the first page. onRefresh and onLoadMore drive paging through the fields p and
 * isRefresh, and every page response ends in onLoad, which redraws the adapter over mData. mData
 * is the one list shared by the adapter, row clicks and the bulk-message popup actions, so each
 * filter change clears it before reloading. The two top buttons switch between the radio-group
 * filters and the fixed filter "8".
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AddStudentActivity;
import com.ixdarel.android.esd.ui.activity.EditCoachBaseInfoActivity;
import com.ixdarel.android.esd.ui.activity.EditSchoolInfoActivity;
import com.ixdarel.android.esd.ui.activity.ImportDirectoryActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.SendMessageActivity;
import com.ixdarel.android.esd.ui.activity.StudentDetailInfoActivity;
import com.ixdarel.android.esd.ui.dialog.CallDlg;
import com.ixdarel.android.esd.ui.mode.ActionItem;
import com.ixdarel.android.esd.ui.mode.StudentStudyingTotal;
import com.ixdarel.android.esd.ui.mode.StudyingPage;
import com.ixdarel.android.esd.ui.popupwindow.TitlePopup;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click listener for the title bar, the avatar and the two top buttons. It also
 * serves as the XListView listener, so pulling the list down calls onRefresh and scrolling to the
 * end calls onLoadMore.
 */
public class MainStudentFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    private TitlePopup titlePopup;
    private CircleImageView mAvadar;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioWBM, mRadioK1, mRadioK2, mRadioK3, mRadioK4, mRadioTX;
    private XListView mListView;
    private Button btnZzxc, btnYljz;
    /**
     * Set by onRefresh and cleared by onLoadMore; on a successful response it decides whether
     * mData is replaced or appended to.
     */
    private boolean isRefresh;
    /**
     * The rows behind the adapter. Every response callback, filter change and popup action reads
     * or changes this same list.
     */
    private List<StudyingPage.DataBean> mData = new ArrayList<>();
    /**
     * Comma-separated status filter sent as the "learning" body parameter. It is set from the
     * checked radio button or the top button before each reload.
     */
    private String learning;
    /**
     * Maps the numeric apply_type of a row to the label on its button, by array index.
     */
    private String[] mApplyTypeData = new String[]{"", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};
    /**
     * Holds the two top buttons in index order, 0 for btnZzxc and 1 for btnYljz, so onClick can
     * move the selected state by index.
     */
    private Button[] mTabs;
    private int index;
    // 当前fragment的index
    private int currentTabIndex;
    /**
     * Page number sent with each list request. It is reset to 1 on refresh and raised by one for
     * each load-more.
     */
    private int p = 1;// 页数
    private View layout;
    private String TAG = getClass().getCanonicalName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and keeps the view in this field, so a later onCreateView returns the
        // same view tree instead of building a new one.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_main_student, container, false);
        }

        // Order matters: initView must find the views before initValue writes to them, and
        // initValue must create mStudyAdapter before any response reaches onLoad, which notifies
        // it.
        initView();
        initValue();
        initTotalList();
        initData();
        initEvent();
        return layout;
    }

    private void initTotalList() {
        String url = "http://1.school-api.example/etxcweb/etweb/StudentBak/totallist";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                // The response is only acted on when its code is "1"; any other code leaves the
                // labels as they are.
                StudentStudyingTotal studyingTotal = GsonUtils.parseJSON(result, StudentStudyingTotal.class);
                if (studyingTotal.getCode().equals("1")) {
                    StudentStudyingTotal.DataBean counts = studyingTotal.getData();
                    int count10 = Integer.parseInt(counts.getStatus10());
                    int count1 = Integer.parseInt(counts.getStatus1());
                    int count2 = Integer.parseInt(counts.getStatus2());
                    int count3 = Integer.parseInt(counts.getStatus3());
                    // The pre-registration tab covers four statuses, so its count is their sum,
                    // which matches that tab's filter "10,1,2,3". For example, status10=2,
                    // status1=3, status2=0 and status3=1 show "(6)". The other tabs show their
                    // single server count unchanged.
                    String total = (count10 + count1 + count2 + count3) + "";
                    mRadioWBM.setText("预报名\n(" + total + ")");
                    mRadioK1.setText("科一\n(" + counts.getStatus4() + ")");
                    mRadioK2.setText("科二\n(" + counts.getStatus5() + ")");
                    mRadioK3.setText("科三\n(" + counts.getStatus6() + ")");
                    mRadioK4.setText("科四\n(" + counts.getStatus7() + ")");
                    mRadioTX.setText("退学\n(" + counts.getStatus9() + ")");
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

    private void initData() {
        String url = "http://1.school-api.example/etxcweb/etweb/StudentBak/bklist";
        RequestParams params = new RequestParams(url);
        // Sends the current filter and page, so both fields must be set before this call.
        // onRefresh and onLoadMore do this.
        params.addBodyParameter("learning", learning);
        params.addBodyParameter("p", p + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + learning + result);
                StudyingPage studyingPage = GsonUtils.parseJSON(result, StudyingPage.class);
                if (studyingPage.getCode().equals("1")) {
                    List<StudyingPage.DataBean> data = studyingPage.getData();
                    // On a refresh the old rows are dropped before the page is added; on load-more
                    // the page is appended after the rows already shown.
                    if (isRefresh) {
                        mData.clear();
                    }
                    mData.addAll(data);
                    onLoad();
                } else if (studyingPage.getCode().equals("-1") && getActivity() != null) {
                    Toast.makeText(getActivity(), studyingPage.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                } else if (studyingPage.getCode().equals("0")) {
                    // This branch clears the list on a refresh and turns off load-more, so no
                    // further page is requested for this filter.
                    if (isRefresh) {
                        mData.clear();
                    }
                    onLoad();
                    mListView.setPullLoadEnable(false);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // A failed load-more rolls the page back, so the next attempt asks for the same
                // page again. For example, p goes from 2 to 3, the request fails, and p returns to
                // 2. onLoad still runs so the list's refresh and loading indicators stop.
                if (!isRefresh) {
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
    public void onResume() {
        super.onResume();
        // The avatar is reloaded here so a change made in the edit screens opened from the avatar
        // shows on return.
        UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        // Reloads page one and the status counts each time the fragment becomes visible.
        onRefresh();
        initTotalList();
        // Umeng page tracking. The start here is paired with the end in onPause under the same
        // page name.
        MobclickAgent.onPageStart("学员");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学员");
    }


    private void initView() {
        mAvadar = (CircleImageView) layout.findViewById(R.id.img_avatar);
        mAvadar.setOnClickListener(this);
        RelativeLayout mTitleMore = (RelativeLayout) layout.findViewById(R.id.right_layout);
        mTitleMore.setOnClickListener(this);
        // The popup's items are added later by initTitleData; their order sets the positions that
        // the handler in initEvent switches on.
        titlePopup = new TitlePopup(getActivity(), RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams
                .WRAP_CONTENT);
        mRadioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        mRadioWBM = (RadioButton) layout.findViewById(R.id.rb_wbm);
        mRadioK1 = (RadioButton) layout.findViewById(R.id.rb_k1);
        mRadioK2 = (RadioButton) layout.findViewById(R.id.rb_k2);
        mRadioK3 = (RadioButton) layout.findViewById(R.id.rb_k3);
        mRadioK4 = (RadioButton) layout.findViewById(R.id.rb_k4);
        mRadioTX = (RadioButton) layout.findViewById(R.id.rb_tx);
        mListView = (XListView) layout.findViewById(R.id.lv_student);
        btnZzxc = (Button) layout.findViewById(R.id.btn_zzxc);
        btnYljz = (Button) layout.findViewById(R.id.btn_yljz);
        btnYljz.setOnClickListener(this);
        btnZzxc.setOnClickListener(this);
        mTabs = new Button[2];
        mTabs[0] = btnZzxc;
        mTabs[1] = btnYljz;
        // Marks the first top button selected at start, which matches currentTabIndex starting at
        // 0.
        mTabs[0].setSelected(true);
    }

    private void initValue() {
        // Only role "1" shows the avatar. Other roles get an invisible one, though it keeps its
        // layout space.
        if (Globalvariate.getRole().equals("1")) {
            UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        } else {
            mAvadar.setVisibility(View.INVISIBLE);
        }
        mRadioWBM.setText("预报名\n(0)");
        mRadioK1.setText("科一\n(0)");
        mRadioK2.setText("科二\n(0)");
        mRadioK3.setText("科三\n(0)");
        mRadioK4.setText("科四\n(0)");
        mRadioTX.setText("退学\n(0)");
        mRadioGroup.check(R.id.rb_wbm);
        // The default filter matches the radio button checked just above, so the first request
        // lists the pre-registration statuses.
        learning = "10,1,2,3";
        initTitleData();
        mListView.setPullRefreshEnable(true);
        // Load-more starts off and is only turned on by onLoad once at least 10 rows are loaded.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mStudyAdapter = new StudyAdapter();
        mListView.setAdapter(mStudyAdapter);
    }

    private void initEvent() {
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Positions follow the order of the actions in initTitleData: 0 bulk SMS, 1 bulk
                // push message, 2 add a student by hand, 3 import contacts.
                switch (position) {
                    case 0:
                        // Both bulk-send actions pass the whole loaded mData to
                        // SendMessageActivity as a Serializable extra, with TYPE "1" or "2"
                        // choosing the kind. An empty list shows a toast instead.
                        if (mData.size() != 0) {
                            Intent allSendMess = new Intent(getActivity(), SendMessageActivity.class);
                            allSendMess.putExtra("TYPE", "1");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", (Serializable) mData);
                            allSendMess.putExtras(bundle);
                            startActivity(allSendMess);
                        } else {
                            Toast.makeText(getActivity(), "没有学员", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if (mData.size() != 0) {
                            Intent allSendPush = new Intent(getActivity(), SendMessageActivity.class);
                            allSendPush.putExtra("TYPE", "2");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", (Serializable) mData);
                            allSendPush.putExtras(bundle);
                            startActivity(allSendPush);
                        } else {
                            Toast.makeText(getActivity(), "没有学员", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 2:
                        Intent addStudent = new Intent(getActivity(), AddStudentActivity.class);
                        startActivity(addStudent);
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), ImportDirectoryActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                LogUtils.e("setOnCheckedChangeListener", "checkedId<<" + i);
                // Each radio button sets the status filter sent with the next request.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_wbm:
                        learning = "10,1,2,3";
                        break;
                    case R.id.rb_k1:
                        learning = "4";
                        break;
                    case R.id.rb_k2:
                        learning = "5";
                        break;
                    case R.id.rb_k3:
                        learning = "6";
                        break;
                    case R.id.rb_k4:
                        learning = "7";
                        break;
                    case R.id.rb_tx:
                        learning = "9";
                        break;
                    default:
                        break;
                }
                // The rows and load-more are cleared before reloading so rows from the old filter
                // never show under the new one while the request is pending.
                mListView.setPullLoadEnable(false);
                mData.clear();
                mStudyAdapter.notifyDataSetChanged();
                onRefresh();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted down by one before indexing mData, so list position 1
                // opens mData index 0.
                StudyingPage.DataBean dataBean = mData.get(i - 1);
                Intent intent = new Intent(getActivity(), StudentDetailInfoActivity.class);
                intent.putExtra("id", dataBean.getId());
                startActivity(intent);
            }
        });
    }

    private void initTitleData() {
        titlePopup.addAction(new ActionItem(getActivity(), "群发短信", R.drawable.esd_send_allmessage));
        titlePopup.addAction(new ActionItem(getActivity(), "群发推送消息", R.drawable.esd_push_allmessage));
        titlePopup.addAction(new ActionItem(getActivity(), "手动添加学员", R.drawable.esd_add_student));
        titlePopup.addAction(new ActionItem(getActivity(), "导入通讯录", R.drawable.esd_improt_directory));
    }

    /**
     * Replaces the list reference itself, so the adapter and callbacks then work on the list
     * passed in.
     */
    public void setUserInfo(List<StudyingPage.DataBean> data) {
        this.mData = data;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_layout:
                titlePopup.show(view);
                break;
            case R.id.img_avatar:
                // Role "1" opens the coach edit screen and role "2" opens the school edit screen;
                // any other role does nothing.
                if (Globalvariate.getRole().equals("1")) {
                    startActivity(new Intent(getActivity(), EditCoachBaseInfoActivity.class));
                } else if (Globalvariate.getRole().equals("2")) {
                    startActivity(new Intent(getActivity(), EditSchoolInfoActivity.class));
                }
                break;
            case R.id.btn_zzxc:
                // This tab shows the radio group and resets it to the pre-registration filter
                // before reloading.
                index = 0;
                btnZzxc.setTextColor(getResources().getColor(R.color.orange));
                btnYljz.setTextColor(getResources().getColor(R.color.white));
                mRadioGroup.setVisibility(View.VISIBLE);
                mRadioGroup.check(R.id.rb_wbm);
                learning = "10,1,2,3";
                mData.clear();
                mStudyAdapter.notifyDataSetChanged();
                onRefresh();
                break;
            case R.id.btn_yljz:
                // This tab hides the radio group and lists status "8" only.
                index = 1;
                btnYljz.setTextColor(getResources().getColor(R.color.orange));
                btnZzxc.setTextColor(getResources().getColor(R.color.white));
                mRadioGroup.setVisibility(View.GONE);
                learning = "8";
                mData.clear();
                mStudyAdapter.notifyDataSetChanged();
                onRefresh();
                break;
        }
        // Runs for every click, but only the two top buttons change index. A title-bar or avatar
        // click unselects and then reselects the same tab. For example, with currentTabIndex 0, a
        // click on btnYljz unselects mTabs[0], selects mTabs[1] and stores 1.
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resets to page one and marks the request as a refresh, so the response replaces mData
        // instead of appending. It also reloads the counts.
        p = 1;
        isRefresh = true;
        initData();
        initTotalList();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; onError lowers it again if the request fails.
        p++;
        isRefresh = false;
        initData();
    }

    /**
     * 停止刷新 停止加载更多 重置刷新时间
     */
    private void onLoad() {
        // Load-more is only enabled here, once at least 10 rows are held. A first page of 10 rows
        // turns it on, while 7 rows leave it off.
        if (mData.size() >= 10) mListView.setPullLoadEnable(true);
        mListView.setRefreshTime(getTime());
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mStudyAdapter.notifyDataSetChanged();
    }

    /**
     * 获取现在的时间
     */
    private String getTime() {
        // Formats the current time as month-day hour:minute, shown as the list's last refresh
        // time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }


    // ListView条目适配器

    private StudyAdapter mStudyAdapter;

    /**
     * Draws mData in order. getCount reads mData directly, so every change to mData must be
     * followed by notifyDataSetChanged.
     */
    private class StudyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the row; callers that need the row read
            // mData directly, as the item-click handler does.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View converView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Recycles row views. A new row stores its child views in a ViewHolder tag, and a
            // reused row reads them back instead of searching again.
            if (converView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.esd_listview_item_student, null);
                holder = new ViewHolder();
                holder.img_avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
                holder.btn_appy_type = (Button) view.findViewById(R.id.btn_apply_type);
                holder.img_phone = (ImageView) view.findViewById(R.id.img_phone);
                holder.img_message = (ImageView) view.findViewById(R.id.img_message);
                holder.tv_student_account = (TextView) view.findViewById(R.id.tv_student_account);
                holder.tv_consult_date = (TextView) view.findViewById(R.id.tv_consult_date);
                view.setTag(holder);
            } else {
                view = converView;
                holder = (ViewHolder) view.getTag();
            }

            final StudyingPage.DataBean dataBean = mData.get(i);
            if (dataBean != null) {
                if (StringUtils.isNotEmpty(dataBean.getHead())) {
                    // Drops the first two characters of head and appends the rest to the service
                    // base path. For example, a head of "xx/img/1.jpg" loads the base path plus
                    // "/img/1.jpg".
                    String url = "http://1.school-api.example/etxcweb/etweb" + dataBean.getHead().substring(2);
                    UILUtils.displayImage(url, holder.img_avatar);
                } else {
                    holder.img_avatar.setImageResource(R.drawable.esd_default_avatar);
                }
                String applyTypes = dataBean.getApply_type();
                if (StringUtils.isNotEmpty(applyTypes)) {
                    // apply_type is parsed as an index into mApplyTypeData, so "7" shows "B2".
                    holder.btn_appy_type.setText(mApplyTypeData[Integer.parseInt(applyTypes)]);
                }
                final String realname = dataBean.getRealname();
                holder.tv_student_account.setText(realname);
                holder.tv_consult_date.setText(dataBean.getPay_time());
                final String phone = dataBean.getPhone();
                // The listeners are set again on every bind, so a recycled row always calls or
                // messages the student it now shows rather than an earlier one.
                holder.img_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallDlg callDlg = new CallDlg(getActivity(), phone);
                        callDlg.show();
                    }
                });
                holder.img_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        // The phone number is used as the chat user id, with the real name as the
                        // display name.
                        chatIntent.putExtra("userId", phone);
                        chatIntent.putExtra("nickName", realname);
                        startActivity(chatIntent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Caches the child views of one row so getView can skip repeated findViewById calls on
     * recycled rows.
     */
    private class ViewHolder {
        private CircleImageView img_avatar;
        private Button btn_appy_type;
        private ImageView img_phone, img_message;
        private TextView tv_student_account, tv_consult_date;
    }
}
