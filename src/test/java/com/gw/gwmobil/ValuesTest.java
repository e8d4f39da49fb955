/*
 * Tests the new and edit values forms and the on-site parameters form reached from the well list.
 * It covers the info fields, each input check with its message, saving with and without the
 * tolerance question, the location and depth columns, and the backup file. newValues picks a row
 * with itemNew and then presses the new-values button, and follow returns the activity the well
 * list started. The static helpers text, type, select and levelCount are shared with the other
 * test classes. Preconditions such as the backup folder, a zeroed Z_MP or the location state are
 * set up before the form or tracker that reads them is created.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ValuesTest extends GwTestCase {

	gwValues newValues(gwWells wells, int position) throws Exception {
		// The context selection must come first, because btnNewValues acts on the well chosen
		// there.
		wells.onContextItemSelected(menuItem(R.id.itemNew, position));
		wells.btnNewValues(null);
		return (gwValues) follow(wells);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void select(Activity a, int spinnerId, String item) {
		Spinner spinner = (Spinner) a.findViewById(spinnerId);
		// The index comes from the adapter's item list. idle then lets the spinner's selection
		// listener run, which updates dependent fields such as the unit label.
		spinner.setSelection(items(spinner).indexOf(item));
		idle();
	}

	static int levelCount() {
		return query("SELECT count(*) FROM Levels").getInt(0);
	}

	@Test
	public void infoFieldsForAPermittedPerson() throws Exception {
		gwValues values = newValues(wells("Anna Berger"), 0);
		assertEquals("GWM 101 B-101", text(values, R.id.lblWell_No));
		assertEquals("4.32 (18.11.2026 09:12:00)", text(values, R.id.lblLetzterWert));
		assertEquals("12.50 m", text(values, R.id.lblMaxTiefe));
		assertEquals("Messpunkt", text(values, R.id.lblTiefenbezug));
		assertEquals("ROK", text(values, R.id.lblReferenzpunkt));
		// the Area table names the open, closed and damaged states
		assertEquals(View.VISIBLE, values.findViewById(R.id.tblZustand2).getVisibility());
		assertEquals("Brunnen offen", text(values, R.id.rad1));
		assertEquals("Brunnen verschlossen", text(values, R.id.rad2));
		assertEquals("Brunnen beschädigt", text(values, R.id.rad3));

		// For the second person at row 1, no last value is shown and depth is measured from ground
		// level.
		values = newValues(wells("Jonas Keller"), 1);
		assertEquals("-----", text(values, R.id.lblLetzterWert));
		// depth reference ground: casing depth less the measuring point's height above ground
		assertEquals("14.30 m", text(values, R.id.lblMaxTiefe));
		assertEquals("OK-Gelände", text(values, R.id.lblTiefenbezug));

		// no measuring point height: the casing depth itself
		gwWells wells = wells("Jonas Keller");
		// Z_MP is zeroed after the well list is open but before the form starts, so the form reads
		// the changed row.
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET Z_MP = 0 WHERE ID = 2");
		assertEquals("15.00 m", text(newValues(wells, 1), R.id.lblMaxTiefe));
	}

	@Test
	public void eachCheckGivesItsMessage() throws Exception {
		gwValues values = newValues(wells("Anna Berger"), 0);
		int before = levelCount();
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.LevelValueMissing), dialogMessage());
		type(values, R.id.txtAbstich, "13");
		values.saveNewValues(null);
		// 13 is above the 12.50 m maximum. The message joins two strings with a line break and the
		// maximum.
		assertEquals(values.getString(R.string.wrongMaxDepth1) + "\nmax. " + values.getString(R.string.wrongMaxDepth2) + " 12.50 m", dialogMessage());
		type(values, R.id.txtAbstich, "5");
		// With a valid level, a well depth of 13, above the maximum, is refused.
		type(values, R.id.txtWellDepth, "13");
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.inCorrectLevelVal), dialogMessage());
		// A depth of 4, shallower than the level of 5, gives the beyondWaterLevel message.
		type(values, R.id.txtWellDepth, "4");
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.beyondWaterLevel), dialogMessage());
		type(values, R.id.txtWellDepth, "");
		// 4.4 passes the tolerance check, while 5.5 asks below, so the next missing input reported
		// is the open state.
		type(values, R.id.txtAbstich, "4.4");
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.WellOpenStateMissing), dialogMessage());
		((RadioButton) values.findViewById(R.id.rad1)).setChecked(true);
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.strAttributeMissing), dialogMessage());
		// No failed check stored a level.
		assertEquals(before, levelCount());
	}

	@Test
	public void valueBeyondTheToleranceIsSavedAfterJa() throws Exception {
		// The backup folder must exist before the form saves.
		new File(gwMainActivity.BACKUP_PATH).mkdirs();
		gwValues values = newValues(wells("Anna Berger"), 0);
		int before = levelCount();
		type(values, R.id.txtAbstich, "5.5");
		((RadioButton) values.findViewById(R.id.rad2)).setChecked(true);
		values.saveNewValues(null);
		// 5.5 lies outside the tolerance around the last value of 4.32, so a question appears and
		// nothing is stored until the positive button is pressed.
		assertEquals(values.getString(R.string.valAboveTolerance), dialogMessage());
		assertEquals(before, levelCount());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(before + 1, levelCount());
		Cursor row = query("SELECT LevelVal, WellOpenState FROM Levels ORDER BY ID DESC");
		assertEquals(5.5, row.getDouble(0), 0.001);
		assertEquals("C", row.getString(1));
	}

	@Test
	public void goodValueIsSavedBackedUpAndTheWellListOpensAgainThenEditedToday() throws Exception {
		File backup = new File(gwMainActivity.BACKUP_PATH);
		backup.mkdirs();
		gwWells wells = wells("Anna Berger");
		gwValues values = newValues(wells, 0);
		int before = levelCount();
		type(values, R.id.txtAbstich, "4.4");
		// A depth of 12.4 stays under the 12.50 m maximum and above the level.
		type(values, R.id.txtWellDepth, "12.4");
		((RadioButton) values.findViewById(R.id.rad1)).setChecked(true);
		select(values, R.id.spinAttribut, "Pumpe läuft");
		type(values, R.id.tvBemerkung, "Deckel klemmt");
		values.saveNewValues(null);
		assertEquals(values.getString(R.string.SaveText), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, levelCount());
		Cursor row = query("SELECT Well_ID, LevelVal, LevelQuality, LevelAttrib_ID, LevelComment, Person_ID, WellDepth, x, y, WellOpenState, LevelDate FROM Levels ORDER BY ID DESC");
		assertEquals(1, row.getInt(0));
		assertEquals(4.4, row.getDouble(1), 0.001);
		assertEquals("+", row.getString(2));
		// The chosen attribute is stored as LevelAttrib_ID 4.
		assertEquals(4, row.getInt(3));
		assertEquals("Deckel klemmt", row.getString(4));
		assertEquals(1, row.getInt(5));
		assertEquals(12.4, row.getDouble(6), 0.001);
		// x holds the longitude and y the latitude.
		assertEquals(12.37, row.getDouble(7), 0.001);
		assertEquals(51.34, row.getDouble(8), 0.001);
		assertEquals("O", row.getString(9));
		assertTrue(row.getString(10).startsWith(DataBaseHelper.getDate()));
		assertEquals(1, query("SELECT Done FROM Wells WHERE ID=1").getInt(0));
		// The backup file is named after the database, with the sav extension.
		assertTrue(new File(backup, "demoroute.sav").length() > 0);

		// After saving, the form starts the well list again, and the saved row is marked done.
		wells = (gwWells) follow(values);
		assertTrue(WellsTest.doneMark(wells, 0));
		wells.onContextItemSelected(menuItem(R.id.itemEdit, 0));
		values = (gwValues) follow(wells);
		assertEquals("4.4", text(values, R.id.txtAbstich));
		assertEquals("Deckel klemmt", text(values, R.id.tvBemerkung));
		assertTrue(((RadioButton) values.findViewById(R.id.rad1)).isChecked());
		assertEquals("Pumpe läuft", ((Spinner) values.findViewById(R.id.spinAttribut)).getSelectedItem());
		type(values, R.id.txtAbstich, "4.5");
		values.saveNewValues(null);
		// Saving an edit updates the same Levels row, so the count stays at one more than before.
		assertEquals(before + 1, levelCount());
		assertEquals(4.5, query("SELECT LevelVal FROM Levels ORDER BY ID DESC").getDouble(0), 0.001);
	}

	@Test
	public void withoutPositionOrDepthTheirColumnsStayEmpty() throws Exception {
		gwValues values = newValues(wells("Anna Berger"), 0);
		location(false, 0, 0);
		// The tracker is rebuilt after the location helper runs, so the save sees no position.
		values.gps = new GPSTracker(values);
		type(values, R.id.txtAbstich, "4.4");
		((RadioButton) values.findViewById(R.id.rad2)).setChecked(true);
		values.saveNewValues(null);
		Cursor row = query("SELECT LevelVal, x, y, WellDepth FROM Levels ORDER BY ID DESC");
		assertEquals(4.4, row.getDouble(0), 0.001);
		// Without a position or a depth, all three columns are stored as NULL rather than 0.
		assertTrue(row.isNull(1) && row.isNull(2) && row.isNull(3));
	}

	@Test
	public void onSiteParametersAreCheckedAndSaved() throws Exception {
		new File(gwMainActivity.BACKUP_PATH).mkdirs();
		gwWells wells = wells("Anna Berger");
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET Z_MP = 0 WHERE ID = 2");
		wells.onContextItemSelected(menuItem(R.id.itemNew, 1));
		wells.btnNewParams(null);
		gwParams params = (gwParams) follow(wells);
		assertEquals("GWM 102 B-102", text(params, R.id.lblWell_No));
		// no measuring point height: the casing depth itself
		assertEquals("15.00 m", text(params, R.id.lblMaxTiefe));
		select(params, R.id.spinParam1Name, "LF");
		// Each parameter choice sets its own unit label.
		assertEquals("µS/cm", text(params, R.id.lblParam1Unit));
		select(params, R.id.spinParam1Name, "pH");
		assertEquals("pH", text(params, R.id.lblParam1Unit));
		type(params, R.id.txtParam1, "5");
		params.btnSaveParam(null);
		// 5 is below the pH range and 10 above it, and each message names the parameter.
		assertEquals("Parameterwert [pH] ist zu niedrig!!", dialogMessage());
		type(params, R.id.txtParam1, "10");
		params.btnSaveParam(null);
		assertEquals("Parameterwert [pH] ist zu hoch!!", dialogMessage());
		type(params, R.id.txtParam1, "7.2");
		params.btnSaveParam(null);
		assertEquals(params.getString(R.string.paramSaved), ShadowToast.getTextOfLatestToast());
		Cursor row = query("SELECT Well_ID, Param1_ID, Param1_Val, Param1_Unit FROM OnsiteParams ORDER BY ID DESC");
		assertEquals(2, row.getInt(0));
		// pH is stored as Param1_ID 1.
		assertEquals(1, row.getInt(1));
		assertEquals(7.2, row.getDouble(2), 0.001);
		assertEquals("pH", row.getString(3));

		type(params, R.id.txtCounterReading, "1234.5");
		type(params, R.id.txtOpHours, "77");
		type(params, R.id.txtAirTemp, "12.5");
		type(params, R.id.txtMeasDepth, "14.1");
		// no backup can be made with the storage unmounted; the values are stored all the same
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// On the parameters form, saveNewValues stores the counter reading, hours, air temperature
		// and depth in a new row.
		params.saveNewValues(null);
		row = query("SELECT Well_ID, CounterReading, OpHours, AirTemp, WellDepth, MDate FROM OnsiteParams ORDER BY ID DESC");
		assertEquals(2, row.getInt(0));
		assertEquals(1234.5, row.getDouble(1), 0.001);
		assertEquals(77, row.getDouble(2), 0.001);
		assertEquals(12.5, row.getDouble(3), 0.001);
		assertEquals(14.1, row.getDouble(4), 0.001);
		assertTrue(row.getString(5).startsWith(DataBaseHelper.getDate()));
		// After the save the well list is started again.
		assertEquals(gwWells.class.getName(), startedClass(params));
	}
}
