/*
 * Gesture lock screen. When no "password" is stored, it takes two drawings and saves the pattern
 * only if both match. When one is stored, each drawing is compared with it. A match sets
 * MyActivity.isLogin and finishes. The forget link, after confirmation, clears the stored pattern
 * and opens LoginActivity.
 */
package com.velsadex.gdele.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velsadex.gdele.MyActivity;
import com.velsadex.gdele.R;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.view.LocusPassWordView;

public class DrawPwdActivity extends BaseActivity implements LocusPassWordView.OnCompleteListener,View.OnClickListener {
	private LocusPassWordView mPwdView;
	private TextView tipTv,forgetTv;
    /**
     * Read from the launching intent's extra, 0 when absent.
     */
    private int pwd_tag = 0;
    /**
     * The first and second drawings during setup; an empty string means that step has not been
     * drawn yet.
     */
    private String pwd = "",repwd = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_pwd);
		
		mPwdView = findViewById(R.id.mPassWordView);
		tipTv = findViewById(R.id.multi_tv_token_time_hint);
		forgetTv = findViewById(R.id.dp_forget);
		
		pwd_tag = getIntent().getIntExtra("pwd_tag", 0);
		
		mPwdView.setOnCompleteListener(this);
		forgetTv.setOnClickListener(this);
	}
	
	/**
	 * 完成绘制时的回调
	 */
	@Override
	public void onComplete(String pass) {
		String sp_pwd = GlobalParams.sp.getString("password", "");
		// An empty stored password means setup mode, which is also what the forget action returns
		// to by storing "".
		if(sp_pwd.length()==0){
			if(pwd.length()==0) {
				tipTv.setText("请确认手势密码！");
				pwd = pass;
			}else if(repwd.length()==0){
				repwd = pass;
				if(pwd.equals(repwd)){
					SharedPreferences.Editor editor = GlobalParams.sp.edit();
					editor.putString("password", pwd);
					editor.commit();
					MyActivity.isLogin = true;
					finish();
				}else{
					// On a mismatch both drawings are cleared, so the next drawing starts setup
					// over as the first one.
					tipTv.setText("两次不一致，请重新输入手势密码！");
					mPwdView.markError();
					pwd = "";
					repwd = "";
				}
			}
		}else{
			// In verify mode a wrong pattern keeps the screen open for another try, with no limit
			// on attempts.
			if(pass.equals(sp_pwd)){
				MyActivity.isLogin = true;
				finish();
			}else{
				tipTv.setText("密码不正确，请重新输入手势密码！");
				mPwdView.markError();
			}
		}
		// Runs after every drawing, whether it matched, mismatched or led to finish.
		mPwdView.clearPassword();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.dp_forget:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			 dialogBuilder.setCancelable(false);
			 dialogBuilder.setIcon(R.drawable.ic_launcher)
                         .setTitle(R.string.app_name)
                         .setMessage("使用密码登录并重置手势密码？")
			
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = GlobalParams.sp.edit();
							// Storing an empty string puts onComplete back into setup mode for the
							// next gesture.
							editor.putString("password", "");
							editor.commit();
							Intent intent = new Intent(DrawPwdActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					})
					.setNegativeButton("再试试", null)
					.show();
			break;
		default:
			break;
		}
	}
}
