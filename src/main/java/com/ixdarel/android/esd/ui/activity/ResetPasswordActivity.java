/*
 * Lets a user reset a forgotten password by phone: a verification code is requested for a valid
 * mobile number, then the new password is submitted with it. initView wires the title bar and both
 * buttons to onClick, which dispatches to getCode or submit. getCode stores the code the server
 * returns in mCodeFromService and runs a countdown on the get-code button. submit later checks the
 * typed code against that stored value before posting the phone and new password, so a successful
 * getCode call must come before submit can get past its checks.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.http.VolleyListener;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;


public class ResetPasswordActivity extends BaseActivity {
    private EditText etPhone, etCode, etPassword, etRepassword;
    private Button btnGetcode;
    private Button btnSubmit;
/**
 * Tag for the log lines written around the reset request in submit.
 */
private  String TAG = "ResetPasswordActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // initView has to run after setContentView, because it looks up every view in the inflated
        // layout.
        initView();
    }

    private void initEvent() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Caches the four input fields and registers this activity as the click listener for both
     * buttons; the title bar's left area closes the screen.
     */
    @Override
    protected void initView() {
        EsdTitleBar titleBar = (EsdTitleBar) findViewById(R.id.resetpws_titile_bar);
        titleBar.setTitle("重置密码");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRepassword = (EditText) findViewById(R.id.et_password_again);
        btnGetcode= (Button) findViewById(R.id.btn_getcode);
        btnGetcode.setOnClickListener(this);
        btnSubmit= (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    private void checkPhoneNum() {
        String ph = etPhone.getText().toString();
        String url = "http://api.school.example/etxcweb/etweb/base/checkname/name/" + ph;
        HTTPUtils.get(this, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                TipDataList tip = GsonUtils.parseJSON(response, TipDataList.class);
                Toast.makeText(ResetPasswordActivity.this, tip.getMessage(), Toast.LENGTH_LONG).show();
                if (tip.getCode().equals("1")) {
                    Toast.makeText(ResetPasswordActivity.this, tip.getMessage(), Toast.LENGTH_LONG).show();
                    btnGetcode.setEnabled(true);
                    btnGetcode.setText("");
                    btnGetcode.setBackgroundResource(R.drawable.esd_btn_getcode);

                } else if (tip.getCode().equals("0")) {
                    Toast.makeText(ResetPasswordActivity.this, tip.getMessage(), Toast.LENGTH_LONG).show();
                    btnGetcode.setEnabled(false);
                    btnGetcode.setText("获取验证码");
                    btnGetcode.setBackgroundResource(R.drawable.esd_btn_getcode_delay);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initView reach this switch; any other id matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_getcode:
                // The number is trimmed before validation, so spaces around it don't make a valid
                // mobile number fail isTrueMobile.
                String ph = etPhone.getText().toString().trim();
                if (StringUtils.isTrueMobile(ph)) {
                    getCode(ph);
                } else {
                    Toast.makeText(this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Code returned by the send-code request. It stays null until a response with code "1"
     * arrives, and each later successful request overwrites it.
     */
    private String mCodeFromService;

    private void getCode(String ph) {
        String url = "http://api.school.example/etxcweb/etweb/SendMsg/sendtomsg/m/" + ph + "/type/2";
        HTTPUtils.get(this, url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Globalvariate.onErrorResponseToast(ResetPasswordActivity.this);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e("getCode", response);
                // Gson fills the public fields of ReturnInfo; comparing as "1".equals(...) means a
                // response without a code field takes neither branch instead of throwing.
                ReturnInfo returnInfo = GsonUtils.parseJSON(response, ReturnInfo.class);
                if ("1".equals(returnInfo.code)) {
                    // Kept so that submit can compare it with what the user types into the code
                    // field.
                    mCodeFromService = returnInfo.data;

                    Globalvariate.Toast(ResetPasswordActivity.this, "验证码已发送");
                } else if ("0".equals(returnInfo.code)) {
                    Globalvariate.Toast(ResetPasswordActivity.this, "获取失败");
                }
                // The button is disabled whatever the response code was, so a failed send also
                // starts the countdown.
                btnGetcode.setEnabled(false);
                btnGetcode.setBackgroundResource(R.drawable.esd_btn_getcode_delay);

                // 60 second countdown before the button can request a new code
                btnGetcode.postDelayed(new Runnable() {
                    // The first run is posted with no delay and decrements before showing, so the
                    // label starts at 59 and reaches 0 after 59 further one-second posts, when the
                    // button is re-enabled and the loop stops.
                    int i = 60;

                    @Override
                    public void run() {
                        i--;
                        btnGetcode.setText(i + "秒后重试");
                        if (i == 0) {
                            btnGetcode.setEnabled(true);
                            btnGetcode.setBackgroundResource(R.drawable.esd_btn_getcodeagain);
                            btnGetcode.setText("");
                        } else {
                            // Reposting this same Runnable keeps the counter across ticks, because
                            // i lives in the anonymous instance.
                            btnGetcode.postDelayed(this, 1000);
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown; the request goes out only
     * when every check passes.
     */
    private void submit() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String repassword = etRepassword.getText().toString();
        // Empty fields are caught first so that the later length and match checks never see an
        // empty password or code.
        if (phone.equals("")) {
            Globalvariate.Toast(this, "请输入电话号码");
        } else if(code.equals("")){
            Globalvariate.Toast(this, "请输入验证码");
        }else if (password.equals("")) {
            Globalvariate.Toast(this, "请输入密码");
        } else if(StringUtils.hasFullChar(password)){
            Toast.makeText(ResetPasswordActivity.this, "密码中不能含有中文", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.hasFullChar(repassword)){
            Toast.makeText(ResetPasswordActivity.this, "密码中不能含有中文", Toast.LENGTH_SHORT).show();
        }else if(password.length() < 6 || password.length() < 6){
            Toast.makeText(ResetPasswordActivity.this, "输入密码少于6位", Toast.LENGTH_SHORT).show();
        }else if(!password.equals(repassword)){
            Globalvariate.Toast(this, "密码不一致");
        } else if(!code.equals(mCodeFromService)){
            Globalvariate.Toast(this, "验证码错误");
        }else {
            String url = "http://api.school.example/etxcweb/etweb/ForgetPwd/get/";
            // Only the phone and new password are posted; the verification code was checked
            // locally above and is not sent.
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("newpwd", password);
            HTTPUtils.post(this, url, params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.e(TAG, "onErrorResponse: "+volleyError );
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.e(TAG, "onResponse: "+response );
                    TipDataList tip = GsonUtils.parseJSON(response, TipDataList.class);
                    // Any code other than "1" shows the server's message and keeps the screen open
                    // for another try.
                    if (!tip.getCode().equals("1")) {
                        Toast.makeText(ResetPasswordActivity.this, tip.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On success the dialog's button dismisses the dialog and then finishes this
                    // activity.
                    new AlertDialog.Builder(ResetPasswordActivity.this).setTitle("修改密码").setMessage("修改成功").setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                }
            });
        }
    }

    /**
     * Shape of the send-code response; data carries the code that getCode saves into
     * mCodeFromService.
     */
    private class ReturnInfo {

        public String code;
        public String message;
        public String data;
    }


}
