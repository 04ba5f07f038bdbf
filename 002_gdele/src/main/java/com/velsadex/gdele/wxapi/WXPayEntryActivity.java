/*
 * Receives the WeChat Pay result callback and shows it on a result screen. onCreate and
 * onNewIntent pass the launching intent to the IWXAPI, which calls back onResp with an errCode. A
 * cancel closes the screen after three seconds, and an error leaves its code and message on
 * screen. A success finishes SelectWayActivity and asks the server to confirm the top-up, using
 * the order number and sign held in SelectWayActivity's static fields; the screen closes only when
 * the server confirms.
 */
package com.velsadex.gdele.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velsadex.gdele.R;
import com.velsadex.gdele.activities.SelectWayActivity;
import com.velsadex.gdele.util.MyWindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    private TextView resultTx;
    private ImageView backIv;
    private static final String TAG = "WXPayEntryActivity";
    private static final int PAY_RESULT_OK = 0;//支付结果成功
    private static final int PAY_RESULT_CANCEL = -2;//支付取消
    private static final int PAY_RESULT_ERROR = -1;//支付错误

    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_result);

        resultTx = findViewById(R.id.wx_payres_tx);
        backIv = findViewById(R.id.title_bar_return_iv);
        backIv.setOnClickListener(this);

        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // handleIntent reads the payment result out of the intent and calls onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return_iv) {//返回
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when the activity is reused
        // rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("PayResult->resp:", resp.errCode + "");
        // Only errCode 0, -1 and -2 get their own handling, and any other code just shows the
        // response type.
        switch (resp.errCode) {
            case PAY_RESULT_CANCEL:
                resultTx.setText("支付取消，正在返回...");
                MyWindowManager.showToast(getApplicationContext(), "支付取消！");
                postDelayTask();//延时3秒后退出
                break;
            case PAY_RESULT_ERROR:
                // This branch neither closes the screen nor schedules a close, so the user leaves
                // with the back icon.
                resultTx.setText("支付发生异常，正在返回... errCode:" + resp.errCode + " errStr:" + resp.errStr);
                break;
            case PAY_RESULT_OK:
                //收到errCode=0后，仍需向服务器查询充值结果
                resultTx.setText("支付成功，正在查询结果！");
                // The server query runs asynchronously, so SelectWayActivity is finished at once,
                // before the answer arrives; this depends on SelectWayActivity.activity being set.
                operateWithServer();
                SelectWayActivity.activity.finish();
                break;
            default:
                resultTx.setText("返回结果：" + resp.getType());
                break;
        }
    }

    private void postDelayTask() {
        // A one-shot timer: after three seconds the task finishes the activity and then cancels
        // the timer, which ends its background thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        };
        timer.schedule(task, 3 * 1000);//延时3秒后退出
    }

    private void operateWithServer() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The order number and sign are read from SelectWayActivity's static fields, so the
        // payment screen must have set them before this runs.
        params.addBodyParameter("ordnum", SelectWayActivity.out_trade_no);//订单号
        params.addBodyParameter("sign", SelectWayActivity.sign);//身份信息
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://campus-app.example/pay/wxpay/localres.xs", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On a connection failure only a toast is shown, and the screen stays open.
                MyWindowManager.showToast(WXPayEntryActivity.this, "与服务器连接失败...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a body exactly equal to {"code":201} counts as credited; any other text,
                // even the same JSON with spaces, shows the not-yet-credited toast and keeps the
                // screen open.
                if (!"{\"code\":201}".equals(responseInfo.result)) {
                    MyWindowManager.showToast(WXPayEntryActivity.this, "充值未到账，请稍后查询！");
                    return;
                }
                MyWindowManager.showToast(WXPayEntryActivity.this, "充值成功！");
                finish();
            }
        });
    }

    /**
     * Shows the given status text and closes the activity straight away.
     */
    private void setTextAndExit(String status) {
        resultTx.setText(status);
        finish();
    }
}
