/*
 * Builds the user's account page: it shows the avatar, the review state and the app version, and
 * sends taps on its entries to other screens, web pages, a chat, a call dialog, a version check or
 * a logout. The layout is inflated once and kept in a field, so later onCreateView calls reuse the
 * same views and listeners. The review-state label is set from Globalvariate on each onResume. A
 * Timer also refreshes it by having its task post message 1 to a Handler, which updates the label
 * on the Handler's thread rather than the timer thread, and onDestroy cancels that timer. The
 * version check and logout each show a ProgressDialog, send an HTTP request and finish their work
 * in the request callbacks.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.ixdarel.android.esd.service.CheckVerUpdate;
import com.ixdarel.android.esd.ui.activity.ChangePasswordActivity;
import com.ixdarel.android.esd.ui.activity.EditCoachBaseInfoActivity;
import com.ixdarel.android.esd.ui.activity.EditSchoolInfoActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MyAskandAnswerActivity;
import com.ixdarel.android.esd.ui.activity.MyFeedBackActivity;
import com.ixdarel.android.esd.ui.activity.MyOrderActivity;
import com.ixdarel.android.esd.ui.activity.MyReleaseActivity;
import com.ixdarel.android.esd.ui.activity.WebActivity;
import com.ixdarel.android.esd.ui.dialog.CallDlg;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.UpData;
import com.ixdarel.android.esd.utils.Common;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.NetCheck;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;
import com.hyphenate.EMCallBack;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainMyFragment extends Fragment implements View.OnClickListener {

    private View layout;
    private String TAG = getClass().getCanonicalName();

    private TextView tvCurrentState;
    private CircleImageView mAvadar;

    /**
     * Created in initValue and cancelled in onDestroy; it stays null until the first view is
     * built, which is why onDestroy checks it.
     */
    private Timer mShowTimer;
    private TimerTask mShowTimerTask;

    /**
     * Handles message 1 from the timer task and maps state codes "1", "2" and "3" to the three
     * review texts; any other code leaves the label as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                switch (Globalvariate.getState()) {
                    case "1":
                        tvCurrentState.setText("待审核");
                        break;
                    case "2":
                        tvCurrentState.setText("审核通过");
                        break;
                    case "3":
                        tvCurrentState.setText("审核未通过");
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built on first creation, so initView and initValue, and thus the timer,
        // run once per fragment instance rather than each time the view is requested.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_main_my, container, false);
            initView();
            initValue();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the handler's mapping so the label is current as soon as the page shows, without
        // waiting up to a minute for the next timer tick.
        switch (Globalvariate.getState()) {
            case "1":
                tvCurrentState.setText("待审核");
                break;
            case "2":
                tvCurrentState.setText("审核通过");
                break;
            case "3":
                tvCurrentState.setText("审核未通过");
                break;
        }
        // Reloaded on every resume, so a changed avatar in Globalvariate shows up when the page
        // returns to the foreground, for every role.
        UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        // Paired with onPageEnd in onPause, so analytics times the page from resume to pause.
        MobclickAgent.onPageStart("我的");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops the repeating task, so it no longer posts to the handler once the fragment
        // is destroyed.
        if (mShowTimer != null) {
            mShowTimer.cancel();
        }
    }

    private void initView() {
        //我的头像
        mAvadar = (CircleImageView) layout.findViewById(R.id.my_profile_image);
        // Role "1" opens EditCoachBaseInfoActivity and role "2" opens EditSchoolInfoActivity; any
        // other role makes the tap do nothing.
        mAvadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Globalvariate.getRole().equals("1")) {
                    startActivity(new Intent(getActivity(), EditCoachBaseInfoActivity.class));
                } else if (Globalvariate.getRole().equals("2")) {
                    startActivity(new Intent(getActivity(), EditSchoolInfoActivity.class));
                }
            }
        });
        // Only role "1" gets the avatar loaded here, but onResume loads it for every role right
        // after.
        if (Globalvariate.getRole().equals("1")) {
            UILUtils.displayImage(Globalvariate.getAvatar(), mAvadar);
        }
        tvCurrentState = (TextView) layout.findViewById(R.id.tv_current_state);

        // All entries share this fragment's onClick, which tells them apart by view id.
        layout.findViewById(R.id.tv_my_coupons).setOnClickListener(this);  // 优惠券
        layout.findViewById(R.id.tv_my_order).setOnClickListener(this);    // 我的订单
        layout.findViewById(R.id.tv_my_release).setOnClickListener(this);  // 我的发布
        layout.findViewById(R.id.tv_oneyuan).setOnClickListener(this);     // 一元约课
        layout.findViewById(R.id.tv_my_askandanswer).setOnClickListener(this);     // 我的问答
        layout.findViewById(R.id.tv_change_password).setOnClickListener(this);     // 修改密码
        layout.findViewById(R.id.tv_feedback).setOnClickListener(this);     //  问题反馈
        layout.findViewById(R.id.tv_statement).setOnClickListener(this);    // 免责申明
        layout.findViewById(R.id.tv_version_upgrade).setOnClickListener(this);    // 软件升级
        layout.findViewById(R.id.tv_customer_service).setOnClickListener(this);    //在线客服
        layout.findViewById(R.id.tv_customer_phone).setOnClickListener(this);    //客服电话
        layout.findViewById(R.id.tv_login_out).setOnClickListener(this);  // 退出登录

        TextView mVerName = (TextView) layout.findViewById(R.id.tv_verName);
        // Prefixes the version name from Common with V, so "2.1" is shown as "V2.1".
        mVerName.setText("V" + Common.getVerName(getActivity()));
    }

    public void initValue() {
        // The timer runs its task on a background thread, so the task only sends a message and
        // leaves view work to the handler.
        mShowTimer = new Timer();
        mShowTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // First tick after 10000 ms, then one every 60000 ms, so the label refreshes 10 s after
        // the view is built and once a minute after that until onDestroy.
        mShowTimer.schedule(mShowTimerTask, 10000, 60000);
    }

    @Override
    public void onClick(View view) {
        // Each id starts one destination. WebActivity is reused for three entries, told apart only
        // by the type extra "4", "3" or "2".
        switch (view.getId()) {
            //我的优惠券
            case R.id.tv_my_coupons:
                Intent coupons = new Intent(getActivity(), WebActivity.class);
                coupons.putExtra("type", "4");
                startActivity(coupons);
                break;
            //我的订单
            case R.id.tv_my_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            //我的发布
            case R.id.tv_my_release:
                startActivity(new Intent(getActivity(), MyReleaseActivity.class));
                break;
            //一元约课
            case R.id.tv_oneyuan:
                Intent oneyuan = new Intent(getActivity(), WebActivity.class);
                oneyuan.putExtra("type", "3");
                startActivity(oneyuan);
                break;
            //我的问答
            case R.id.tv_my_askandanswer:
                startActivity(new Intent(getActivity(), MyAskandAnswerActivity.class));
                break;
            //修改密码
            case R.id.tv_change_password:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            //问题反馈
            case R.id.tv_feedback:
                startActivity(new Intent(getActivity(), MyFeedBackActivity.class));
                break;
            //免责声明
            case R.id.tv_statement:
                // Only the statement and version-check entries test the network first; with no
                // network they toast the no_net string and start nothing.
                if (NetCheck.checkNet(getActivity())) {
                    Intent statement = new Intent(getActivity(), WebActivity.class);
                    statement.putExtra("type", "2");
                    startActivity(statement);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
                break;
            //软件升级
            case R.id.tv_version_upgrade:
                if (NetCheck.checkNet(getActivity())) {
                    getServiceVertion();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
                break;
            //在线客服
            case R.id.tv_customer_service:
                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                // Chat opens with a fixed peer id and a fixed display nickname.
                chatIntent.putExtra("userId", "support_agent01");
                chatIntent.putExtra("nickName", "在线客服");
                startActivity(chatIntent);
                break;
            //客户电话
            case R.id.tv_customer_phone:
                // The call dialog is given a fixed number string.
                CallDlg callDlg = new CallDlg(getActivity(), "4000000000");
                callDlg.show();
                break;
            //退出登录
            case R.id.tv_login_out:
                // Logout runs only from the positive button; both buttons dismiss the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle("退出登录");
                builder.setMessage("确定退出？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginout();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * 检查版本
     */
    private void getServiceVertion() {
        // Fetches version info with a GET request. On code "1" it compares the server ver_code
        // with the installed version code: with ver_code "12" against installed 11 it shows the
        // update dialog, while "11" or an empty ver_code gives the up-to-date toast.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        String url = "http://api.example/etxcweb/etweb/Version/get/type/1";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpData upData = GsonUtils.parseJSON(result, UpData.class);
                // A code other than "1" carries no usable version data, so the server's message is
                // toasted instead.
                if (upData.getCode().equals("1")) {
                    String upDataUrl = upData.getData().getDown_url();
                    String ver_code = upData.getData().getVer_code();
                    String mDescription = upData.getData().getDescription();
                    int currentVerCode = Common.getVerCode(getActivity());
                    // The empty check comes first so parseInt never sees an empty string. The
                    // comparison is numeric, so "10" counts as newer than "9".
                    if (StringUtils.isNotEmpty(ver_code) && Integer.parseInt(ver_code) > currentVerCode) {
                        CheckVerUpdate.showUpdataDialog(getActivity(),
                                upDataUrl, mDescription);
                    } else {
                        notNewVersionDlgShow();
                    }
                } else {
                    Toast.makeText(getActivity(), upData.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Closed here after success and in onError after a failure.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed check shows no message; the progress dialog just closes.
                progressDialog.dismiss();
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
     * 已是最新版本时显示
     */
    private void notNewVersionDlgShow() {
        // Shown when the server's version code is not above the installed one or is empty.
        Toast.makeText(getActivity(), "当前版本已是最新版,无需更新!", Toast.LENGTH_LONG).show();
    }

    private void loginout() {
        // Turns off isAutoLogin before any network call and writes it with the synchronous commit,
        // so the flag is stored even if the requests below fail.
        SharedPreferences sp = getActivity().getSharedPreferences(Constant.VAL.SP_LOGINDATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isAutoLogin", false);
        edit.commit();

        //获取保存的登陆信息
        final String username = Globalvariate.getUsername();
        String password = Globalvariate.getPassword();
        String role = Globalvariate.getRole();
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("退出登录中...");
        dialog.show();
        //环信退出登录
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });

        // Ends the analytics user-profile session.
        MobclickAgent.onProfileSignOff();
        String url = "http://api.example/etxcweb/etweb/Base/logout";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role", role);
        // Role "1" sends the username as phone and role "2" as username; any other role sends only
        // role and password.
        if (role.equals("1")) {
            params.addBodyParameter("phone", username);
        } else if (role.equals("2")) {
            params.addBodyParameter("username", username);
        }
        params.addBodyParameter("password", password);
        // Success and error both clear the stored password, open LoginActivity and finish the host
        // activity, so the user is logged out locally whatever the server answers.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                dialog.dismiss();
                Globalvariate.setPassword("");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only these three exception types get a toast; any other error goes to the login
                // screen without a message.
                if (ex instanceof java.net.SocketTimeoutException) {
                    Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof java.net.UnknownHostException) {
                    Toast.makeText(getActivity(), "连接不到服务器", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof HttpException) {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                Globalvariate.setPassword("");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
