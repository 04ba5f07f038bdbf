/*
 * Shows the signed-in user's profile screen from values held in GlobalParams.sp and sends each
 * tapped row to a web page, the login screen, a version check or a logout. Every row click goes
 * through onClick, which switches on the view id; the web rows append the stored sid as a query
 * parameter. The version check is asynchronous: UpdateUtil.checkServerVersion reports back through
 * mHandler, which compares the returned version with the one shown on screen.
 */
package com.velsadex.gdele.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.MyWindowManager;
import com.velsadex.gdele.util.UpdateUtil;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout msgRl;
	private RelativeLayout suggestRl;
	private RelativeLayout aboutRl;
	private RelativeLayout exitRl;
	private RelativeLayout accountRl;
	private TextView userNameTV;
	private ImageView photoIv;
	private TextView roomTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		bindView();
	}

	/**
	 * The view ids, not the field names, decide which action a row triggers, since onClick
	 * switches on the id alone.
	 */
	private void bindView() {
		accountRl = findViewById(R.id.setting_msg_push);
		msgRl = findViewById(R.id.setting_my_position);
		suggestRl = findViewById(R.id.setting_account_charge);
		aboutRl = findViewById(R.id.setting_share_app);
		exitRl = findViewById(R.id.setting_about);
		userNameTV = findViewById(R.id.setting_userName_tx);
		photoIv = findViewById(R.id.setting_head_iv);
		roomTv = findViewById(R.id.setting_phone_tx);

		userNameTV.setOnClickListener(this);
		accountRl.setOnClickListener(this);
		msgRl.setOnClickListener(this);
		suggestRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		exitRl.setOnClickListener(this);
		findViewById(R.id.setting_version).setOnClickListener(this);
		((TextView) findViewById(R.id.setting_version_tx)).setText("V2.1.4");
		
		
		// The fallback texts appear when the keys are absent, for example after logout has cleared
		// the preferences.
		userNameTV.setText(GlobalParams.sp.getString("sname", "--"));
		roomTv.setText(GlobalParams.sp.getString("aname", "未绑定房间"));
		
		
		
		// 显示头像
		String photo = GlobalParams.sp.getString("photo", "");
		// An empty or absent photo key skips the image load and leaves photoIv as the layout set
		// it.
		if (!"".equals(photo)) {
			String imgUrl = "https://campus-power.example/file/" + photo;
			// The loader is given a default configuration right before displayImage, since it
			// needs one before it can display anything.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			ImageLoader.getInstance().displayImage(imgUrl, photoIv);
		}
	}

	/**
	 * 跳转至登录页面
	 */
	private void startToLogin() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转至新页面
	 */
	private void startWebPage(String titleStr, String linkStr) {
		Intent it = new Intent(this, WebpageActivity.class);
		it.putExtra("title", titleStr); // 当前页标题
		it.putExtra("url", linkStr); // 当前页链接
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// Each case matches an id registered in bindView; a view id without a case does nothing.
		switch (v.getId()) {
		case R.id.setting_version:
			UpdateUtil.checkServerVersion(mHandler);
			break;
		case R.id.setting_userName_tx:
			startToLogin();
			break;
		case R.id.setting_account_charge:
			// getInt falls back to 0 when no sid is stored, so the page then receives sid=0.
			startWebPage("意见反馈", "https://campus-power.example/m/view/suggest.html?sid=" + GlobalParams.sp.getInt("sid", 0));
			break;
		case R.id.setting_my_position: // 跳转新消息通知
			startWebPage("新消息通知", "https://campus-power.example/m/view/msg.html?sid=" + GlobalParams.sp.getInt("sid", 0));
			break;
		case R.id.setting_msg_push:
			startWebPage("账号与安全", "https://campus-power.example/m/view/userinfo.html?sid=" + GlobalParams.sp.getInt("sid", 0));
			break;
		case R.id.setting_about:
			// clear removes every stored key, including sid, sname and photo, and commit writes
			// synchronously before the login screen opens; finish drops this screen from the back
			// stack.
			SharedPreferences.Editor edit = GlobalParams.sp.edit();
			edit.clear();
			edit.commit();
			MyWindowManager.showToast(this, "您已安全退出");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.setting_share_app:
			startWebPage("关于", "https://campus-power.example/m/view/about.html");
			break;
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show toasts and dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only UPDATE_RES_ERROR and UPDATE_RES_SUCCESS are handled; any other what value is ignored.
			switch (msg.what) {
			case UpdateUtil.UPDATE_RES_ERROR:
				Toast.makeText(getBaseContext(), "查询失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case UpdateUtil.UPDATE_RES_SUCCESS:
				// The comparison is exact string equality, so "2.1.5" or "2.1.4 " with a trailing
				// space both open the update dialog.
				String version = (String) msg.obj;
				if ("2.1.4".equals(version)) {
					Toast.makeText(getBaseContext(), "当前已是最新版本", Toast.LENGTH_LONG).show();
				} else { // 检查出新版本时弹出更新窗口
					UpdateUtil.showUpdateDialog(ProfileActivity.this, version);
				}
				break;
			}
		};
	};
}
