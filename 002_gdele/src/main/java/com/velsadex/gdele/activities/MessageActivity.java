/*
 * Shows the notice page for the stored sid in a WebView: links open inside the view, an overlay
 * reports load progress, and Back steps through the page history before leaving the screen.
 */
package com.velsadex.gdele.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;

/**
 * 消息盒子界面
 */
public class MessageActivity extends BaseActivity {

	private WebView contentWv;
	private TextView progressTv;
	/**
	 * Overlay holding the percentage text; it is hidden when progress reaches 100.
	 */
	private LinearLayout progressLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		initView();
		initData();
	}

	/**
	 * Must run before initData, which uses all three views.
	 */
	private void initView() {
		contentWv = findViewById(R.id.webpage_wv);
		progressTv = findViewById(R.id.webpage_progress_tv);
		progressLl = findViewById(R.id.webpage_progress_ll);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	private void initData() {
		// sid defaults to 0 when no user is stored.
		String url = "https://service.example/m/view/notice.html?sid=" + GlobalParams.sp.getInt("sid", 0);
		contentWv.loadUrl(url);
		contentWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 根据传入的参数再去加载新的网页
				return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
			}
		});

		WebSettings settings = contentWv.getSettings();
		// 支持js脚本
		settings.setJavaScriptEnabled(true);
		// A cached copy is used only while it is still valid, so new notices show.
		contentWv.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		// 支持缩放
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// 自适应屏幕
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		contentWv.requestFocus();
		contentWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWv.setInitialScale(25); // 默认缩放比例
		contentWv.getSettings().setUseWideViewPort(true);

		contentWv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Once hidden at 100 the overlay is never shown again, so later link loads show no
				// progress.
				progressTv.setText("努力加载中 " + newProgress + "%");
				if (newProgress == 100)
					progressLl.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history first; only when there is no earlier page does
		// the default handling close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWv.canGoBack()) {
			contentWv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
