/*
 * Runs the sign-in screen. The user picks the coach tab (role "1") or the driving-school tab (role
 * "2"), types an account and password, and signIn posts them to the login endpoint. On a success
 * code, the credentials are saved with an auto-login flag, the first record of the reply is copied
 * into Globalvariate, the chat client logs in, and MainActivity replaces this screen. Automatic
 * sign-in is tried from two places: initValue uses the saved preferences during onCreate, and
 * onResume uses the values already held in Globalvariate. onCreate also sends a one-time install
 * report and warns when location permissions are missing.
 */
package com.ixdarel.android.esd.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.DemoDBManager;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.mode.Login;
import com.ixdarel.android.esd.utils.AppSPUtils;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.PermissionsChecker;
import com.ixdarel.android.esd.utils.StringUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for the buttons registered in initView, and onClick dispatches on the
 * view id.
 */
public class LoginActivity extends BaseActivity {
    private EditText mPhone, mPassWord;
    /**
     * Index 0 is the coach tab and index 1 the school tab; their selected state and text colour
     * follow role.
     */
    private Button mTabs[];
    /**
     * Holds "1" or "2" and decides which body field, phone or username, signIn sends the account
     * under. initView sets it to "1", and initValue, a tab click or onResume may replace it.
     */
    private String role;
    /**
     * Assigned in initValue; signIn's success callback writes the saved credentials through it, so
     * signIn must not run before initValue.
     */
    private SharedPreferences spLogin;
    private ImageView imgCoach, imgSchool;
    private ImageButton clearPassword;
    /**
     * Canonical class name, used as the log tag.
     */
    private String TAG = getClass().getCanonicalName();
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    // 所需的全部权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int REQUEST_CODE = 0;
    /**
     * Prefix of the data URI that makes the settings screen open this app's own details page.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run first. It binds the fields and sets the default role "1", which
        // initValue may overwrite, and initValue can call signIn, which reads the bound EditTexts.
        initView();
        initValue();
        // Both of these run on every creation; installApp itself skips the report once a report
        // has been accepted.
        installApp();
        testOpenPermission();
    }

    /**
     * Only checks and warns; it never requests the permissions at runtime, so the user has to
     * grant them from the system settings page.
     */
    private void testOpenPermission() {
        mPermissionsChecker = new PermissionsChecker(this);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            showMissingPermissionDialog();
        }
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.string_help_text);

        // 拒绝
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The positive button opens the app details page in system settings, while the negative
        // button above only closes the dialog.
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
                dialog.dismiss();
            }
        });

        // Not cancelable, so only one of its two buttons can close the dialog.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI is "package:" followed by this app's package name, which the settings action
        // uses to choose the app to show.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    /**
     * Shape of the install report's JSON reply; only ret is read, and "1" marks the report as
     * accepted.
     */
    private class InstallAppInfo {
        private String ret;
        private String message;

    }

    /**
     * 安装统计app
     */
    private void installApp() {
        // The flag lives in the "hasguide" preferences file and is set only after the server
        // answers ret "1", so a failed or rejected report is sent again on the next launch.
        final SharedPreferences sp = getSharedPreferences("hasguide", Context.MODE_PRIVATE);
        boolean isInstallApp = sp.getBoolean("isInstallApp", false);
        if (!isInstallApp) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String ip = "";
            // With Wi-Fi off, the address comes from scanning the network interfaces; with it on,
            // WifiInfo gives the address packed into an int, which intToIp turns into dotted form.
            if (!wifiManager.isWifiEnabled()) {
                ip = getLocalIpAddress();
            } else {
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiinfo.getIpAddress();
                ip = intToIp(ipAddress);
            }
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Device id, sent as the pid body field.
            String imei = TelephonyMgr.getDeviceId();
            RequestParams params = new RequestParams(Constant.URL.INSTALLAPP);
            params.addBodyParameter("type", "android");
            params.addBodyParameter("usertype", "coach");
            params.addBodyParameter("pid", imei);
            params.addBodyParameter("ip", ip);
            // The request is asynchronous, so onCreate carries on without waiting for the reply.
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("install————onSuccess", result);
                    InstallAppInfo installAppInfo = GsonUtils.parseJSON(result, InstallAppInfo.class);
                    String ret = installAppInfo.ret;
                    if (ret.equals("1")) {
                        sp.edit().putBoolean("isInstallApp", true).apply();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e("install————onError", ex.toString());
                    // The flag stays unset here, so the report is retried on a later launch.
                    HTTPUtils.onHttpErrorTip(LoginActivity.this, ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void initValue() {
        spLogin = getSharedPreferences(Constant.VAL.SP_LOGINDATA, Context.MODE_PRIVATE);
        String spUsername = spLogin.getString("username", "");
        String spPassword = spLogin.getString("password", "");
        String spRole = spLogin.getString("role", "");
        boolean isAutoLogin = spLogin.getBoolean("isAutoLogin", false);
        // Auto sign-in needs all three saved values non-empty and isAutoLogin true; signIn's
        // success path stores all four together.
        if (!StringUtils.isEmpty(spUsername) && !StringUtils.isEmpty(spPassword) && !StringUtils.isEmpty(spRole) && isAutoLogin) {
            // The phone must be filled before the password. The phone field's watcher clears the
            // password on every change, so the reverse order would leave the password empty.
            mPhone.setText(spUsername);
            mPassWord.setText(spPassword);
            role = spRole;
            signIn();
        }
    }

    @Override
    protected void initView() {
        mPhone = (EditText) findViewById(R.id.et_login_phone);
        mPassWord = (EditText) findViewById(R.id.et_login_password);
        imgCoach = (ImageView) findViewById(R.id.img_select_coach);
        imgSchool = (ImageView) findViewById(R.id.img_select_school);

        Button mLogin = (Button) findViewById(R.id.btn_login_signin);
        mLogin.setOnClickListener(this);
        Button mRegister = (Button) findViewById(R.id.btn_login_register);
        mRegister.setOnClickListener(this);
        TextView mForgetPwd = (TextView) findViewById(R.id.tv_login_forgotpassword);
        mForgetPwd.setOnClickListener(this);
        clearPassword = (ImageButton) findViewById(R.id.imgBtn_clearpassword);
        clearPassword.setOnClickListener(this);

        mTabs = new Button[2];
        mTabs[0] = (Button) findViewById(R.id.btn_coach);
        mTabs[1] = (Button) findViewById(R.id.btn_school);
        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);

        // Coach is the default role and tab until initValue, a tab click or onResume changes it.
        role = "1";
        mTabs[0].setSelected(true);
        // Any change to the account field wipes the password, including programmatic setText
        // calls, so code that fills both fields must set the password last.
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPassWord.setText(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Shows the clear button only while the password field holds text.
        mPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPassword.setVisibility(View.VISIBLE);
                } else {
                    clearPassword.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both tab cases set role, swap the highlight and indicator image, empty both fields
            // and set the hint and keyboard type for that account kind.
            case R.id.btn_coach:
                //role分类 1:教练 2:驾校
                role = "1";
                mTabs[0].setSelected(true);
                mTabs[1].setSelected(false);
                mTabs[0].setTextColor(getResources().getColor(R.color.orange));
                mTabs[1].setTextColor(getResources().getColor(R.color.black));
                imgCoach.setVisibility(View.VISIBLE);
                imgSchool.setVisibility(View.INVISIBLE);
                mPhone.setText("");
                mPassWord.setText("");
                mPhone.setHint("请输入手机号码");
                mPassWord.setHint("请输入密码");
                // Phone keyboard for coaches; the school case below switches to a plain text
                // keyboard for user names.
                mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case R.id.btn_school:
                role = "2";
                mTabs[0].setSelected(false);
                mTabs[1].setSelected(true);
                mTabs[0].setTextColor(getResources().getColor(R.color.black));
                mTabs[1].setTextColor(getResources().getColor(R.color.orange));
                imgCoach.setVisibility(View.INVISIBLE);
                imgSchool.setVisibility(View.VISIBLE);
                mPhone.setText("");
                mPassWord.setText("");
                mPhone.setHint("请输入用户名");
                mPassWord.setHint("请输入密码");
                mPhone.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case R.id.imgBtn_clearpassword:
                mPassWord.setText("");
                break;
            case R.id.btn_login_signin:
                signIn();
                break;
            case R.id.btn_login_register:
                startActivity(new Intent(this, RegisterGetcaptchaActivity.class));
                break;
            case R.id.tv_login_forgotpassword:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These three values are dereferenced with equals below, so the getters must return
        // non-null strings, with empty meaning unset.
        final String username = Globalvariate.getUsername();
        final String password = Globalvariate.getPassword();
        final String mrole = Globalvariate.getRole();
        // Restores the tab highlight for the remembered role; any other value leaves the tabs as
        // they are.
        if (mrole.equals("1")) {
            mTabs[0].setSelected(true);
            mTabs[1].setSelected(false);
            mTabs[1].setTextColor(getResources().getColor(R.color.black));
            mTabs[0].setTextColor(getResources().getColor(R.color.orange));
            imgCoach.setVisibility(View.VISIBLE);
            imgSchool.setVisibility(View.INVISIBLE);
        } else if (mrole.equals("2")) {
            mTabs[0].setSelected(false);
            mTabs[1].setSelected(true);
            mTabs[0].setTextColor(getResources().getColor(R.color.black));
            mTabs[1].setTextColor(getResources().getColor(R.color.orange));
            imgCoach.setVisibility(View.INVISIBLE);
            imgSchool.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(mrole)) {
            role = mrole;
        }
        if (!StringUtils.isEmpty(username)) {
            // The username is filled before the password for the same watcher reason as in
            // initValue.
            mPhone.setText(username);
        }
        if (!StringUtils.isEmpty(password)) {
            mPassWord.setText(password);
        }
        // Signs in whenever all three globals are non-empty. The check runs on every resume,
        // including the first one right after onCreate.
        if (!mrole.equals("") && !username.equals("") && !password.equals("")) {
            signIn();
        }
    }

    /**
     * 调用环信的登录方法
     */
    private void signInEase(final String currentUsername, final String nickName) {
        // The local chat database is closed and the current user name is set before logging in;
        // the success callback sets the name again.
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(currentUsername, currentUsername + "123", new EMCallBack() {

            @Override
            public void onSuccess() {

                // ** manually load all local conversations
                LogUtils.e(TAG, "环信登录: onSuccess");
                // Conversations are loaded and the nickname is stored under "name" only after a
                // successful login; errors are only logged. The login is asynchronous, and signIn
                // does not wait for it.
                EMClient.getInstance().chatManager().loadAllConversations();
                AppSPUtils.setValueToPrefrences(LoginActivity.this, "name", nickName);
                DemoHelper.getInstance().setCurrentUserName(currentUsername);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e(TAG, "环信登录: onProgress");
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "环信登录: onError" + code);
            }
        });
    }

    /**
     * Checks that both fields are filled, then posts the credentials with the push registration
     * id. The progress dialog stays up until onSuccess or onError dismisses it.
     */
    private void signIn() {
        String phone = mPhone.getText().toString();
        String password = mPassWord.getText().toString();
        // Registration id from the push SDK, sent as device_num.
        String device_token = UmengRegistrar.getRegistrationId(this);
        LogUtils.e(TAG, "device_token: " + device_token);
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号/用户名", Toast.LENGTH_LONG).show();
        } else if (password.equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("登录中...");
            dialog.show();
            String url = "http://api.server.example/etxcweb/etweb/Base/login";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("role", role);
            // Coaches send the input as phone and schools send it as username, both taken from the
            // same field. For example, role "2" with input "abc" sends username=abc.
            if (role.equals("1")) {
                params.addBodyParameter("phone", phone);
            } else if (role.equals("2")) {
                params.addBodyParameter("username", phone);
            }
            params.addBodyParameter("password", password);
            params.addBodyParameter("device_num", device_token);
            params.addBodyParameter("unit_type", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "onSuccess: " + result);
                    Login login = GsonUtils.parseJSON(result, Login.class);
                    // Only code "1" counts as success. The data list must then hold at least one
                    // entry, since element 0 is read throughout.
                    if (login.getCode().equals("1")) {
                        MobclickAgent.onProfileSignIn(phone);
                        SharedPreferences.Editor edit = spLogin.edit();
                        edit.putString("username", phone);
                        edit.putString("password", password);
                        edit.putString("role", role);
                        edit.putBoolean("isAutoLogin", true);
                        // commit writes synchronously, so the credentials and auto-login flag are
                        // stored before the activity finishes.
                        edit.commit();
                        // The global role comes from the server record, while the preferences keep
                        // the role chosen on this screen.
                        Globalvariate.setRole(login.getData().get(0).getRole());
                        Globalvariate.setState(login.getData().get(0).getStatus());
                        Globalvariate.setUsername(phone);
                        Globalvariate.setPassword(password);
                        Globalvariate.setId(login.getData().get(0).getId());
                        Globalvariate.setCity(login.getData().get(0).getCity());
                        // Falls back to the account's username when the record has no real name.
                        if (login.getData().get(0).getRealname() != null) {
                            Globalvariate.setRealname(login.getData().get(0).getRealname());
                        } else {
                            Globalvariate.setRealname(login.getData().get(0).getUsername());
                        }
                        // The lx_address value is kept only for role "2" accounts.
                        if (login.getData().get(0).getRole().equals("2")) {
                            Globalvariate.setLx_address(login.getData().get(0).getLx_address());
                        }
                        // The avatar is the head path, or else the first comma-separated entry of
                        // place, with its first two characters dropped and the rest appended to
                        // the server base path. For example, a head of "./img/a.png" gives base +
                        // "/img/a.png". An empty head with an empty place gives an empty avatar.
                        if (StringUtils.isNotEmpty(login.getData().get(0).getHead())) {
                            Globalvariate.setAvatar("http://api.server.example/etxcweb/etweb" + login.getData().get(0).getHead().substring(2));
                        } else {
                            String places = login.getData().get(0).getPlace();
                            if (!places.equals("")) {
                                String[] place = places.split(",");
                                Globalvariate.setAvatar("http://api.server.example/etxcweb/etweb" + place[0].substring(2));
                            } else {
                                Globalvariate.setAvatar("");
                            }
                        }
                        // The chat nickname is the real name for role "1" and jxname for role "2";
                        // any other role skips the chat login.
                        if (login.getData().get(0).getRole().equals("1")) {
                            signInEase(phone, login.getData().get(0).getRealname());
                        } else if (login.getData().get(0).getRole().equals("2")) {
                            signInEase(phone, login.getData().get(0).getJxname());
                        }
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // MainActivity starts without waiting for the chat login, and finish
                        // removes this screen from the back stack.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // Shows the server message followed by a hint to register first.
                        Toast.makeText(LoginActivity.this, login.getMessage() + "," + "如果您是第一次使用本系统，请先注册", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "onError: " + ex);
                    HTTPUtils.onHttpErrorTip(LoginActivity.this, ex);
                    dialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Unpacks an IPv4 address stored low byte first. For example, 0x0100A8C0 gives 192.168.0.1.
     * Masking each shifted value with 0xFF keeps the sign extension of negative ints out of the
     * result.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the first non-loopback address found, scanning interfaces in order, and that address
     * may be IPv6. It returns null when there is none or when reading the interfaces throws
     * SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtils.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

}
