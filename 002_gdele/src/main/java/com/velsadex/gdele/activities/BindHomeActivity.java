/*
 * Lets the user bind a room through a web page in a WebView, keyed by the "sid" stored in the
 * shared preferences, with a progress label shown while it loads. The title bar's finish button
 * posts that sid to the server. A response other than the two known error codes is parsed for
 * data.nid, which is saved as "nid". MyActivity checks "nid" on resume, so saving it ends the
 * binding step. Back walks the WebView history and ends the process when there is none.
 */
package com.velsadex.gdele.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 绑定房间
 *
 */
public class BindHomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnIV;

    private TextView titleTv, progressTv, finishTv;

    private LinearLayout progressLl;

    private WebView contentWv;

    /**
     * Read from preferences in initData; it is 0 when the key is absent, and it is sent unchanged
     * in the bind request.
     */
    private int sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sid = 0;
        setContentView(R.layout.activity_bindhome);

        initView();
        initData();
    }

    private void initView() {
        returnIV = findViewById(R.id.title_bar_return_iv);
        titleTv = findViewById(R.id.title_bar_title_tv);

        contentWv = findViewById(R.id.webpage_wv);
        progressTv = findViewById(R.id.webpage_progress_tv);
        finishTv = findViewById(R.id.title_finish_tv);
        progressLl = findViewById(R.id.webpage_progress_ll);

        returnIV.setOnClickListener(this);
        finishTv.setOnClickListener(this);

        // A text zoom of 100 percent keeps page text at its own size whatever the system font
        // scale.
        contentWv.getSettings().setTextZoom(100);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void initData() {
        titleTv.setText("绑定房间");
        sid = GlobalParams.sp.getInt("sid", 0);

        String requestUrl = "https://app.example/m/view/bindHome.html?sid=" + sid;

        contentWv.loadUrl(requestUrl);
        // Loading each link in the same WebView and returning true keeps navigation inside this
        // screen and builds the history that onKeyDown goes back through.
        contentWv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = contentWv.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only on a cache miss.
        contentWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        contentWv.requestFocus();
        contentWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Starts the page at 25 percent scale; together with the wide viewport and overview mode
        // set above, the page starts zoomed out.
        contentWv.setInitialScale(25);
        contentWv.getSettings().setUseWideViewPort(true);

        contentWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the progress container is hidden and nothing shows it again, so later
                // page loads show no progress label.
                progressTv.setText("努力加载中 " + newProgress + "%");
                if (newProgress == 100) {
                    progressLl.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return_iv:
                finish();
                break;
            case R.id.title_finish_tv:
                finishTask();
                break;

            default:
                break;
        }
    }

    /**
     * The Handler is created on the main thread, so operateWithServer runs on a later pass of the
     * main loop rather than inside the click callback.
     */
    private void finishTask() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                operateWithServer();
            }
        });
    }

    private void operateWithServer() {
        HttpUtils hUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        // The int is sent as a string, for example sid 0 becomes "0".
        params.addBodyParameter("sid", "" + sid);
        hUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/app/bindq.xs",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyWindowManager.showToast(BindHomeActivity.this, "与服务器连接失败...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        // Exact string comparison, so only a body that is exactly one of these two
                        // objects counts as that error; anything else goes to the parsing branch.
                        if ("{\"code\":1001}".equals(result.result)) {
                            MyWindowManager.showToast(BindHomeActivity.this, "账号不存在！");
                        } else if ("{\"code\":2002}".equals(result.result)) {
                            MyWindowManager.showToast(BindHomeActivity.this, "您未绑定房间，请先绑定！");
                        } else {
                            // Example: a body whose data object holds nid 42 stores the string
                            // "42"; MyActivity only checks that the stored value is non-empty.
                            SharedPreferences.Editor editor = GlobalParams.sp.edit();
                            try {
                                JSONObject jsonObject = new JSONObject(result.result)
                                        .getJSONObject("data");

                                if (jsonObject.get("nid") != null) {
                                    editor.putString("nid", "" + jsonObject.getInt("nid"));
                                }
                            } catch (JSONException e) {
                                // On a parse failure it shows a failure toast and returns, so the
                                // screen stays open; the finally block still commits, but nothing
                                // was put.
                                e.printStackTrace();
                                MyWindowManager.showToast(BindHomeActivity.this, "绑定失败，请稍候再试！");
                                return;
                            } finally {
                                editor.commit();
                            }
                            // Finishing returns to MyActivity, whose onResume now finds a nid and
                            // moves on to the gesture check.
                            MyWindowManager.showToast(BindHomeActivity.this, "绑定成功！");
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (contentWv.canGoBack()) {
                    contentWv.goBack();// 返回上一页
                    return true;
                } else {
                    // With no page history, Back ends the whole process; returning to MyActivity
                    // would only reopen this screen, since no nid is stored yet.
                    System.exit(0);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
