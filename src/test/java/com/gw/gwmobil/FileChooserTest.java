/*
 * Drives FileChooserActivity from the main screen in its database, backup-folder, graphic-folder
 * and restore modes, on files laid out under the app's home folder. Each test opens the chooser
 * through a main-screen button, reads the fragment's list by the names it shows and taps rows. It
 * then checks what comes back: the next started screen, the toast, the confirmation dialog, the
 * main screen's fields and the saved UserData preferences.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserTest extends GwTestCase {
	/**
	 * Toast text expected when a tapped file is not accepted in the current mode.
	 */
	static final String NOT_SUPPORTED = "Format wird nicht unterstützt.";

	File appHome() {
		File home = new File(FileChooserActivity.APP_HOME_PATH_INTERN);
		// The chooser opens in this folder, so it has to exist before any test lists it.
		home.mkdirs();
		return home;
	}

	/**
	 * Copies the demoroute.db3 asset byte for byte to the given file, creating its parent folders
	 * first; read returns -1 at the end, which ends the loop.
	 */
	static File copyDemoDB(File to) throws Exception {
		to.getParentFile().mkdirs();
		InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("demoroute.db3");
		FileOutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		in.close();
		return to;
	}

	static ListView fileList(Activity chooser) {
		// Idles first so that pending fragment changes, such as entering a folder, are done before
		// the list is read.
		idle();
		return ((android.support.v4.app.ListFragment) ((FileChooserActivity) chooser).getSupportFragmentManager()
				.findFragmentById(R.id.explorer_fragment)).getListView();
	}

	static void tap(Activity chooser, String name) {
		ListView list = fileList(chooser);
		// Rows are found by the name they show, so taps address them as a user would see them.
		int position = items(list).indexOf(name);
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void chooseDatabaseOpensFoldersGoesBackAndOpensTheDb3() throws Exception {
		File routes = new File(appHome(), "Routen");
		File db = copyDemoDB(new File(routes, "meineroute.db3"));
		new File(routes, "notizen.txt").createNewFile();
		gwMainActivity main = start(gwMainActivity.class);
		main.btnChooseDB_OnClick(null);
		Activity chooser = follow(main);
		assertTrue(items(fileList(chooser)).contains("Routen"));
		tap(chooser, "Routen");
		// Inside Routen the rows are sorted by name, and the txt file is listed although it cannot
		// be chosen.
		assertEquals(Arrays.asList("meineroute.db3", "notizen.txt"), items(fileList(chooser)));
		chooser.onBackPressed();
		assertTrue(items(fileList(chooser)).contains("Routen"));
		tap(chooser, "Routen");
		tap(chooser, "notizen.txt");
		assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());
		// The unsupported file only shows the toast; no screen is started.
		assertEquals(null, startedClass(chooser));
		tap(chooser, "meineroute.db3");
		Activity back = follow(chooser);
		assertEquals(db.getAbsolutePath(), ((TextView) back.findViewById(R.id.txtDBFile)).getText().toString());
		assertEquals(Arrays.asList("Auenweg", "Werksgelände"), items((Spinner) back.findViewById(R.id.spinRoute)));
		// DBName keeps only the file name, while the text field shows the absolute path.
		assertEquals("meineroute.db3", prefs().getString("DBName", ""));
	}

	@Test
	public void demoDatabaseFromTheChooser() throws Exception {
		gwMainActivity main = start(gwMainActivity.class);
		main.btnChooseDB_OnClick(null);
		Activity chooser = follow(main);
		chooser.findViewById(R.id.btnDemoDB).performClick();
		Activity back = follow(chooser);
		assertTrue(((TextView) back.findViewById(R.id.txtDBFile)).getText().toString().endsWith("demoroute.db3"));
		// The demo database offers three persons.
		assertEquals(3, ((Spinner) back.findViewById(R.id.spinPerson)).getCount());
	}

	@Test
	public void chooseBackupAndGraphicFolders() throws Exception {
		File pictures = new File(appHome(), "Fotos");
		pictures.mkdirs();
		gwMainActivity main = start(gwMainActivity.class);
		main.btnChooseBackupDirectory(null);
		Activity chooser = follow(main);
		chooser.findViewById(R.id.btnFileDone).performClick();
		main = (gwMainActivity) follow(chooser);
		// Done without entering a folder picks the home folder itself, with no trailing separator,
		// and it is saved at once.
		assertEquals(FileChooserActivity.APP_HOME_PATH_INTERN, ((TextView) main.findViewById(R.id.txtBackUpPath)).getText().toString());
		assertEquals(FileChooserActivity.APP_HOME_PATH_INTERN, prefs().getString("BackupFolder", ""));

		main.btnChooseGraphDirectory(null);
		chooser = follow(main);
		tap(chooser, "Fotos");
		// one Back leads out of the folder again
		chooser.onBackPressed();
		assertTrue(items(fileList(chooser)).contains("Fotos"));
		chooser.findViewById(R.id.btnFileDone).performClick();
		main = (gwMainActivity) follow(chooser);
		// The graphic folder comes back with a trailing separator.
		String folder = pictures.getAbsolutePath() + File.separator;
		assertEquals(folder, ((TextView) main.findViewById(R.id.txtGraphPath)).getText().toString());
		// GraphicFolder is checked only after the main screen has been paused.
		pause(main);
		assertEquals(folder, prefs().getString("GraphicFolder", ""));
		assertEquals(FileChooserActivity.APP_HOME_PATH_INTERN, prefs().getString("BackupFolder", ""));
	}

	@Test
	public void restoreBackupAsksThenCopiesAndRemovesTheSav() throws Exception {
		File backup = new File(appHome(), "Backup");
		File sav = copyDemoDB(new File(backup, "demoroute.sav"));
		new File(backup, "liesmich.txt").createNewFile();
		gwMainActivity main = mainWithDemoDB("Anna Berger");
		main.btnClearValues(null);
		// Points the chooser at the folder that holds the .sav file and a text file.
		prefs().edit().putString("BackupFolder", backup.getAbsolutePath()).commit();
		main.btnRestore_OnClick(null);
		Activity chooser = follow(main);
		tap(chooser, "liesmich.txt");
		assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());
		tap(chooser, "demoroute.sav");
		assertEquals(chooser.getString(R.string.RestoreDB), dialogMessage());
		// Cancelling leaves the .sav in place and starts nothing, and a second tap asks again.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, startedClass(chooser));
		assertTrue(sav.exists());
		tap(chooser, "demoroute.sav");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming deletes the .sav, leaves a non-empty demoroute.db3 in the home folder, starts
		// the main screen and finishes the chooser.
		assertFalse(sav.exists());
		assertTrue(new File(appHome(), "demoroute.db3").length() > 0);
		assertEquals(gwMainActivity.class.getName(), startedClass(chooser));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void backupListKeysFollowTheRows() throws Exception {
		File backup = new File(appHome(), "Backup");
		copyDemoDB(new File(backup, "a.sav"));
		copyDemoDB(new File(backup, "b.sav"));
		// the screen's own layout is not there; the list it shows is built all the same
		depr_gwRestoreDB.BackupFolderPath = backup.getAbsolutePath();
		// Built but not created, so no lifecycle step runs and only FillListView's static lists
		// are exercised.
		depr_gwRestoreDB restore = Robolectric.buildActivity(depr_gwRestoreDB.class).get();
		// A second scan must rebuild the keys as 0 and 1 rather than append 2 and 3 after the
		// first scan's entries.
		for (int scan = 0; scan < 2; scan++) {
			restore.FillListView();
			assertEquals(Arrays.asList(0, 1), new ArrayList<Integer>(depr_gwRestoreDB.absolutePath.keySet()));
			assertEquals(Arrays.asList(0, 1), new ArrayList<Integer>(depr_gwRestoreDB.fileDate.keySet()));
			// Key 1 of absolutePath holds the path of row 1 of listItems.
			assertEquals(new File(backup, depr_gwRestoreDB.listItems.get(1)).getPath(), depr_gwRestoreDB.absolutePath.get(1));
		}
	}

	@Test
	public void abortAndBackReturnToTheMainScreen() throws Exception {
		appHome();
		gwMainActivity main = start(gwMainActivity.class);
		main.btnChooseDB_OnClick(null);
		Activity chooser = follow(main);
		chooser.findViewById(R.id.btnFileAbort).performClick();
		// Abort starts the main screen; startedClass only peeks, so follow can still take that
		// intent.
		assertEquals(gwMainActivity.class.getName(), startedClass(chooser));

		main = (gwMainActivity) follow(chooser);
		main.btnChooseDB_OnClick(null);
		chooser = follow(main);
		// Back in the top folder leaves the chooser too and finishes it.
		chooser.onBackPressed();
		assertEquals(gwMainActivity.class.getName(), startedClass(chooser));
		assertTrue(chooser.isFinishing());
	}
}
