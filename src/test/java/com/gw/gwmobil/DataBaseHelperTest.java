/*
 * Checks DataBaseHelper's lookups and its value insert against the demo database, opened as Anna
 * Berger.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;

import java.util.Arrays;

public class DataBaseHelperTest extends GwTestCase {

	@Test
	public void lookupsAnswerForTheRouteAndWhatIsThere() {
		mainWithDemoDB("Anna Berger");
		// wells of the route given, by either number
		assertEquals(Arrays.asList("W-201", "W-202", "W-203"), DataBaseHelper.getWellsSearch("W-20", "2"));
		assertEquals(Arrays.asList("B-104"), DataBaseHelper.getWellsSearch("104", "1"));
		assertEquals(1, DataBaseHelper.getCountDoneWells());
		assertEquals(2, DataBaseHelper.getIDForPerson("Jonas Keller"));
		// A name that is not in the person table gives -1.
		assertEquals(-1, DataBaseHelper.getIDForPerson("Niemand"));
		// an attribute text that LevelAttributes lacks still lets the value be stored
		DataBaseHelper.insertNewValues(3, 4.5f, "+", "vereist", "", 1, -1, "O", -9999, -9999, true);
		// The newest Levels row by ID is the one just inserted; query has already moved to it.
		Cursor row = query("SELECT Well_ID, LevelVal FROM Levels ORDER BY ID DESC");
		assertEquals(3, row.getInt(0));
		assertEquals(4.5, row.getDouble(1), 0.001);
		// The insert also writes the value into the well's LastValue column.
		assertEquals(4.5, query("SELECT LastValue FROM Wells WHERE ID = 3").getDouble(0), 0.001);
	}
}
