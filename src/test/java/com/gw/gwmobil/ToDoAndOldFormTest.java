/*
 * Covers the to-do note screen, the to-do values list, the older values form and the GPS location
 * finder, all against the demo database. pointAtWell opens that database as the first demo person,
 * pauses the main screen so its settings are stored, and only then writes the well keys that the
 * screens read from the preferences. The old form is started with an intent from oldFormExtras, so
 * its database, well, route, mode and user come from extras, and EDIT mode is made by overriding
 * one extra. Rows in Levels and OnsiteParams are counted before and after each save to prove that
 * refused input stores nothing.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.steema.teechart.android.ChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

public class ToDoAndOldFormTest extends GwTestCase {

	/** The demo database open and the preferences pointing at a well, as the screens leave them. */
	void pointAtWell(String id, String no, String no2) {
		gwMainActivity main = mainWithDemoDB("Anna Berger");
		// The well keys are written after the pause, so nothing the main screen stores while
		// pausing can replace them.
		pause(main);
		prefs().edit().putString("Well_ID", id).putString("Well_No", no).putString("Well_No2", no2).commit();
	}

	/**
	 * Calendar months are zero-based, as DatePicker.updateDate expects, so the three fields are
	 * passed through unchanged.
	 */
	static void due(gwToDo todo, Calendar day) {
		((DatePicker) todo.findViewById(R.id.dpToDoUntil)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void newCategoryAppearsInTheSpinner() {
		pointAtWell("4", "GWM 104", "B-104");
		gwToDo todo = start(gwToDo.class);
		// The category spinner starts with an empty entry. A newly added category is appended
		// after the existing ones.
		assertEquals(Arrays.asList("", "Freischneiden", "Reparatur"), items((Spinner) todo.findViewById(R.id.spinCategory)));
		todo.findViewById(R.id.toggleNewCategory).performClick();
		assertEquals(View.VISIBLE, todo.findViewById(R.id.layoutNewCategory).getVisibility());
		// Adding a category with an empty title is refused with a dialog.
		todo.btnNewCategory(null);
		assertEquals("Bitte Titel eingeben!", dialogMessage());
		ValuesTest.type(todo, R.id.txtParam1, "Zaun");
		todo.btnNewCategory(null);
		assertEquals("Kategorie hinzugefügt!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("", "Freischneiden", "Reparatur", "Zaun"), items((Spinner) todo.findViewById(R.id.spinCategory)));
		// The new category row gets Category_ID 3 in this database.
		assertEquals(3, query("SELECT Category_ID FROM ToDoCategories WHERE CategoryName='Zaun'").getInt(0));
		// After a successful add, the input area is hidden again.
		assertEquals(View.GONE, todo.findViewById(R.id.layoutNewCategory).getVisibility());
	}

	@Test
	public void noteIsCheckedAndSaved() throws Exception {
		pointAtWell("4", "GWM 104", "B-104");
		gwToDo todo = start(gwToDo.class);
		// The label joins Well_No and Well_No2 with a space.
		assertEquals("GWM 104 B-104", ValuesTest.text(todo, R.id.lblWell_No));
		// The checks run in order: title, then text, then date. Each failure shows its message and
		// stops there.
		todo.saveToDo(null);
		assertEquals(todo.getString(R.string.NoTitleSelected), dialogMessage());
		ValuesTest.select(todo, R.id.spinCategory, "Freischneiden");
		todo.saveToDo(null);
		assertEquals(todo.getString(R.string.NoText), dialogMessage());
		ValuesTest.type(todo, R.id.tvBemerkungToDo, "Zugang zuwachsen");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		due(todo, day);
		todo.saveToDo(null);
		assertEquals(todo.getString(R.string.DateTooOld), dialogMessage());
		// Yesterday's date is refused, and the note table still holds only its one existing row.
		assertEquals(1, query("SELECT count(*) FROM WellToDoList").getInt(0));
		// Moving forward one day gives today, which is accepted, so the date check allows today
		// itself.
		day.add(Calendar.DAY_OF_MONTH, 1);
		due(todo, day);
		todo.saveToDo(null);
		Cursor note = query("SELECT Well_ID, Category_ID, Description, ToDoUntil, Person_ID FROM WellToDoList ORDER BY ID DESC");
		assertEquals(4, note.getInt(0));
		assertEquals(2, note.getInt(1));
		assertEquals("Zugang zuwachsen", note.getString(2));
		assertEquals(DataBaseHelper.getDate(), note.getString(3));
		// Person_ID 1 is the person picked in pointAtWell.
		assertEquals(1, note.getInt(4));
		assertEquals(gwWells.class.getName(), startedClass(todo));
	}

	@Test
	public void valuesListAsForTheWell() {
		pointAtWell("1", "GWM 101", "B-101");
		gwToDoList list = start(gwToDoList.class);
		// Well 1's level values appear newest first, as on the all-values list, so the shared
		// delete helper applies here too.
		assertEquals(Arrays.asList("4.32", "4.25", "4.11"), items(list.getListView()));
		ValuesListTest.deleteSecondRow(list);
		list.findViewById(R.id.btnTimeGraph).performClick();
		// The time graph button starts the chart activity.
		assertEquals(ChartView.class.getName(), startedClass(list));
		// a row chosen on this list is not what the next list deletes
		list.getListView().performItemClick(null, 0, 0);
		// Only Well_ID and Well_No change; Well_No2 keeps its earlier value.
		prefs().edit().putString("Well_ID", "5").putString("Well_No", "GWM 105").commit();
		gwToDoList other = start(gwToDoList.class);
		assertEquals(Arrays.asList("6.48", "6.31"), items(other.getListView()));
		int levels = ValuesTest.levelCount();
		other.findViewById(R.id.btnDeleteValue).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The level count is unchanged after confirming, so delete acts only on a row tapped on
		// this screen.
		assertEquals(levels, ValuesTest.levelCount());
	}

	Intent oldFormExtras(String wellId, String wellNo) {
		// DBString is copied from the preferences the main screen stored in pointAtWell.
		return new Intent(context(), gwValuesOld.class).putExtra("DBString", prefs().getString("DBString", ""))
				.putExtra("DBName", "demoroute.db3")
				.putExtra("Well_ID", wellId).putExtra("Well_No", wellNo).putExtra("RouteID", "1")
				.putExtra("RouteName", "Auenweg").putExtra("ValuesMode", "NEW").putExtra("User", "Anna Berger");
	}

	@Test
	public void oldFormFillsAndSavesAValue() throws Exception {
		// started without a backup folder: no backup is made, the value is stored all the same
		pointAtWell("2", "GWM 102", "B-102");
		gwValuesOld form = start(gwValuesOld.class, oldFormExtras("2", "GWM 102"));
		// No Well_No2 extra is given, so the label ends with a trailing space.
		assertEquals("GWM 102 ", ValuesTest.text(form, R.id.lblWell_No));
		// 14.30 m for well 2 matches the maximum the newer form shows for this well with the
		// ground reference.
		assertEquals("14.30 m", ValuesTest.text(form, R.id.lblMaxTiefe));
		// the last value and the date of this well's newest level
		assertEquals("5.1 (18.11.2026 09:40:00)", ValuesTest.text(form, R.id.lblLetzterWert));
		// The radio label for the closed state comes from the database, as it does in the newer
		// form.
		assertEquals("Brunnen verschlossen", ValuesTest.text(form, R.id.rad2));
		int before = ValuesTest.levelCount();
		ValuesTest.type(form, R.id.txtAbstich, "5.2");
		((RadioButton) form.findViewById(R.id.rad2)).setChecked(true);
		ValuesTest.type(form, R.id.txtWellDepth, "15");
		form.saveNewValues(null);
		// A well depth of 15 is above the 14.30 m maximum, so the level is refused and nothing is
		// stored.
		assertEquals(form.getString(R.string.inCorrectLevelVal), dialogMessage());
		assertEquals(before, ValuesTest.levelCount());
		ValuesTest.type(form, R.id.txtWellDepth, "");
		// With the depth field empty, that check is skipped and the same level is saved.
		form.saveNewValues(null);
		assertEquals(before + 1, ValuesTest.levelCount());
		Cursor row = query("SELECT Well_ID, LevelVal, Person_ID, WellOpenState FROM Levels ORDER BY ID DESC");
		assertEquals(2, row.getInt(0));
		assertEquals(5.2, row.getDouble(1), 0.001);
		assertEquals(1, row.getInt(2));
		// The checked rad2 is stored as WellOpenState C.
		assertEquals("C", row.getString(3));
		// Saving marks the well as done.
		assertEquals(1, query("SELECT Done FROM Wells WHERE ID=2").getInt(0));
		assertEquals(gwWells.class.getName(), startedClass(form));
	}

	@Test
	public void oldFormMaxDepthWithoutMeasuringPointOrCasingDepth() throws Exception {
		pointAtWell("2", "GWM 102", "B-102");
		// no casing depth: the maximum depth is unknown and does not refuse a level
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET CasingDepth = NULL WHERE ID = 2");
		gwValuesOld form = start(gwValuesOld.class, oldFormExtras("2", "GWM 102"));
		int before = ValuesTest.levelCount();
		ValuesTest.type(form, R.id.txtAbstich, "5.2");
		((RadioButton) form.findViewById(R.id.rad2)).setChecked(true);
		form.saveNewValues(null);
		assertEquals(before + 1, ValuesTest.levelCount());
		// no measuring point height: the casing depth itself
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET Z_MP = 0 WHERE ID = 5");
		form = start(gwValuesOld.class, oldFormExtras("5", "GWM 105"));
		// With Z_MP at zero, well 5 shows its casing depth of 18.00 m.
		assertEquals("18.00 m", ValuesTest.text(form, R.id.lblMaxTiefe));
	}

	@Test
	public void oldFormEditKeepsTheCounterReadings() throws Exception {
		pointAtWell("2", "GWM 102", "B-102");
		// This gives OnsiteParams a row that belongs to another well, which the edit of well 2
		// must not take as that well's last row.
		DataBaseHelper.updateSQLQuery("INSERT INTO OnsiteParams (Well_ID, CounterReading, OpHours) VALUES (1, 100, 10)");
		Intent edit = oldFormExtras("2", "GWM 102").putExtra("ValuesMode", "EDIT");
		// the well has no reading yet: a row is made for it, the missing hours as 0
		gwValuesOld form = start(gwValuesOld.class, edit);
		ValuesTest.select(form, R.id.spinAttribut, "Pumpe läuft");
		ValuesTest.type(form, R.id.txtCounterReading, "1234");
		form.saveNewValues(null);
		// max(ID) takes the newest matching row. The second save must update that row.
		int last = query("SELECT max(ID) FROM OnsiteParams WHERE Well_ID = 2 AND CounterReading = 1234 AND OpHours = 0").getInt(0);
		assertTrue(last > 0);
		// only the operating hours given: the well's last row is updated, the counter reading as 0
		form = start(gwValuesOld.class, edit);
		ValuesTest.select(form, R.id.spinAttribut, "Pumpe läuft");
		ValuesTest.type(form, R.id.txtCounterReading, "");
		ValuesTest.type(form, R.id.txtOpHours, "55");
		form.saveNewValues(null);
		// The same row, found by ID, now holds 0 for the empty counter reading and 55 hours. The
		// second save updated it rather than adding a row.
		Cursor row = query("SELECT CounterReading, OpHours FROM OnsiteParams WHERE ID = ?", String.valueOf(last));
		assertEquals(0, row.getDouble(0), 0.001);
		assertEquals(55, row.getDouble(1), 0.001);
	}

	@Test
	public void oldFormParameterRowsAndBounds() throws Exception {
		pointAtWell("2", "GWM 102", "B-102");
		gwValuesOld form = start(gwValuesOld.class, oldFormExtras("2", "GWM 102"));
		form.findViewById(R.id.toggleParam).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutParam).getVisibility());
		form.btnAddParam(null);
		// Adding a parameter row shows the first parameter table and the button that removes it.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tblParam1).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnAddDelete).getVisibility());
		// idle lets pending main looper work from the add run before the row is removed.
		idle();
		form.btnRemoveParam(null);
		// The table is hidden, yet its value field still takes part in the save below.
		assertEquals(View.GONE, form.findViewById(R.id.tblParam1).getVisibility());
		int before = ValuesTest.levelCount();
		ValuesTest.type(form, R.id.txtParam1, "12");
		ValuesTest.type(form, R.id.txtAbstich, "5.2");
		((RadioButton) form.findViewById(R.id.rad2)).setChecked(true);
		form.saveNewValues(null);
		// 12 is above the pH bound, so the whole save is refused and no level is written.
		assertEquals("Parameterwert [pH] ist zu hoch!!", dialogMessage());
		assertEquals(before, ValuesTest.levelCount());
		// another parameter chosen in the row is checked and stored as that one, once, and not
		// while the level is refused
		ValuesTest.select(form, R.id.spinParam1Name, "LF");
		ValuesTest.type(form, R.id.txtParam1, "750");
		int rows = query("SELECT count(*) FROM OnsiteParams").getInt(0);
		// A level of 15 is refused, so no parameter row may be written either.
		ValuesTest.type(form, R.id.txtAbstich, "15");
		form.saveNewValues(null);
		assertEquals(rows, query("SELECT count(*) FROM OnsiteParams").getInt(0));
		ValuesTest.type(form, R.id.txtAbstich, "5.2");
		form.saveNewValues(null);
		assertEquals(before + 1, ValuesTest.levelCount());
		assertEquals(rows + 1, query("SELECT count(*) FROM OnsiteParams").getInt(0));
		// The LF choice is stored as Param1_ID 2, while pH is 1 in the values tests.
		assertEquals(2, query("SELECT Param1_ID FROM OnsiteParams ORDER BY ID DESC").getInt(0));
	}

	@Test
	public void locationFinderTakesTheLastFixAndFollowsUpdates() {
		// A last known fix is set before the finder starts, and the finder must read it at once.
		location(true, 51.34, 12.37);
		GPSLocationFinder finder = start(GPSLocationFinder.class);
		assertEquals(51.34, finder.latitude, 0.0001);
		assertEquals(12.37, finder.longitude, 0.0001);
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(51.35);
		moved.setLongitude(12.39);
		moved.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		// idle runs the listener callback on the main looper, so the new position is visible
		// afterwards.
		idle();
		assertEquals(51.35, finder.latitude, 0.0001);
		assertEquals(12.39, finder.longitude, 0.0001);
		// the updates end with the screen
		controllers.get(finder).pause().stop().destroy();
		// Driving the lifecycle through destroy must leave no listener registered with the
		// location manager.
		assertTrue(shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}
}
