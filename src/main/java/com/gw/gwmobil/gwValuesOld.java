/*
 * Records one measurement visit for a well: a level value with a quality marker and attribute, a
 * comment, a well depth, the well's open, closed or damaged state, up to four on-site parameter
 * values, operating hours, a counter reading and GPS coordinates. onCreate copies the intent
 * extras into static fields, which later instances also see. It fills the spinners from database
 * tables, loads the latest Levels and OnsiteParams rows in "EDIT" mode, and reads last value,
 * tolerance and maximum measurable depth in setInfoFields. saveNewValues validates the input,
 * stores parameter rows, backs up the database file, then updates or inserts the level row. It
 * then returns to gwWells with a bundle from fillBundle. onStop writes the static fields to
 * SharedPreferences.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class gwValuesOld extends Activity {
	
	/**
	 * Name of the SharedPreferences file written by onStop and btnAutoFokus.
	 */
	static final String PREFS_NAME = "UserData";
	/**
	 * Static flags read from the intent extras, persisted in onStop and handed back to gwWells by
	 * fillBundle; showKeyboard also follows the autofocus checkbox.
	 */
	static boolean showKeyboard,showPopup;

	/**
	 * Levels row targeted by the UPDATE in edit mode; fillFieldsforEditMode sets it from the last
	 * cursor row, and it stays -1 until then.
	 */
	static int EditID = -1;
	/**
	 * OnsiteParams row updated in edit mode; left at -1 when the well has no such row, which makes
	 * saveNewValues insert a new row instead.
	 */
	static int EditOID = -1;
	/**
	 * These fields are static, so a value from an earlier instance stays in place whenever the
	 * matching extra is missing or fails InputChecker.isOk.
	 */
	static String RouteID = "";
	static String RouteName = "";
	static String Well_ID = "";
	static String Well_No = "";
	static String Well_No2 = "";
	static String dbpath = "";
	static String dbname = "";
	static String BackupFolder = "";
	/**
	 * Only "EDIT" loads the stored values and takes the UPDATE path when saving; any other value
	 * inserts a new level row.
	 */
	static String ValuesMode = "NEW";
	static String Person = "";
	/**
	 * Filled by CheckLng_Lat from the GPS tracker; set to -9999 before an insert when no location
	 * is available.
	 */
	static double lng_x = -1;
	static double lat_y = -1;

	ArrayAdapter<String> adapter;

	List<String> listItems = new ArrayList<String>();

	int clickCounter = 0;
	/**
	 * Parsed from Well_ID during validation; -1 when Well_ID is empty.
	 */
	int iWell_ID= -1;
	/**
	 * Looked up from Person only while still -1, so the first lookup is kept for the rest of this
	 * instance.
	 */
	int iPerson_ID= -1;

	/**
	 * Parsed level value. -99999 marks an empty entry, and -1 is set when a required value is
	 * missing.
	 */
	float fLevelVal = 0;
	float fCasingDepth = 0;
	float fWellDepth = 0;
	/**
	 * Marker code from listMarker that matches the quality spinner's text; "-" means no level
	 * value is required and hides the state rows.
	 */
	String strQuality = "";
	String strAttribute = "";
	String strComment = "";
	String strLevelValue = "";
	String strCasingDepth = "";
	String strWellDepth = " ";
	/**
	 * "O", "C" or "D" from rad1, rad2 or rad3; "x" when none is known.
	 */
	String strWellOpenState = "x";
	/**
	 * True only when a level value was entered and passed the maximum-depth check; passed to
	 * insertNewValues.
	 */
	boolean hasLevelVal = false;
	/**
	 * Both are loaded by setInfoFields. A value of zero in either turns off the tolerance prompt
	 * in saveNewValues, because that check needs both to be greater than zero.
	 */
	float fLastValue = 0;
	float fTolerance = 0;
	/**
	 * Set when the user answers "Ja" in the two-button dialog. The rerun of saveNewValues then
	 * skips the tolerance and depth checks. It is only reset in onCreate.
	 */
	boolean saveDueTol = false;
	/**
	 * Depth reference from the Wells row: "M" uses the casing depth directly as maximum depth, "G"
	 * or anything else computes it from elevations.
	 */
	String strTiefenbezug = "";
	/**
	 * -999 until setInfoFields runs; validation treats any value of zero or less as unknown.
	 */
	float fMaxMessTiefe = -999;
	/**
	 * "?" means not computed yet; validation also treats "?" and "0.0" as unknown.
	 */
	String strMaxMessTiefe = "?";
	// Marker
	List<String> listMarker = new ArrayList<String>();
	/**
	 * Display texts for the quality spinner, parallel by index to the marker codes in listMarker.
	 */
	List<String> listMarkerText = new ArrayList<String>();
	/**
	 * Entries of the attribute spinner; index 0 is always an empty entry, so "no attribute" is
	 * selectable.
	 */
	List<String> listAttributes = new ArrayList<String>();
	/**
	 * Attribute ID of the damaged state shown on rad3. Saving with rad3 checked stores this
	 * attribute's text.
	 */
	int welldamageatr_ID = -1;
	
	/**
	 * Number of Parameter rows loaded. Zero blocks the parameter toggle. Static, so onCreate
	 * resets it before counting.
	 */
	static int totalParams = 0;
	/**
	 * Starts at 4 and is decreased for each parameter row revealed by btnAddParam; adding stops
	 * once it reaches 1.
	 */
	static int spinnerCount = 4;
	
	/**
	 * Parameter IDs and units, parallel by index to the names in list, so a name found at index i
	 * gives its ID and unit at the same i.
	 */
	List<String> listParam_ID = new ArrayList<String>();
	List<String> listParamUnit = new ArrayList<String>();
	/**
	 * Param_ID chosen in each of the four spinners; saveParams writes these into the OnsiteParams
	 * SQL.
	 */
	String idParam1 = "";
	String idParam2 = "";
	String idParam3 = "";
	String idParam4 = "";
		
	private Spinner spinner1, spinner2, spinner3, spinner4;
	/**
	 * list holds every parameter name. list1 to list4 are per-spinner copies from which the other
	 * spinners' choices are removed, so one parameter cannot be picked twice.
	 */
	private List<String> list,list1,list2,list3,list4;
	private List<String> listRadioButtons;
	/**
	 * Selections saved before an adapter is replaced, so they can be restored afterwards.
	 */
	private Object tempSelection1,tempSelection2,tempSelection3,tempSelection4;

	private int spinnerFirstLaunch;
	
	boolean saveListPos = false;

	/**
	 * Position in the well list to return to; passed back only after a successful save.
	 */
	static int listpos = -1;
	static int listposDoneOnly = -1;
	static boolean showNotDoneWells = false;
	
	/**
	 * Location source for CheckLng_Lat; updates are registered in onResume and removed in onPause.
	 */
	GPSTracker gps = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.values_old);
		
		// Created before any save so CheckLng_Lat can ask it for a location.
		gps = new GPSTracker(this);
		
		Spinner spinQuali = (Spinner) findViewById(R.id.spinQuality);
		spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
		spinner2 = (Spinner) findViewById(R.id.spinParam2Name);
		spinner3 = (Spinner) findViewById(R.id.spinParam3Name);
		spinner4 = (Spinner) findViewById(R.id.spinParam4Name);

		// Both counters are static, so they are reset here; otherwise a new instance would start
		// from the previous instance's counts.
		spinnerCount = 4;
		totalParams = 0;
	
		// Each wrapper starts with lastPosition 0, so the initial selection event at position 0 is
		// dropped and handleSpinnerParamEvent is not run on startup.
		spinner1.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener()) );
		spinner2.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener()) );
		spinner3.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener()) );
		spinner4.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener()) );

		Bundle bundle = getIntent().getExtras();
		TextView lblWell_No = (TextView) findViewById(R.id.lblWell_No);

		// Spinners are filled and extras read only when extras exist; without them the static
		// fields keep their earlier values and setInfoFields still runs.
		if (bundle != null) {
			addItemsOnSpinnerQuali();
			// Preselects the quality whose marker code is "+", if listMarker has one.
			setSelectionSpinnerQuality(spinQuali,"+");
			addItemsOnSpinnerAttribut();
			addItemsOnSpinnersParam();

			// All four spinners start with the full parameter list; handleSpinnerParamEvent
			// narrows them once more rows are shown.
			setSpinAdapter(spinner1,list);
			setSpinAdapter(spinner2,list);
			setSpinAdapter(spinner3,list);
			setSpinAdapter(spinner4,list);
									
			// Written on every launch, so a missing extra resets the flag to false.
			if (bundle.getBoolean("showNotDoneWells")) showNotDoneWells = true; else showNotDoneWells = false;
			if (InputChecker.isOk(bundle.getString("DBString"))) dbpath = bundle.getString("DBString");
			if (InputChecker.isOk(bundle.getString("DBName"))) dbname = bundle.getString("DBName"); else dbname = "";
			if (InputChecker.isOk(bundle.getString("BackupFolder"))) BackupFolder = bundle.getString("BackupFolder");
			// Bundle.getInt returns 0 for a missing key, so an absent "ListPos" sets listpos to 0
			// rather than keeping the old value.
			if (bundle.getInt("ListPos") > -1) listpos = bundle.getInt("ListPos");
			if (InputChecker.isOk(bundle.getString("Well_ID"))) Well_ID = bundle.getString("Well_ID");
			if (InputChecker.isOk(bundle.getString("Well_No"))) Well_No = bundle.getString("Well_No");
			if (InputChecker.isOk(bundle.getString("Well_No2"))) Well_No2 = bundle.getString("Well_No2"); else Well_No2 = "";
			if (InputChecker.isOk(bundle.getString("RouteID"))) RouteID = bundle.getString("RouteID");
			if (InputChecker.isOk(bundle.getString("RouteName"))) RouteName = bundle.getString("RouteName");
			if (InputChecker.isOk(bundle.getString("ValuesMode"))) ValuesMode = bundle.getString("ValuesMode");
			if (InputChecker.isOk(bundle.getString("User"))) Person = bundle.getString("User");

			lblWell_No.setText(Well_No+ " " +Well_No2);
				
			// Runs after the spinners are filled because it selects entries in the quality and
			// attribute spinners.
			if (ValuesMode.equals("EDIT")) fillFieldsforEditMode();
						
			// Both default to false when the extra is missing.
			showPopup = bundle.getBoolean("showPopup",false);
			showKeyboard = bundle.getBoolean("showKeyboard",false);			
			CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
			
				if (showKeyboard) 	{ 	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
										chkAutoFokus.setChecked(true);
				} else 				{	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
										chkAutoFokus.setChecked(false);
				}
			
		}
				
		// Loads last value, tolerance and depth limits for the current Well_ID before the user can
		// save.
		setInfoFields();

		// Turning the toggle on shows the parameter layout and fills the first unit label by
		// finding spinner1's name in list and taking the same index from listParamUnit.
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleParam);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, 
		        boolean isChecked) {
		    	// With no parameters loaded the layout stays hidden and only a dialog is shown.
		    	if (totalParams == 0) InputNotCorrect("No Paramaters availabele from Database!", false);
		    	else if (isChecked) {
		    		gwValuesOld.this.findViewById(R.id.layoutParam).setVisibility(View.VISIBLE);
		        		TextView txtUnit1 = (TextView) findViewById(R.id.lblParam1Unit);    						
	           			for (int i=0;i<list.size();i++) {
	           				if (spinner1.getSelectedItem().equals(list.get(i))) {
	           					txtUnit1.setText(listParamUnit.get(i));
	           				}
	           			}	        		
		        } else if (!isChecked) 
		        	gwValuesOld.this.findViewById(R.id.layoutParam).setVisibility(View.GONE);
		    }
		});
		
		// Shows or hides the information block filled by setInfoFields.
		ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleInfo);
		toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, 
		        boolean isChecked) {
		        if (isChecked) gwValuesOld.this.findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE); 
		        else if (!isChecked) gwValuesOld.this.findViewById(R.id.layoutInfo).setVisibility(View.GONE);
		    }
		});
		
		EditText tvBemerkung = (EditText) findViewById(R.id.tvBemerkung);
		tvBemerkung.setOnEditorActionListener(new DoneOnEditorActionListener());

		// Every quality change first maps the chosen text back to its marker code.
		// setItemsOnRadioButtons then reads that code to show or hide the well state rows.
		Spinner spinQuality = (Spinner) findViewById(R.id.spinQuality);
		spinQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				getLevelQuality();
				if (listMarker.get(position).equals("-")) setItemsOnRadioButtons(listRadioButtons);
				else setItemsOnRadioButtons(listRadioButtons);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// A fresh screen always starts with the tolerance and depth checks active.
		saveDueTol = false;
	}	
		
		/**
		 * Requests location updates with zero minimum time and distance, so every update is
		 * delivered while the screen is in front; failures are only printed.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			try {
				gps.locationManager.requestLocationUpdates(gps.getProviderName(), 0, 0, gps);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
	    /**
	     * Removes the location updates registered in onResume.
	     */
	    @Override
	    protected void onPause() {    
	        super.onPause();
			try {
				gps.locationManager.removeUpdates(gps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	   
	    /**
	     * Persists the static context so it is available outside this screen.
	     */
	    @Override
	    protected void onStop() {
	            super.onStop();
	            
	            // We need an Editor object to make preference changes.
	            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            
	            if (editor != null) {
		            if (InputChecker.isOk(dbpath)) editor.putString("DBString", dbpath);
		            // DBName and Well_No2 are written as empty strings when unset, so a stale name
		            // does not stay in the preferences; the other keys keep their old values in
		            // that case.
		            if (InputChecker.isOk(dbname)) editor.putString("DBName", dbname); else editor.putString("DBName", "");
		            if (InputChecker.isOk(BackupFolder)) editor.putString("BackupFolder", BackupFolder);
		            if (InputChecker.isOk(Person)) editor.putString("Person", Person);
		            if (InputChecker.isOk(ValuesMode)) editor.putString("ValuesMode", ValuesMode);
		        	if (InputChecker.isOk(Well_ID)) editor.putString("Well_ID", Well_ID);
		        	if (InputChecker.isOk(Well_No)) editor.putString("Well_No", Well_No);
		        	if (InputChecker.isOk(Well_No2)) editor.putString("Well_No2", Well_No2); else editor.putString("Well_No2", "");
		        	
		        	// The three flags are written unconditionally.
		        	editor.putBoolean("showPopup", gwValuesOld.showPopup);
		        	editor.putBoolean("showKeyboard", gwValuesOld.showKeyboard);
		        	editor.putBoolean("showNotDoneWells", gwValuesOld.showNotDoneWells);
		        	
		    		// commit writes synchronously before onStop returns.
		    		editor.commit();
	            }
	            
	    }
		 
	    /**
	     * Copies the autofocus checkbox into showKeyboard, shows a short toast and stores the flag
	     * at once rather than waiting for onStop.
	     */
	    public void btnAutoFokus(View view) {
			CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
			if (chkAutoFokus.isChecked()) {
				gwValuesOld.showKeyboard = true;
				Toast.makeText(this, "Autofokus: AN", Toast.LENGTH_SHORT).show();
			} else {
				gwValuesOld.showKeyboard = false;
				Toast.makeText(this, "Autofokus: AUS", Toast.LENGTH_SHORT).show();
			}
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("showKeyboard", gwValuesOld.showKeyboard);
    		editor.commit();
	    }
	    
	    /**
	     * Only the first parameter's ID is refreshed here, by finding spinner1's name in list and
	     * taking the same index from listParam_ID.
	     */
	    public void onToggleClicked(View view) {
	        // Is the toggle on?
	        boolean on = ((ToggleButton) view).isChecked();
	        
	        if (on) {
	      	  for (int i=0;i<list.size();i++) {
	      		  if (spinner1.getSelectedItem().equals(list.get(i))) {
	      			  idParam1 = listParam_ID.get(i);
	      		  }	   
	      	  }
	        }
	    }
		
		/**
		 * Clears the level field to "0" and shows a modal message with a single OK button.
		 */
		public void DialogForTxtAbstich() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Nur Werte bis 999 erlaubt.").setCancelable(
					false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			final TextView txtAbstich = (TextView)  findViewById(R.id.txtAbstich);
			txtAbstich.setText("0");
			AlertDialog alert = builder.create();
			alert.show();
		}
				
		/**
		 * Shows a modal message about the comment length limit.
		 */
		public void DialogForTvBemerkung() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Nur 250 Zeichen erlaubt.").setCancelable(
					false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		//***************************************************************************************************
		//************************* Methods only for Edit Mode **********************************************
		//***************************************************************************************************
		
		private void fillFieldsforEditMode() {
			// Edit mode only: loads the latest stored reading for Well_ID into the form and
			// remembers the row IDs to update.
			RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
			RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
			RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
			Spinner spinAttr = (Spinner) findViewById(R.id.spinAttribut);
			
			// SQLite returns the bare columns of a max() query from the row holding the maximum,
			// so this yields the newest Levels row of the well as a single row.
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT max(l.ID), l.Well_ID, l.LevelDate, l.LevelVal, l.WellDepth, l.LevelComment, l.LevelQuality, " +
					"l.WellOpenState, l.LevelAttrib_ID, l.ID FROM Levels l, Wells w WHERE l.Well_ID = w.ID AND l.Well_ID = " + Well_ID + ";");
			// The aggregate query gives at most one row, so the loop body runs once.
			if (c.moveToFirst()) {
				do {
					// Retrieving values from LEVELS Table 
					if (c.getString(3) != null) strLevelValue = c.getString(3); else strLevelValue ="";
					if (c.getString(4) != null) strWellDepth = c.getString(4); else strWellDepth = "";
					if (c.getString(5) != null) strComment = c.getString(5); else strComment = "";
					// The stored quality code selects the quality spinner entry with the same
					// marker.
					if (c.getString(6) != null) {
						strQuality = c.getString(6);
						Spinner spinQuali = (Spinner) findViewById(R.id.spinQuality);
						setSelectionSpinnerQuality(spinQuali,strQuality);
					} else strQuality = "";
					// Column 8 holds the attribute ID, and setSelectionSpinnerAttribut compares it
					// against spinner texts.
					if (c.getString(8) != null) { 
						strAttribute = c.getString(8);
						setSelectionSpinnerAttribut(spinAttr,strAttribute);
					} else strAttribute = "";
					// A null state becomes "x", which leaves all three radio buttons unchecked.
					if (c.getString(7) != null) strWellOpenState = c.getString(7); else strWellOpenState = "x";
					EditID = c.getInt(9); // gets highest ID 
				} while (c.moveToNext());
			}
			
			TextView textLevelVal = (TextView)findViewById(R.id.txtAbstich);
			textLevelVal.setText(strLevelValue);
			// For an open well the attribute ID is turned into its text and the matching spinner
			// entry is selected.
			if (strWellOpenState.equals("O")) { 
				r1.setChecked(true);
				if (InputChecker.isOk(strAttribute)) for (int i=0;i<spinAttr.getCount();i++) {
					if (spinAttr.getItemAtPosition(i).equals(DataBaseHelper.getAtttTextfromAttrID(Integer.parseInt(strAttribute)))) spinAttr.setSelection(i);
				}	
			}
			else if (strWellOpenState.equals("C")) r2.setChecked(true);
			else if (strWellOpenState.equals("D")) r3.setChecked(true);
			TextView textLevelComment = (TextView)findViewById(R.id.lblBemerkung);	
			textLevelComment.setText(strComment);
			TextView textWellDepth = (TextView)findViewById(R.id.txtWellDepth);
			textWellDepth.setText(strWellDepth);
			
			
			// OnsiteParams is queried only when the table holds at least one row.
			int icount = 0;
			Cursor mcursor = DataBaseHelper.executeSQLQuery("SELECT count(*) FROM OnSiteParams");
			mcursor.moveToFirst();
			icount = mcursor.getInt(0);
							
			if (icount > 0) {
				// Retrieve details from OnSiteParams Table
				Cursor c2 = DataBaseHelper.executeSQLQuery("SELECT max(o.ID), ophours, counterreading, o.id FROM onsiteparams o WHERE Well_ID =" + Well_ID + ";");
				// The same max() rule picks the newest OnsiteParams row for this well; its hours
				// and counter reading go into the two text fields.
				if (c2 != null) {
					c2.moveToFirst();
					TextView txtCounterReading = (TextView)findViewById(R.id.txtCounterReading);
					TextView txtOpHours = (TextView)findViewById(R.id.txtOpHours);
					txtOpHours.setText(c2.getString(1));
					txtCounterReading.setText(c2.getString(2));
					if (c2.getCount() > 0 && !c2.isNull(3)) EditOID = c2.getInt(3); // gets highest ID, none when the well has no row
				}
			}
		}
		
		//**************************************************************************************************
		//**************************************************************************************************
	    
		private void getLevelQuality() {
			// Maps the shown quality text back to its code by index into listMarker. The loop runs
			// over the spinner's item count, which equals the size of listMarkerText it was built
			// from. The last match wins, and no match leaves strQuality unchanged.
			Spinner spinQuali = (Spinner) findViewById(R.id.spinQuality);
			for (int i = 0; i < spinQuali.getCount(); i++) {
				if (listMarkerText.get(i) != null && listMarkerText.get(i).equals(spinQuali.getSelectedItem().toString())) {
					strQuality = listMarker.get(i);
				}
			}
			
		}
	    
		/**
		 * Translates the checked radio button into "O", "C" or "D"; with none checked,
		 * strWellOpenState keeps its previous value.
		 */
		private void setWellOpenState(){
			RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
			RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
			RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
					
			if (r1.isChecked()) strWellOpenState = "O";
			else if (r2.isChecked()) strWellOpenState = "C";
			else if (r3.isChecked()) strWellOpenState = "D";
			
		}
		
			    
		/**
		 * Reads the form into fields and applies the rules in order, stopping at the first failure
		 * with a dialog and false. Any exception, such as a non-numeric entry in Float.parseFloat,
		 * ends in the generic error dialog. On success, fLevelVal, fWellDepth, iWell_ID and
		 * iPerson_ID are ready for saveNewValues.
		 */
		private boolean checkValuesFromInputfields() {
			try {
				String levelValueMissing = getString(R.string.LevelValueMissing);
				String wrongMaxDepth1 =  getString(R.string.wrongMaxDepth1);
				String wrongMaxDepth2 =  getString(R.string.wrongMaxDepth2);
				String inCorrectLevelVal = getString(R.string.inCorrectLevelVal);
				String valAboveTolerance = getString(R.string.valAboveTolerance);
				String beyondWaterLevel =  getString(R.string.beyondWaterLevel);
				String WellOpenStateMissing = getString(R.string.WellOpenStateMissing);
				String strAttributeMissing =  getString(R.string.strAttributeMissing);
				
				RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
				RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
				RadioButton r3 = (RadioButton) findViewById(R.id.rad3);

				TextView textLevelVal = (TextView)findViewById(R.id.txtAbstich);
				// Reading the form here refreshes the fields that saveNewValues later writes to
				// the database.
				strLevelValue = textLevelVal.getText().toString();
				Spinner spinAttribut = (Spinner) findViewById(R.id.spinAttribut);
				// The attribute spinner's empty first entry leaves strAttribute as "".
				if (InputChecker.isOk(spinAttribut.getSelectedItem().toString())) strAttribute = spinAttribut.getSelectedItem().toString(); else strAttribute = "";
				TextView textLevelComment = (TextView)findViewById(R.id.lblBemerkung);
				if (InputChecker.isOk(textLevelComment.getText().toString())) strComment = textLevelComment.getText().toString(); else strComment = "";
				TextView textWellDepth = (TextView)findViewById(R.id.txtWellDepth);
					if (InputChecker.isOk(textWellDepth.getText().toString())) strWellDepth = textWellDepth.getText().toString(); else strWellDepth = "";
				// Updates strQuality from the quality spinner before it is tested below.
				getLevelQuality();

				// A level value is required unless quality is "-". For example, quality "+" with
				// an empty field shows levelValueMissing.
				if (strQuality.equals("-") || InputChecker.isOk(strLevelValue)) {

				} else {
					fLevelVal = -1;
					InputChecker.showDialogWithText(levelValueMissing, false, gwValuesOld.this);
					return false;
				}

				// Missing Level Value without +/-
				if(InputChecker.isOk(strAttribute) || InputChecker.isOk(strLevelValue)) {

				} else { InputChecker.showDialogWithText(levelValueMissing, false, gwValuesOld.this);
					return false; }
				
				// ************************************ Evaluate inserted DATA ****************************************
				if (InputChecker.isOk(strLevelValue)) fLevelVal = Float.parseFloat(strLevelValue); else fLevelVal = -99999;
				
				// -99999 marks an empty field. Otherwise the value must not exceed fMaxMessTiefe.
				// For example, with a maximum of 12.5, an entry of 13 is rejected and the maximum
				// is shown with two decimals in the default locale.
				if (fLevelVal != -99999) {
					// An unknown maximum depth (zero or less) leaves nothing to compare with.
					if (fLevelVal <= fMaxMessTiefe || fMaxMessTiefe <= 0) hasLevelVal = true; else {
						String text = wrongMaxDepth1 + "\nmax. "+wrongMaxDepth2+" " + String.format("%.2f",Float.valueOf(fMaxMessTiefe)) +" m";
						InputChecker.showDialogWithText(text, false, gwValuesOld.this);
						return false;
					}
				} else hasLevelVal = false;

				// Well_ID is parsed into a number here so it can go into the level SQL.
				if (!InputChecker.isOk(Well_ID))
					iWell_ID = -1;
				else
					iWell_ID = Integer.parseInt(Well_ID);
				
				// The person ID is looked up only once, while it is still -1.
				if (iPerson_ID == -1) {
					if (InputChecker.isOk(Person))
						iPerson_ID = DataBaseHelper.getIDForPerson(Person);
					else
						iPerson_ID = -1;
				}
				
				// Inserted Depth of Well set to -1 if empty String 
				if (!InputChecker.isOk(strWellDepth)) fWellDepth = -1;
				else {
					// A non-numeric depth throws here and leads to the generic error dialog.
					fWellDepth = Float.parseFloat(strWellDepth);

					// This block is skipped after the user confirmed with "Ja" and when the
					// maximum depth is unknown.
					if ((saveDueTol==false)&&(!strMaxMessTiefe.equals("?"))&&(!strMaxMessTiefe.equals("0.0"))) {
						// An entered well depth beyond the maximum measurable depth is rejected
						// when a depth reference is known.
						if ((fWellDepth > fMaxMessTiefe)&&(!strTiefenbezug.equals("?"))) {
							InputNotCorrect(inCorrectLevelVal,false);
							return false;

						} else {
							//Wert kleiner Null?
							if (fLevelVal < 0) {
								// A negative level value triggers the two-button dialog. "Ja"
								// reruns saveNewValues with saveDueTol set, which skips this
								// block. An empty level value is stored as -99999, so it also
								// reaches this prompt.
								InputNotCorrect(valAboveTolerance, true);
								return false;}
						}
					}

					// This check runs even on the confirmed rerun. For example, a value of 8.2
					// with a well depth of 7.5 is rejected with beyondWaterLevel.
					if (fLevelVal > fWellDepth) {
						InputNotCorrect(beyondWaterLevel, false);
						return false;}
				}
				
	
				// The state rules apply only when quality is not "-" and radio labels were loaded.
				// A state must be chosen, and rad1 (stored as "O") needs an attribute.
				if (!strQuality.equals("-") && !listRadioButtons.isEmpty()) {
					
					if (r1.isChecked() == false && r2.isChecked() == false && r3.isChecked() == false) {
						InputNotCorrect(WellOpenStateMissing, false);
						return false;
					}
	
					// an open well needs an attribute
					if (r1.isChecked() && !InputChecker.isOk(strAttribute)) {
						InputNotCorrect(strAttributeMissing, false);
						return false;
					}
				}
				
			} catch (Exception e) {
				// Any exception in the steps above lands here, and nothing is saved.
				InputNotCorrect( "Fehler beim Abspeichern! Bitte Daten prüfen!", false);
				return false;
			}
			return true;
			
		}
		
		/**
		 * Copies the database file to a ".sav" file before new values are written, but only when
		 * external storage is writable and BackupFolder is set. The backup name comes from dbname
		 * when set: "wells.sdb" drops three characters and becomes "wells.sav" inside
		 * BackupFolder, which is joined without a separator. Otherwise it comes from dbpath with
		 * four characters dropped, so "x.dat" becomes "x.sav". Copy errors are only printed.
		 */
		private void BackupPreviousDB() {
			File src = null;
			File dstBackup = null;
			
			if (storageReady()) { 
				// source filename
				if ((BackupFolder.length() > 0) && (!BackupFolder.equals(""))) {
					src = new File(dbpath);
					if (InputChecker.isOk(dbname)) {
						String sDBName = dbname.substring(0, dbname.length()-3) + "sav";
						dstBackup = new File(BackupFolder + sDBName);
					}
					else dstBackup = new File(dbpath.substring(0, dbpath.length()-4)+".sav");
					try {
						gwExportImport.copyFile(src, dstBackup);				
					} catch (IOException e1) { e1.printStackTrace(); }
				}
			}
		}
		
		/**
		 * Save handler and rerun target of the "Ja" dialog. It validates first, asks about large
		 * changes against the last value, and stores parameters. It then backs up the database and
		 * updates or inserts the level row, and finally returns to gwWells.
		 */
		public void saveNewValues(View v) throws IOException {
			String valAboveTolerance = getString(R.string.valAboveTolerance);

			// Validation fills fLevelVal, fWellDepth, strAttribute and the IDs that the writes
			// below use.
			boolean checkFields = checkValuesFromInputfields();
			
			if (checkFields) {
				// Example: last value 5.0, new value 5.6 and tolerance 0.5 give a difference of
				// 0.6, which is above 0.5, so a confirmation is asked. A chosen attribute, a prior
				// "Ja", or a zero last value or tolerance skips this prompt.
				if ((saveDueTol == false) && (!InputChecker.isOk(strAttribute)) && (fTolerance > 0) && (fLastValue > 0) && (Math.abs(fLastValue - fLevelVal) > fTolerance)) {
					InputNotCorrect(valAboveTolerance, true);
				} else if (saveParams()) { // parameters are stored once the values have passed
		
					// saveParams has already written its OnsiteParams rows by now, so the backup
					// copies the database including them.
					setWellOpenState();
					BackupPreviousDB();
					
					RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
					// With rad3 checked, the damage attribute's text replaces whatever the
					// attribute spinner showed.
					if (r3.isChecked()) {
						strAttribute = DataBaseHelper.getAtttTextfromAttrID(welldamageatr_ID);
					}
	
					// The literal "null" lets the empty depth go into the SQL as a NULL value.
					if (fWellDepth == -1) strWellDepth = "null";
					
					// Edit mode overwrites row EditID and the OnsiteParams row EditOID; the other
					// branch inserts a new Levels row.
					if (ValuesMode.equals("EDIT")) { // update Database
						
						// One timestamp is used for the level row, the Wells columns and the
						// OnsiteParams row of this save.
						String ldate = DataBaseHelper.getTime();
						String LevelAttrib_ID = DataBaseHelper.getAttrIDfromAttrText(strAttribute);
						
						// Wells.Modified changes only when the well belongs to the route RouteID.
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET Modified='1000' WHERE ID=" + Well_ID +" AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE " +
								"w.ID = rw.Well_ID AND rw.Route_ID = "+RouteID+");");
						// Update Levels Table
						
						if (InputChecker.isOk(LevelAttrib_ID)) {
							// The attribute column is written only when the text resolves to an
							// ID; otherwise the row keeps its stored attribute. CheckLng_Lat adds
							// the coordinate assignments or nothing.
							DataBaseHelper.updateSQLQuery("UPDATE Levels SET " +
								"WEll_ID = " + iWell_ID + " , " +
								"LevelVal=" + fLevelVal + " , " +
								"LevelDate = '" + ldate +"' , " +
								"LevelQuality='"+strQuality+"' , " +
								"LevelAttrib_ID="+ LevelAttrib_ID +" , " +
								"LevelComment='" + strComment.replace("'", "''") +"' , " +
								"Person_ID=" + iPerson_ID +" , " +
								"WellDepth=" + strWellDepth +" , " +
								"WellOpenState='" + strWellOpenState +"' " + CheckLng_Lat() +
								" WHERE Levels.ID="+EditID);
						} else {
							// Same update without LevelAttrib_ID, so the previous attribute of the
							// row remains.
							DataBaseHelper.updateSQLQuery("UPDATE Levels SET " +
									"WEll_ID = " + iWell_ID + " , " +
									"LevelVal=" + fLevelVal + " , " +
									"LevelDate = '" + ldate +"' , " +
									"LevelQuality='"+strQuality+"' ,  " +
									"LevelComment='" + strComment.replace("'", "''") +"' , " +
									"Person_ID=" + iPerson_ID +" , " +
									"WellDepth=" + strWellDepth +" , " +
									"WellOpenState='" + strWellOpenState +"' " + CheckLng_Lat() +
									" WHERE Levels.ID="+EditID);
						}

						// LastValue and LastDate in Wells UPDATE
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastValue='"+String.valueOf(fLevelVal)+"' WHERE ID=" + iWell_ID + ";");
						// LastValue and LastDate of the well follow the edited reading.
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastDate='"+ldate+"' WHERE ID=" + iWell_ID + ";");
						
						TextView txtCounterReading = (TextView)findViewById(R.id.txtCounterReading);
						TextView txtOpHours = (TextView)findViewById(R.id.txtOpHours);
						String strCounterReading = txtCounterReading.getText().toString();
						String strOpHours = txtOpHours.getText().toString();
						
						// Hours and counter reading update the row found in edit mode; an empty
						// field in that row becomes 0.
						if (EditOID != -1) {
							if ((InputChecker.isOk(strOpHours)) || (InputChecker.isOk(strCounterReading))) {
								if (!InputChecker.isOk(strOpHours)) strOpHours = "0";
								if (!InputChecker.isOk(strCounterReading)) strCounterReading = "0";
								DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET Well_ID="+Well_ID+", "+"MDATE ='"+ldate+"',"+" CounterReading="+Float.valueOf(strCounterReading)+", OpHours="+Float.valueOf(strOpHours)+" WHERE ID="+EditOID+";");
							}
						} else {
							if ((InputChecker.isOk(strOpHours)) || (InputChecker.isOk(strCounterReading))) { // new row: missing values are set to 0
								if (!InputChecker.isOk(strOpHours)) strOpHours = "0";
								if (!InputChecker.isOk(strCounterReading)) strCounterReading = "0";
								DataBaseHelper.updateSQLQuery("INSERT INTO OnsiteParams (Well_ID, MDate,CounterReading,OpHours) " +
									"VALUES ("+Well_ID+",'"+ldate+"',"+strCounterReading+","+strOpHours+")");
							}
						}
						
					} else { // Insert new values into Database; saveParams() above has stored the parameter rows
						
							// CheckLng_Lat returns its unchanged "" literal when there is no
							// location, and string literals are interned, so this comparison holds
							// then. The coordinates then go in as -9999.
							if (CheckLng_Lat() == "") {
								lng_x = -9999;
								lat_y = -9999;
							}

							// After the insert the well is flagged as done, again only when it
							// belongs to RouteID.
							DataBaseHelper.insertNewValues(iWell_ID, fLevelVal, strQuality, strAttribute, strComment, iPerson_ID, fWellDepth, strWellOpenState,lng_x,lat_y,hasLevelVal);
							
							// set Done Well true
							DataBaseHelper.updateSQLQuery("UPDATE Wells SET Done=1 WHERE ID="+Well_ID+" AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE " +
									"w.ID = rw.Well_ID AND rw.Route_ID = "+RouteID+");"); 
					}
					String saveText = getString(R.string.SaveText);
					Toast.makeText(gwValuesOld.this, saveText,	Toast.LENGTH_LONG).show();
					// Tells fillBundle to pass the list positions back, so gwWells can return to
					// the same place.
					saveListPos = true;
					// finish is only requested here, so the keyboard is still hidden afterwards in
					// this same call.
					backTOgwWells();
			 // hide soft keyboard
					android.view.inputmethod.InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					TextView txtAbstich = (TextView) findViewById(R.id.txtAbstich);
					imm.hideSoftInputFromWindow(txtAbstich.getWindowToken(),
							0);
				}
			}
		}
			
			/**
			 * Makes sure Levels has x and y columns and returns a SQL fragment with the current
			 * coordinates, such as ", x=8.5, y=50.1", or "" without a location. Only column x is
			 * tested; if it is missing, both columns are added. A successful fix also updates the
			 * static lng_x and lat_y.
			 */
			protected String CheckLng_Lat() {
				String x_y = "";
				boolean lat_y_exists = DataBaseHelper.existsColumnInTable(DataBaseHelper.sqliteDb, "Levels", "x");
				boolean lng_x_exists = lat_y_exists;
	
				if ((!lng_x_exists) || (!lat_y_exists)) {
					DataBaseHelper.updateSQLQuery("ALTER TABLE Levels " +
							"ADD COLUMN x float");
					DataBaseHelper.updateSQLQuery("ALTER TABLE Levels " +
							"ADD COLUMN y float");				
				}
				
				if (gps.canGetLocation()) {
					lat_y = gps.getLatitude();
					lng_x = gps.getLongitude();

					x_y = ", x=" + lng_x + ", y=" + lat_y;
				} else {		
					// can't get location
					// GPS or Network is not enabled
				}	

				
				return x_y;
			}

		/**
		 * Validates and stores up to four parameter values plus hours and counter reading,
		 * returning false after a range dialog. rowId is predicted as the largest OnsiteParams id
		 * plus one, and later parameters update that row. A non-numeric entry throws
		 * NumberFormatException out of this method.
		 */
		protected boolean saveParams() {
			EditText txtParam1 = (EditText) findViewById(R.id.txtParam1);
			EditText txtParam2 = (EditText) findViewById(R.id.txtParam2);
			EditText txtParam3 = (EditText) findViewById(R.id.txtParam3);
			EditText txtParam4 = (EditText) findViewById(R.id.txtParam4);
			TextView lblParam1Unit = (TextView) findViewById(R.id.lblParam1Unit);
			TextView lblParam2Unit = (TextView) findViewById(R.id.lblParam2Unit);
			TextView lblParam3Unit = (TextView) findViewById(R.id.lblParam3Unit);
			TextView lblParam4Unit = (TextView) findViewById(R.id.lblParam4Unit);
			
			String Param1 = " ";
			String Param1Unit = " ";
			String result = "true";
			
			// Computed before the INSERT below, so rowId is meant to be the id that row receives.
			int rowId = getRowID("OnsiteParams");
			
			// Only a filled first field is range-checked; an empty one leaves Param1 as " " and
			// result as "true".
			if (InputChecker.isOk(txtParam1.getText().toString())) {
				Param1 = txtParam1.getText().toString();
				Param1Unit = lblParam1Unit.getText().toString();
				double dParam1 = Double.valueOf(Param1);
				result = checkParamValue(dParam1,idParam1);
			}
								
			// Insert idParam1 with Value	
			boolean paramRowExists;
			// The first INSERT is attempted even when the first field is empty. paramRowExists
			// takes whatever updateSQLQuery_bool reports; when it is false, the first later
			// parameter inserts its own row instead of updating rowId.
			if (result.equals("true")) {
				paramRowExists = DataBaseHelper.updateSQLQuery_bool("INSERT INTO OnsiteParams (Param1_ID, Param1_Val, Param1_Unit, Well_ID, MDate) " +
						"VALUES ("+idParam1+","+Param1+","+"'"+Param1Unit+"',"+Well_ID+", '"+DataBaseHelper.getTime()+"');"); 
			} else {
				// An out-of-range first value stops all parameter writes, and saveNewValues does
				// not save the level.
				InputChecker.showDialogWithText(result, false, gwValuesOld.this);
				return false;
			}
			
			// Insert or Update idParam2 with Value	
			if (InputChecker.isOk(txtParam2.getText().toString())) {
				// Parameters 2 to 4 follow the same pattern: check the range, then INSERT when no
				// row exists yet, otherwise UPDATE row rowId.
				String Param2 = txtParam2.getText().toString();
				String Param2Unit = lblParam2Unit.getText().toString();
				// This conversion throws for non-numeric text, so the value must be a valid number
				// before the SQL below.
				double dParam2 = Double.valueOf(Param2);
				result = checkParamValue(dParam2,idParam2);
		
				if (!paramRowExists && result.equals("true")) { // INSERT a new row if none was written yet
					paramRowExists = DataBaseHelper.updateSQLQuery_bool("INSERT INTO OnsiteParams (Param2_ID, Param2_Val, Param2_Unit, Well_ID, MDate) VALUES ("+idParam2+","+Param2+","+"'"+Param2Unit+"',"+Well_ID+", '"+DataBaseHelper.getTime()+"');");
				}
				else { // UPDATE row
					// An out-of-range value ends the method, and parameter rows already written
					// stay in the table.
					if (result.equals("true")) // UPDATE all Param 2 values
						paramRowExists = DataBaseHelper.updateSQLQuery_bool("UPDATE OnsiteParams SET " +
							"Param2_ID= "+idParam2+
							", Param2_Val="+Param2+
							", Param2_Unit='"+Param2Unit+
							"', MDate='"+DataBaseHelper.getTime()+"'"+
							" WHERE ID="+rowId+";");
					else {
						InputChecker.showDialogWithText(result, false, gwValuesOld.this);
						return false;
					}
				}
			}
						
			// Insert or Update idParam3 with Value	
			if (InputChecker.isOk(txtParam3.getText().toString())) {
				String Param3 = txtParam3.getText().toString();
				String Param3Unit = lblParam3Unit.getText().toString();
				double dParam3 = Double.valueOf(Param3);
				result = checkParamValue(dParam3,idParam3);
				
				if (!paramRowExists && result.equals("true")) {  // INSERT a new row if none was written yet
					paramRowExists = DataBaseHelper.updateSQLQuery_bool("INSERT INTO OnsiteParams (Param3_ID, Param3_Val, Param3_Unit, Well_ID, MDate) VALUES ("+idParam3+","+Param3+","+"'"+Param3Unit+"',"+Well_ID+", '"+DataBaseHelper.getTime()+"');");
				}
				else { // Update Param 3 values
					// Unlike parameter 2, this UPDATE leaves paramRowExists unchanged.
					if (result.equals("true"))
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET " +
							"Param3_ID= "+idParam3+
							", Param3_Val="+Param3+
							", Param3_Unit='"+Param3Unit+
							"', MDate='"+DataBaseHelper.getTime()+"'"+
							" WHERE ID="+rowId+";");
					else {
						InputChecker.showDialogWithText(result, false, gwValuesOld.this);
						return false;
					}
				}
			}
			// Insert or Update idParam4 with Value	
			if (InputChecker.isOk(txtParam4.getText().toString())) {
				String Param4 = txtParam4.getText().toString();
				String Param4Unit = lblParam4Unit.getText().toString();
				double dParam4 = Double.valueOf(Param4);
				result = checkParamValue(dParam4,idParam4);
						
				if (!paramRowExists && result.equals("true")) { // INSERT a new row if none was written yet
					// Parameter 4 is the last one, so its INSERT result is not kept.
					DataBaseHelper.updateSQLQuery_bool("INSERT INTO OnsiteParams (Param4_ID, Param4_Val, Param4_Unit, Well_ID, MDate) VALUES ("+idParam4+","+Param4+","+"'"+Param4Unit+"',"+Well_ID+", '"+DataBaseHelper.getTime()+"');");	
				}
				else {
					// Update Param 4 values
					if (result.equals("true"))
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET " +
							"Param4_ID= "+idParam4+
							", Param4_Val="+Param4+
							", Param4_Unit='"+Param4Unit+
							"', MDate='"+DataBaseHelper.getTime()+"'"+
							" WHERE ID="+rowId+";");
					else {
						InputChecker.showDialogWithText(result, false, gwValuesOld.this);
						return false;
					}
				}
			}
			// Hours, counter reading and depth are written after the parameter rows so they can
			// share row rowId.
			setExtraParams(rowId);
			
			return true;
		}

		/**
		 * Runs only when hours or counter reading is filled. With the first parameter empty, a
		 * separate row is inserted, and missing values become SQL NULL through the literal "null".
		 * Otherwise Well_ID, MDate and each filled value are written into row rowId with one
		 * UPDATE per column. For example, hours "12" and an empty counter with no parameter insert
		 * the values "12" and null.
		 */
		private void setExtraParams(int rowId) {
			EditText txtParam1 = (EditText) findViewById(R.id.txtParam1);
			TextView txtCounterReading = (TextView)findViewById(R.id.txtCounterReading);
			TextView txtOpHours = (TextView)findViewById(R.id.txtOpHours);
			String strCounterReading = txtCounterReading.getText().toString();
			String strOpHours = txtOpHours.getText().toString();
	
			if ((InputChecker.isOk(strOpHours))||(InputChecker.isOk(strCounterReading))) {
				if (!InputChecker.isOk(txtParam1.getText().toString())) {
					if (!InputChecker.isOk(strWellDepth)) strWellDepth = "null";
					if (!InputChecker.isOk(strOpHours)) strOpHours = "null";
					if (!InputChecker.isOk(strCounterReading)) strCounterReading = "null";
					DataBaseHelper.updateSQLQuery("INSERT INTO onsiteparams (Well_ID, WellDepth, OpHours, CounterReading, MDate) VALUES ("+
							Well_ID+","+strWellDepth+","+strOpHours+","+strCounterReading+",'"+DataBaseHelper.getTime()+"')");
				} else {
					if (InputChecker.isOk(Well_ID)) {
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET Well_ID="+Well_ID+" WHERE ID="+rowId+";");
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET MDate='"+DataBaseHelper.getTime()+"' WHERE ID="+rowId+";");
					}
					if (InputChecker.isOk(strWellDepth))
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET WellDepth="+strWellDepth+" WHERE ID="+rowId+";");
					if (InputChecker.isOk(strCounterReading))
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET CounterReading="+strCounterReading+" WHERE ID="+rowId+";");
					if (InputChecker.isOk(strOpHours))
						DataBaseHelper.updateSQLQuery("UPDATE OnsiteParams SET OpHours="+strOpHours+" WHERE ID="+rowId+";");
				}
			}
		}
		
		/**
		 * Returns "true" or a German message naming the parameter. Bounds come from the Parameter
		 * row, as integers, and the last row wins if there are several. A lower bound of 0 and an
		 * upper bound of zero or less disable their check. Example with bounds 6 and 9: 5.5 is too
		 * low, 9.5 too high, 9.0 passes.
		 */
		private String checkParamValue(double dParam1, String ParamID) {
			String s = "true";
			int lower = 0;
			int upper = 0;
			String ParamName = "";
			
			// A ParamID that matches no row leaves both bounds at 0, so every value passes.
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT LowerBound, UpperBound, ParamShort FROM Parameter WHERE Param_ID = "+ParamID+";");
			if (c.moveToFirst()) {
				do {
					lower = c.getInt(0);
					upper = c.getInt(1);
					ParamName = c.getString(2);
				} while (c.moveToNext());
			}
			
			if (lower > dParam1 && lower != 0) s = "Parameterwert ["+ParamName+"] ist zu niedrig!!"; 
			else if (dParam1 > upper && upper > 0) s = "Parameterwert ["+ParamName+"] ist zu hoch!!";
			
			return s;
		}

		/**
		 * Predicts the next row id as the current largest id plus one, e.g. 41 gives 42; -1 when
		 * the query returns no cursor or no row.
		 */
		private int getRowID(String tablename) {
			int rowID = - 1;
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT max(id), id FROM "+tablename+" ORDER BY id DESC LIMIT 1");
			if (c != null && c.moveToFirst()) {
				do { rowID = c.getInt(1)+1; } while (c.moveToNext());
			}
			
			return rowID;					
		}

		/**
		 * Hides the soft keyboard mode, unchecks autofocus, and replaces this screen with gwWells,
		 * passing the bundle from fillBundle.
		 */
		private void backTOgwWells() {
			CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			chkAutoFokus.setChecked(false);			
			Intent myIntent = new Intent(this, gwWells.class);

			Bundle dataBundle = fillBundle();
			
			// Names the same gwWells component that the constructor already set.
			myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");				 
			myIntent.putExtras(dataBundle);
			startActivity(myIntent);
			finish();
			
		}		

		/**
		 * Shows a modal message. With yesno false there is only OK. With yesno true, "Ja" sets
		 * saveDueTol and reruns saveNewValues with a null view, and "Nein" just closes the dialog.
		 */
		public void InputNotCorrect(String element, boolean yesno) {
			if (yesno == false) {
				// 1 Button
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(element)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(element)
						.setCancelable(false)
						.setPositiveButton("Ja",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// saveDueTol stays true after the rerun, so later saves on
										// this screen also skip the tolerance and depth prompts.
										gwValuesOld.this.saveDueTol = true;
										try {
											saveNewValues(null);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("Nein",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		
		/**
		 * Fills the three parallel parameter lists and counts the rows in totalParams. A null
		 * cursor adds one empty name and unit but no ID, leaving totalParams at 0, so the
		 * parameter toggle only shows a dialog.
		 */
		private void addItemsOnSpinnersParam() {
			listParam_ID = new ArrayList<String>();
			list = new ArrayList<String>();
			listParamUnit = new ArrayList<String>();
			
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT Param_ID, ParamShort, StdUnit FROM Parameter;");
			if (c == null) {
				list.add("");
				listParamUnit.add("");
			}
			else if (c.moveToFirst()) {
				do {
					listParam_ID.add(c.getString(0));
					list.add(c.getString(1));
					listParamUnit.add(c.getString(2));
					totalParams++;
				} while (c.moveToNext());				
			}
		}

		/**
		 * Builds the parallel code and text lists for quality; the spinner shows the texts, and
		 * callers map an index back to its code. A null cursor gives a single empty entry.
		 */
		private void addItemsOnSpinnerQuali() {
			Spinner spinQuali = (Spinner) findViewById(R.id.spinQuality);
			listMarker = new ArrayList<String>();
			listMarkerText = new ArrayList<String>();

			Cursor c = DataBaseHelper.getMarkerForSpinner();
			if (c == null) {
				listMarker.add("");
				listMarkerText.add("");
			}
			else if (c.moveToFirst()) {
				do {
					listMarker.add(c.getString(0));
					listMarkerText.add(c.getString(1));
				} while (c.moveToNext());
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_values, listMarkerText);
			dataAdapter.setDropDownViewResource(R.layout.spinner_drop);

			spinQuali.setAdapter(dataAdapter);
		}
						
		/**
		 * Splits attribute texts between the radio buttons and the attribute spinner. Area
		 * supplies the IDs for the open, closed and damaged states, and the last positive value
		 * across rows wins. Open and closed go to the radio list in AttributeText order, damage is
		 * always appended last, and the rest go to the spinner. rad1, rad2 and rad3 later map to
		 * "O", "C" and "D".
		 */
		private void addItemsOnSpinnerAttribut() { 
			Spinner spinAttribut = (Spinner) findViewById(R.id.spinAttribut);
			listRadioButtons = new ArrayList<String>();
			int WellOpenAttr_ID = -1;
			int WellCloseAttr_ID = -1;
			int WellOpenDamageAttr_ID = -1;
			int counter = 0;
			
			// When the three-column query gives no cursor, the two-column query is tried, and no
			// damage attribute is known.
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT WellOpenAttr_ID, WellCloseAttr_ID, WellOpenDamageAttr_ID FROM Area;");
			if (c == null) {
	
				// fall back to the two-column Area table
				c = DataBaseHelper.executeSQLQuery("SELECT WellOpenAttr_ID, WellCloseAttr_ID FROM Area;");
				if (c == null) {
				} else if (c.moveToFirst()) {
					do {
						// counter counts Area rows with a positive open-state ID; the radio
						// buttons are labelled only when it is at least 1.
						if (c.getInt(0) > 0) {
							WellOpenAttr_ID = c.getInt(0);
							counter++;
						}
						if (c.getInt(1) > 0) {
							WellCloseAttr_ID = c.getInt(1);
						}
					} while (c.moveToNext());				
				}
			} else if (c.moveToFirst()) {
				do {
					if (c.getInt(0) > 0) {
						WellOpenAttr_ID = c.getInt(0);
						counter++;
					}
					if (c.getInt(1) > 0) {
						WellCloseAttr_ID = c.getInt(1);
					}
					if (c.getInt(2) > 0) {
						WellOpenDamageAttr_ID = c.getInt(2);
					}
				} while (c.moveToNext());
				
				c.close();
			}			
					
			// listAttributes is a field that is not cleared here, so the empty first entry is
			// added once per call.
			listAttributes.add("");
			Cursor c2 = DataBaseHelper.executeSQLQuery("SELECT Attribute_ID, AttributeText FROM LevelAttributes ORDER BY AttributeText ASC;");
			if (c2.moveToFirst()) {
				do {
					// Sorting by AttributeText fixes which of the open and closed entries lands on
					// rad1.
					if (c2.getInt(0) == WellOpenAttr_ID || c2.getInt(0) == WellCloseAttr_ID)
						listRadioButtons.add(c2.getString(1));
					else if (c2.getInt(0) == WellOpenDamageAttr_ID) {
						// do not display in normal spinner
					}
					else listAttributes.add(c2.getString(1));
				} while (c2.moveToNext());				
			}
			if (c2.moveToFirst()) { // add WellOpenDamage to end of radiobuttons
				do {
					if (c2.getInt(0) == WellOpenDamageAttr_ID) {
						listRadioButtons.add(c2.getString(1));
						// welldamageatr_ID is set only when the damage attribute exists in
						// LevelAttributes.
						welldamageatr_ID = WellOpenDamageAttr_ID;
					}
				} while (c2.moveToNext());
				c2.close();
			}
			
			// The spinner shows listAttributes in the order built above, so its indexes match that
			// list.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_values, listAttributes);
			dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
			spinAttribut.setAdapter(dataAdapter);
			if (counter >= 1) setItemsOnRadioButtons(listRadioButtons); 
		}
				
		/**
		 * A new adapter returns the spinner's selection to the first entry, which is why callers
		 * save selections before calling this and restore them after.
		 */
		private void setSpinAdapter(Spinner spin, List<String> listSpinner) {
			ArrayAdapter<String> dataName = new ArrayAdapter<String>(this,R.layout.spinner_values, listSpinner);
			dataName.setDropDownViewResource(R.layout.spinner_drop);
			spin.setAdapter(dataName);			
		}

		/**
		 * Shows the two state rows and labels up to three radio buttons from listRadio in order;
		 * entries beyond three and null entries are ignored. Quality "-" hides both rows. An empty
		 * or null list returns without changing visibility.
		 */
		private void setItemsOnRadioButtons(List<String> listRadio) {
			
			RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
			RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
			RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
			TableRow tblZustand1 = (TableRow) findViewById(R.id.tblZustand1);
			TableRow tblZustand2 = (TableRow) findViewById(R.id.tblZustand2);

			// if "-" was chosen in the quality spinner the well state rows are hidden
			if (!strQuality.equals("-")) {
				
				if (listRadio == null || listRadio.isEmpty()) return;
					else {
						tblZustand1.setVisibility(View.VISIBLE);
						tblZustand2.setVisibility(View.VISIBLE);
	
						for (int i = 0; i < listRadio.size(); i++) {
							if (InputChecker.isOk(listRadio.get(i)) || listRadio.get(i) != null) {						
								if (i == 0) {
									r1.setVisibility(View.VISIBLE);
									r1.setText(listRadio.get(i));
								}
								if (i == 1) {
									r2.setVisibility(View.VISIBLE);
									r2.setText(listRadio.get(i));
								}
								if (i == 2) {
									r3.setVisibility(View.VISIBLE);
									r3.setText(listRadio.get(i));
								}
							}
						}
				}
			} else {
				tblZustand1.setVisibility(View.GONE);
				tblZustand2.setVisibility(View.GONE);
			}
		}
				
		private boolean isVIP() {
			// True only when a Persons row has exactly this name with AllowSeeLastValue 'Y';
			// single quotes in the name are doubled for the SQL text.
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT PERSON_NAME FROM Persons WHERE PERSON_NAME = '"+Person.replace("'", "''")+"' AND AllowSeeLastValue = 'Y'");
			if (c != null) {
				if (c.moveToFirst()) {
					if (c.getString(0) != null) {
						if (c.getString(0).equals(Person)) return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Loads the well's info block and the values that validation compares against: last value,
		 * tolerance, depth reference and maximum measurable depth. The LEFT JOIN with
		 * max(levelDate) gives one row even for a well without readings. Any exception is printed,
		 * and the fields not yet reached keep their previous values.
		 */
		private void setInfoFields() {
			
			TextView lblLetzterWert = (TextView)findViewById(R.id.lblLetzterWert);
			TextView lblLetzterWert2 = (TextView)findViewById(R.id.lblLetzterWert2);
			TextView lblMaxTiefe = (TextView)findViewById(R.id.lblMaxTiefe);
			TextView lblTiefenbezug = (TextView)findViewById(R.id.lblTiefenbezug);
			TextView lblReferenzpunkt = (TextView)findViewById(R.id.lblReferenzpunkt);
			
			Cursor c = DataBaseHelper.executeSQLQuery(
					"SELECT lastValue, CasingDepth, DepthReference, MeasPoint, Z_Topo, Z_MP, Tolerance, max(levelDate) AS LastDate " +
					" FROM WELLS w LEFT JOIN LEVELS l ON l.Well_ID = w.ID WHERE w.ID="+ Well_ID +";");
			
			float Depth = 0;
			float Z_Topo = 0;
			float Z_MP = 0;
			float Ueberstand = 0;
			
			try {
			if (c != null) {
				if (c.moveToFirst()) {
				do {
				
					// The last value and its date are shown only to a person for whom isVIP
					// returns true; others see dashes.
					if (c.getString(0) != null && c.getString(7) != null) {
						if (isVIP()) {
							lblLetzterWert.setText(c.getString(0)+" ("
							+ DataBaseHelper.convertDate(c.getString(7),"LastDate")+")");
							lblLetzterWert2.setText("Letzter Wert: "+c.getString(0));
						} else lblLetzterWert.setText("Letzter Wert: "+ "-----");
						
					}	else { lblLetzterWert.setText("kein Wert aufgenommen");
							   lblLetzterWert2.setText("letzter Wert: "+"------");
					}
						
					// Both feed the tolerance prompt in saveNewValues.
					fLastValue = c.getFloat(0);
					fTolerance = c.getFloat(6);
	
					if (c.getString(3) != null && InputChecker.isOk(c.getString(3)))
						lblReferenzpunkt.setText(c.getString(3));
					else lblReferenzpunkt.setText("keine Angabe");
	
					// A null reference is stored as "keine Angabe", which neither "M" nor "G"
					// matches.
					if (c.getString(2) == null) strTiefenbezug = "keine Angabe";
						else strTiefenbezug = c.getString(2);
						
					if (strTiefenbezug.equals("G")) 
						lblTiefenbezug.setText("OK-Gelände"); 
					else if (strTiefenbezug.equals("M"))
						lblTiefenbezug.setText("Messpunkt" );
					else lblTiefenbezug.setText("keine Angabe");
					
					// Without a casing depth the maximum is marked unknown, but the calculation
					// below may replace that text.
					if (c.getString(1) != null && InputChecker.isOk(c.getString(1)) && strCasingDepth != "null") {
						strCasingDepth = c.getString(1);
						fCasingDepth = c.getFloat(1); }
					else
					// wenn null bzw. nicht vorhanden
						strMaxMessTiefe = "keine Angabe";
					
					// Brunnentiefe
					if (c.getString(1) != null) Depth = c.getFloat(1);
					else Depth = 0;
					
					// Z Topo
					if (c.getString(4) != null) Z_Topo = c.getFloat(4); else Z_Topo = 0;
					
					// Z MP
					if (c.getString(5) != null) Z_MP = c.getFloat(5); else Z_MP = 0;
		
					// A zero Z_Topo falls back to Z_MP, which makes the overhang zero.
					if (c.getFloat(4) == 0) Z_Topo = Z_MP;
					
					// MP
					if (strTiefenbezug.equals("M")) {
						// MP Meßpunkt = Tiefe
						fMaxMessTiefe = c.getFloat(1);
						// With reference "M" the casing depth itself is the maximum, and
						// lblMaxTiefe is left unchanged.
						strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
					} else {
						// Rechnen
						Ueberstand = Z_MP - Z_Topo;
						// Otherwise the maximum is the depth minus the overhang. For example,
						// depth 20, Z_MP 101.2 and Z_Topo 100.5 give an overhang of 0.7 and a
						// maximum of 19.3 m; with Z_MP 0 the depth is used unchanged.
						if (c.getFloat(5) == 0) fMaxMessTiefe = Depth;
						else fMaxMessTiefe = Depth - Ueberstand;
						
						// A maximum of zero or less is shown as unknown, and validation then skips
						// the depth limit.
						if (fMaxMessTiefe > 0) {
							strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
							lblMaxTiefe.setText(String.format("%.2f",Float.valueOf(fMaxMessTiefe)) +" m");
						} else {
							strMaxMessTiefe = "keine Angabe";
							lblMaxTiefe.setText("keine Angabe");
						}
					}
				} while (c.moveToNext());
				}
		
				if (strMaxMessTiefe.equals("0.0")) lblMaxTiefe.setText("keine Angabe");
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

		//**** Prüfe ob Speicherkarte vorhanden ist *********************************************
		private static boolean storageReady(){
			// Storage counts as ready unless the external storage state is one of the six states
			// listed; any other state, including mounted, returns true.
			String cardstatus = Environment.getExternalStorageState();
			if (cardstatus.equals(Environment.MEDIA_REMOVED)
	         || cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
	         || cardstatus.equals(Environment.MEDIA_UNMOUNTED)
	         || cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
	         || cardstatus.equals(Environment.MEDIA_SHARED)
	         || cardstatus.equals(Environment.MEDIA_NOFS) 
			)
				return false;
			else return true;
		}
		
		
		/**
		 * Builds the extras for gwWells. Only values that pass InputChecker.isOk are added, and
		 * ValuesMode is always "NEW".
		 */
		private Bundle fillBundle() {
			Bundle dataBundle = new Bundle();
			
			if (InputChecker.isOk(BackupFolder)) dataBundle.putString("BackupFolder", BackupFolder);
			if (InputChecker.isOk(dbpath)) dataBundle.putString("DBString", dbpath);
			if (InputChecker.isOk(dbname)) dataBundle.putString("DBName", dbname);
			dataBundle.putString("ValuesMode","NEW");
			if (InputChecker.isOk(Well_ID)) dataBundle.putString("Well_ID", Well_ID);
			if (InputChecker.isOk(Well_No)) dataBundle.putString("Well_No", Well_No);
			if (InputChecker.isOk(Well_No2)) dataBundle.putString("Well_No2", Well_No2);
			if (InputChecker.isOk(RouteID)) dataBundle.putString("RouteID", RouteID);
			if (InputChecker.isOk(RouteName)) dataBundle.putString("RouteName", RouteName);
			if (InputChecker.isOk(Person)) dataBundle.putString("User", Person);
			// List positions are passed only after a successful save. Otherwise both are sent as
			// -1. listposDoneOnly is added only when not-done wells are shown.
			if (saveListPos) {
				if (showNotDoneWells && listposDoneOnly != -1) dataBundle.putInt("ListPosDoneOnly", listposDoneOnly); 
				if (listpos != -1) dataBundle.putInt("ListPos", listpos); 		
			}
			else { dataBundle.putInt("ListPos", -1); dataBundle.putInt("ListPosDoneOnly",-1); }
			dataBundle.putBoolean("showPopup", gwValuesOld.showPopup);
			dataBundle.putBoolean("showKeyboard", gwValuesOld.showKeyboard);

			return dataBundle;		
		}		
				
		/**
		 * Saves the current non-null selections of all four parameter spinners into the
		 * tempSelection fields.
		 */
		private void getSelectedItems(){	
			if (spinner1.getSelectedItem() != null) tempSelection1 = spinner1.getSelectedItem();
			if (spinner2.getSelectedItem() != null) tempSelection2 = spinner2.getSelectedItem();
			if (spinner3.getSelectedItem() != null) tempSelection3 = spinner3.getSelectedItem();
			if (spinner4.getSelectedItem() != null) tempSelection4 = spinner4.getSelectedItem();
		}		
		
		/**
		 * Reveals the next hidden parameter row. It re-narrows the spinner lists for the new count
		 * and refreshes units and IDs by name lookup, then decreases spinnerCount. Example with
		 * three parameters: the first reveal leaves spinnerCount 3, and since 3 > 1 and 3 > 2 the
		 * add button stays. The second reveal leaves 2, and since 3 > 3 fails the button is
		 * hidden.
		 */
		public void btnAddParam(View v) {
			// The row that holds the second parameter has the id tblParam1, and the third and
			// fourth use tblParam3 and tblParam4.
			TableRow tblParam2 = (TableRow) findViewById(R.id.tblParam1);
			TableRow tblParam3 = (TableRow) findViewById(R.id.tblParam3);
			TableRow tblParam4 = (TableRow) findViewById(R.id.tblParam4);
			Spinner spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
			Spinner spinner2 = (Spinner) findViewById(R.id.spinParam2Name);
			Spinner spinner3 = (Spinner) findViewById(R.id.spinParam3Name);
			Spinner spinner4 = (Spinner) findViewById(R.id.spinParam4Name);
			TextView txtUnit1 = (TextView) findViewById(R.id.lblParam1Unit);
			TextView txtUnit2 = (TextView) findViewById(R.id.lblParam2Unit);
			TextView txtUnit3 = (TextView) findViewById(R.id.lblParam3Unit);
			TextView txtUnit4 = (TextView) findViewById(R.id.lblParam4Unit);
			Button btnAddLess = (Button) findViewById(R.id.btnAddDelete);
			Button btnAddMore = (Button) findViewById(R.id.btnAdd);
			
			// isShown also requires every parent to be visible, so the rows are checked in order
			// and the first hidden one is revealed.
			if (spinnerCount > 1) {
				// spinnerCount-- below
				if (!tblParam2.isShown()) { 
					tblParam2.setVisibility(View.VISIBLE);
					// Passing null tells handleSpinnerParamEvent that a row was added, so every
					// visible spinner drops the others' choices.
					handleSpinnerParamEvent(null,2);
					btnAddLess.setVisibility(View.VISIBLE);
	           		for (int i=0;i<list.size();i++) {
	           				if (spinner1.getSelectedItem().equals(list.get(i))) {
	           					txtUnit1.setText(listParamUnit.get(i));
	           					idParam1 = listParam_ID.get(i);
	           				}
	           				if (spinner2.getSelectedItem().equals(list.get(i))) {
	           					txtUnit2.setText(listParamUnit.get(i));
	           					idParam2 = listParam_ID.get(i);
	           				}
	           		}
	           		spinnerCount--;
	           		if ((spinnerCount > 1)&&(totalParams > 2)) {

	           		} else btnAddMore.setVisibility(View.GONE);
	           		
				} else if (!tblParam3.isShown()){ 
					tblParam3.setVisibility(View.VISIBLE);
					handleSpinnerParamEvent(null,3);
					
	           		for (int i=0;i<list.size();i++) {
	           			if (spinner1.getSelectedItem().equals(list.get(i))) {
	           				txtUnit1.setText(listParamUnit.get(i));
	           				idParam1 = listParam_ID.get(i);
	           			}
	           			if (spinner2.getSelectedItem().equals(list.get(i))) {
	           				txtUnit2.setText(listParamUnit.get(i));
	           				idParam2 = listParam_ID.get(i);
	           			}
	           			if (spinner3.getSelectedItem().equals(list.get(i))) {
	           				txtUnit3.setText(listParamUnit.get(i));
	           				idParam3 = listParam_ID.get(i);
	           			}
	           		}
	           		spinnerCount--;
	           		if ((spinnerCount > 1)&&(totalParams > 3)) {
	           			
	           		} else btnAddMore.setVisibility(View.GONE);

				} else if (!tblParam4.isShown()){ 
					tblParam4.setVisibility(View.VISIBLE);
					handleSpinnerParamEvent(null,4);

	           		for (int i=0;i<list.size();i++) {
	           			if (spinner1.getSelectedItem().equals(list.get(i))) {
	           				txtUnit1.setText(listParamUnit.get(i));
	           				idParam1 = listParam_ID.get(i);
	           			}
	           			if (spinner2.getSelectedItem().equals(list.get(i))) {
	           				txtUnit2.setText(listParamUnit.get(i));
	           				idParam2 = listParam_ID.get(i);
	           			}
	           			if (spinner3.getSelectedItem().equals(list.get(i))) {
	           				txtUnit3.setText(listParamUnit.get(i));
	           				idParam3 = listParam_ID.get(i);
	           			}
	           			if (spinner4.getSelectedItem().equals(list.get(i))) {
	           				txtUnit4.setText(listParamUnit.get(i));		
	           				idParam4 = listParam_ID.get(i);
	           			}
	           		}
					spinnerCount--;
				
					// All four rows are now shown, so only removing remains possible.
					btnAddMore.setVisibility(View.GONE);
					btnAddLess.setVisibility(View.VISIBLE);
				} else { 
					btnAddMore.setVisibility(View.GONE);
					btnAddLess.setVisibility(View.VISIBLE);
				}
			} 

		}

		/**
		 * Hides the lowest visible parameter row, narrows the remaining spinners again and
		 * increases spinnerCount. Hiding the second row resets all four adapters to the full list,
		 * which returns each selection to its first entry.
		 */
		public void btnRemoveParam(View v) {
			TableRow tblParam2 = (TableRow) findViewById(R.id.tblParam1);
			TableRow tblParam3 = (TableRow) findViewById(R.id.tblParam3);
			TableRow tblParam4 = (TableRow) findViewById(R.id.tblParam4);
			spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
			spinner2 = (Spinner) findViewById(R.id.spinParam2Name);
			spinner3 = (Spinner) findViewById(R.id.spinParam3Name);
			spinner4 = (Spinner) findViewById(R.id.spinParam4Name);
			Button btnAddMore = (Button) findViewById(R.id.btnAdd);
			Button btnAddLess = (Button) findViewById(R.id.btnAddDelete);

			// The fourth spinner gets the full list again, so a later reveal starts it from the
			// first entry.
			if (tblParam4.isShown()) {
				tblParam4.setVisibility(View.GONE);
					setSpinAdapter(spinner4,list);

					handleSpinnerParamEvent(null,3);
					
					spinnerCount++;
				
				if (spinnerCount > 1) {
					btnAddMore.setVisibility(View.VISIBLE);
				}
			} else if (tblParam3.isShown()) {
				tblParam3.setVisibility(View.GONE);
						handleSpinnerParamEvent(null,2);
					spinnerCount++;
					
				if (spinnerCount > 1) {
					btnAddMore.setVisibility(View.VISIBLE);
					}
			} else if (tblParam2.isShown()) {
				tblParam2.setVisibility(View.GONE);

						setSpinAdapter(spinner4,list);
					
					setSpinAdapter(spinner3,list);
				
					setSpinAdapter(spinner2,list);
			
					setSpinAdapter(spinner1,list);

				spinnerCount++;
				
					btnAddMore.setVisibility(View.VISIBLE);
					btnAddLess.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Selection handler for the parameter spinners. Its views are looked up when it is
		 * constructed, which happens only after setContentView. The lowest visible row decides how
		 * many spinners are narrowed, and only that row's unit label and idParam are refreshed
		 * here.
		 */
		public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
			Spinner spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
			Spinner spinner2 = (Spinner) findViewById(R.id.spinParam2Name);
			Spinner spinner3 = (Spinner) findViewById(R.id.spinParam3Name);
			Spinner spinner4 = (Spinner) findViewById(R.id.spinParam4Name);

			TableRow tblParam2 = (TableRow) findViewById(R.id.tblParam1);
			TableRow tblParam3 = (TableRow) findViewById(R.id.tblParam3);
			TableRow tblParam4 = (TableRow) findViewById(R.id.tblParam4);
			TableRow tblParam5 = (TableRow) findViewById(R.id.tblParam5);
			
			TextView txtUnit1 = (TextView) findViewById(R.id.lblParam1Unit);
			TextView txtUnit2 = (TextView) findViewById(R.id.lblParam2Unit);
			TextView txtUnit3 = (TextView) findViewById(R.id.lblParam3Unit);
			TextView txtUnit4 = (TextView) findViewById(R.id.lblParam4Unit);

		    @Override
		    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				spinnerFirstLaunch = 0;
				if(spinnerFirstLaunch >= 0) {
					// handleSpinnerParamEvent has no branch for count 5, so this case changes
					// nothing.
					if (tblParam5.isShown()) {
						handleSpinnerParamEvent((Spinner)adapterView,5);
						return;
					} else if (tblParam4.isShown()) { 
						handleSpinnerParamEvent((Spinner)adapterView,4);
						for (int i=0;i<list.size();i++) {
		           			if (spinner4.getSelectedItem().equals(list.get(i))) { txtUnit4.setText(listParamUnit.get(i)); idParam4 = listParam_ID.get(i); }
		           		}
						return;
					} else if (tblParam3.isShown()) { 
						handleSpinnerParamEvent((Spinner)adapterView,3);
						for (int i=0;i<list.size();i++) {
		           			if (spinner3.getSelectedItem().equals(list.get(i))) { txtUnit3.setText(listParamUnit.get(i)); idParam3 = listParam_ID.get(i); }
		           		}
						return;
					} else if (tblParam2.isShown()) { 
						handleSpinnerParamEvent((Spinner)adapterView,2);
						for (int i=0;i<list.size();i++) {
							if (spinner2.getSelectedItem().equals(list.get(i))) { txtUnit2.setText(listParamUnit.get(i)); idParam2 = listParam_ID.get(i); }
						}
						return;
					} else {
						handleSpinnerParamEvent((Spinner)adapterView, 1);
							for (int i=0;i<list.size();i++) {
								if (spinner1.getSelectedItem().equals(list.get(i))) { txtUnit1.setText(listParamUnit.get(i)); idParam1 = listParam_ID.get(i); }
							}
					}
				}
				spinnerFirstLaunch++;
			}

		    @Override
		    public void onNothingSelected(AdapterView<?> adapterView) {

		    }
	   
		}
		
		/**
		 * Keeps the visible parameter spinners free of duplicates. Each list starts as a full copy
		 * of list, the other spinners' choices are removed from it, the adapters are replaced, and
		 * the previous choices are restored. spin is null when a row was added or removed;
		 * otherwise it is the spinner the user changed. List.remove with an Object removes the
		 * first equal entry and ignores absent ones.
		 */
		private void handleSpinnerParamEvent(Spinner spin, int count) {

			list1 = new ArrayList<String>();
			list2 = new ArrayList<String>();
			list3 = new ArrayList<String>();
			list4 = new ArrayList<String>();
			
			list1.addAll(list);
			list2.addAll(list);
			list3.addAll(list);
			list4.addAll(list);
			spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
			spinner2 = (Spinner) findViewById(R.id.spinParam2Name);
			spinner3 = (Spinner) findViewById(R.id.spinParam3Name);
			spinner4 = (Spinner) findViewById(R.id.spinParam4Name);

			// With one row there is nothing to exclude; the adapter is reset and the previous
			// choice restored.
			if (count == 1) {
				tempSelection1 = spinner1.getSelectedItem();
				setSpinAdapter(spinner1,list);
				setSelectionSpinnerParam(spinner1,tempSelection1,list1);
			}
			
			if (count == 2) {
				// Example with names [A,B,C]: spinner1 keeps A, list2 becomes [B,C] and spinner2
				// shows B, then list1 becomes [A,C], and A and B are restored.
				if (spin == null) {
					tempSelection1 = spinner1.getSelectedItem();
					setSpinAdapter(spinner1,list);
					setSpinAdapter(spinner2,list);
					if (list2.contains(tempSelection1)) {
						list2.remove(tempSelection1);
						setSpinAdapter(spinner2,list2);
						}
					tempSelection2 = spinner2.getSelectedItem();
						if (list1.contains(tempSelection2)) { 
							list1.remove(tempSelection2); 
							setSpinAdapter(spinner1,list1);
						}
					setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					setSelectionSpinnerParam(spinner2,tempSelection2,list2);
				} else if (spin.equals(spinner1)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					// The tempSelection fields are saved again from the spinners' current items
					// before the other list is narrowed.
					getSelectedItems();
					if (list2.contains(tempSelection1)) {
						list2.remove(tempSelection1);
						setSpinAdapter(spinner2,list2);
					}
					setSelectionSpinnerParam(spinner2,tempSelection2,list2);
				} else if (spin.equals(spinner2)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					getSelectedItems();

						if (list1.contains(tempSelection2)) { 
							list1.remove(tempSelection2); 
							setSpinAdapter(spinner1,list1);
						}
						setSelectionSpinnerParam(spinner1,tempSelection1,list1);
				}			
			}		
			
			if (count == 3) {
				// Example with [A,B,C,D] and choices A and B: list3 becomes [C,D] and spinner3
				// shows C, list2 becomes [B,D], list1 becomes [A,D], and A and B are restored.
				if (spin == null) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					
					if (list3.contains(tempSelection1)) { 
						list3.remove(tempSelection1); 
					}
						
					if (list3.contains(tempSelection2)) { 
						list3.remove(tempSelection2);
						setSpinAdapter(spinner3,list3);
					}
						
	
					// Read after the new adapter is set, so the third spinner's choice is its
					// first remaining entry.
					tempSelection3 = spinner3.getSelectedItem();
					
					if (list2.contains(tempSelection3)) { 
						list2.remove(tempSelection3); 
					}

					if (list2.contains(tempSelection1)) { 
						list2.remove(tempSelection1); 
					}
					
	
					if (list1.contains(tempSelection3)) { 
						list1.remove(tempSelection3); 
					}

					if (list1.contains(tempSelection2)) { 
						list1.remove(tempSelection2); 
					}

					setSpinAdapter(spinner1,list1);
					setSpinAdapter(spinner2,list2);
					setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					setSelectionSpinnerParam(spinner2,tempSelection2,list2);
					setSpinAdapter(spinner3,list3);
					
				} else if (spin.equals(spinner1)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();

						// The changed spinner's new choice is removed from the others' lists, and
						// each of the others is restored only if it does not already show that
						// choice.
						if (list2.contains(tempSelection1)) { 
							list2.remove(tempSelection1);
							list2.remove(tempSelection3);
							setSpinAdapter(spinner2,list2);
						}

						if (list3.contains(tempSelection1)) { 
							list3.remove(tempSelection1);
							list3.remove(tempSelection2);
							setSpinAdapter(spinner3,list3);
						}
						
						if (list1.contains(tempSelection2) || list1.contains(tempSelection3)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3); 
							setSpinAdapter(spinner1,list1);
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
						}
						
						if (!spinner2.getSelectedItem().equals(tempSelection1))
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						
						if (!spinner3.getSelectedItem().equals(tempSelection1))
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
												
				} else if (spin.equals(spinner2)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					
						if (list1.contains(tempSelection2)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3);
							setSpinAdapter(spinner1,list1);
						}

						if (list3.contains(tempSelection2)) { 
							list3.remove(tempSelection1);
							list3.remove(tempSelection2);
							setSpinAdapter(spinner3,list3);
						}
						
						if (list2.contains(tempSelection1) || list2.contains(tempSelection3)) { 
							list2.remove(tempSelection3); 
							list2.remove(tempSelection1); 
							setSpinAdapter(spinner2,list2);
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						}
						
						if (!spinner1.getSelectedItem().equals(tempSelection2))
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
						
					
						if (!spinner3.getSelectedItem().equals(tempSelection2))
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);					
				} else if (spin.equals(spinner3)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
				
						if (list1.contains(tempSelection3)) { 
							list1.remove(tempSelection3); 
							list1.remove(tempSelection2);
							setSpinAdapter(spinner1,list1);
						}

						if (list2.contains(tempSelection3)) { 
							list2.remove(tempSelection1);
							list2.remove(tempSelection3);
							setSpinAdapter(spinner2,list2);

						}
						
						if (list3.contains(tempSelection1) || list3.contains(tempSelection2)) { 
							list3.remove(tempSelection1); 
							list3.remove(tempSelection2); 
							setSpinAdapter(spinner3,list3);
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
						}					
					
						if (!spinner1.getSelectedItem().equals(tempSelection3))
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					
						if (!spinner2.getSelectedItem().equals(tempSelection3))
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
					
				}
				
			}
		
			if (count == 4) {
				// Same as for three rows, extended by the fourth spinner: list4 first drops the
				// three existing choices, then its first remaining entry is excluded from the
				// other lists.
				if (spin == null) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					
					
					if (list4.contains(tempSelection1)) {
						list4.remove(tempSelection1);
					}
					
					if (list4.contains(tempSelection2)) {
						list4.remove(tempSelection2);
					}
						
					if (list4.contains(tempSelection3)) { 
						list4.remove(tempSelection3); 
						setSpinAdapter(spinner4,list4);	
					}	
	
					tempSelection4 = spinner4.getSelectedItem();
					
					
					if (list3.contains(tempSelection4)) { 
						list3.remove(tempSelection4);
					}	
					
					if (list3.contains(tempSelection2)) { 
						list3.remove(tempSelection2); 
					}		
					
					if (list3.contains(tempSelection1)) { 
						list3.remove(tempSelection1); 
					}		

					
					if (list2.contains(tempSelection4)) {
						list2.remove(tempSelection4);
					}
					
					if (list2.contains(tempSelection3)) { 
						list2.remove(tempSelection3); 
					}		
					
					if (list2.contains(tempSelection1)) { 
						list2.remove(tempSelection1); 
					}		

					if (list1.contains(tempSelection4)) { 
						list1.remove(tempSelection4); 
					}
					
					if (list1.contains(tempSelection3)) { 
						list1.remove(tempSelection3); 
					}

					if (list1.contains(tempSelection2)) { 
						list1.remove(tempSelection2); 
					}
		
					setSpinAdapter(spinner1,list1);
					setSpinAdapter(spinner2,list2);
					setSpinAdapter(spinner3,list3);
		
					setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					setSelectionSpinnerParam(spinner2,tempSelection2,list2);
					setSelectionSpinnerParam(spinner3,tempSelection3,list3);
					setSpinAdapter(spinner4,list4);
										
				} else if (spin.equals(spinner1)) {
					// The change in spinner1 is pushed into lists 2 to 4, and spinner1's own list
					// then drops the other three choices.
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					tempSelection4 = spinner4.getSelectedItem();
					
						if (list2.contains(tempSelection1)) { 
							list2.remove(tempSelection1);
							list2.remove(tempSelection3);
							list2.remove(tempSelection4);
							setSpinAdapter(spinner2,list2);
						}

						if (list3.contains(tempSelection1)) { 
							list3.remove(tempSelection1);
							list3.remove(tempSelection2);
							list3.remove(tempSelection4);
							setSpinAdapter(spinner3,list3);
						}
						
						if (list4.contains(tempSelection1)) { 
							list4.remove(tempSelection1);
							list4.remove(tempSelection2);
							list4.remove(tempSelection3);
							setSpinAdapter(spinner4,list4);
						}
						
						if (list1.contains(tempSelection2) || list1.contains(tempSelection3) || list1.contains(tempSelection4)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3); 
							list1.remove(tempSelection4);
							setSpinAdapter(spinner1,list1);
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
						}
						
						if (!spinner2.getSelectedItem().equals(tempSelection1))
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						
						if (!spinner3.getSelectedItem().equals(tempSelection1))
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
						
						if (!spinner4.getSelectedItem().equals(tempSelection1))
							setSelectionSpinnerParam(spinner4,tempSelection4,list4);
					
				} else if (spin.equals(spinner2)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					tempSelection4 = spinner4.getSelectedItem();

						if (list1.contains(tempSelection2)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3);
							list1.remove(tempSelection4);
							setSpinAdapter(spinner1,list1);
						}

						if (list3.contains(tempSelection2)) { 
							list3.remove(tempSelection1);
							list3.remove(tempSelection2);
							list3.remove(tempSelection4);
							setSpinAdapter(spinner3,list3);
						}
						
						if (list4.contains(tempSelection2)) { 
							list4.remove(tempSelection1);
							list4.remove(tempSelection2);
							list4.remove(tempSelection3);
							setSpinAdapter(spinner4,list4);
						}
	
						if (list2.contains(tempSelection1) || list2.contains(tempSelection3) || list2.contains(tempSelection4)) { 
							list2.remove(tempSelection1); 
							list2.remove(tempSelection3); 
							list2.remove(tempSelection4);
							setSpinAdapter(spinner2,list2);
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						}
						
						if (!spinner1.getSelectedItem().equals(tempSelection2))
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
						
						if (!spinner3.getSelectedItem().equals(tempSelection2))
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
						
						if (!spinner4.getSelectedItem().equals(tempSelection2))
							setSelectionSpinnerParam(spinner4,tempSelection4,list4);
						
				} else if (spin.equals(spinner3)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					tempSelection4 = spinner4.getSelectedItem();
				
						if (list1.contains(tempSelection3)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3);
							list1.remove(tempSelection4);
							setSpinAdapter(spinner1,list1);
						}

						if (list2.contains(tempSelection3)) { 
							list2.remove(tempSelection1);
							list2.remove(tempSelection3);
							list2.remove(tempSelection4);
							setSpinAdapter(spinner2,list2);

						}
						
						if (list4.contains(tempSelection3)) { 
							list4.remove(tempSelection1);
							list4.remove(tempSelection2);
							list4.remove(tempSelection3);
							setSpinAdapter(spinner4,list4);
							
						}
						
						if (list3.contains(tempSelection1) || list3.contains(tempSelection2) || list3.contains(tempSelection4)) { 
							list3.remove(tempSelection1); 
							list3.remove(tempSelection2); 
							list3.remove(tempSelection4);
							setSpinAdapter(spinner3,list3);
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
						}
					
						if (!spinner1.getSelectedItem().equals(tempSelection3))
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					
						if (!spinner2.getSelectedItem().equals(tempSelection3))
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						
						if (!spinner4.getSelectedItem().equals(tempSelection3))
							setSelectionSpinnerParam(spinner4,tempSelection4,list4);
					
				} else if (spin.equals(spinner4)) {
					tempSelection1 = spinner1.getSelectedItem();
					tempSelection2 = spinner2.getSelectedItem();
					tempSelection3 = spinner3.getSelectedItem();
					tempSelection4 = spinner4.getSelectedItem();
					
						if (list1.contains(tempSelection4)) { 
							list1.remove(tempSelection2); 
							list1.remove(tempSelection3);
							list1.remove(tempSelection4);
							setSpinAdapter(spinner1,list1);
						}

						if (list2.contains(tempSelection4)) { 
							list2.remove(tempSelection1);
							list2.remove(tempSelection3);
							list2.remove(tempSelection4);
							setSpinAdapter(spinner2,list2);

						}
						
						if (list3.contains(tempSelection4)) { 
							list3.remove(tempSelection1);
							list3.remove(tempSelection2);
							list3.remove(tempSelection4);
							setSpinAdapter(spinner3,list3);
						}
						
						if (list4.contains(tempSelection1) || list4.contains(tempSelection2) || list4.contains(tempSelection3)) { 
							list4.remove(tempSelection1); 
							list4.remove(tempSelection2); 
							list4.remove(tempSelection3);
							setSpinAdapter(spinner4,list4);
							setSelectionSpinnerParam(spinner4,tempSelection4,list4);
						}
						
						if (!spinner1.getSelectedItem().equals(tempSelection4))
							setSelectionSpinnerParam(spinner1,tempSelection1,list1);
					
						if (!spinner2.getSelectedItem().equals(tempSelection4))
							setSelectionSpinnerParam(spinner2,tempSelection2,list2);
						
						if (!spinner3.getSelectedItem().equals(tempSelection4))
							setSelectionSpinnerParam(spinner3,tempSelection3,list3);
				}
				
			}

		}
	
	/**
	 * Selects the quality entry whose marker code equals setTo; the spin argument is not read, and
	 * the spinner is looked up again. The last match wins.
	 */
	private void setSelectionSpinnerQuality(Spinner spin,String setTo) {
		Spinner spinQuali = (Spinner) findViewById(R.id.spinQuality);
		for (int i = 0; i < spinQuali.getCount(); i++) {
			if (listMarker.get(i) != null && listMarker.get(i).equals(setTo)) {
				 spinQuali.setSelection(i);
			}
		}
	}
	
	/**
	 * Selects the attribute entry whose text equals setTo; no match leaves the selection as it is.
	 */
	private void setSelectionSpinnerAttribut(Spinner spin,String setTo) {
		for (int j=0;j<listAttributes.size();j++) {
			if (listAttributes.get(j).equals(setTo) || listAttributes.get(j).equals(setTo))
				spin.setSelection(j);
		}
	
	}
		
	/**
	 * Selects tempSelection in spin without firing the parameter handler, which would otherwise
	 * call handleSpinnerParamEvent again. The listener is removed while selecting. The new wrapper
	 * starts at the current position, so the selection event delivered later for that same
	 * position is dropped. tempSelection must not be null.
	 */
	private void setSelectionSpinnerParam(Spinner spin,Object tempSelection, List<String> _list) {
		spin.setOnItemSelectedListener(null);

		for (int j=0;j<_list.size();j++) {
			if (tempSelection.equals(_list.get(j))) {
				spin.setSelection(j);
			}
		}
		
		OnItemSelectedListenerWrapper wrapper = new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener());
		wrapper.lastPosition = spin.getSelectedItemPosition();
		spin.setOnItemSelectedListener(wrapper);

	}
	
	/**
	 * Forwards a selection only when the position differs from the last one seen, so repeated
	 * events at the same position reach the wrapped listener only once.
	 */
	public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {
		  /**
		   * Starts at 0, so the first event for position 0 is dropped unless
		   * setSelectionSpinnerParam preset it.
		   */
		  private int lastPosition = 0;
		  private AdapterView.OnItemSelectedListener listener;

		  public OnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener aListener) {
		    listener = aListener;
		  }

		  @Override
		  public void onItemSelected(AdapterView< ? > aParentView, View aView, int aPosition, long anId) {
		    if(lastPosition != aPosition) {
		      listener.onItemSelected(aParentView, aView, aPosition, anId);
		    }
		    lastPosition = aPosition;
		  }

		  @Override
		  public void onNothingSelected(AdapterView< ? > aParentView) { 
				listener.onNothingSelected(aParentView);
		  }

		}
	
	/**
	 * Leaves without saving and returns to the top of gwWells' list; fillBundle sends -1 positions
	 * unless a save already happened. Any exception is ignored.
	 */
	public void btnExit_OnClick(View v) {

		try {

			Intent myIntent = new Intent(this, gwWells.class);
			listpos = -1; // forces the app to go to the top of the list
			Bundle dataBundle = fillBundle();			
			myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");				 
			myIntent.putExtras(dataBundle);
			startActivity(myIntent);
			finish(); 
		}
		catch (Exception e) {}
	}
	
	/**
	 * The back action ends on the same path as the exit button.
	 */
	@Override
	public void onBackPressed() {
	   try {
		   btnExit_OnClick(null);
		   }
	   catch (Exception e) {}
	}
	
	/**
	 * The back key is consumed here and routed to btnExit_OnClick; other keys go to the default
	 * handling, and an exception reports the key as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		try {
		    switch(keyCode)
		    {
		        case KeyEvent.KEYCODE_BACK:
		        	btnExit_OnClick(null);
		            return true;

		        default:
		        	return super.onKeyDown(keyCode, event);
		    }
		} catch (Exception e) { return false; }
	}
	
}
