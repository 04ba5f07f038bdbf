/*
 * Finds the launch intent the package manager reports for this app, loads the activity class it
 * names, runs it through Robolectric's create-start-resume setup, then walks the window's view
 * tree depth first and prints each visible text view.
 */
package com.velsadex.gdele;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: runs the manifest's launcher activity under Robolectric and prints what its
 * screen shows (mvn -pl 002_gdele test -Dtest=AppStart, as the README says).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws ClassNotFoundException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The unchecked cast is sound only if the launcher component is an Activity subclass; a
		// name that cannot be loaded throws ClassNotFoundException out of the test.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A GONE view is skipped together with its whole subtree, while INVISIBLE views still
		// print.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so an empty field with no hint prints "(null)"
			// through string concatenation.
			System.out.println("[" + view.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		// Buttons and edit fields are TextView subclasses, so they print too, and children print
		// in index order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
