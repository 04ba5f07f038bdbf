/*
 * Lets the user pick or type a charge amount and hands it, together with the user's power unit
 * name, to SelectWayActivity. onCreate binds the views and then starts an asynchronous POST with
 * the stored sid; its success callback fills nodename, saves it to shared preferences and shows
 * it. An amount chosen before that callback completes, or after a failed request, is passed on
 * with nodename still empty. startSelectPayWay closes this screen after launching the next.
 */
package com.velsadex.gdele.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.MyWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class SelectNumberActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv; // 返回按钮
	private TextView nodenameTv; // 用电单位
	private TextView tvTc1, tvTc2, tvTc3, tvTc4, tvTc5, tvTc6, tvTc7, tvTc8, tvTc9; // 金额
	private EditText numberEt; // 充值金额
	private Button numberBtn; // 确认金额

	/**
	 * Changed only by a successful parse in loadNodeName and passed unchanged as the nodename
	 * extra.
	 */
	private String nodename = ""; // 用户的用电单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_number);
		bindView();
		loadNodeName();// 查询用电单位
	}

	/**
	 * 加载用电单位名称
	 */
	private void loadNodeName() {
		// 构建请求对象以保存请求参数
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addBodyParameter("sid", "" + GlobalParams.sp.getInt("sid", 0));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://campus-power.example/app/fullname.xs", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure nodename stays empty and the label keeps whatever the layout set.
				MyWindowManager.showToast(SelectNumberActivity.this, "与服务器连接失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// The commit is in finally, so it runs even when parsing fails; the label then
				// and the payment keep the field's previous value.
				SharedPreferences.Editor edit = GlobalParams.sp.edit();
				try {
					JSONObject jsonobj = new JSONObject(res.result);
					// A body such as {"data":"X"} sets nodename to "X" and stores it under the
					// "nodename" key.
					nodename = jsonobj.getString("data");
					edit.putString("nodename", nodename);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					edit.commit();
				}
				// The label shows the field, the name that is passed on to the payment.
				nodenameTv.setText("用电单位：" + nodename);
			}
		});
	}

	/**
	 * 绑定按钮
	 */
	private void bindView() {
		backIv = findViewById(R.id.title_bar_return_iv);
		nodenameTv = findViewById(R.id.selnum_nodename_tv);
		tvTc1 = findViewById(R.id.selnum_tv_tc1);
		tvTc2 = findViewById(R.id.selnum_tv_tc2);
		tvTc3 = findViewById(R.id.selnum_tv_tc3);
		tvTc4 = findViewById(R.id.selnum_tv_tc4);
		tvTc5 = findViewById(R.id.selnum_tv_tc5);
		tvTc6 = findViewById(R.id.selnum_tv_tc6);
		tvTc7 = findViewById(R.id.selnum_tv_tc7);
		tvTc8 = findViewById(R.id.selnum_tv_tc8);
		tvTc9 = findViewById(R.id.selnum_tv_tc9);

		numberEt = findViewById(R.id.selnum_input_num);
		numberBtn = findViewById(R.id.selnum_input_btn);

		backIv.setOnClickListener(this);
		tvTc1.setOnClickListener(this);
		tvTc2.setOnClickListener(this);
		tvTc3.setOnClickListener(this);
		tvTc4.setOnClickListener(this);
		tvTc5.setOnClickListener(this);
		tvTc6.setOnClickListener(this);
		tvTc7.setOnClickListener(this);
		tvTc8.setOnClickListener(this);
		tvTc9.setOnClickListener(this);
		numberBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_return_iv:
			finish();
			break;
		case R.id.selnum_input_btn: // 已输入的其他金额
			// Only the length is checked and the text is not trimmed, so any non-empty text,
			// including a single space, is passed on unchanged.
			String chargeNumber = numberEt.getText().toString();
			if (chargeNumber.length() > 0) {
				startSelectPayWay(chargeNumber);
			} else {
				MyWindowManager.showToast(this, "请输入充值金额！");
			}
			break;
		// Preset amounts are passed as strings, the same form as a typed amount.
		case R.id.selnum_tv_tc1: // 金额10
			startSelectPayWay("10");
			break;
		case R.id.selnum_tv_tc2: // 金额20
			startSelectPayWay("20");
			break;
		case R.id.selnum_tv_tc3: // 金额30
			startSelectPayWay("30");
			break;
		case R.id.selnum_tv_tc4: // 金额50
			startSelectPayWay("50");
			break;
		case R.id.selnum_tv_tc5: // 金额100
			startSelectPayWay("100");
			break;
		case R.id.selnum_tv_tc6: // 金额200
			startSelectPayWay("200");
			break;
		case R.id.selnum_tv_tc7: // 金额500
			startSelectPayWay("500");
			break;
		case R.id.selnum_tv_tc8: // 金额1000
			startSelectPayWay("1000");
			break;
		case R.id.selnum_tv_tc9: // 金额2000
			startSelectPayWay("2000");
			break;
		}
	}

	/**
	 * 选择支付方式
	 */
	private void startSelectPayWay(String chargeMoney) {
		// Both extras are strings; finish after startActivity means going back from the payment
		// screen skips this one.
		Intent it = new Intent(this, SelectWayActivity.class);
		it.putExtra("nodename", nodename);
		it.putExtra("number", chargeMoney);
		startActivity(it);
		finish();
	}

}
