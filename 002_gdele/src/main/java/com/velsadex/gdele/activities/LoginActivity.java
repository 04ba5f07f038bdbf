/*
 * Signs the user in. startLogin checks the trimmed inputs and queues operateWithServer, which
 * posts them to the login endpoint. Known error bodies show a toast. Any other reply has its data
 * object copied into GlobalParams.sp, the preferences IndexActivity reads sid, sname, nid, college
 * and photo from; MyActivity then opens and this screen finishes. The register link opens
 * RegistActivity.
 */
package com.velsadex.gdele.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.velsadex.gdele.MyActivity;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.MyWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText usernameEt, pwdEt;
	private LinearLayout loginBtnLl;
	private TextView registView;
	/**
	 * Trimmed input captured by startLogin and read by operateWithServer, so each request sends
	 * what was typed at the latest valid tap.
	 */
	private String username, pwd;
	/**
	 * Recreated on each valid tap; it is only used to queue the request.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		bindView();
	}

	/**
	 * 绑定组件
	 */
	private void bindView() {
		usernameEt = findViewById(R.id.login_username_et);
		pwdEt = findViewById(R.id.login_pwd_et);
		loginBtnLl = findViewById(R.id.login_btn_ll);
		registView = findViewById(R.id.login_regist_btn);

		registView.setOnClickListener(this);
		loginBtnLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_ll:
			startLogin();
			break;
		case R.id.login_regist_btn:
			startRegistActivity();
			break;
		default:
			break;
		}
	}

	private void startLogin() {
		// Input is trimmed, so a field holding only spaces counts as empty; the username is
		// checked first and takes the focus when both are blank.
		username = usernameEt.getText().toString().trim();
		pwd = pwdEt.getText().toString().trim();
		if ("".equals(username)) {
			MyWindowManager.showToast(LoginActivity.this, "请输入学号或手机号！");
			usernameEt.requestFocus();
		} else if ("".equals(pwd)) {
			MyWindowManager.showToast(LoginActivity.this, "请输入密码！");
			pwdEt.requestFocus();
		} else {

			// The handler is created on the UI thread, and post runs operateWithServer there after
			// the click callback returns; the HTTP call itself replies through callbacks.
			mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					operateWithServer();
				}
			});

		}
	}

	/**
	 * Error replies are matched as exact strings. Any other body that carries the user's data,
	 * including the same code with different spacing or an unknown code, is treated as a
	 * successful login.
	 */
	private void operateWithServer() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", this.username);
		params.addBodyParameter("pwd", this.pwd);

		http.send(HttpRequest.HttpMethod.POST,
				"https://service.example/app/login.xs", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows a toast and leaves the stored session untouched.
						MyWindowManager.showToast(LoginActivity.this, "与服务器连接失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String code = responseInfo.result;
						if ("{\"code\":1001}".equals(code)) {
							MyWindowManager.showToast(LoginActivity.this, "账号不存在！");
						} else if ("{\"code\":1003}".equals(code)) {
							MyWindowManager.showToast(LoginActivity.this, "密码不正确！");
						} else if ("{\"code\":1004}".equals(code)) {
							MyWindowManager.showToast(LoginActivity.this, "账号未激活，请先注册！");
						} else {
							SharedPreferences.Editor edit = GlobalParams.sp.edit();
							try {
								JSONObject jo = new JSONObject(responseInfo.result)
										.getJSONObject("data");
								// Keys are written in this order; a missing one stops the login
								// before anything is saved.
								edit.putInt("sid", jo.getInt("sid"));
								edit.putString("sname", jo.getString("sname"));
								// nid and account are optional in the response
								if (!jo.isNull("nid"))
									edit.putString("nid", jo.getInt("nid") + "");
								else
									edit.remove("nid");
								edit.putString("idcard", jo.getString("idcard"));
								edit.putString("gender", jo.getString("gender"));
								edit.putString("phone", jo.getString("phone"));
								edit.putString("email", jo.getString("email"));
								edit.putString("photo", jo.getString("photo"));
								edit.putString("ctime", jo.getString("ctime"));
								edit.putString("code", jo.getString("code"));
								edit.putString("college",
										jo.getString("college"));
								edit.putString("major", jo.getString("major"));
								if (!jo.isNull("account"))
									edit.putString("account",
											jo.getString("account"));
								else
									edit.remove("account");
								edit.putString("nickname",
										jo.getString("nickname"));
								// sid and state are stored as ints and the rest as strings, so
								// readers need the matching getter; IndexActivity reads sid with
								// getInt.
								edit.putInt("state", jo.getInt("state"));
								// commit writes synchronously, so MyActivity, opened next, reads
								// the new values.
								edit.commit();
							} catch (JSONException e) {
								e.printStackTrace();
								MyWindowManager.showToast(LoginActivity.this, "登录失败，请稍候再试！");
								return;
							}
							MyWindowManager.showToast(LoginActivity.this, "登录成功！");
							Intent i = new Intent(LoginActivity.this,
									MyActivity.class);
							startActivity(i);
							// Finishing takes the login screen off the back stack, so Back from
							// MyActivity does not return here.
							LoginActivity.this.finish();
						}
					}
				});
	}

	/**
	 * Registration runs in its own screen; this one stays underneath and is not finished.
	 */
	private void startRegistActivity() {
		startActivity(new Intent(this, RegistActivity.class));
	}
}
