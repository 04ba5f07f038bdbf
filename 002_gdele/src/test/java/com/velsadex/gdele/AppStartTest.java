/*
 * Checks that the launch intent names LoginActivity and that its layout has username and password
 * fields, a login label and a register button. A second test then seeds the preferences of a
 * logged-in student and checks that every other screen in the list builds a window.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.gdele.activities.BindHomeActivity;
import com.velsadex.gdele.activities.DrawPwdActivity;
import com.velsadex.gdele.activities.IndexActivity;
import com.velsadex.gdele.activities.LoginActivity;
import com.velsadex.gdele.activities.MessageActivity;
import com.velsadex.gdele.activities.ProfileActivity;
import com.velsadex.gdele.activities.RegistActivity;
import com.velsadex.gdele.activities.SelectNumberActivity;
import com.velsadex.gdele.activities.SelectWayActivity;
import com.velsadex.gdele.activities.WebpageActivity;
import com.velsadex.gdele.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginWithItsFieldsAndButtons() {
		// The package name is written out here, so a change of application id breaks this lookup.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velsadex.gdele");
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		// The launcher intent itself is passed, so the activity sees the same intent a real launch
		// would give it.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.login_username_et));
		assertNotNull((EditText) login.findViewById(R.id.login_pwd_et));
		// The label is read as the first child of the login_btn_ll group, so reordering that
		// group's children breaks this check.
		assertEquals("登录", ((TextView) ((android.view.ViewGroup) login.findViewById(R.id.login_btn_ll)).getChildAt(0)).getText());
		assertNotNull(login.findViewById(R.id.login_regist_btn));
	}

	@Test
	public void everyScreenOpens() {
		// Screens that read the stored sid, name and room need these preferences before they are
		// created.
		loggedIn();
		for (Class<? extends Activity> screen : java.util.Arrays.asList(MyActivity.class, RegistActivity.class, BindHomeActivity.class,
				DrawPwdActivity.class, IndexActivity.class, MessageActivity.class, ProfileActivity.class, SelectNumberActivity.class,
				SelectWayActivity.class, WebpageActivity.class, WXPayEntryActivity.class)) {
			// open runs create, start and resume, so a screen that throws during setup fails here,
			// with the class name as the assertion message.
			assertNotNull(screen.getName(), open(screen).getWindow().getDecorView());
		}
	}
}
