/*
 * Drives the splash screen and the main activity through their handlers. It checks what they show,
 * which preferences are stored after a pause, and which activity each one starts next. Handlers
 * are called directly with a null view, so none of them may read their argument. Several tests
 * open the demo database first, through btnTestDB or through the shared helper that also picks a
 * person, and later checks rely on that database's routes and people. Preference checks come only
 * after pause. In the restore test the values are written before start, so the activity finds them
 * when it reads them.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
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
		// The content root's first child is the layout the splash inflates, and that layout's
		// first child must be the title text.
		ViewGroup shown = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Messrunde", ((TextView) shown.getChildAt(0)).getText().toString());
		// After 900 ms of idling, no activity has been started yet. The next 100 ms starts the
		// main screen, so the switch happens at the one second mark and not earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, startedClass(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(gwMainActivity.class.getName(), startedClass(splash));
		// The splash must finish itself once it has started the main screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenRestoresSettingsAndShowsTrial() {
		// commit writes synchronously, unlike apply, so the values are already stored when the
		// activity starts and reads them.
		prefs().edit().putString("BackupFolder", "/sdcard/Sicherung/").putString("GraphicFolder", "/sdcard/Fotos/")
				.putBoolean("showKeyboard", true).putBoolean("inputWaterOnly", true).commit();
		Activity main = start(gwMainActivity.class);
		assertEquals("/sdcard/Sicherung/", ((TextView) main.findViewById(R.id.txtBackUpPath)).getText().toString());
		assertEquals("/sdcard/Fotos/", ((TextView) main.findViewById(R.id.txtGraphPath)).getText().toString());
		// The showKeyboard key drives the auto-focus box and inputWaterOnly drives the water-only
		// box. The key names and box names differ, so this mapping has to be kept matched by hand.
		assertTrue(((CheckBox) main.findViewById(R.id.chkAutoFokus)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.chkWaterOnlyMain)).isChecked());
		// No RegOk key is stored here. In that state the trial label is visible and the done-only
		// box is disabled.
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
		// The person spinner starts with an entry of three spaces. Other tests pick that entry to
		// mean that no person has been chosen.
		assertEquals(Arrays.asList("   ", "Anna Berger", "Jonas Keller"), items((Spinner) main.findViewById(R.id.spinPerson)));
		// back on the main screen the demo database is still open
		pause(main);
		// After pause and a fresh start, the same path and all three person entries come back. The
		// open database therefore outlives the activity instance.
		Activity again = start(gwMainActivity.class);
		assertEquals(path, ((TextView) again.findViewById(R.id.txtDBFile)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinPerson)).getCount());
	}

	@Test
	public void configPanelSetsTheThreeFlagsThatOnPauseStores() throws Exception {
		gwMainActivity main = start(gwMainActivity.class);
		main.btnShowConfigMenu(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.transparent_panel_config).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tableLayoutMain).getVisibility());
		// Water-only is clicked twice, so it ends unchecked, while auto-focus and done-only end
		// checked. The stored flags then show that each box toggles its own key.
		main.findViewById(R.id.chkAutoFokus).performClick();
		main.findViewById(R.id.chkWaterOnlyMain).performClick();
		main.findViewById(R.id.chkDoneOnlyMain).performClick();
		main.findViewById(R.id.chkWaterOnlyMain).performClick();
		main.btnCloseConfigMenu(null);
		assertEquals(View.GONE, main.findViewById(R.id.transparent_panel_config).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tableLayoutMain).getVisibility());
		pause(main);
		assertTrue(prefs().getBoolean("showKeyboard", false));
		// A default of true makes a missing key fail this check, so pause has to write false
		// explicitly.
		assertFalse(prefs().getBoolean("inputWaterOnly", true));
		assertTrue(prefs().getBoolean("showNotDoneWells", false));
	}

	@Test
	public void impressumShowsItsTextAndCloses() throws Exception {
		gwMainActivity main = start(gwMainActivity.class);
		main.btnImpressum_OnClick(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.transparent_panel).getVisibility());
		WebView web = (WebView) main.findViewById(R.id.webImpressum);
		// The web view must have been loaded with the impressum string resource as its data,
		// compared with the shadow's last loaded data.
		assertEquals(main.getString(R.string.impressum), shadowOf(web).getLastLoadData().data);
		main.btnImpressumClose(null);
		assertEquals(View.GONE, main.findViewById(R.id.transparent_panel).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tableLayoutMain).getVisibility());
	}

	@Test
	public void registrationPopupShowsDeviceAndRefusesAWrongNumber() {
		gwMainActivity main = start(gwMainActivity.class);
		main.ShowPopupAgain(null);
		// idle lets pending main looper work run before the popup is read through the activity's
		// windows field.
		idle();
		PopupWindow popup = main.windows;
		assertTrue(popup.isShowing());
		String device = new gwRegistration().myDeviceID(main);
		String shown = ((TextView) popup.getContentView().findViewById(R.id.lblDeviceID)).getText().toString();
		// The expected label depends on what myDeviceID returns. One particular value is shown as
		// the NoWifi string, and any other value is shown unchanged.
		assertEquals(device.equals("0000-0000") ? main.getString(R.string.NoWifi) : device, shown);
		((EditText) popup.getContentView().findViewById(R.id.txtRegNo)).setText("1234");
		// An arbitrary number like 1234 is refused. The incorrect-number dialog appears and the
		// static regOk stays false.
		main.registerVersion(null);
		assertEquals(main.getString(R.string.RegistrationNumberIncorrect), dialogMessage());
		assertFalse(gwMainActivity.regOk);
		main.continueDemoversion(null);
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lblT).getVisibility());
		// opened again, it shows the layout that registerVersion reads
		main.ShowPopupAgain(null);
		idle();
		// assertSame, not equals, is used here, because the popup must reuse the very view object
		// held in main.layout.
		assertSame(main.layout, popup.getContentView());
		main.continueDemoversion(null);
		pause(main);
		// The default of true makes an absent RegOk key fail, so pause must store false.
		assertFalse(prefs().getBoolean("RegOk", true));
	}

	@Test
	public void clearButtonsEmptyDatabaseAndFoldersAndExitFinishes() throws Exception {
		gwMainActivity main = mainWithDemoDB("Anna Berger");
		// Clearing the database resets the label, replaces the people with a single dash entry and
		// disables route and results. Restoring a backup stays possible.
		main.btnClearValues(null);
		String pleaseChoose = main.getString(R.string.PleaseChoose);
		assertEquals(pleaseChoose, ((TextView) main.findViewById(R.id.txtDBFile)).getText().toString());
		assertEquals(Arrays.asList("-------"), items((Spinner) main.findViewById(R.id.spinPerson)));
		assertFalse(main.findViewById(R.id.spinRoute).isEnabled());
		assertFalse(main.findViewById(R.id.btnResults).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.btnX).getVisibility());
		assertTrue(main.findViewById(R.id.btnRestoreBackup).isEnabled());
		main.btnClearBackupFolder(null);
		main.btnClearGraphicFolder(null);
		assertEquals(pleaseChoose, ((TextView) main.findViewById(R.id.txtBackUpPath)).getText().toString());
		assertEquals(pleaseChoose, ((TextView) main.findViewById(R.id.txtGraphPath)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btnX1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnX2).getVisibility());
		// cleared folders fall back to their defaults when stored
		pause(main);
		// What is stored after clearing is the public BACKUP_PATH and PIC_PATH constants, not the
		// PleaseChoose text shown on screen.
		assertEquals(gwMainActivity.BACKUP_PATH, prefs().getString("BackupFolder", ""));
		assertEquals(gwMainActivity.PIC_PATH, prefs().getString("GraphicFolder", ""));
		main.btnExit_OnClick(null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void showWellsNeedsAPersonAndAsksForGpsFirst() throws Exception {
		// The three-space entry counts as no person, so the screen refuses with a dialog and
		// starts nothing.
		gwMainActivity main = mainWithDemoDB("   ");
		main.btnShowWells(null);
		assertEquals(main.getString(R.string.pleaseChooseUser), dialogMessage());
		assertEquals(null, startedClass(main));

		main = mainWithDemoDB("Jonas Keller");
		location(false, 0, 0);
		// The tracker is replaced after the location helper runs, so the tracker that btnShowWells
		// checks is built under the disabled state.
		main.gps = new GPSTracker(main);
		main.btnShowWells(null);
		assertEquals(main.getString(R.string.gpsNotActivated), dialogMessage());
		assertEquals(null, startedClass(main));
		// The negative button carries on without GPS and opens the well list. The static Person
		// field then holds the chosen name.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(gwWells.class.getName(), startedClass(main));
		assertEquals("Jonas Keller", gwMainActivity.Person);
	}
}
