/*
 * Shows the room name and amount passed in the intent and, when the WeChat Pay button is tapped,
 * posts the student's sid and the amount to the server to create an order. The data object of the
 * reply fills a PayReq, which the WeChat SDK hands to the WeChat app after registering the
 * returned appid. The order number and signature are kept in static fields for the payment result
 * screen. Any other click finishes this screen.
 */
package com.velsadex.gdele.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.MyWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式：微信支付下单并调起微信
 */
public class SelectWayActivity extends BaseActivity implements View.OnClickListener {

	// 支付结果页(WXPayEntryActivity)用以查询订单并关闭本页
	public static SelectWayActivity activity;
	/**
	 * Overwritten by each order reply that parses, so they refer to the latest such order.
	 */
	public static String out_trade_no;
	public static String sign;

	private String number; // 充值金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_way);
		// A later instance of this screen replaces the one held here.
		activity = this;

		// Passed to the server unchanged, with no check that it is a valid amount.
		number = getIntent().getStringExtra("number");
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("选择支付方式");
		((TextView) findViewById(R.id.selway_nodename_tv)).setText("用电单位：" + getIntent().getStringExtra("nodename"));
		((TextView) findViewById(R.id.selway_number_tv)).setText("充值金额：" + number + "元");
		findViewById(R.id.title_bar_return_iv).setOnClickListener(this);
		findViewById(R.id.selway_wxpay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selway_wxpay_btn) {
			operateWithServer();
		} else {
			finish();
		}
	}

	/**
	 * 向服务器下单，再以返回的参数调起微信支付
	 */
	private void operateWithServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The sid comes from GlobalParams.sp and defaults to 0 when none is stored, so
		// SystemParams.init must already have run.
		params.addBodyParameter("sid", "" + GlobalParams.sp.getInt("sid", 0));
		params.addBodyParameter("number", number);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://campus-app.example/pay/wxpay/order.xs", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyWindowManager.showToast(SelectWayActivity.this, "与服务器连接失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					// A reply that isn't JSON, or that lacks the data object or any field read
					// below, ends in the catch with the order-failed toast.
					JSONObject data = new JSONObject(res.result).getJSONObject("data");
					out_trade_no = data.getString("out_trade_no");
					sign = data.getString("sign");
					PayReq req = new PayReq();
					req.appId = data.getString("appid");
					req.partnerId = data.getString("partnerid");
					req.prepayId = data.getString("prepayid");
					req.packageValue = data.getString("package");
					req.nonceStr = data.getString("noncestr");
					req.timeStamp = data.getString("timestamp");
					req.sign = sign;
					IWXAPI api = WXAPIFactory.createWXAPI(SelectWayActivity.this, req.appId);
					api.registerApp(req.appId);
					// sendReq returns false when the request could not be handed to WeChat, which
					// the toast puts down to it not being installed.
					if (!api.sendReq(req)) {
						MyWindowManager.showToast(SelectWayActivity.this, "无法调起微信支付，请确认已安装微信！");
					}
				} catch (JSONException e) {
					MyWindowManager.showToast(SelectWayActivity.this, "下单失败，请稍候再试！");
				}
			}
		});
	}
}
