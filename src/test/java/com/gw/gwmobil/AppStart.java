/*
 * Robolectric run that opens the splash screen, lets 1000 ms of main-looper time pass, follows to
 * the activity the splash started and prints that screen's visible views as one flat list. Each
 * text view is printed with its text, and each adapter view with its items.
 */
package com.gw.gwmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/**
 * Starts the app as the launcher does (README: "Start the app"): gwSplashScreen, then after
 * 1000 ms gwMainActivity, and prints what the main screen shows.
 */
public class AppStart extends GwTestCase {

	@Test
	public void start() throws Exception {
		Activity splash = start(gwSplashScreen.class);
		System.out.println("Gestartet: " + splash.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Activity main = follow(splash);
		System.out.println("Nach 1000 ms: " + main.getClass().getSimpleName() + " - " + main.getTitle());
		print(main.getWindow().getDecorView(), "  ");
	}

	private void print(View view, String indent) {
		// An invisible view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Entry names are looked up only for ids whose top byte is 0x7f, the app's own resource
		// package; other ids, including generated ones, print without a name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			// Check boxes and other compound buttons add [x] or [ ] to show their checked state.
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + state + ": " + ((TextView) view).getText()
					+ (view.isEnabled() ? "" : " (gesperrt)"));
		} else if (view instanceof AdapterView) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + items((AdapterView<?>) view)
					+ (view.isEnabled() ? "" : " (gesperrt)"));
		}
		// Lists and spinners are printed once through their adapter items, so their child rows are
		// not walked again.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
