/*
 * Opens the map screen from the well list's context menu for a chosen person and well row. It then
 * checks the markers, the custom info window, the camera target and the map-type buttons. The
 * helper map() chains wells(), an itemMaps menu pick at the given position and follow(), so every
 * test starts from the demo database's well list. What a marker shows depends on the person: one
 * person sees last values, the other sees N/A.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.List;

public class MapTest extends GwTestCase {

	/**
	 * position is the row in the well list. The result is the activity the well list started next,
	 * cast to the map screen.
	 */
	gwMapsV2 map(String person, int position) throws Exception {
		gwWells wells = wells(person);
		wells.onContextItemSelected(menuItem(R.id.itemMaps, position));
		return (gwMapsV2) follow(wells);
	}

	@Test
	public void markersForTheWellAndTheOtherWellsOfTheRoute() throws Exception {
		gwMapsV2 maps = map("Anna Berger", 0);
		List<Marker> markers = maps.map.getMarkers();
		// GWM 101 itself, then the other wells of the route that have coordinates (not GWM 103)
		assertEquals(6, markers.size());
		// The chosen well's marker is added first and uses the bubble icon, while every other well
		// uses the gray one. Order and icon together tell the two kinds apart.
		Marker chosen = markers.get(0);
		assertEquals("Messstelle: GWM 101", chosen.getTitle());
		// The snippet is checked by prefix: the route line, then the last value with its time,
		// then the latitude line.
		assertTrue(chosen.getSnippet(), chosen.getSnippet().startsWith("Route Auenweg\nLetzter Wert: 4.32 (18.11.2026 09:12:00)\nBreite (Y): 51.3397"));
		assertEquals(R.drawable.bubble, chosen.getIcon().resourceId);
		// The camera is centred on the chosen well, at the same latitude as in its snippet, to
		// four decimals.
		assertEquals(51.3397, maps.map.getCameraTarget().latitude, 0.0001);
		assertEquals(12.3731, maps.map.getCameraTarget().longitude, 0.0001);
		Marker other = markers.get(1);
		assertEquals("Messstelle: GWM 102", other.getTitle());
		assertTrue(other.getSnippet(), other.getSnippet().contains("Letzter Wert: 5.1 (18.11.2026 09:40:00)"));
		assertEquals(R.drawable.bubble_gray, other.getIcon().resourceId);

		// The info-window adapter must copy the marker's title and snippet into its own title and
		// snippet views.
		View window = maps.map.getInfoWindowAdapter().getInfoContents(chosen);
		assertEquals(chosen.getTitle(), ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals(chosen.getSnippet(), ((TextView) window.findViewById(R.id.snippet)).getText().toString());
	}

	@Test
	public void valuesOnlyForAPermittedPerson() throws Exception {
		gwMapsV2 maps = map("Jonas Keller", 1);
		List<Marker> markers = maps.map.getMarkers();
		assertEquals("Messstelle: GWM 102", markers.get(0).getTitle());
		// Both the chosen marker and the next marker show N/A for this person, so values are
		// withheld per person rather than per well.
		assertTrue(markers.get(0).getSnippet().contains("Letzter Wert: N/A"));
		assertTrue(markers.get(1).getSnippet().contains("Letzter Wert: N/A"));
	}

	@Test
	public void mapTypeButtonsAndExit() throws Exception {
		gwMapsV2 maps = map("Anna Berger", 0);
		maps.btnSatellite(null);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, maps.map.getMapType());
		maps.btnTerrain(null);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, maps.map.getMapType());
		maps.btnNormal(null);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, maps.map.getMapType());
		// Leaving the map starts the well list again.
		maps.btnExit_OnClick(null);
		assertEquals(gwWells.class.getName(), startedClass(maps));
	}
}
