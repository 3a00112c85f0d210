/*
 * Collects a phone number, an SMS code and a password entered twice, then moves on to role
 * selection. Typing the 11th character triggers checkPhoneNum, which asks the server whether the
 * number can be used and enables the get-code button if so. getCode asks the server to send a
 * code, keeps the code it returns in mCodeFromService, and runs a 60-second countdown on the
 * button. submit validates the fields locally and compares the typed code with the stored one
 * before starting RegisterChooseIDActivity with the phone and password. The phone check and the
 * countdown share isPhoneAvailable and isThreadEnd. The countdown stops when the number becomes
 * unavailable, and the check re-enables the button only when no countdown is running.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixdarel.android.esd.utils.NetCheck;
import com.ixdarel.android.esd.utils.StringUtils;

public class RegisterGetcaptchaActivity extends BaseActivity {
    private EditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private EditText mPassword_again;
    private Button mGetCode;
    /**
     * Code returned by a successful send. It stays null until then, so submit rejects any typed
     * code before a send succeeds.
     */
    private String mCodeFromService;
    /**
     * True when no countdown is running. Only when it is true can a phone check re-enable the
     * button and set isPhoneAvailable.
     */
    private boolean isThreadEnd;
    private Button submit;
    /**
     * Result of the last phone check that updated it. The countdown keeps ticking only while this
     * stays true.
     */
    private boolean isPhoneAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_getcaptcha);
        initView();
        initEvent();
    }

    private void initEvent() {
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the text length becomes exactly 11, including edits that return
                // to 11. Other lengths neither re-check the number nor disable the button.
                if (mPhone.getText().length() == 11) {
                    checkPhoneNum();
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Must start true, or the first successful phone check would never enable the get-code
        // button.
        isThreadEnd = true;
        EsdTitleBar esdTitleBar = (EsdTitleBar) findViewById(R.id.getcode_titile_bar);
        esdTitleBar.setTitle("获取验证码");
        esdTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhone = (EditText) findViewById(R.id.et_phone);
        mCode = (EditText) findViewById(R.id.et_code);
        mPassword = (EditText) findViewById(R.id.et_password);
        mPassword_again = (EditText) findViewById(R.id.et_password_again);
        mGetCode = (Button) findViewById(R.id.btn_getcode);
        mGetCode.setOnClickListener(this);
        // Starts locked. It is unlocked by a successful phone check, the end of a countdown, or a
        // failed or refused send.
        mGetCode.setEnabled(false);
        mGetCode.setText("获取验证码");
        mGetCode.setBackgroundResource(R.drawable.esd_btn_getcode_delay);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        submit = (Button) findViewById(R.id.btn_submit);
        submit.setEnabled(false);
        submit.setOnClickListener(this);
        // Submit is usable only while the agreement box is checked, and unchecking locks it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.esd_btn_nexton);
                } else {
                    submit.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.esd_btn_nextoff);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_getcode:
                String ph = mPhone.getText().toString();
                // The format is checked locally first. The button is then locked until a getCode
                // callback or the countdown unlocks it, which blocks repeated sends.
                if (StringUtils.isTrueMobile(ph)) {
                    mGetCode.setEnabled(false);
                    mGetCode.setBackgroundResource(R.drawable.esd_btn_getcode_delay);
                    mGetCode.setText("发送中");
                    getCode(ph);
                } else {
                    Toast.makeText(this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_agreement:
                // The agreement page opens only when a network connection is present, with "1"
                // passed as the type extra.
                if (NetCheck.checkNet(this)) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void checkPhoneNum() {
        String ph = mPhone.getText().toString();
        // The number is URI-encoded into the last path segment.
        String url = "http://api.service.example/etxcweb/etweb/base/checkname/name/" + Uri.encode(ph);
        HTTPUtils.get(this, url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(String s) {
                TipDataList data = GsonUtils.parseJSON(s, TipDataList.class);
                // Code "1" means usable. The button and isPhoneAvailable change only if no
                // countdown is running, so a check during a countdown just shows the message.
                if (data.getCode().equals("1")) {
                    Toast.makeText(RegisterGetcaptchaActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                    if (isThreadEnd) {
                        mGetCode.setEnabled(true);
                        mGetCode.setText("");
                        mGetCode.setBackgroundResource(R.drawable.esd_btn_getcode);
                        isPhoneAvailable = true;
                    }
                } else if (data.getCode().equals("0")) {
                    Toast.makeText(RegisterGetcaptchaActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
                    mGetCode.setEnabled(false);
                    mGetCode.setText("获取验证码");
                    mGetCode.setBackgroundResource(R.drawable.esd_btn_getcode_delay);
                    isPhoneAvailable = false;

                }
            }
        });

    }

    /**
     * 提交信息跳转到下一步骤
     */
    private void submit() {
        String phone = mPhone.getText().toString();
        String code = mCode.getText().toString();
        String password = mPassword.getText().toString();
        String repassword = mPassword_again.getText().toString();

        // Checks run in order and only the first failure is shown. For example, a 10-digit phone
        // number with an empty password reports only the phone number.
        if (phone.length() != 11) {
            Globalvariate.Toast(this, "请输入11位电话号码");

        } else if (code.equals("")) {
            Globalvariate.Toast(this, "请输入验证码");

        } else if (password.equals("")) {
            Globalvariate.Toast(this, "请输入密码");

        } else if (password.length() < 6) {
            Globalvariate.Toast(this, "密码不少于6位");

        } else if (!password.equals(repassword)) {
            Globalvariate.Toast(this, "密码不一致");

        } else {
            // The typed code must equal the one the server returned, with no further request.
            // finish removes this screen, so going back from role selection does not return here.
            if (code.equals(mCodeFromService)) {
                Intent intent = new Intent(this, RegisterChooseIDActivity.class);
                intent.putExtra("role", "1");
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("captcha", mCodeFromService);
                startActivity(intent);
                finish();
            } else {
                Globalvariate.Toast(this, "验证码错误");
            }
        }
    }


    /**
     * 请求服务器向手机发送验证码
     *
     * @param ph 手机号码
     */
    public void getCode(String ph) {
        // The number and a fixed type segment form the request path.
        String url = "http://api.service.example/etxcweb/etweb/SendMsg/sendtomsg/m/" + ph + "/type/1";
        HTTPUtils.get(this, url, new VolleyListener() {
            @Override
            public void onResponse(String s) {
                ReturnInfo returnInfo = GsonUtils.parseJSON(s, ReturnInfo.class);
                LogUtils.e("getCode", "code: " + returnInfo.code);
                // Comparing from the literal side tolerates a missing code field in the response.
                if ("1".equals(returnInfo.code)) {
                    mCodeFromService = returnInfo.data;
                    Toast.makeText(RegisterGetcaptchaActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();

                    mGetCode.postDelayed(new Runnable() {
                        // Counts down per tick. i starts at 60, the first run shows 59, and each
                        // later run shows one less. The 60th run, about 59 seconds after the send,
                        // reaches 0, unlocks the button and marks the countdown as ended.
                        int i = 60;

                        @Override
                        public void run() {
                            if (isPhoneAvailable) {
                                i--;
                                mGetCode.setText(i + "秒后重试");
                                if (i == 0) {
                                    mGetCode.setEnabled(true);
                                    mGetCode.setBackgroundResource(R.drawable.esd_btn_getcodeagain);
                                    mGetCode.setText("");
                                    isThreadEnd = true;
                                } else {
                                    // Reset on each tick so a phone check made during the
                                    // countdown leaves the button alone.
                                    isThreadEnd = false;
                                    mGetCode.postDelayed(this, 1000);
                                }
                            } else { // 号码改为已注册的号码，倒计时停止，换回可用号码时可重新获取
                                // The button is not unlocked here. Because isThreadEnd is now
                                // true, a later successful phone check unlocks it.
                                isThreadEnd = true;
                            }
                        }
                    }, 0);
                } else if ("0".equals(returnInfo.code)) {
                    // Send refused: shows the server's message and unlocks the button at once.
                    // mCodeFromService keeps any earlier value.
                    Toast.makeText(RegisterGetcaptchaActivity.this, returnInfo.message, Toast.LENGTH_SHORT).show();
                    mGetCode.setEnabled(true);
                    mGetCode.setBackgroundResource(R.drawable.esd_btn_getcodeagain);
                    mGetCode.setText("");
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure also unlocks the button for another attempt, with no
                // countdown.
                Toast.makeText(RegisterGetcaptchaActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                mGetCode.setEnabled(true);
                mGetCode.setBackgroundResource(R.drawable.esd_btn_getcodeagain);
                mGetCode.setText("");
            }
        });

    }

    /**
     * Filled by Gson from the send response by field name. data becomes mCodeFromService when code
     * is "1", and message is shown when code is "0".
     */
    private class ReturnInfo {
        public String code;
        public String data;
        public String message;
    }

}
