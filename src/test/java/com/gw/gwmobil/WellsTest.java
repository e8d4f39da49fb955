/*
 * Robolectric tests for the gwWells well list screen: its rows and done marks, the route spinner,
 * the search bar, barcode lookup, the context menu actions and reinitializing the route. Each test
 * builds the screen for one person through the GwTestCase helpers on seeded data, where Anna
 * Berger's route lists GWM 101 to GWM 105. Actions are checked through the dialog shown, the next
 * started activity, or the static fields gwWells.Well_No, ValuesMode and inputWaterOnly, which the
 * screen sets before it hands over to the next screen.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

public class WellsTest extends GwTestCase {

	/**
	 * Asks the adapter for a fresh row (null convertView), so the checkbox shows how that position
	 * is bound, not the state of a recycled view.
	 */
	static boolean doneMark(gwWells wells, int position) {
		ListView list = wells.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return ((CheckBox) row.findViewById(R.id.chkWells)).isChecked();
	}

	@Test
	public void wellListShowsFiveWellsOfTheRouteInTheTrial() throws Exception {
		gwWells wells = wells("Anna Berger");
		// Route 1 holds at least GWM 103 to GWM 107 (see the reordering test), yet only five rows
		// are listed.
		assertEquals(Arrays.asList("GWM 101", "GWM 102", "GWM 103", "GWM 104", "GWM 105"), items(wells.getListView()));
		assertFalse(doneMark(wells, 0));
		// In the seeded data GWM 104 (position 3) is done and GWM 101 is not.
		assertTrue(doneMark(wells, 3));
		Spinner routes = (Spinner) wells.findViewById(R.id.spinRouteWells);
		assertEquals(Arrays.asList("Auenweg", "Werksgelände"), items(routes));
		// The route spinner is shown but cannot be opened, and the show-not-done filter is hidden.
		assertFalse(routes.isClickable());
		assertEquals(View.GONE, wells.findViewById(R.id.chkShowNotDone).getVisibility());
		wells.findViewById(R.id.chkWaterOnly).performClick();
		// The click is stored in the static field, so later screens and tests read it without a
		// reference to this activity.
		assertTrue(gwWells.inputWaterOnly);
	}

	@Test
	public void searchFiltersByWellNumberAndHidingBringsTheRouteBack() throws Exception {
		gwWells wells = wells("Anna Berger");
		wells.btnShowSearchBar(null);
		assertEquals(View.VISIBLE, wells.findViewById(R.id.searchToolbar).getVisibility());
		assertEquals(View.GONE, wells.findViewById(R.id.routeToolbar).getVisibility());
		((EditText) wells.findViewById(R.id.txtSearchBox)).setText("GWM 104");
		// Setting the text filters the list at once, with no separate search action.
		assertEquals(Arrays.asList("GWM 104"), items(wells.getListView()));
		((EditText) wells.findViewById(R.id.txtSearchBox)).setText("B-104");
		// "B-104" also finds GWM 104, so the filter matches another field of the well besides its
		// number.
		assertEquals(Arrays.asList("GWM 104"), items(wells.getListView()));
		wells.btnHideSearchBar(null);
		assertEquals(View.GONE, wells.findViewById(R.id.searchToolbar).getVisibility());
		// Hiding the search bar lists all five wells again, not just the last match.
		assertEquals(5, wells.getListView().getCount());
	}

	@Test
	public void barcodeSearchOpensTheWellOrSaysWhy() throws Exception {
		gwWells wells = wells("Anna Berger");
		wells.scanSearch(null);
		Intent scan = shadowOf(wells).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// A well-formed but unknown code gives a not-found message and starts no activity.
		wells.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0000000000000"));
		assertEquals("Barcode nicht in der Datenbank gefunden.", dialogMessage());
		assertEquals(null, startedClass(wells));
		// a text search after the scan matches the text again
		wells.btnShowSearchBar(null);
		((EditText) wells.findViewById(R.id.txtSearchBox)).setText("GWM 103");
		assertEquals(Arrays.asList("GWM 103"), items(wells.getListView()));
		wells.scanSearch(null);
		wells.onActivityResult(1, Activity.RESULT_CANCELED, null);
		// Cancelling the scanner prompts for a barcode again instead of failing quietly.
		assertEquals(wells.getString(R.string.Prompt_barcode), dialogMessage());
		wells.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4012345000028"));
		assertEquals(gwValues.class.getName(), startedClass(wells));
		// A known code opens the values screen for its well, named through the static Well_No.
		assertEquals("GWM 102", gwWells.Well_No);
	}

	@Test
	public void contextMenuNewEditInfoMapsAndNavigation() throws Exception {
		gwWells wells = wells("Anna Berger");
		wells.onContextItemSelected(menuItem(R.id.itemNew, 0));
		assertEquals(View.GONE, wells.findViewById(R.id.relativeLayWells).getVisibility());
		assertEquals(View.VISIBLE, wells.findViewById(R.id.transparent_panel_values).getVisibility());
		wells.btnCloseValuesMenu(null);
		assertEquals(View.VISIBLE, wells.findViewById(R.id.relativeLayWells).getVisibility());

		// the last value of GWM 101 is not from today
		wells.onContextItemSelected(menuItem(R.id.itemEdit, 0));
		assertEquals(wells.getString(R.string.Error_EditNotAllowed), dialogMessage());
		// Edit is refused unless the well's last value is from today; this gives the row with ID
		// 1, which is GWM 101 at position 0, today's time.
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastDate='" + DataBaseHelper.getTime() + "' WHERE ID=1");
		wells.onContextItemSelected(menuItem(R.id.itemEdit, 0));
		assertEquals(gwValues.class.getName(), shadowOf(wells).getNextStartedActivity().getComponent().getClassName());
		assertEquals("EDIT", gwWells.ValuesMode);

		wells.onContextItemSelected(menuItem(R.id.itemInfo, 1));
		assertEquals(gwInfo.class.getName(), shadowOf(wells).getNextStartedActivity().getComponent().getClassName());

		wells.onContextItemSelected(menuItem(R.id.itemMaps, 2));
		// The well at position 2 has no coordinates, so no map opens; the one at position 1 has
		// them.
		assertEquals("Keine Koordinaten vorhanden!", dialogMessage());
		assertEquals(null, startedClass(wells));
		wells.onContextItemSelected(menuItem(R.id.itemMaps, 1));
		assertEquals(gwMapsV2.class.getName(), shadowOf(wells).getNextStartedActivity().getComponent().getClassName());

		wells.onContextItemSelected(menuItem(R.id.itemNavi, 0));
		Intent route = shadowOf(wells).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// saddr is where the route starts and daddr where it ends.
		assertEquals("https://maps.google.com/maps?saddr=51.34,12.37&daddr=51.339712,12.373104", route.getDataString());
	}

	@Test
	public void newValueWithWaterOnlyOpensTheValuesScreenAtOnce() throws Exception {
		// The preference must be saved before the screen is built, so the screen reads it when it
		// starts.
		prefs().edit().putBoolean("inputWaterOnly", true).commit();
		gwWells wells = wells("Anna Berger");
		// With water-only input, New skips the values panel and opens gwValues at once in NEW
		// mode.
		wells.onContextItemSelected(menuItem(R.id.itemNew, 4));
		assertEquals(gwValues.class.getName(), startedClass(wells));
		assertEquals("GWM 105", gwWells.Well_No);
		assertEquals("NEW", gwWells.ValuesMode);
	}

	@Test
	public void allValuesOnlyForAPersonAllowedToSeeThem() throws Exception {
		gwWells wells = wells("Jonas Keller");
		wells.onContextItemSelected(menuItem(R.id.itemAll, 0));
		// Jonas Keller lacks the right, so only a dialog appears.
		assertEquals(wells.getString(R.string.notAllowed), dialogMessage());
		assertEquals(null, startedClass(wells));

		wells = wells("Anna Berger");
		wells.onContextItemSelected(menuItem(R.id.itemAll, 0));
		assertEquals(gwValuesForWell.class.getName(), startedClass(wells));
		// the values list's adapter leaves the rows of the well list as they are
		follow(wells);
		assertTrue(doneMark(wells, 3));
	}

	@Test
	public void wellsComeInTheOrderOfTheRoute() throws Exception {
		gwMainActivity main = mainWithDemoDB("Anna Berger");
		// Reverses the route order: SeqNr 1 becomes 9 and 9 becomes 1, so the list now starts at
		// GWM 107.
		DataBaseHelper.updateSQLQuery("UPDATE Routes_Wells SET SeqNr = 10 - SeqNr WHERE Route_ID = 1");
		main.btnShowWells(null);
		gwWells wells = (gwWells) follow(main);
		assertEquals(Arrays.asList("GWM 107", "GWM 106", "GWM 105", "GWM 104", "GWM 103"), items(wells.getListView()));
	}

	@Test
	public void reinitializeMarksEveryWellOfTheRouteNotDone() throws Exception {
		gwWells wells = wells("Anna Berger");
		assertTrue(doneMark(wells, 3));
		wells.reInitialize(null);
		assertEquals(wells.getString(R.string.Prompt_reinitialize), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(doneMark(wells, 3));
		// Confirming clears Done on every row of Wells, not just on the listed five.
		assertEquals(0, query("SELECT count(*) FROM Wells WHERE Done=1").getInt(0));
	}
}
