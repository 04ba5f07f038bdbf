/*
 * Collects the registration fields, checks them locally in a fixed order, and posts them to the
 * server. startRegist trims each input into the activity's fields and stops at the first failed
 * check with a toast and focus on that input. Only when every check passes does it schedule
 * operateWithServer, which sends the values stored in those fields. The response body is compared
 * as a whole string against fixed JSON texts, and on success or an already-activated account the
 * screen closes.
 */
package com.velsadex.gdele.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.MyWindowManager;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText codeEt, pwdEt, phoneEt, usernameEt, repwdEt; // 输入框
	/**
	 * Filled by startRegist and read by operateWithServer, so startRegist must run first for the
	 * request to carry current input.
	 */
	private String code, pwd, phone, username; // 输入信息
	/**
	 * A new Handler is made on each passing submit; because it is created in the click handler on
	 * the main thread, its runnable runs on the main queue after onClick returns.
	 */
	private Handler mHandler; // 主线程消息处理

	private LinearLayout registBtnLl; // 确定
	private TextView loginView; // 登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		bindView();
	}

	/**
	 * 绑定控件控件
	 */
	private void bindView() {
		registBtnLl = findViewById(R.id.regist_btn_ll);

		codeEt = findViewById(R.id.regist_code_et);
		usernameEt = findViewById(R.id.regist_username_et);
		phoneEt = findViewById(R.id.regist_idcode_et);
		pwdEt = findViewById(R.id.regist_pwd_et);
		repwdEt = findViewById(R.id.regist_repwd_et);
		loginView = findViewById(R.id.login_regist_btn);

		loginView.setOnClickListener(this);
		registBtnLl.setOnClickListener(this);
		findViewById(R.id.title_bar_return_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn_ll: // 注册
			startRegist();
			break;
		// Both the login link and the back arrow fall through to startLoginActivity.
		case R.id.login_regist_btn: // 登录
		case R.id.title_bar_return_iv: // 返回
			startLoginActivity();
			break;
		}
	}

	/**
	 * 向服务器进行注册
	 */
	private void startRegist() {
		code = codeEt.getText().toString().trim();
		username = usernameEt.getText().toString().trim();
		phone = phoneEt.getText().toString().trim();
		pwd = pwdEt.getText().toString().trim();
		// Trimming both sides means "abc " and "abc" count as matching passwords.
		String repwd = repwdEt.getText().toString().trim();
		// The first failure wins: with both student number and phone empty, only the student
		// number toast is shown.
		if ("".equals(code)) {
			MyWindowManager.showToast(this, "请输入学号！");
			codeEt.requestFocus();
		} else if ("".equals(username)) {
			MyWindowManager.showToast(this, "请输入姓名！");
			usernameEt.requestFocus();
		} else if ("".equals(phone)) {
			MyWindowManager.showToast(this, "请输入手机号！");
			phoneEt.requestFocus();
		} else if ("".equals(pwd)) {
			MyWindowManager.showToast(this, "请输入密码！");
			pwdEt.requestFocus();
		} else if (!pwd.equals(repwd)) {
			MyWindowManager.showToast(this, "两次密码不一致！");
			repwdEt.requestFocus();
		} else {
			mHandler = new Handler();
			mHandler.post(new Runnable() {
				public void run() {
					operateWithServer();
				}
			});
		}
	}

	/**
	 * 与服务器进行交互
	 */
	private void operateWithServer() {
		// 构建请求对象以保存请求参数
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("sname", username);
		params.addBodyParameter("pwd", pwd);
		// 以POST方式提交请求
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://campus-power.example/app/regist.xs", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("RegistLog->error msg:", msg);
				MyWindowManager.showToast(RegistActivity.this, "与服务器连接失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				Log.i("RegistLog->res.result:", res.result);
				// The match is on the exact text, so a body such as {"code": 201} with a space
				// falls through to the generic failure toast.
				if ("{\"code\":201}".equals(res.result)) {
					MyWindowManager.showToast(RegistActivity.this, "注册成功,请登录！");
					finish();
				} else if ("{\"code\":1001}".equals(res.result)) {
					MyWindowManager.showToast(RegistActivity.this, "账号不存在！");
				} else if ("{\"code\":1002}".equals(res.result)) {
					MyWindowManager.showToast(RegistActivity.this, "账号已激活，请登录！");
					finish();
				} else {
					MyWindowManager.showToast(RegistActivity.this, "注册失败，请稍候再试！");
				}
			}
		});
	}

	/**
	 * 跳转到登录页面
	 */
	private void startLoginActivity() {
		// Only finishes, so whatever screen is below on the back stack reappears; no new login
		// screen is started.
		finish();
	}

}
