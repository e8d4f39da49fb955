/*
 * Checks the all-values list for a well, opened through the well list's context menu for the first
 * demo person. deleteSecondRow is static so the to-do list test can reuse it, since both lists
 * show the same rows for well 1. A delete only happens after a question dialog, and only its
 * positive button removes the row.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.widget.ListView;

import com.steema.teechart.android.ChartView;

import org.junit.Test;

import java.util.Arrays;

public class ValuesListTest extends GwTestCase {

	/**
	 * Picks itemAll at the given well-list row and returns the list screen that the well list
	 * starts.
	 */
	gwValuesForWell allValues(int position) throws Exception {
		gwWells wells = wells("Anna Berger");
		wells.onContextItemSelected(menuItem(R.id.itemAll, position));
		return (gwValuesForWell) follow(wells);
	}

	/** Tap a row, delete it after the question, and check what is left. */
	static void deleteSecondRow(ListActivity list) {
		ListView view = list.getListView();
		// Tapping position 1 selects the middle value, 4.25. The negative answer must leave all
		// three rows.
		view.performItemClick(null, 1, 1);
		list.findViewById(R.id.btnDeleteValue).performClick();
		assertEquals("Wollen Sie den Datensatz wirklich löschen?", dialogMessage());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, list.getListView().getCount());
		list.findViewById(R.id.btnDeleteValue).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("4.32", "4.11"), items(list.getListView()));
	}

	@Test
	public void valuesNewestFirstSelectDeleteAndGraph() throws Exception {
		gwValuesForWell values = allValues(0);
		assertEquals("GWM 101 B-101", ValuesTest.text(values, R.id.lblWellValues));
		assertEquals(Arrays.asList("4.32", "4.25", "4.11"), items(values.getListView()));
		deleteSecondRow(values);
		// Only two levels remain for well 1 in the table, so the row was removed from the database
		// and not just from the list.
		assertEquals(2, query("SELECT count(*) FROM Levels WHERE Well_ID=1").getInt(0));
		assertTrue(values.findViewById(R.id.btnTimeGraph).isEnabled());
		values.findViewById(R.id.btnTimeGraph).performClick();
		assertEquals(ChartView.class.getName(), startedClass(values));
		follow(values);
	}

	@Test
	public void graphNeedsTwoValues() throws Exception {
		// Row 3 of the well list has a single value, and the graph button stays disabled below two
		// values.
		gwValuesForWell values = allValues(3);
		assertEquals(1, values.getListView().getCount());
		assertFalse(values.findViewById(R.id.btnTimeGraph).isEnabled());
	}
}
