/*
 * Shows the wells of one route from the app database as a list and lets the user open, edit, map
 * or navigate to a chosen well. Every filter change (route spinner, "not done" checkbox, search
 * box, hiding the search bar, re-initialising a route) follows the same path: it rewrites the
 * static query string, then calls fillListView, which rebuilds the parallel well lists, and
 * setgwAdapter, which wraps them in a new adapter and restores the scroll position. The static
 * fields hold the selected route, selected well, modes and list positions. InitializeActivity
 * loads them from SharedPreferences and onPause writes them back. Without a stored registration
 * flag, queries and list filling are capped at five rows.
 */
package com.gw.gwmobil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List activity for the wells of a route. Context-menu actions copy the chosen row into the static
 * well fields before starting another activity and finishing this one.
 */
@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility" })
public class gwWells extends ListActivity {

	// Root of external storage with a trailing slash. onPause stores it as BackupFolder when no
	// usable backup folder is set.
	public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/";
	
	//Shared Preference
	static final String PREFS_NAME = "UserData";
	
	//Shared Variables
	static List<String> listRoute = new ArrayList<String>();
	// Filled in step with listRoute by addItemsOnSpinnerRouteWells, so spinner position i gives
	// the route ID at index i here. When setEmpty is true only listRoute gets an entry.
	static List<String> listRoute_ID = new ArrayList<String>();
	// Route names at the same index as listRoute_ID; onItemSelected copies both into RouteID and
	// RouteName.
	static List<String> listRoute_name = new ArrayList<String>();
	static Map<Integer, String> parameter_map = new LinkedHashMap<Integer, String>();
	// Currently selected well. It is set from a list row, a barcode hit or listposition, and saved
	// in onPause.
	static String Well_ID = "", Well_No = "", Well_No2 = "", X_Coord = "", Y_Coord = "";
	// query is the SQL that fillListView runs next, so every filter path must assign it before
	// calling fillListView. ValuesMode is set to NEW or EDIT right before gwValues or gwParams is
	// started.
	static String dbpath= "", dbname="", BackupFolder = "", GraphicFolder = "", RouteID = "", RouteName = "", ValuesMode = "NEW", Person = "", PIN = "", query = "";
	// -1 means no position stored yet. listposition_DoneOnly and PrevPosition_DoneOnly are used
	// instead of listposition and PrevPosition while only unfinished wells are shown.
	static int listposition = -1, listposition_DoneOnly = -1, PrevPosition = -1, PrevPosition_DoneOnly = -1, spinposition = 0;
	static String barcodeResult = "";
	// demo starts true and is cleared in onCreate only when regOk was loaded as true.
	// searchForBarcode is raised by scanSearch and lowered again once a scan result or cancel
	// arrives.
	static boolean inputWaterOnly= false, showPopup= false, searchForBarcode=false, showKeyboard=false, showNotDoneWells=false, regOk = false, demo = true;
	
	//Instance Variables
	Spinner spinRouteWells = null;
	CheckBox chkShowDone = null;	
	ArrayAdapter<String> adapter;
	ArrayList<String> listSpinner = new ArrayList<String>();
	// These eight lists are parallel: index i in each one describes the same result row.
	// fillListView replaces all of them together, so they always have equal length.
	ArrayList<String> ListWell_Checked = new ArrayList<String>();
	ArrayList<String> ListWell_ID = new ArrayList<String>();
	ArrayList<String> ListWell_No = new ArrayList<String>();
	ArrayList<String> ListWell_No2 = new ArrayList<String>();
	ArrayList<String> ListLocation = new ArrayList<String>();
	ArrayList<String> ListWell_Name = new ArrayList<String>();
	ArrayList<String> ListX_Coord = new ArrayList<String>();
	ArrayList<String> ListY_Coord = new ArrayList<String>();
	// The search box, whose text watcher reloads the list on each change.
	private EditText et;
	
	// Filled from the GPS tracker in btnNavigation. A value of 0 means no fix, and the route link
	// is only built when both are non-zero.
	double mylongitude = 0, mylatitude = 0;
	int textlength = 0;
	
