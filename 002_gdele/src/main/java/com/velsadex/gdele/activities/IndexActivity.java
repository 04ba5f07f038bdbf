/*
 * Shows the home screen: the signed-in user's name and room, balance and usage figures, a flipping
 * banner strip and a grid of menu entries. onCreate builds the views and asks UpdateUtil for the
 * server version, and the reply arrives in mHandler. onResume and the refresh button run syncData,
 * which stores account data in GlobalParams.sp and then chains into loadNodeName for the room
 * name. The labels read their text back from those shared preferences, whose sid, sname, nid,
 * college and photo keys LoginActivity writes. Menu taps open WebpageActivity pages keyed by nid
 * or sid, and unbinding removes nid before opening BindHomeActivity.
 */
package com.velsadex.gdele.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.MyWindowManager;
import com.velsadex.gdele.util.UpdateUtil;
import com.velsadex.gdele.view.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements
		View.OnClickListener, ObservableScrollView.ScrollViewListener {

	/**
	 * Auto-flipping banner strip; its measured height sets how far the page must scroll before the
	 * header becomes fully opaque.
	 */
	private ViewFlipper viewFlipper;
	private ObservableScrollView scrollView;
	/**
	 * Header bar whose background alpha onScrollChanged drives from 0 up to 255.
	 */
	private View layoutHead;
	/**
	 * Height of viewFlipper in pixels, 0 until the first layout pass fills it in bindView.
	 */
	private int height;
	private ImageView photoIv;
	private TextView userUnBindTV, userNameTv, userRoomTv, usedDetailTv,
			chargeTv, yueNumberTv, usedNumberTv;
	private ImageView banner1, banner2, banner3;

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity;
	 * UpdateUtil.checkServerVersion reports to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UPDATE_RES_SUCCESS carries the server version string from UpdateUtil.checkServerVersion.
			// Any value other than exactly "2.1.4", including null, opens the update dialog.
			if (msg.what == UpdateUtil.UPDATE_RES_SUCCESS) {
				String version = (String) msg.obj;
				if (!"2.1.4".equals(version)) {
					UpdateUtil.showUpdateDialog(IndexActivity.this, version);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		setStateBarStyle(this);
		bindView();
		UpdateUtil.checkServerVersion(mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate fetches the figures again each time the screen
		// comes back to the front, for example on returning from any page it opened.
		syncData();
	}

	private void bindView() {

		scrollView = findViewById(R.id.scrollview);
		layoutHead = findViewById(R.id.view_head);
		// The header starts fully transparent; onScrollChanged later replaces this colour with the
		// blue one at the scrolled alpha.
		layoutHead.setBackgroundColor(Color.argb(0, 253, 145, 91));
		photoIv = findViewById(R.id.user_head);
		usedDetailTv = findViewById(R.id.index_used_view_tv);
		userNameTv = findViewById(R.id.user_name);
		userRoomTv = findViewById(R.id.user_room_info);
		userUnBindTV = findViewById(R.id.user_unbind);
		chargeTv = findViewById(R.id.index_charge_tv);

		yueNumberTv = findViewById(R.id.number_yue);
		usedNumberTv = findViewById(R.id.number_allused);
		banner1 = findViewById(R.id.banner1);
		banner2 = findViewById(R.id.banner2);
		banner3 = findViewById(R.id.banner3);

		findViewById(R.id.head_ibBack).setOnClickListener(this);
		findViewById(R.id.head_rightIv).setOnClickListener(this);

		findViewById(R.id.index_menu_account).setOnClickListener(this);
		findViewById(R.id.index_menu_history).setOnClickListener(this);
		findViewById(R.id.index_menu_info).setOnClickListener(this);
		findViewById(R.id.index_menu_recovery).setOnClickListener(this);
		findViewById(R.id.index_menu_repair).setOnClickListener(this);
		findViewById(R.id.index_menu_return).setOnClickListener(this);
		findViewById(R.id.index_menu_sort).setOnClickListener(this);
		findViewById(R.id.index_menu_tip).setOnClickListener(this);
		findViewById(R.id.index_menu_tongji).setOnClickListener(this);

		usedDetailTv.setOnClickListener(this);
		userUnBindTV.setOnClickListener(this);
		chargeTv.setOnClickListener(this);

		banner1.setOnClickListener(this);
		banner2.setOnClickListener(this);
		banner3.setOnClickListener(this);

		// The name is filled from stored preferences at once, before any network reply arrives.
		setUserName();
		String url = GlobalParams.sp.getString("photo", "");
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).build();
		// The loader is configured with default settings before its first displayImage call here.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// An empty stored photo skips the request and the view keeps its layout image; a stored
		// name is appended to the file path and loaded, with the launcher icon shown while loading
		// or on failure.
		if (!"".equals(url)) {
			imageLoader.displayImage("https://service.example/file/" + url,
					photoIv, options);
		}

		viewFlipper = findViewById(R.id.index_filter);
		viewFlipper.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.dync_out_to_left));
		viewFlipper.startFlipping();
		// The scroll listener is attached only after the first layout, once the flipper has a
		// measured height; the listener removes itself, so this runs once.
		viewFlipper.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						viewFlipper.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						height = viewFlipper.getHeight();

						scrollView.setScrollViewListener(IndexActivity.this);
					}
				});
	}

	private void syncData() {
		// Posts the stored nid, or an empty value when none is stored; the reply must hold a data
		// object.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String nid = GlobalParams.sp.getString("nid", "");
		params.addBodyParameter("nid", nid);

		http.send(HttpRequest.HttpMethod.POST,
				"https://service.example/app/eleinfo.xs", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure nothing is stored or redrawn, so after a manual refresh the
						// figures keep their querying text.
						MyWindowManager.showToast(IndexActivity.this, "与服务器连接失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SharedPreferences.Editor edit = GlobalParams.sp.edit();
						try {
							JSONObject jo = new JSONObject(responseInfo.result)
									.getJSONObject("data");
							// Numbers are stored as text via getDouble, so a balance of 12 becomes
							// "12.0" and 12.5 stays "12.5"; nid is read as an int, so 7 gives "7".
							edit.putString("account", jo.getDouble("account")
									+ "");
							edit.putString("used", jo.getDouble("used") + "");
							edit.putString("nid", jo.getInt("nid") + "");
							edit.putString("address", jo.getDouble("address")
									+ "");
							edit.putString("aname", jo.getString("aname"));
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// A missing key skips the later puts, but finally still commits those
							// already made, so earlier keys get new values while later keys keep
							// old ones.
							edit.commit();
						}
						setUserName();
						// Labels read back from the preferences with placeholder defaults, so a
						// failed parse shows the old values or placeholders rather than blanks.
						userRoomTv.setText(GlobalParams.sp.getString("aname",
								"未绑定房间"));
						yueNumberTv.setText(GlobalParams.sp.getString(
								"account", "--.--"));
						usedNumberTv.setText(GlobalParams.sp.getString("used",
								"--.--"));
						// The room name is then fetched by sid, and that reply overwrites the
						// aname just shown.
						loadNodeName();
					}
				});
	}

	/**
	 * Builds the shown name from sname and college: name "u" with college "c" gives "u (c)", an
	 * empty college gives just "u", and with no sname the not-logged-in label appears.
	 */
	private void setUserName() {
		String username = GlobalParams.sp.getString("sname", "未登录");
		String college = GlobalParams.sp.getString("college", "");
		String s;
		if (!"".equals(college)) {
			s = username + " (" + college + ")";
		} else {
			s = username;
		}
		userNameTv.setText(s);
	}

	/**
	 * Posts sid (0 when none is stored) and expects the room name as the string under data.
	 */
	private void loadNodeName() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		int sid = GlobalParams.sp.getInt("sid", 0);
		params.addBodyParameter("sid", sid + "");

		http.send(HttpRequest.HttpMethod.POST,
				"https://service.example/app/smpname.xs", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyWindowManager.showToast(IndexActivity.this, "与服务器连接失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SharedPreferences.Editor edit = GlobalParams.sp.edit();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// If data is missing the commit still runs with nothing changed, so
							// the previous aname stays on screen.
							String aname = json.getString("data");
							edit.putString("aname", aname);
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							edit.commit();
						}
						setUserName();
						userRoomTv.setText(GlobalParams.sp.getString("aname",
								"未绑定房间"));
					}
				});
	}

	@Override
	public void onClick(View v) {

		// Both ids are read again on each tap, so pages use the values from the latest sync, login
		// or unbind; a missing nid gives an empty nid= parameter and a missing sid gives 0.
		String nid = GlobalParams.sp.getString("nid", "");
		int sid = GlobalParams.sp.getInt("sid", 0);

		switch (v.getId()) {
		// The header back button and the info menu open the same profile page.
		case R.id.head_ibBack:
			startWebPage("完善资料", "https://service.example/m/view/userinfo.html?sid="
					+ sid);
			break;
		case R.id.index_menu_info:
			startWebPage("完善资料", "https://service.example/m/view/userinfo.html?sid="
					+ sid);
			break;
		case R.id.index_menu_account:
			startWebPage("水电账单", "https://service.example/m/view/account.html?nid="
					+ nid);
			break;
		case R.id.index_menu_history:
			startWebPage("缴费记录",
					"https://service.example/m/view/payLog.html?nid=" + nid);
			break;
		// The refund and power-recovery pages are the only ones that take both ids.
		case R.id.index_menu_return:
			startWebPage("电费退款",
					"https://service.example/m/view/payBack.html?nid=" + nid
							+ "&sid=" + sid);
			break;
		case R.id.index_menu_tongji:
			startWebPage("使用统计",
					"https://service.example/m/view/useReport.html?nid="
							+ nid);
			break;
		case R.id.index_menu_tip:
			startWebPage("预警提醒",
					"https://service.example/m/view/tip.html?sid=" + sid);
			break;
		case R.id.index_menu_repair:
			startWebPage("水电报修",
					"https://service.example/m/view/repair.html?nid=" + nid);
			break;
		case R.id.index_menu_sort:
			startWebPage("节能排行",
					"https://service.example/m/view/top.html?nid=" + nid);
			break;
		case R.id.index_menu_recovery:
			startWebPage("断电恢复",
					"https://service.example/m/view/recovery.html?sid="
							+ sid + "&nid=" + nid);
			break;
		case R.id.index_used_view_tv:
			startWebPage("水电账单",
					"https://service.example/m/view/account.html?nid=" + nid);
			break;
		// The querying text shows at once, and syncData replaces it when a reply is parsed.
		case R.id.head_rightIv:
			yueNumberTv.setText("正在查询");
			usedNumberTv.setText("正在查询");
			syncData();
			break;
		case R.id.user_unbind:
			unbind();
			break;
		case R.id.index_charge_tv:
			// Recharging happens in a native screen rather than a web page.
			startActivity(new Intent(this, SelectNumberActivity.class));
			break;
		// Each banner opens the notice page for its fixed noid: 1, 2 or 3.
		case R.id.banner1:
			startWebPage("活动详情",
					"https://service.example/m/view/noticeDet.html?noid=1");
			break;
		case R.id.banner2:
			startWebPage("活动详情",
					"https://service.example/m/view/noticeDet.html?noid=2");
			break;
		case R.id.banner3:
			startWebPage("活动详情",
					"https://service.example/m/view/noticeDet.html?noid=3");
			break;
		default:
			break;
		}
	}

	/**
	 * Only the positive button reaches the server; cancelling just shows a reminder that a new
	 * binding would be needed.
	 */
	private void unbind() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要解除房间绑定吗？解除后将不能查看用电情况和充值。");

		builder.setPositiveButton("解除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// sid is read when the button is pressed, not when the dialog was built.
				int sid = GlobalParams.sp.getInt("sid", 0);
				operateWithServer(sid);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "解除绑定后需重新绑定房间",
						Toast.LENGTH_SHORT).show();
			}
		});

		builder.create().show();
	}

	/**
	 * Any successful HTTP reply counts as unbound without looking at its body: nid is removed, so
	 * the next syncData sends it empty, and the binding screen opens on top of this one, which is
	 * not finished.
	 */
	private void operateWithServer(int sid) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", sid + "");

		http.send(HttpRequest.HttpMethod.POST,
				"https://service.example/app/unbind.xs", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyWindowManager.showToast(IndexActivity.this, "与服务器连接失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Toast.makeText(getApplicationContext(), "解除绑定成功",
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor edit = GlobalParams.sp.edit();
						edit.remove("nid");
						// apply writes to disk in the background, but reads made right after
						// already see nid removed.
						edit.apply();
						startActivity(new Intent(IndexActivity.this,
								BindHomeActivity.class));
					}
				});
	}

	/**
	 * WebpageActivity receives the page title and address in the title and url extras.
	 */
	private void startWebPage(String title, String url) {
		Intent intent = new Intent(this, WebpageActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Alpha follows scroll position: with height 400, y 100 gives 100/400*255 = 63.75, cast to 63;
	 * y 600 coming from 300 clamps to 400 and gives 255, so the header is set fully opaque once
	 * before later events far down are skipped.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldX, int oldY) {
		// Past the flipper the header is opaque; events that stay past it are ignored.
		if (y > height && oldY >= height)
			return;
		float alpha = (float) Math.min(y, height) / height * 255.0F;
		this.layoutHead.setBackgroundColor(Color.argb((int) alpha, 9, 101, 202));
	}

}
