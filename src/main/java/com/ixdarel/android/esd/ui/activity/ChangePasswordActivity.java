/*
 * Validates an old password and a new password typed twice, then sends both to the server in a GET
 * request with each value percent-encoded into the path. If the server answers with code "1", a
 * dialog appears, and its button starts reLogin. reLogin starts the chat SDK login and an HTTP
 * login with the new password at the same time. When the HTTP login succeeds, the username and new
 * password are written to shared preferences and to Globalvariate, and the screen closes. reLogin
 * reads the new password from the input field again, so that field must still hold the submitted
 * value when the dialog button is pressed.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.DemoDBManager;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.mode.Login;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.message.UmengRegistrar;

import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePasswordActivity extends BaseActivity{
	//	修改密码
	private EditText etOldpass,etPassword,etPasswordAgain;
	/**
	 * Tag for log calls, taken from the runtime class's canonical name.
	 */
	private String TAG = getClass().getCanonicalName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}
	
	@Override
	protected void initView() {
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.changepws_titile);
		title.setTitle("修改密码");
		title.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) { finish(); }
		});
		
		etOldpass = (EditText) findViewById(R.id.et_oldpass);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
		Button submit = (Button) findViewById(R.id.btn_submit);
		// The activity itself is the click listener, so a tap on submit runs onClick below.
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The checks run in this order, and only the first one that fails shows a toast, so
		// nothing is sent. For example, new "abcdef" with confirm "abcdeg" passes the empty and
		// full-char checks and stops at the mismatch. Two matching "abc" entries get through the
		// mismatch check and stop at the length check.
		String oldPass = etOldpass.getText().toString();
		String newPass = etPassword.getText().toString();
		String confirmPass = etPasswordAgain.getText().toString();
		if (oldPass.equals("")) {
			Toast.makeText(this,"输入旧密码",Toast.LENGTH_SHORT).show();
		} else if (newPass.equals("")) {
			Toast.makeText(this,"输入新密码",Toast.LENGTH_SHORT).show();
		} else if (confirmPass.equals("")) {
			Toast.makeText(this,"输入确认密码",Toast.LENGTH_SHORT).show();
		} else if(StringUtils.hasFullChar(newPass)){
			Toast.makeText(this,"密码中不能含有中文",Toast.LENGTH_SHORT).show();
		} else if(StringUtils.hasFullChar(confirmPass)){
			Toast.makeText(this,"密码中不能含有中文",Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(confirmPass)) {
			Toast.makeText(this,"两次输入的新密码不一致",Toast.LENGTH_SHORT).show();
		} else if(newPass.length()<6 || confirmPass.length()<6){
			Toast.makeText(this,"输入密码少于6位",Toast.LENGTH_SHORT).show();
		} else {
			// Uri.encode escapes characters such as '/', so a password that contains one stays
			// inside its own path segment instead of splitting the path.
			String url = "http://api.example/etxcweb/etweb/ChangePwd/change/oldpwd/" + Uri.encode(oldPass) + "/newpwd/" + Uri.encode(newPass);
			RequestParams params = new RequestParams(url);
			x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LogUtils.e(TAG, "onSuccess: " + result);
					TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
					// A server code of "1" means the change succeeded. The re-login only starts
					// after the user confirms the dialog.
					if(tipData.getCode().equals("1")){
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle("修改密码").setMessage("修改成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										reLogin();
									}}).create().show();
					}else if(tipData.getCode().equals("-1")){
						Toast.makeText(ChangePasswordActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(ChangePasswordActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					HTTPUtils.onHttpErrorTip(ChangePasswordActivity.this, ex);
				}

				@Override public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}
				@Override public void onFinished() {}
			});

		}
	}

	/**
	 * 使用新密码重新登录
	 */
	private void reLogin(){
		// These values are final so the callbacks below can use them. The password comes from the
		// new-password field, which nothing clears after submit.
		final String phone = Globalvariate.getUsername();
		final String password = etPassword.getText().toString();
		String role = Globalvariate.getRole();
		final String device_token = UmengRegistrar.getRegistrationId(this);
		// Both onSuccess and onError of the login request dismiss this dialog.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The chat login runs separately from the HTTP login, and its outcome has no effect on
		// what happens here.
		signInEase(phone,password);
		String url = "http://api.example/etxcweb/etweb/Base/login";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("role",role);
		// Role "1" sends the account as "phone" and role "2" sends it as "username". Any other
		// role sends neither field.
		if(role.equals("1")){
			params.addBodyParameter("phone",phone);
		}else if(role.equals("2")){
			params.addBodyParameter("username",phone);
		}
		params.addBodyParameter("password",password);
		params.addBodyParameter("device_num",device_token);
		params.addBodyParameter("unit_type","1");
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.e(TAG, "onSuccess: " + result);
				Login login = GsonUtils.parseJSON(result,Login.class);
				// Credentials are saved only when the login code is "1". commit writes them
				// synchronously before the screen closes. On any other code a toast is shown and
				// the screen stays open.
				if(login.getCode().equals("1")){
					// 记录登录状态
					SharedPreferences spLogin = getSharedPreferences(Constant.VAL.SP_LOGINDATA,MODE_PRIVATE);
					SharedPreferences.Editor edit = spLogin.edit();
					edit.putString("username",phone);
					edit.putString("password",password);
					edit.commit();
					Globalvariate.setUsername(phone);
					Globalvariate.setPassword(password);
					finish();
				}else{
					Toast.makeText(ChangePasswordActivity.this,login.getMessage(),Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e(TAG, "onError: " + ex);
				// A timeout and an HttpException each get their own toast. Every other error is
				// only logged. The dialog is dismissed in all cases.
				if (ex instanceof SocketTimeoutException) {
					Toast.makeText(ChangePasswordActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
				}
				if (ex instanceof HttpException) {
					Toast.makeText(ChangePasswordActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}

			@Override public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}
			@Override public void onFinished() {}
		});
	}
	/**
	 * 登录环信服务器
	 */
	private void signInEase(String currentUsername, String currentPassword) {
		// Closes the local database before the user name is switched to the one about to log in.
		DemoDBManager.getInstance().closeDB();
		// reset current user name before login
		DemoHelper.getInstance().setCurrentUserName(currentUsername);

		// On success, all stored conversations are loaded into memory. Progress and errors are
		// only logged.
		EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtils.e(TAG, "环信登录: onSuccess");
				EMClient.getInstance().chatManager().loadAllConversations();
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.e(TAG, "环信登录: onProgress");
			}

			@Override
			public void onError(final int code, final String message) {
				LogUtils.e(TAG, "环信登录: onError" + code);
			}
		});
	}
}