	// Recreated on every setgwAdapter call; onContextItemSelected marks the chosen row through it.
	gwArrayAdapter gwArrAdapter = null;
	GPSTracker gps = null;
	CheckBox chkWaterOnly = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.wellsonroute);
		
		// Location source used only by btnNavigation.
		gps = new GPSTracker(gwWells.this);
		spinRouteWells = (Spinner) findViewById(R.id.spinRouteWells);
		chkWaterOnly = (CheckBox) findViewById(R.id.chkWaterOnly);
		chkShowDone = (CheckBox) findViewById(R.id.chkShowNotDone);
		
		InitializeActivity();
		// A stored registration leaves demo mode and unlocks the route spinner. Otherwise the "not
		// done" checkbox is hidden and the route stays fixed.
		if (regOk) {
			demo = false;
			spinRouteWells.setClickable(true);
		} else {
			CheckBox chkShowNotDone = (CheckBox)findViewById(R.id.chkShowNotDone);
			chkShowNotDone.setVisibility(View.GONE);
			spinRouteWells.setClickable(false);		//disabled
		}
		
		if (inputWaterOnly) chkWaterOnly.setChecked(true);
		if (showNotDoneWells) chkShowDone.setChecked(true);
		addItemsOnSpinnerRouteWells(false);
		// Bestimmte Route bei der Auswahl voreinstellen
		for (int i=0; i<spinRouteWells.getCount(); i++) {
			// The loop does not stop at the first match, so if two routes share a name, the last
			// one in name order gets selected.
			if (spinRouteWells.getItemAtPosition(i).equals(RouteName)) {
				spinRouteWells.setSelection(i);
			}
		}
		
		// Routes r is joined with no condition, so each well row repeats once per route; DISTINCT
		// folds the copies back into one row. Demo mode appends LIMIT 5.
		if(demo == false) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr;";
		else query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr LIMIT 5;";
		
		// fillListView returns false only when the cursor is null; the old adapter then stays in
		// place.
		if(fillListView())
			setgwAdapter();		

		// Toggles between all wells and wells with Done = 0 on the current route. In demo mode the
		// flag and query stay unchanged and the box is disabled, but the list is still reloaded
		// with the existing query.
		chkShowDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This local variable shadows the field of the same name but finds the same view.
				CheckBox chkShowDone = (CheckBox)findViewById(R.id.chkShowNotDone);
				if(showNotDoneWells == false) {
					if(demo == false) {
						query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID AND w.Done = 0 ORDER BY rw.SeqNr; ";
						showNotDoneWells = true;
						chkShowDone.setEnabled(true);
					} else chkShowDone.setEnabled(false);
				} else {
					if(demo == false) {
						showNotDoneWells = false;
						query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr;";
						chkShowDone.setEnabled(true);
					} else chkShowDone.setEnabled(false);
				}
				if(fillListView())
					setgwAdapter();				
				getListView().invalidate();
				getListView().refreshDrawableState(); // Fuellt die ListView auf,
			}
		});		
		
		spinRouteWells.setOnTouchListener(spinnerOnTouch);
		
		AdapterView.OnItemSelectedListener spinRouteWellsListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The spinner position indexes the route lists directly, since both were filled in
				// the same loop.
				RouteID = listRoute_ID.get(position);
				RouteName = listRoute_name.get(position);
				if (showNotDoneWells) {
					query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID AND w.Done = 0 ORDER BY rw.SeqNr; ";
				} else {
				query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr;";
				}
				if(fillListView())
					setgwAdapter();					
				getListView().invalidate();
				getListView().refreshDrawableState(); // Fuellt die ListView auf,

				try {
					// After the reload, the well at the remembered listposition becomes the
					// selected one. If that index is outside the new route's rows (for example 8
					// on a route with 5 wells, or -1), the exception is swallowed. The previous
					// well fields and spinposition are then kept.
					Well_ID = ListWell_ID.get(listposition);
					Well_No = ListWell_No.get(listposition);
					Well_No2 = ListWell_No2.get(listposition);
					spinposition = position;
				} catch(Exception e) {}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}    
		};
		spinRouteWells.setOnItemSelectedListener(spinRouteWellsListener);
		
		//EditText -> Listener hinzufuegen
		et = (EditText) findViewById(R.id.txtSearchBox);
		// Each change of the search text rebuilds the query through searchValues and reloads the
		// list.
		et.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchValues(et.getText());
				if(fillListView())
					setgwAdapter();
			}
		});
		
		try {
			// Worked cases with 5 rows: listposition 7 gives 5 < 7, so it is reset to 0 and well 0
			// is selected. listposition 5 or -1 passes the check, but get throws, and the catch
			// sets 0 without touching the well fields.
			if (ListWell_ID.size()<listposition) listposition=0;
			Well_ID = ListWell_ID.get(listposition);
			Well_No = ListWell_No.get(listposition);
			Well_No2 = ListWell_No2.get(listposition);
		} catch(Exception e) {
			listposition = 0;
		}
		
		// Restore Listactivity
		getListView().invalidate();
		getListView().refreshDrawableState(); // Fuellt die ListView auf, sonst wird DrawableState nicht aktualisiert
	}	

	//Touchlistener zum Spinner -> Setzt den Contextmenu-Marker der Liste wieder auf Position 0
	private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listposition = 0;
			}
			return false;
		}
	};	

	// gwArrayAdapter als ListAdapter setzen und Listposition wiederherstellen
	private void setgwAdapter() {
		// The adapter receives listposition before the restore logic below adjusts it, so it sees
		// the value from before this call.
		gwArrAdapter = new gwArrayAdapter(this,
				ListWell_Checked, ListWell_No, ListWell_No2, ListLocation, ListWell_Name, listposition);	//install Adapter
		setListAdapter(gwArrAdapter);
		// Long-pressing a row opens the context menu handled in onContextItemSelected.
		registerForContextMenu(getListView()); // Kontextmenu
		try {
			if (showNotDoneWells) { //nur nicht bearbeiteten Messstellen anzeigen..
				// A done-only position of 0 or less falls back to the previous done-only position,
				// or else to 0. No scroll position is set in this branch.
				if (listposition_DoneOnly <= 0) {
					if(PrevPosition_DoneOnly >= 0) listposition_DoneOnly = PrevPosition_DoneOnly;
					else listposition_DoneOnly = 0;
				} 
				listposition = listposition_DoneOnly;
			} else {
				// The same fallback applies to the normal position: 0 or less takes PrevPosition
				// when it is 0 or more.
				if (listposition <= 0) { //..bei Listpos <= 0 und initialem Aufrufen, letzte Listpos lesen
					if(PrevPosition >= 0) listposition = PrevPosition;
					else listposition = 0;
				}

				// Traced with 10 rows: position 3 scrolls to row 4, position 9 fails 10 > 10 and
				// scrolls to 9, and position 0 scrolls to 0.
				if (ListWell_ID.size()>listposition+1 && listposition != 0) //Wenig Brennstellen oberhalb..
					getListView().setSelection(listposition + 1); // Listposition festlegen		
				else
					getListView().setSelection(listposition);
			}
		} catch (Exception e) {
			// Any failure while restoring falls back to the top of the list.
			getListView().setSelection(0); // Listposition festlegen		
		}
	}

	//Hilfsmethode fuer Trennung: Messstelle ist schon bearbeitet od nicht
	public int getDoneStatus(String sWell_ID) {
		// Returns the Done value of the last row read, or -1 when the well ID matches nothing or
		// the cursor is null.
		int done = -1; //nicht vorhanden
		Cursor c = DataBaseHelper.executeSQLQuery("SELECT Done FROM Wells WHERE ID="+sWell_ID+";");
		if (c != null && c.moveToFirst()) {
			do {
				done = c.getInt(0);
			} while (c.moveToNext());
		}
		return done;
	}

	//Hilfsmethode fuer Zeit und Datumscheck
	@SuppressLint("SimpleDateFormat")
	public static boolean isLastDateEqualNowDate(String lastDate, String nowDate) {
		// Both strings are parsed with the pattern yyyy-MM-dd, which reads only the leading date.
		// A value that carries a time after the date is therefore compared by its day alone. Null
		// or unparseable input yields false.
		boolean z = false;
		try {
			String myFormatString = "yyyy-MM-dd";
			SimpleDateFormat df = new SimpleDateFormat(myFormatString);
			Date last = df.parse(lastDate);
			Date now = df.parse(nowDate);
			if (last.equals(now)) z = true;
		} catch (Exception e) {}
		return z;
	}
	
	//Hochkommas fuer SQL-Stringliterale verdoppeln
	private static String escapeSql(String value) {
		// Doubles each single quote so the text can sit inside a '...' SQL literal: a'b becomes
		// a''b. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	//Create Contextmenu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is inflated for every registered view, but only the list gets the header title.
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu, menu);
		// Uebergeordnete ListView fuer Kontextmenu identifizieren
		if (v.getId() == this.getListView().getId()) { // Zu welchem View gehoert Kontextmenu?
			String header1 = getString(R.string.menu_header);
			menu.setHeaderTitle(header1);
		}
	}

	//Contextmenu Actions & Aufrufe
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean z;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row id reported by the list is used as the index into the parallel lists. The
		// adapter's ids must therefore equal row indexes for the right well to be picked.
		long id = this.getListView().getItemIdAtPosition(info.position);
		int position = (int) id;
		
		// Gewaehlte Messstelle und Position speichern
		Well_ID = ListWell_ID.get(position);
		Well_No = ListWell_No.get(position);
		Well_No2 = ListWell_No2.get(position);
		X_Coord = ListX_Coord.get(position);
		Y_Coord = ListY_Coord.get(position);
		gwArrAdapter.setSelectedPosition(position);
		this.getListView().invalidate();
		// The old position is saved before listposition moves to the chosen row, so setgwAdapter
		// can fall back to it later.
		PrevPosition = listposition;
		listposition = position;
		
		switch(item.getItemId()) {
			case R.id.itemNew:
				// In water-only mode gwValues opens directly; otherwise the values panel is shown
				// in place of the wells panel.
				if(!inputWaterOnly) btnShowValuesMenu();
				else btnNewValues(null);
				z = true;
				break;
			case R.id.itemEdit:
				String startDate = DataBaseHelper.getLastEditTime(Well_ID);	//Get Date of last operation
				String EndDate = DataBaseHelper.getTime(); 	//Get Date now
				// Editing is allowed only when the last edit of this well happened on the current
				// day, comparing the date part only.
				if (isLastDateEqualNowDate(startDate, EndDate)) {
					btnEditValues();
				} else {
					String error4 =getString(R.string.Error_EditNotAllowed);
					InputChecker.showDialogWithText(error4, false, this);
				}
				z = true;
				break;		
			case R.id.itemAll:
				// Only persons flagged in the Persons table may open the list of all values for
				// the well.
				if(isVIP()) btnValuesForWell();
				else {
					String restricted =getString(R.string.notAllowed);
					InputChecker.showDialogWithText(restricted, false, this);
				}
				z = true;
				break;
			case R.id.itemInfo:
				btnInfoForValue();
				z = true;
				break;
			case R.id.itemMaps:
				btnStartMaps();
				z = true;
				break;
			case R.id.itemNavi:
				btnNavigation(position);
				z = true;
				break;
			case R.id.itemBack:
				// Returning false leaves the menu selection unhandled, and nothing else happens.
				z = false;
				break;
			default:
				z =  super.onContextItemSelected(item);
				break;
		}
		return z;
	}

	@SuppressLint("DefaultLocale")
	public void searchValues(Editable editable) {
		// The raw text is kept for the in-memory list checks, while the escaped copy goes into the
		// SQL.
		String searchString = editable.toString();
		String searchSql = escapeSql(searchString);
		if(searchForBarcode == true) { //ist true, wenn vorher Barcode gescanned wurde -> Bringt 1 Ergebnis
			// A scanned barcode must match w.Barcode exactly on the current route. In demo mode
			// this runs only if the text equals a number already in the loaded (at most five)
			// rows, as typed, lower-cased or upper-cased; otherwise the list resets to the first
			// five wells.
			if(demo == false) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID AND w.Barcode='"+searchSql+"' ;";
			else if(ListWell_No.contains(searchString.toLowerCase()) || ListWell_No.contains(searchString.toUpperCase()) || ListWell_No.contains(searchString) || ListWell_No2.contains(searchString.toLowerCase()) || ListWell_No2.contains(searchString.toUpperCase()) || ListWell_No2.contains(searchString)) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID AND w.Barcode='"+searchSql+"' ;";
			else query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr LIMIT 5;";
		}
		else {
			// AND binds tighter than OR, so this reads (route AND Well_No LIKE) OR (route AND
			// Well_No2 LIKE). Repeating the route join in both halves keeps both matches on the
			// route. Typing 12 finds B120 by Well_No or 12a by Well_No2. Empty text matches every
			// well on the route whose Well_No or Well_No2 is not null.
			if(demo == false) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID ="+RouteID+" AND Well_No LIKE '%"+searchSql+"%' OR w.ID = rw.Well_ID AND rw.Route_ID = "+RouteID+" AND Well_No2 LIKE '%"+searchSql+"%'";
			else if(ListWell_No.contains(searchString.toLowerCase()) || ListWell_No.contains(searchString.toUpperCase()) || ListWell_No.contains(searchString) || ListWell_No2.contains(searchString)) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID ="+RouteID+" AND Well_No LIKE '%"+searchSql+"%' OR w.ID = rw.Well_ID AND rw.Route_ID = "+RouteID+" AND Well_No2 LIKE '%"+searchSql+"%'";
			else query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr LIMIT 5;";
		}

		if(fillListView())
			setgwAdapter();		
	}

	
	/** Called when user clicks the hide-searchbox button */
	public void btnHideSearchBar(View v) {
		// Swaps the search row back for the route row.
		TableRow searchToolbar = (TableRow)findViewById(R.id.searchToolbar);
		TableRow routeToolbar = (TableRow)findViewById(R.id.routeToolbar);
		Button btnX3 = (Button)findViewById(R.id.btnX3);
		searchToolbar.setVisibility(View.GONE);
		routeToolbar.setVisibility(View.VISIBLE);
		
		//schliesst die Softkeyboard wenn man auf X_Button klickt
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnX3.getWindowToken(), 0);
		
		et = (EditText) findViewById(R.id.txtSearchBox);
		// Clearing the text fires the text watcher, which runs searchValues once with an empty
		// search.
		et.setText("");
		// If the search left the list empty, the full route list is loaded first. The query is
		// then reset once more, to five rows in demo mode.
		if(this.getListView().getCount()==0){
			query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr;";
			
			if(fillListView())
				setgwAdapter();	
			getListView().invalidate();
			getListView().refreshDrawableState(); // Fuellt die ListView auf,
		}
		
		if(demo == false) query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+" AND rw.Well_ID = w.ID ORDER BY rw.SeqNr;";
		else query = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2, w.Position, w.Done, w.Well_Name, w.X_Coord, w.Y_Coord FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID ORDER BY rw.SeqNr LIMIT 5;";
		
		if(fillListView())
			setgwAdapter();	
		getListView().invalidate();
		getListView().refreshDrawableState(); // Fuellt die ListView auf,
	}

	/** Called when user clicks the show-searchbox button */
	public void btnShowSearchBar(View v) {
		TableRow searchToolbar = (TableRow)findViewById(R.id.searchToolbar);
		TableRow routeToolbar = (TableRow)findViewById(R.id.routeToolbar);
		searchToolbar.setVisibility(View.VISIBLE);
		routeToolbar.setVisibility(View.GONE);
	}


	public void scanSearch(View v) {
		try{
			// Asks an installed barcode scanner app for a UPC-A scan; the answer arrives in
			// onActivityResult.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "UPC_A");
			startActivityForResult(intent, 1);
			// Set only after the scan request was started. If no app handles the intent, the
			// exception is caught and the flag stays unchanged.
			searchForBarcode = true;			
		} catch (Exception e){
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes are not told apart; any result of 0 or more is treated as a scan answer.
		if (requestCode > -1) {
			if (resultCode == RESULT_OK) {
				// Cleared first, so later typed searches match by number again.
				searchForBarcode = false; // the scan is handled here; later searches match the text again
				barcodeResult = intent.getStringExtra("SCAN_RESULT");
				intent.getStringExtra("SCAN_RESULT_FORMAT");				
				Intent myIntent = new Intent(this, gwValues.class);
				Cursor c = null;
				
				// Messstelle mit Barcode suchen
				String queryBarcode = "SELECT DISTINCT w.ID, w.Well_No, w.Well_No2 FROM Wells w, Routes r, Routes_Wells rw WHERE rw.Route_ID ="+RouteID+"  AND rw.Well_ID = w.ID AND w.Barcode='"+escapeSql(barcodeResult)+"' ;";
				// If several wells on the route carry the barcode, the loop leaves the last one in
				// the well fields.
				c = DataBaseHelper.executeSQLQuery(queryBarcode);
				if (c  != null && c.getCount()>0 ) {
					if (c.moveToFirst( )) {
						do {
							Well_ID = c.getString(0);
							Well_No = c.getString(1);
							Well_No2 = c.getString(2);
						} while (c.moveToNext( ));
						
						// Gefundene Messstelle oeffnen
						myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwValues");
						// The found well opens directly in gwValues, keeping the current
						// ValuesMode, and this activity ends.
						startActivity(myIntent);	
						finish();
					}	
				} else {
					InputChecker.showDialogWithText("Barcode nicht in der Datenbank gefunden.", false, this);
				}
				if (c != null) c.close();
			} else if(resultCode == RESULT_CANCELED) {
				// Handle cancelled
				String error3 =getString(R.string.Prompt_barcode);
				// Cancelling the scan shows the prompt and returns to text search.
				showDialogWithText(error3, false);
				searchForBarcode = false;
			} else {
				InputChecker.showDialogWithText("Barcode nicht in der Datenbank gefunden.", false, this);
			}
		} 
	}


	//ListView befuellen
	private boolean fillListView() {
		// Rebuilds all eight lists from the current query. New list objects are assigned instead
		// of clearing the old ones, so an adapter still showing the old lists is not changed by
		// this. When the cursor is null the lists stay empty and false is returned.
		boolean z = false;
		int democounter = 0;
		Cursor c = DataBaseHelper.executeSQLQuery(query);
		ListWell_ID = new ArrayList<String>();
		ListWell_No = new ArrayList<String>();
		ListWell_No2 = new ArrayList<String>();
		ListLocation = new ArrayList<String>();
		ListWell_Checked = new ArrayList<String>();
		ListWell_Name = new ArrayList<String>();
		ListX_Coord = new ArrayList<String>();
		ListY_Coord = new ArrayList<String>();
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ListWell_ID.add(c.getString(0)); 		//Datenbankfeld Well_ID
				ListWell_No.add(c.getString(1));		//Datenbankfeld Well_No
				ListWell_No2.add(c.getString(2));		//Datenbankfeld Well_No2
				ListLocation.add(c.getString(3));		//Datenbankfeld Position
				ListWell_Checked.add(c.getString(4));	//Datenbankfeld Done
				ListWell_Name.add(c.getString(5));		//Datenbankfeld Well_Name
				// Coordinates are read as numbers and stored as their String.valueOf text, for
				// example "8.5". btnStartMaps and btnNavigation parse them back.
				double x = c.getDouble(6);	//Datenbankfeld X_Coord
				double y = c.getDouble(7);	//Datenbankfeld Y_Coord
				String strX = String.valueOf(x);
				String strY = String.valueOf(y);
				ListX_Coord.add(strX);
				ListY_Coord.add(strY);

				if(demo == true) {
					democounter++;
					// In demo mode the fifth row closes the cursor and returns true at once,
					// capping the list at five entries.
					if (democounter == 5) { c.close(); return true; }
				}
				c.moveToNext();
			}
			c.close();
			z = true;
		}
		return z;
	}

	//GUI: Spinner mit Routings befuellen
	public void addItemsOnSpinnerRouteWells(boolean setEmpty) {
		Cursor c = null;
		Spinner spinRouteWells = (Spinner) findViewById(R.id.spinRouteWells);
		// The static route lists are cleared first, so repeated calls do not pile up entries.
		listRoute.clear();
		listRoute_ID.clear();
		listRoute_name.clear();
		if (setEmpty) {
			listRoute.add("   ");
		} else {

			// Sorted by name, so spinner order and list index follow Route_Name. A null cursor
			// leaves only a blank placeholder entry and no IDs.
			c = DataBaseHelper.executeSQLQuery("SELECT Route_ID, Route_Name FROM Routes ORDER BY Route_Name;");
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						listRoute_ID.add(c.getString(0));
						listRoute_name.add(c.getString(1));
						listRoute.add(c.getString(1));  //Datenbankfeld Route_Name mit spinner verknuepfen
					} while (c.moveToNext());
				}	
				c.close();
			} else {
				listRoute.add("   ");
			}
		}
		// The spinner shows listRoute; onItemSelected relies on listRoute_ID and listRoute_name
		// having the same indexes.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, listRoute);
		dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
		spinRouteWells.setAdapter(dataAdapter);
	}

	//Trick um Values-Panel sichtbar und rechtes Panel unsichtbar zu machen
	public void btnShowValuesMenu() {
		(findViewById(R.id.relativeLayWells)).setVisibility(View.GONE);	//Wellspanel ausblenden
		(findViewById(R.id.transparent_panel_values)).setVisibility(View.VISIBLE);	//Valuespanel einblenden
	}

	// Reverses btnShowValuesMenu and shows the wells panel again.
	public void btnCloseValuesMenu(View v) throws IOException {
		(findViewById(R.id.relativeLayWells)).setVisibility(View.VISIBLE);	//Wellspanel einblenden
		(findViewById(R.id.transparent_panel_values)).setVisibility(View.GONE);	//Valuespanel ausblenden
	}
	
	//Einlesen vorhandener Benutzerdaten
	private void InitializeActivity() {
		// String settings overwrite the statics only when InputChecker accepts them, and positions
		// only when they are 0 or more. A value already in memory therefore survives a missing
		// preference. The boolean flags are always overwritten, defaulting to false.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			try {
				if(InputChecker.isOk(settings.getString("DBString",""))) dbpath = settings.getString("DBString", ""); 									//Datenbankpfad wieder herstellen
				if(InputChecker.isOk(settings.getString("DBName",""))) dbname = settings.getString("DBName", ""); 											//Datenbankname wieder herstellen
				if(InputChecker.isOk(settings.getString("BackupFolder", ""))) BackupFolder = settings.getString("BackupFolder", "");					//Backupfolder wieder herstellen
				if(InputChecker.isOk(settings.getString("GraphicFolder", ""))) GraphicFolder = settings.getString("GraphicFolder", "");					//GraphicFolder wieder herstellen
				if(settings.getInt("ListPos", -1) >= 0) listposition = settings.getInt("ListPos", -1); 						//gespeichertes Listclick wieder herstellen
				if(settings.getInt("ListPosDoneOnly", -1) >= 0) listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1); 						//gespeichertes Listclick wieder herstellen
				if(InputChecker.isOk(settings.getString("RouteID", ""))) RouteID= settings.getString("RouteID", ""); 		//zuletzt gewaehlte Route merken
				if(InputChecker.isOk(settings.getString("RouteName", ""))) RouteName = settings.getString("RouteName", ""); //zuletzt gewaehlte Route merken
				if(InputChecker.isOk(settings.getString("Person",""))) Person=settings.getString("Person", "");												//letzten Bearbeiter merken
				showPopup=settings.getBoolean("showPopup", false);
				showKeyboard= settings.getBoolean("showKeyboard", false);
				inputWaterOnly=settings.getBoolean("inputWaterOnly", false);
				showNotDoneWells=settings.getBoolean("showNotDoneWells", false);
				
				regOk = settings.getBoolean("RegOk", false);
			} catch (Exception ex) {
				// Any read failure is logged, and the rest of the settings keep their in-memory
				// values.
				Log.e("InitializeActivity()", ex.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors InitializeActivity. DBName and Well_No2 are stored as empty text when unusable,
		// and BackupFolder falls back to EXTERNAL_BASE_PATH. PIN, ValuesMode and Well_ID are
		// written here but not read in InitializeActivity.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try {
			if (editor != null) {
				if(InputChecker.isOk(dbpath)) editor.putString("DBString", dbpath);
				if(InputChecker.isOk(dbname)) editor.putString("DBName", dbname);
				else editor.putString("DBName", "");
				if(InputChecker.isOk(BackupFolder)) editor.putString("BackupFolder", BackupFolder);
				else editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
				if(InputChecker.isOk(Person)) editor.putString("Person", Person); 
				// A position of -1 is not written, so the last stored value stays.
				if(listposition >= 0) editor.putInt("ListPos", listposition);
				if(InputChecker.isOk(PIN)) editor.putString("PIN", PIN);
				if(InputChecker.isOk(ValuesMode)) editor.putString("ValuesMode", ValuesMode);
				if(InputChecker.isOk(Well_ID)) editor.putString("Well_ID", Well_ID);
				if(InputChecker.isOk(Well_No)) editor.putString("Well_No", Well_No);
				if(InputChecker.isOk(Well_No2)) editor.putString("Well_No2", Well_No2);
				else editor.putString("Well_No2", "");
				if(InputChecker.isOk(RouteID)) editor.putString("RouteID", RouteID);
				if(InputChecker.isOk(RouteName)) editor.putString("RouteName", RouteName);
				if(listposition_DoneOnly != -1) editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
				editor.putBoolean("RegOk", regOk);
				editor.putBoolean("showPopup", showPopup);
				editor.putBoolean("showKeyboard", showKeyboard);
				editor.putBoolean("inputWaterOnly", inputWaterOnly);
				editor.putBoolean("showNotDoneWells", showNotDoneWells);
				// commit writes synchronously before onPause returns.
				editor.commit();

			}
		} catch (Exception ex) {
			Log.e("stop()", ex.getMessage());
		}
	}

	public void btnNewParams(View v) {
		Intent myIntent = new Intent(this, gwParams.class); //Intent wird definiert
		// Sets ValuesMode to NEW before gwParams starts.
		ValuesMode = "NEW"; //Modus NEW wird gesetzt
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwParams");
		startActivity(myIntent);
		finish();
	}

	public void btnNewValues(View v) {
		Intent myIntent = new Intent(this, gwValues.class); //Intent wird definiert
		ValuesMode = "NEW"; //Modus NEW wird gesetzt
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwValues");
		startActivity(myIntent);
		finish();
	}

	//Checkbox: nur Wasserstand erfassen
	public void chkWaterOnly(View v) {
		// Mirrors the checkbox into the static flag that onPause persists and
		// onContextItemSelected reads.
		if (chkWaterOnly.isChecked()) inputWaterOnly = true;
		else inputWaterOnly = false;
	}

	//Wiederaufnahme bearbeiteter Daten (ValuesMode wird auf "EDIT" gesetzt)
	private void btnEditValues() {
		Intent myIntent = new Intent(this, gwValues.class); //Intent wird definiert
		// EDIT tells gwValues to reopen existing data rather than start a new entry.
		ValuesMode = "EDIT"; //Modus EDIT wird gesetzt
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwValues");
		startActivity(myIntent);
		finish();
	}	

	//Zur Slide-Info Panel Activity wechseln, wo WellValues & WellParams angezeigt werden
	private void btnInfoForValue() {
		Intent myIntent = new Intent(this, gwInfo.class); //Intent wird definiert
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwInfo");
		startActivity(myIntent);
		finish();
	}

	//Zur Slide-List Panel Activity wechseln, wo alle Measures der Values mit allen Users angezeigt werden
	private void btnValuesForWell() {
		Intent myIntent = new Intent(this, gwValuesForWell.class); //Intent wird definiert
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwValuesForWell");
		startActivity(myIntent);
		finish();
	}

	//Zur Google Maps Activity wechseln, wo die Messstelle auf der Karte angezeigt wird
	private void btnStartMaps() {
		// Coordinates must be usable and both greater than 0; otherwise the no-coordinates message
		// appears.
		if(InputChecker.isOk(X_Coord) && InputChecker.isOk(Y_Coord) && Float.valueOf(X_Coord)>0 && Float.valueOf(Y_Coord)>0)  {
			Intent myIntent = new Intent(this, gwMapsV2.class);
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			// The map screen opens only when Google Play Services reports SUCCESS; otherwise its
			// error dialog is shown.
			if (status == ConnectionResult.SUCCESS) {
				myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMapsV2");
				startActivity(myIntent);
				finish();
			} else {
				InputChecker.showDialogWithText("Google PlayServices not installed!", false, this);
				GooglePlayServicesUtil.getErrorDialog(status, gwWells.this, 0).show();
			}
		} else {
			InputChecker.showDialogWithText("Keine Koordinaten vorhanden!", false, this);
		}
	}
	
	private void btnNavigation(int position) {
		// The same coordinate check as btnStartMaps guards navigation.
		if(InputChecker.isOk(X_Coord) && InputChecker.isOk(Y_Coord) && Float.valueOf(X_Coord)>0 && Float.valueOf(Y_Coord)>0)  {
			// Without a location source the settings alert is shown, and any earlier fix, or 0, is
			// kept.
			if (gps.canGetLocation()){
				mylatitude = gps.getLatitude();
				mylongitude = gps.getLongitude();
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}
			// X is longitude and Y is latitude. With X 8.5 and Y 47.3 the destination becomes
			// daddr=47.3,8.5 and the start is the current fix.
			String lng = ListX_Coord.get(position);
			String lat = ListY_Coord.get(position);
			if(InputChecker.isOk(lng) && InputChecker.isOk(lat) &&
					mylatitude != 0 && mylongitude != 0) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("https://maps.google.com/maps?saddr=" + mylatitude + "," + mylongitude
								+ "&daddr=" + Double.parseDouble(lat) + "," + Double.parseDouble(lng)));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else showDialogWithText("Ihre Position konnte nicht ermittelt werden.", false);
		} else {
			InputChecker.showDialogWithText("Keine Koordinaten vorhanden!", false, this);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	public void reInitialize(View v) {
		gwCustomAlertDialogBuilder builder = new gwCustomAlertDialogBuilder(this);
		String error2 =getString(R.string.Prompt_reinitialize);
		builder.setMessage(error2)
				.setCancelable(false)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// After confirmation, every well on the current route is marked not done,
						// all stored positions go to 0 and the list reloads with the current
						// query.
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET Done=0 WHERE ID IN (SELECT w.ID FROM Wells w, Routes_Wells rw WHERE rw.Well_ID=w.ID AND rw.Route_ID ="+RouteID+")");
						listposition = PrevPosition_DoneOnly = 0;
						listposition_DoneOnly = PrevPosition = 0;
						getListView().setSelection(listposition);
						if(fillListView())
							setgwAdapter();
						getListView().invalidate();
						getListView().refreshDrawableState(); // Fuellt die ListView auf,
					}
				})
				.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDialogWithText(String element, boolean yesno) {
		// Both variants only show a message. The buttons have no action, so yesno changes the
		// labels alone.
		if(!yesno) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(element)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(element)
			.setCancelable(false)
			.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			})
			.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private boolean isVIP() {
		// True only when a Persons row named exactly like Person has AllowSeeLastValue 'Y'. The
		// name is checked again in Java, and the cursor is closed either way.
		Cursor c = DataBaseHelper.executeSQLQuery("SELECT PERSON_NAME FROM Persons WHERE PERSON_NAME = '" + 
				escapeSql(Person) + "' AND AllowSeeLastValue = 'Y'");
		boolean vip = c != null && c.moveToFirst() && c.getString(0) != null && c.getString(0).equals(Person);
		if (c != null) c.close();
		return vip;
	}

	public void btnExit_OnClick(View v) {
		// Returns to the main screen and releases the shared database helper before finishing.
		Intent myIntent = new Intent(this, gwMainActivity.class);
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
		startActivity(myIntent);
		DataBaseHelper.destroyInstance();
		finish();
	}
	
	//Android BackButton wird abgefangen und Activity beendet
	@Override
	public void onBackPressed() {
		// Back leaves through the same path as the exit button.
		btnExit_OnClick(null);
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The back key is consumed here. The database helper is released, and btnExit_OnClick
        // releases it again before returning to the main screen.
        switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			//Back-button is pressed (key's ID is KEYCODE_BACK)
			DataBaseHelper.destroyInstance();
			btnExit_OnClick(null);
			return true;
	}
    return super.onKeyDown(keycode, e);
}
	
}
