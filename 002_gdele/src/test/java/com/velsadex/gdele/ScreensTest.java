/*
 * Exercises the screens behind login through their real views and touch events. draw turns pad
 * points into one gesture on LocusPassWordView, so DrawPwdActivity can set, confirm and verify a
 * password stored as the point digits under "password". MyActivity routes on the static
 * MyActivity.isLogin and on the stored login values, which the tests set directly before opening
 * it. The web screens are checked by the URL their WebView loads, or by the url extra they pass
 * on, built from the stored sid and nid. Static flags and preferences outlive an activity, so each
 * step sets them before opening its screen.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.velsadex.gdele.activities.BindHomeActivity;
import com.velsadex.gdele.activities.DrawPwdActivity;
import com.velsadex.gdele.activities.IndexActivity;
import com.velsadex.gdele.activities.LoginActivity;
import com.velsadex.gdele.activities.MessageActivity;
import com.velsadex.gdele.activities.ProfileActivity;
import com.velsadex.gdele.activities.WebpageActivity;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.view.LocusPassWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Gesture password, main tabs, messages, profile and web pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

	/** Draws through the pad's points (1 to 9, row by row) with touch events. */
	private static void draw(DrawPwdActivity activity, int... points) {
		LocusPassWordView pad = activity.findViewById(R.id.mPassWordView);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Points count 1 to 9 row by row, and each maps to the centre of its cell in a 3 by 3
			// grid. Point 5 gives column (5-1)%3 = 1 and row (5-1)/3 = 1, so x = width*3/6 and y =
			// height*3/6, the pad's centre.
			float x = pad.getWidth() * (2 * ((points[i] - 1) % 3) + 1) / 6f;
			float y = pad.getHeight() * (2 * ((points[i] - 1) / 3) + 1) / 6f;
			// The first point is a DOWN and the rest are MOVEs, all with one timestamp; the pad
			// needs a size from setup, since zero width and height would put every point at the
			// origin.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1) {
				// The UP at the last point ends the gesture, so each call to draw is one complete
				// drawing.
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static String hint(DrawPwdActivity activity) {
		return ((TextView) activity.findViewById(R.id.multi_tv_token_time_hint)).getText().toString();
	}

	@Test
	public void gesturePasswordSetConfirmVerifyAndForgot() {
		MyActivity.isLogin = false;
		DrawPwdActivity set = open(DrawPwdActivity.class);
		// The first drawing is taken as a new password and asks for confirmation; a different
		// second drawing is rejected, and the set-and-confirm pair starts over.
		draw(set, 1, 2, 3);
		assertEquals("请确认手势密码！", hint(set));
		draw(set, 1, 5, 9);
		assertEquals("两次不一致，请重新输入手势密码！", hint(set));
		draw(set, 1, 2, 3);
		draw(set, 1, 2, 3);
		// The drawn points are stored as digits, so 1, 2, 3 becomes "123"; a confirmed set also
		// sets isLogin and closes the screen.
		assertEquals("123", GlobalParams.sp.getString("password", ""));
		assertTrue(MyActivity.isLogin && set.isFinishing());

		MyActivity.isLogin = false;
		DrawPwdActivity verify = open(DrawPwdActivity.class);
		// With "123" stored the screen verifies instead: a wrong drawing only changes the hint,
		// leaving isLogin false and the screen open.
		draw(verify, 1, 4, 7);
		assertEquals("密码不正确，请重新输入手势密码！", hint(verify));
		assertFalse(MyActivity.isLogin || verify.isFinishing());
		draw(verify, 1, 2, 3);
		assertTrue(MyActivity.isLogin && verify.isFinishing());

		DrawPwdActivity forgot = open(DrawPwdActivity.class);
		forgot.findViewById(R.id.dp_forget).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted before the password and the started activity
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The default "x" tells a missing key from an emptied one: forgetting leaves the key
		// holding an empty string.
		assertEquals("", GlobalParams.sp.getString("password", "x"));
		assertEquals(LoginActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
	}

	@Test
	public void mainSendsToBindOrGestureThenSwitchesTabsAndLeavesOnSecondBack() {
		MyActivity.isLogin = false;
		// With isLogin false and no login values, main sends the user to binding; with loggedIn's
		// values it sends them to the gesture screen instead.
		assertEquals(BindHomeActivity.class.getName(), nextStarted(open(MyActivity.class)).getComponent().getClassName());
		loggedIn();
		assertEquals(DrawPwdActivity.class.getName(), nextStarted(open(MyActivity.class)).getComponent().getClassName());

		// isLogin true skips both redirects, so the tab host is built.
		MyActivity.isLogin = true;
		MyActivity main = open(MyActivity.class);
		TabHost tabs = main.getTabHost();
		// A_TAB is shown first; radio_button1 selects B_TAB and radio_button2 selects C_TAB, and
		// the chosen button turns blue_btn while the others show gray_text.
		assertEquals("A_TAB", tabs.getCurrentTabTag());
		RadioButton news = main.findViewById(R.id.radio_button1);
		news.performClick();
		assertEquals("B_TAB", tabs.getCurrentTabTag());
		assertEquals(main.getColor(R.color.blue_btn), news.getCurrentTextColor());
		assertEquals(main.getColor(R.color.gray_text), ((RadioButton) main.findViewById(R.id.radio_button)).getCurrentTextColor());
		((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
		assertEquals("C_TAB", tabs.getCurrentTabTag());

		// The first back press only shows a toast; a second press right after it finishes main.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void messagesAndWebPagesLoadTheirUrls() throws Exception {
		loggedIn();
		MessageActivity messages = open(MessageActivity.class);
		WebView notices = messages.findViewById(R.id.webpage_wv);
		// sid=1 in the URL comes from the preferences that loggedIn stored.
		assertEquals("https://service.example/m/view/notice.html?sid=1", shadowOf(notices).getLastLoadedUrl());
		// new notices on the server are not hidden behind a cached copy
		assertEquals(WebSettings.LOAD_DEFAULT, notices.getSettings().getCacheMode());

		IndexActivity index = open(IndexActivity.class);
		index.findViewById(R.id.index_menu_account).performClick();
		Intent page = nextStarted(index);
		// The account menu loads nothing itself: it starts WebpageActivity with the URL, built
		// from the stored nid 101, as the url extra. That screen loads the URL unchanged and
		// titles it 水电账单.
		assertEquals("https://service.example/m/view/account.html?nid=101", page.getStringExtra("url"));
		WebpageActivity web = Robolectric.buildActivity(WebpageActivity.class, page).setup().get();
		assertEquals("水电账单", ((TextView) web.findViewById(R.id.title_bar_title_tv)).getText().toString());
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webpage_wv)).getLastLoadedUrl());
		index.findViewById(R.id.banner2).performClick();
		// The second banner passes the notice-detail page with noid=2.
		assertEquals("https://service.example/m/view/noticeDet.html?noid=2", nextStarted(index).getStringExtra("url"));
	}

	@Test
	public void profileShowsTheUserAndPhotoOpensPagesWithSidAndLogsOut() throws Exception {
		loggedIn();
		GlobalParams.sp.edit().putString("aname", "101室").putString("photo", "zhangsan.png").commit();
		ProfileActivity profile = open(ProfileActivity.class);
		assertEquals("张三", ((TextView) profile.findViewById(R.id.setting_userName_tx)).getText().toString());
		assertEquals("101室", ((TextView) profile.findViewById(R.id.setting_phone_tx)).getText().toString());
		assertEquals("V2.1.4", ((TextView) profile.findViewById(R.id.setting_version_tx)).getText().toString());
		ImageView photo = profile.findViewById(R.id.setting_head_iv);
		android.graphics.drawable.Drawable placeholder = photo.getDrawable();
		// The photo arrives on another thread, so await compares against the placeholder captured
		// before.
		await(() -> photo.getDrawable() != placeholder);

		profile.findViewById(R.id.setting_msg_push).performClick();
		// setting_msg_push passes the user-info page and setting_account_charge the suggestion
		// page, each on its own host with sid=1 appended.
		assertEquals("https://campus-power.example/m/view/userinfo.html?sid=1", nextStarted(profile).getStringExtra("url"));
		profile.findViewById(R.id.setting_account_charge).performClick();
		assertEquals("https://campus-power.example/m/view/suggest.html?sid=1", nextStarted(profile).getStringExtra("url"));

		profile.findViewById(R.id.setting_about).performClick();
		// setting_about logs out: it shows a toast, empties every preference and starts
		// LoginActivity, while the loaded head image stays in place.
		assertEquals("您已安全退出", ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalParams.sp.getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		assertNotSame(placeholder, photo.getDrawable());
	}
}
