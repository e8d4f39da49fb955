package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class MainScreenTest extends GwTestCase {

	@Test
	public void splashOpensMainScreenAfterOneSecond() {
		gwSplashScreen splash = start(gwSplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, startedClass(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(gwMainActivity.class.getName(), startedClass(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenRestoresSettingsAndShowsTrial() {
		prefs().edit().putString("BackupFolder", "/sdcard/Sicherung/").putString("GraphicFolder", "/sdcard/Fotos/")
				.putBoolean("showKeyboard", true).putBoolean("inputWaterOnly", true).commit();
		Activity main = start(gwMainActivity.class);
		assertEquals("/sdcard/Sicherung/", ((TextView) main.findViewById(R.id.txtBackUpPath)).getText().toString());
		assertEquals("/sdcard/Fotos/", ((TextView) main.findViewById(R.id.txtGraphPath)).getText().toString());
		assertTrue(((CheckBox) main.findViewById(R.id.chkAutoFokus)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.chkWaterOnlyMain)).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lblT).getVisibility());
		assertFalse(main.findViewById(R.id.chkDoneOnlyMain).isEnabled());
	}

	@Test
	public void demoDatabaseFillsSpinnersAndStaysOpen() throws Exception {
		gwMainActivity main = start(gwMainActivity.class);
		main.btnTestDB(null);
		String path = ((TextView) main.findViewById(R.id.txtDBFile)).getText().toString();
		assertTrue(path.endsWith("demoroute.db3"));
		assertEquals(Arrays.asList("Auenweg", "Werksgelände"), items((Spinner) main.findViewById(R.id.spinRoute)));
		assertEquals(Arrays.asList("   ", "Anna Berger", "Jonas Keller"), items((Spinner) main.findViewById(R.id.spinPerson)));
		// back on the main screen the demo database is still open
		pause(main);
		Activity again = start(gwMainActivity.class);
		assertEquals(path, ((TextView) again.findViewById(R.id.txtDBFile)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinPerson)).getCount());
	}
}
