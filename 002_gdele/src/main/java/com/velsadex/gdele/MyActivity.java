/*
 * Hosts three tab screens (index, messages, profile) in a TabHost and switches them from three
 * radio buttons, restyling the buttons on each switch. On every resume it gates entry: with no
 * stored "nid" it opens BindHomeActivity, and with one but with the static isLogin false it opens
 * DrawPwdActivity. Only once both checks pass does it highlight the first button, and it does so
 * once. DrawPwdActivity sets isLogin and onDestroy clears it. Back must be pressed twice within
 * two seconds to finish.
 */
package com.velsadex.gdele;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.gdele.activities.BindHomeActivity;
import com.velsadex.gdele.activities.DrawPwdActivity;
import com.velsadex.gdele.activities.IndexActivity;
import com.velsadex.gdele.activities.MessageActivity;
import com.velsadex.gdele.activities.ProfileActivity;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.UpdateUtil;
import com.velsadex.gdele.util.ViewUtil;

@SuppressWarnings("deprecation")
public class MyActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	private TabHost mTabHost;
	private Intent indexIntent,messageIntent,profileIntent;
	private RadioButton radioButton1,radioButton2,radioButton3;
	private RelativeLayout radiosRl;
	/**
	 * Time of the last Back press in milliseconds; starting at 0 makes the first press always
	 * exceed the 2000 ms window and show the toast.
	 */
	private long mExitTime = 0;
	private TextView msgView;
	/**
	 * Makes the default first-tab styling happen only the first time the gates pass, so later
	 * resumes keep whichever button the user chose.
	 */
	private boolean isFirst = true;

	/**
	 * Static, so it is shared with DrawPwdActivity, which sets it true after a correct gesture;
	 * onDestroy resets it so a new instance asks for the gesture again.
	 */
	public static boolean isLogin = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		ViewUtil.setHalfTransparent(this);
		ViewUtil.setFitSystemWindow(false, MyActivity.this);
		initViews();
		// Paired with unregisterBroadcast in onDestroy.
		UpdateUtil.registerBroadcast(this);
		UpdateUtil.removeFile(this);
	}

	private void initViews() {
		indexIntent = new Intent(this,IndexActivity.class);
		messageIntent = new Intent(this,MessageActivity.class);
		profileIntent = new Intent(this,ProfileActivity.class);

		radioButton1 = findViewById(R.id.radio_button);
		radioButton2 = findViewById(R.id.radio_button1);
		radioButton3 = findViewById(R.id.radio_button2);
		radiosRl = findViewById(R.id.main_radios_conta);
		
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2.setOnCheckedChangeListener(this);
		radioButton3.setOnCheckedChangeListener(this);

		// Must run after the three intents above are built, because each tab spec takes one of
		// them as its content.
		setupIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from BindHomeActivity or DrawPwdActivity re-checks
		// the gates in order: binding first, then login.
		initOperate();
	}

	private void initOperate() {
		// 查看用户是否绑定房间
		String nid = GlobalParams.sp.getString("nid", "");
		// The empty default means a missing key counts as not bound.
		if(nid.length()==0){
			startActivity(new Intent(this,BindHomeActivity.class));
		}else{
			if(!isLogin) {
				startActivity(new Intent(this,DrawPwdActivity.class));
			}else{
				if(isFirst) {
					setMenuBtnStyle(1);
					isFirst = false;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Resets all three buttons to gray text and default icons, then highlights only the one for
	 * tag 1, 2 or 3 (button 1, 2 or 3 respectively); any other tag leaves all three gray.
	 */
	private void setMenuBtnStyle(int tag) {
		radioButton1
				.setTextColor(this.getResources().getColor(R.color.gray_text));
		radioButton1.setCompoundDrawablesWithIntrinsicBounds(
				null,
				this.getResources().getDrawable(
						R.drawable.ic_menu_0_default), null, null);

		radioButton2
				.setTextColor(this.getResources().getColor(R.color.gray_text));
		radioButton2.setCompoundDrawablesWithIntrinsicBounds(
				null,
				this.getResources().getDrawable(
						R.drawable.ic_menu_2_default), null, null);

		radioButton3
				.setTextColor(this.getResources().getColor(R.color.gray_text));
		radioButton3.setCompoundDrawablesWithIntrinsicBounds(
				null,
				this.getResources().getDrawable(
						R.drawable.ic_menu_4_default), null, null);

		switch (tag) {
		case 1:

			radioButton1
					.setTextColor(this.getResources().getColor(R.color.blue_btn));
			radioButton1.setCompoundDrawablesWithIntrinsicBounds(
					null,
					this.getResources().getDrawable(
							R.drawable.ic_menu_0_pressed), null, null);

			break;
		case 2:
			radioButton2
					.setTextColor(this.getResources().getColor(R.color.blue_btn));
			radioButton2.setCompoundDrawablesWithIntrinsicBounds(
					null,
					this.getResources().getDrawable(
							R.drawable.ic_menu_2_pressed), null, null);

			break;
		case 3:
			radioButton3
					.setTextColor(this.getResources().getColor(R.color.blue_btn));
			radioButton3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					this.getResources().getDrawable(
							R.drawable.ic_menu_4_pressed), null, null);
			break;

		}
	}

	/**
	 * The tags A_TAB, B_TAB and C_TAB must match those passed to setCurrentTabByTag in
	 * onCheckedChanged, or switching will not find the tab.
	 */
	@SuppressWarnings({ "deprecation", "static-access" }) private void setupIntent() {
		this.mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_index,
				R.drawable.ic_menu_0_default, indexIntent));

		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_news,
				R.drawable.ic_menu_2_default, messageIntent));

		mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_friends,
				R.drawable.ic_menu_4_default, profileIntent));
	}

	/**
	 * Builds a tab whose indicator is the label string and icon resource and whose content is the
	 * given activity intent.
	 */
	@SuppressWarnings("deprecation") private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the Menu key so nothing else handles it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms with mExitTime 0 gives 10000 > 2000, so it toasts and
			// stores 10000; a press at 11500 gives 1500, so the activity finishes; a press at
			// 12500 would instead toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared login flag so the gesture check applies to the next launch.
		isLogin = false;
		UpdateUtil.unregisterBroadcast(this);
	}

  
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Uncheck events are ignored; only the newly checked button restyles the bar and selects
		// its tab.
		if (isChecked) {
			switch (button.getId()) {
			case R.id.radio_button:
				this.setMenuBtnStyle(1);
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.radio_button1:
				this.setMenuBtnStyle(2);
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.radio_button2:
				this.setMenuBtnStyle(3);
				mTabHost.setCurrentTabByTag("C_TAB");
				break;
			}
		}
	}
}
