/*
 * Follows a charge from amount to credit against the local campus service. SelectNumberActivity
 * passes the amount and the room name to SelectWayActivity, which orders a WeChat payment and
 * keeps out_trade_no and sign in static fields. payResult replays WeChat's reply through the SDK's
 * own MMessageActV2.send into WXPayEntryActivity. Its text and closing depend on errCode and on
 * the service's answer for that order. Each test calls loggedIn first, so requests carry sid 1.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velsadex.gdele.activities.SelectNumberActivity;
import com.velsadex.gdele.activities.SelectWayActivity;
import com.velsadex.gdele.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CampusService;

/** Charge amount, the WeChat order and request, and the pay result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest extends AppTestSupport {

	@Test
	public void fixedOrTypedAmountGoesOnAndEmptyToasts() throws Exception {
		loggedIn();
		SelectNumberActivity fixed = open(SelectNumberActivity.class);
		// The room label is filled from an HTTP reply on another thread, so await pumps the main
		// looper until it shows building 1, room 101.
		await(() -> "用电单位：1号楼101室".equals(((TextView) fixed.findViewById(R.id.selnum_nodename_tv)).getText().toString()));
		fixed.findViewById(R.id.selnum_tv_tc5).performClick();
		Intent next = nextStarted(fixed);
		assertEquals(SelectWayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100", next.getStringExtra("number"));
		assertEquals("1号楼101室", next.getStringExtra("nodename"));
		// The selection screen finishes itself once it has started the payment screen.
		assertTrue(fixed.isFinishing());

		SelectNumberActivity typed = open(SelectNumberActivity.class);
		typed.findViewById(R.id.selnum_input_btn).performClick();
		// An empty amount only shows a toast and starts nothing, while a typed amount is passed on
		// as typed, decimals included.
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
		((EditText) typed.findViewById(R.id.selnum_input_num)).setText("12.5");
		typed.findViewById(R.id.selnum_input_btn).performClick();
		assertEquals("12.5", nextStarted(typed).getStringExtra("number"));
	}

	/** The intent that WeChat sends back, made by the SDK's own calls. */
	private static WXPayEntryActivity payResult(int errCode) {
		Application app = RuntimeEnvironment.getApplication();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = bundle;
		// send builds and starts the intent the way WeChat would; the shadow application records
		// it instead of launching it, so it is read back with getNextStartedActivity.
		MMessageActV2.send(app, args);
		// the mark that WeChat puts on the replies it sends
		Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	private static String result(WXPayEntryActivity activity) {
		return ((TextView) activity.findViewById(R.id.wx_payres_tx)).getText().toString();
	}

	@Test
	public void payOrdersSendsTheRequestAndConfirmsTheResult() throws Exception {
		loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWayActivity.class)
				.putExtra("nodename", "1号楼101室").putExtra("number", "50");
		SelectWayActivity way = Robolectric.buildActivity(SelectWayActivity.class, intent).setup().get();
		assertEquals("充值金额：50元", ((TextView) way.findViewById(R.id.selway_number_tv)).getText().toString());
		// The field is static and outlives earlier tests, so it is cleared first to prove that
		// this click's order sets it.
		SelectWayActivity.out_trade_no = null;
		way.findViewById(R.id.selway_wxpay_btn).performClick();
		// no WeChat app here: the SDK's sendReq answers false
		awaitToast("无法调起微信支付，请确认已安装微信！");
		// The order reply reached the app before sendReq failed: the service's GD-prefixed order
		// number and 32-hex-digit MD5 sign are stored.
		assertTrue(SelectWayActivity.out_trade_no.startsWith("GD"));
		assertTrue(SelectWayActivity.sign.matches("[0-9a-f]{32}"));

		// errCode -2 is a cancel: the screen says so and finishes itself, possibly after a delay,
		// hence await.
		WXPayEntryActivity cancelled = payResult(-2);
		assertEquals("支付取消，正在返回...", result(cancelled));
		await(cancelled::isFinishing);

		assertTrue(result(payResult(-1)).startsWith("支付发生异常"));

		// errCode 0 closes SelectWayActivity and queries the service. While the order is still
		// unpaid the service answers 202, the app shows a toast, and the result screen stays open.
		WXPayEntryActivity unpaid = payResult(0);
		assertEquals("支付成功，正在查询结果！", result(unpaid));
		assertTrue(way.isFinishing());
		awaitToast("充值未到账，请稍后查询！");
		assertFalse(unpaid.isFinishing());

		// After markPaid the same query gets 201, so this success shows a different toast and the
		// result screen finishes.
		CampusService.markPaid(SelectWayActivity.out_trade_no);
		WXPayEntryActivity paid = payResult(0);
		awaitToast("充值成功！");
		assertTrue(paid.isFinishing());
	}
}
