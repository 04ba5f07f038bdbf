/*
 * Robolectric tests for the account screens, each driving an activity through its views and
 * checking toasts, stored preferences and the next activity started. Input errors are checked
 * right after the click, while answers from the CampusService server are awaited.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.gdele.activities.BindHomeActivity;
import com.velsadex.gdele.activities.IndexActivity;
import com.velsadex.gdele.activities.LoginActivity;
import com.velsadex.gdele.activities.RegistActivity;
import com.velsadex.gdele.util.GlobalParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CampusService;

/** Log in, register, bind, home and unbind against the campus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends AppTestSupport {

	/**
	 * Fills the EditText found by id in the given activity.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void login() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_btn_ll).performClick();
		// An empty username is rejected without a request, so the toast is already showing.
		assertEquals("请输入学号或手机号！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_username_et, "20230001");
		type(login, R.id.login_pwd_et, "wrong");
		login.findViewById(R.id.login_btn_ll).performClick();
		awaitToast("密码不正确！");
		// A wrong password stores no sid.
		assertEquals(0, GlobalParams.sp.getInt("sid", 0));

		type(login, R.id.login_pwd_et, "123456");
		login.findViewById(R.id.login_btn_ll).performClick();
		awaitToast("登录成功！");
		// A successful login stores the room, college and state, opens MyActivity and finishes the
		// login screen.
		assertEquals("101", GlobalParams.sp.getString("nid", ""));
		assertEquals("信息学院", GlobalParams.sp.getString("college", ""));
		assertEquals(1, GlobalParams.sp.getInt("state", 0));
		assertEquals(MyActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Opens the register screen for student 20230003 and taps 激活. */
	private static RegistActivity register(String pwd, String repwd) {
		RegistActivity regist = open(RegistActivity.class);
		type(regist, R.id.regist_code_et, "20230003");
		type(regist, R.id.regist_username_et, "王五");
		type(regist, R.id.regist_idcode_et, "13800000003");
		type(regist, R.id.regist_pwd_et, pwd);
		type(regist, R.id.regist_repwd_et, repwd);
		regist.findViewById(R.id.regist_btn_ll).performClick();
		return regist;
	}

	@Test
	public void register() throws Exception {
		// Mismatched passwords are caught locally, before any request.
		register("abc123", "abc124");
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());

		RegistActivity regist = register("abc123", "abc123");
		awaitToast("注册成功,请登录！");
		assertTrue(regist.isFinishing());

		// Registering the same student again is refused as already activated, whatever the
		// password.
		register("x", "x");
		awaitToast("账号已激活，请登录！");
	}

	@Test
	public void bind() throws Exception {
		// Sets the student id directly instead of logging in.
		GlobalParams.sp.edit().putInt("sid", 2).commit();
		BindHomeActivity bind = open(BindHomeActivity.class);
		bind.findViewById(R.id.title_finish_tv).performClick();
		// Before the server links student 2 to a room, the finish button only warns and the screen
		// stays open.
		awaitToast("您未绑定房间，请先绑定！");
		assertFalse(bind.isFinishing());

		// Once the link to room 102 exists, finishing stores nid 102 and closes the screen.
		CampusService.bind(2, 102);
		bind.findViewById(R.id.title_finish_tv).performClick();
		awaitToast("绑定成功！");
		assertEquals("102", GlobalParams.sp.getString("nid", ""));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void homeShowsTheRoomAndRefreshesThenUnbinds() throws Exception {
		loggedIn();
		IndexActivity index = open(IndexActivity.class);
		// Waits until the balance and room are shown; the total use and name must then match too.
		await(() -> "56.5".equals(text(index, R.id.number_yue)) && "101室".equals(text(index, R.id.user_room_info)));
		assertEquals("120.0", text(index, R.id.number_allused));
		assertEquals("张三", text(index, R.id.user_name));

		// Scrolling half the filter's height is expected to give the header an alpha of 127, about
		// half of 255.
		int height = index.findViewById(R.id.index_filter).getHeight();
		index.findViewById(R.id.scrollview).scrollTo(0, height / 2);
		assertEquals(127, ((ColorDrawable) index.findViewById(R.id.view_head).getBackground()).getAlpha());

		// Tapping head_rightIv shows the querying placeholder at once and the balance again when
		// the answer arrives.
		index.findViewById(R.id.head_rightIv).performClick();
		assertEquals("正在查询", text(index, R.id.number_yue));
		await(() -> "56.5".equals(text(index, R.id.number_yue)));

		index.findViewById(R.id.user_unbind).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the unbind dialog removes nid and sends the user to BindHomeActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("解除绑定成功");
		assertFalse(GlobalParams.sp.contains("nid"));
		Intent next = nextStarted(index);
		assertEquals(BindHomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
