/*
 * Splash screen that plays an animation and then routes the user. A first launch goes to
 * GuideActivity, a stored auto-login goes through a network login to MainActivity, and every other
 * case goes to LoginActivity. The first-launch flag and the saved credentials live in two separate
 * SharedPreferences files. A successful login fills the Globalvariate session values from the
 * first entry of the response data and starts a chat login without waiting for it. Each branch
 * finishes this activity, so back does not return to the splash.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.DemoDBManager;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.ixdarel.android.esd.ui.mode.Login;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.message.UmengRegistrar;

import java.net.SocketTimeoutException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WellcomeActivity extends AppCompatActivity {

    private ImageView mImLoding;
    private String TAG = getClass().getCanonicalName();
    /**
     * Set in AutoLogin before signIn runs, and the login success callback writes through it.
     */
    private SharedPreferences spLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome);
        mImLoding = (ImageView) findViewById(R.id.im_loding);
        /**
         * 启动动画
         */
        imageAnimation();
    }

    /**
     * 图片动画
     */
    private void imageAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.login);
        mImLoding.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // "isfirst" defaults to true, so a fresh install sees the guide once. The flag is
                // set to false right after the guide is started.
                SharedPreferences sp = getSharedPreferences("hasguide", MODE_PRIVATE);
                boolean isFirst = sp.getBoolean("isfirst", true);
                if (isFirst) {
                    Intent intent = new Intent(WellcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    sp.edit().putBoolean("isfirst", false).apply();
                    finish();
                } else {
                    /**
                     * 自动登陆
                     */
                    AutoLogin();
                }
            }
        });
    }

    /**
     * 自动登录
     */
    private void AutoLogin() {

        spLogin = getSharedPreferences(Constant.VAL.SP_LOGINDATA, MODE_PRIVATE);
        String spUsername = spLogin.getString("username", "");
        String spPassword = spLogin.getString("password", "");
        String spRole = spLogin.getString("role", "");
        boolean isAutoLogin = spLogin.getBoolean("isAutoLogin", false);
        // Auto-login needs all three stored strings to be non-empty and the isAutoLogin flag to be
        // true. Otherwise the manual login screen opens.
        if (!StringUtils.isEmpty(spUsername) && !StringUtils.isEmpty(spPassword) && !StringUtils.isEmpty(spRole) && isAutoLogin) {
            signIn(spUsername, spPassword, spRole);
        } else {
            startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 用户登录对接
     *
     * @param phone 用户手机号码
     */
    private void signIn(final String phone, final String password, final String role) {
        // The push registration id is sent as device_num.
        String device_token = UmengRegistrar.getRegistrationId(this);
        Log.e(TAG, "device_token: " + device_token);
        String url = "http://api.example/etxcweb/etweb/Base/login";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role", role);
        // Role "1" sends the id as "phone" and role "2" as "username". Any other role sends
        // neither field.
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                Login login = GsonUtils.parseJSON(result, Login.class);
                if (login.getCode().equals("1")) {
                    /**
                     * 账号密码正确,登录环信
                     */
                    signInEase(phone);
                    SharedPreferences.Editor edit = spLogin.edit();
                    edit.putBoolean("isAutoLogin", true);
                    edit.commit();
                    // Every session field is read from the first entry of data, which must be
                    // non-empty when code is "1".
                    Globalvariate.setRole(login.getData().get(0).getRole());
                    Globalvariate.setState(login.getData().get(0).getStatus());
                    Globalvariate.setUsername(phone);
                    Globalvariate.setPassword(password);
                    Globalvariate.setId(login.getData().get(0).getId());
                    Globalvariate.setCity(login.getData().get(0).getCity());
                    // When realname is null, the display name falls back to the username.
                    if (login.getData().get(0).getRealname() != null) {
                        Globalvariate.setRealname(login.getData().get(0).getRealname());
                    } else {
                        Globalvariate.setRealname(login.getData().get(0).getUsername());
                    }
                    if (StringUtils.isNotEmpty(login.getData().get(0).getHead())) {
                        // substring(2) drops the first two characters of the returned path before
                        // joining it to the base. For example, a head of "./up/a.jpg" becomes base
                        // + "/up/a.jpg".
                        Globalvariate.setAvatar("http://api.example/etxcweb/etweb" + login.getData().get(0).getHead().substring(2));
                    } else {
                        // Without a head image, the first comma-separated place entry is used the
                        // same way, and an empty place gives an empty avatar. place must be
                        // non-null here.
                        String places = login.getData().get(0).getPlace();
                        if (!places.equals("")) {
                            String[] place = places.split(",");
                            Globalvariate.setAvatar("http://api.example/etxcweb/etweb" + place[0].substring(2));
                        } else {
                            Globalvariate.setAvatar("");
                        }
                    }
                    startActivity(new Intent(WellcomeActivity.this, MainActivity.class));
                    finish();
                } else {
                    // On a server rejection the message is shown and the app falls back to manual
                    // login. The stored credentials are left in place.
                    Toast.makeText(WellcomeActivity.this, login.getMessage(), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"onError: " + ex);
                // Timeouts and HTTP errors each show their own toast. Any other error goes to the
                // login screen without a message.
                if (ex instanceof SocketTimeoutException){
                    Toast.makeText(WellcomeActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof HttpException){
                    Toast.makeText(WellcomeActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * 环信登录方法
     *
     * @param currentUsername
     */
    private void signInEase(String currentUsername) {

        // Automatically logging on does not need to open the database
        DemoDBManager.getInstance().closeDB();
        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        // The chat password is the username followed by "123", not the app password. On success
        // all conversations are loaded, and errors are only logged, so the app login stays in
        // effect.
        EMClient.getInstance().login(currentUsername, currentUsername + "123", new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e(TAG, "环信登录: " + "onSuccess");
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            @Override
            public void onProgress(int progress, String status) {

                LogUtils.e(TAG, "环信登录: " + "onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                LogUtils.e(TAG, "环信登录: " + "onError" + code);
            }
        });
    }
}
