/*
 * Shows the page given by the url extra in a WebView with JavaScript enabled, under the title
 * extra, and covers it with a progress line until loading reaches 100%. The back key steps back
 * through the page history before leaving, while the title bar's return icon closes the screen at
 * once.
 */
package com.velsadex.gdele.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velsadex.gdele.R;

/**
 * 网页界面：显示 extras 中的标题 title，加载链接 url
 */
public class WebpageActivity extends BaseActivity implements View.OnClickListener {

	private WebView contentWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webpage);

		((TextView) findViewById(R.id.title_bar_title_tv)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.title_bar_return_iv).setOnClickListener(this);
		// Final so the progress callback below can update them.
		final TextView progressTv = findViewById(R.id.webpage_progress_tv);
		final View progressLl = findViewById(R.id.webpage_progress_ll);

		contentWv = findViewById(R.id.webpage_wv);
		contentWv.getSettings().setJavaScriptEnabled(true);
		// 在本页面内打开链接，不借助系统浏览器
		contentWv.setWebViewClient(new WebViewClient());
		contentWv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressTv.setText("努力加载中 " + newProgress + "%");
				if (newProgress == 100) {
					// Once hidden the overlay is not shown again, even for later pages opened
					// inside the view.
					progressLl.setVisibility(View.GONE);
				}
			}
		});
		contentWv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && contentWv.canGoBack()) {
			contentWv.goBack();
			return true;
		}
		// With no history left the default key handling applies.
		return super.onKeyDown(keyCode, event);
	}
}
