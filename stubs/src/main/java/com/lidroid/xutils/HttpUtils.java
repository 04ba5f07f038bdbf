/*
 * Runs each request on a new thread with a UTF-8 form body and 15-second timeouts. Status 300 or
 * above, or any exception, becomes an HttpException; onSuccess or onFailure is posted to the main
 * looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for xUtils' HttpUtils (not served by any registry): sends a form-encoded request with
 * HttpURLConnection on a background thread and calls back on the main looper, onSuccess with the
 * body or onFailure.
 */
public class HttpUtils {

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(params.toFormBody().getBytes(StandardCharsets.UTF_8));
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						throw new HttpException(status + " " + conn.getResponseMessage());
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						in.transferTo(body);
					}
					final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString("UTF-8"));
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(error, String.valueOf(error.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
