/*
 * Runs the screen for entering a new groundwater level reading for one well, or for editing its
 * latest reading. onCreate restores the class-wide static fields from the UserData preferences and
 * fills the quality spinner, the attribute spinner and the well-state radio buttons from the
 * database. In EDIT mode it also prefills the form from the newest Levels row, and setInfoFields
 * shows the last value and reference data and derives the maximum measuring depth. saveNewValues
 * validates through checkValuesFromInputfields and may ask for a Ja/Nein confirmation, which
 * re-enters it with saveDueTol set. It then backs up the database file, updates or inserts the
 * Levels row, flags the well and returns to gwWells. The quality spinner must be filled before any
 * lookup by marker, because setSelectionSpinnerQuality, getLevelQuality and fillFieldsforEditMode
 * index the parallel marker lists by spinner position.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static fields are class-wide and are written back to preferences in onPause for other screens to
 * read; instance fields carry parsed input from validation to the SQL built in saveNewValues.
 */
public class gwValues extends Activity  {
    /**
     * Name of the private preferences file that InitializeActivity reads and that onPause and
     * btnAutoFokus write.
     */
    static final String PREFS_NAME = "UserData";
    /**
     * Key of the Levels row that an EDIT save overwrites; fillFieldsforEditMode takes it from
     * column 9 of its query, and it stays -1 until then.
     */
    static int EditID = -1;
    static int EditOID = -1;
	static String  RouteID = "";
	static String  RouteName = "";
	/**
	 * Selected well key kept as text, because it is concatenated directly into several SQL
	 * statements; checkValuesFromInputfields parses it into iWell_ID.
	 */
	static String Well_ID = "";
	static String Well_No = "";
	static String Well_No2 = "";
	static String dbpath = "";
	static String dbname = "";
	static String BackupFolder = "";
	static String GraphicFolder = "";
	/**
	 * NEW makes a save insert a fresh Levels row; EDIT prefills the form and updates row EditID.
	 * The value is restored from preferences, so whatever was stored last decides the mode.
	 */
	static String ValuesMode = "NEW";
	static String Person = "";
    /**
     * Coordinates of the last GPS fix read by CheckLng_Lat and passed to insertNewValues in NEW
     * mode; both are set to -9999 before an insert when no fix is available.
     */
    static double lng_x = -1;
    static double lat_y = -1;
	/**
	 * Positions in the wells list; onPause stores them only after a successful save and otherwise
	 * writes -1 for both.
	 */
	static int listposition = -1;
	static int listposition_DoneOnly = -1;
	static boolean showNotDoneWells = false;
 	 /**
 	  * External storage root with a trailing slash; onPause stores it as BackupFolder whenever
 	  * dbname fails InputChecker.isOk.
 	  */
 	 public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	 static String PIN = "";
	 ArrayAdapter<String> adapter;
	 /**
	  * Texts for the state radio buttons: index 0 goes to r1, 1 to r2 and 2 to r3. The open and
	  * closed attribute texts come first in AttributeText order, and the damage attribute text is
	  * appended last.
	  */
	 private List<String> listRadioButtons;
	 List<String> listItems = new ArrayList<String>();
	 int clickCounter = 0;
	 int iWell_ID = -1;
	 int iPerson_ID = -1;
	 /**
	  * Parsed level reading; saving writes it to Levels.LevelVal and, in EDIT mode, also to
	  * Wells.LastValue.
	  */
	 float fLevelVal = 0;
	 float fCasingDepth = 0;
	 float fWellDepth = 0;
	 String strQuality = "";
	 String strAttribute = "";
	 String strComment = "";
	 String strLevelValue = "";
	 String strCasingDepth = "";
	 String strWellDepth = " ";
	 String strWellOpenState = "x";
	 boolean hasLevelVal = false;
	 /**
	  * Both values are loaded in setInfoFields. The tolerance prompt in saveNewValues runs only
	  * when both are above zero.
	  */
	 float fLastValue = 0;
	 float fTolerance = 0;
	 /**
	  * Becomes true when the user answers Ja in InputNotCorrect. The repeated saveNewValues call
	  * then skips the tolerance check and the maximum-depth block in validation.
	  */
	 boolean saveDueTol = false;
	 static boolean showKeyboard;
	 static boolean inputWaterOnly;
	 String strTiefenbezug = "";
	 static boolean showPopup;
	 /**
	  * Maximum measuring depth from setInfoFields. The text form is '?' until that method computes
	  * it and becomes the NaN text when the depth is unknown.
	  */
	 float fMaxMessTiefe = -999;
	 String strMaxMessTiefe = "?";
	 List<String> listMarker = new ArrayList<String>();
	 List<String> listMarkerText = new ArrayList<String>();
	 /**
	  * The attribute spinner's entries; setSelectionSpinnerAttribut searches this list by text.
	  */
	 List<String> listAttributes = new ArrayList<String>();		//USED IN ADAPTER
	 /**
	  * Id of the damage attribute found in addItemsOnSpinnerAttribut; when r3 is checked, its text
	  * replaces strAttribute before saving.
	  */
	 int welldamageatr_ID = -1;
	 /**
	  * Set only just before leaving after a successful save, so that onPause keeps the list
	  * positions.
	  */
	 boolean saveListPos = false;
	 GPSTracker gps = null;
	 Spinner spinQuality = null;
	 EditText textLevelComment = null;
	 TextView lblWell_No = null;
	 /**
	  * Placeholder text from R.string.NaN. It is shown for every unknown value and is also stored
	  * in strMaxMessTiefe and strTiefenbezug to mark them unknown.
	  */
	 String NaN = "";
	 
	    /**
	     * The layout must be set before any view lookup. InitializeActivity must run before the
	     * label and the EDIT branch read Well_No and ValuesMode.
	     */
	    @Override
		 public void onCreate(Bundle savedInstanceState) 
		 {
		      super.onCreate(savedInstanceState);
		      setContentView(R.layout.values);
		      gps = new GPSTracker(gwValues.this);
		      spinQuality = (Spinner)findViewById(R.id.spinQuality);
		      textLevelComment = (EditText)findViewById(R.id.tvBemerkung);
		      TextView lblWell_No = (TextView)findViewById(R.id.lblWell_No);
		      InitializeActivity();
		      addItemsOnSpinnerQuali();
		      // Preselects the quality entry whose marker code is '+', if the loaded marker list
		      // contains one; otherwise the spinner's own first entry stays selected.
		      setSelectionSpinnerQuality(spinQuality, "+");
		      addItemsOnSpinnerAttribut();
		      // Read before setInfoFields, which uses it for every unknown label and depth value.
		      NaN = getString(R.string.NaN);
		      lblWell_No.setText(Well_No + " " + Well_No2);
		      // Runs after both spinners are filled, because it selects entries by their position
		      // in those lists.
		      if (ValuesMode.equals("EDIT"))
		      {
		    	  fillFieldsforEditMode();
		      }
		  	  CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
		  	  // The window's soft input mode and the checkbox both follow the stored showKeyboard
		  	  // flag, which btnAutoFokus persists.
		  	  if (showKeyboard)
		  	  {
		  		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		  		  chkAutoFokus.setChecked(true);
		  	  }
		  	  else
		  	  {
		  		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		  		  chkAutoFokus.setChecked(false);
		  	  }
		  	  setInfoFields();
		  	  textLevelComment.setOnEditorActionListener(new DoneOnEditorActionListener());
		  	  // Each selection change maps the shown text back to its marker code and rebuilds the
		  	  // radio rows. The '-' marker hides the state rows, and any other marker shows them
		  	  // again.
		  	  spinQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			      {
			          @Override
			          public void onItemSelected(AdapterView<?> parent,
			                  View v, int position, long id) {
				        	  getLevelQuality();
		  	  				  if (listMarker.get(position).equals("-"))
		  	  				  {
		  	  					  setItemsOnRadioButtons(listRadioButtons);
		  	  				  }
		  	  				  else
		  	  				  {
		  	  					  setItemsOnRadioButtons(listRadioButtons); 
		  	  				  }
			          }
			          @Override
			          public void onNothingSelected(AdapterView<?> parent) {
			          }
			      });
		  	  // Cleared so that a freshly opened screen starts with the tolerance and depth checks
		  	  // active.
		  	  saveDueTol = false;
     }
     
     /**
      * Overwrites each static field only when the stored value passes InputChecker.isOk, so a
      * missing key keeps the value already in memory. List positions are taken only when zero or
      * more. The two boolean flags are always overwritten and default to false.
      */
     private void InitializeActivity ()
 	 {
 		  SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
 		  if (settings!= null)
 			  try {
 				  if (InputChecker.isOk(settings.getString("DBString","")))
   			  		dbpath = settings.getString("DBString", "");
 				  if (InputChecker.isOk(settings.getString("DBName","")))
 		  			dbname = settings.getString("DBName", "");
 				  if (InputChecker.isOk(settings.getString("BackupFolder","")))
 		  			BackupFolder = settings.getString("BackupFolder", "");
 				  if (InputChecker.isOk(settings.getString("GraphicFolder","")))
 		  			GraphicFolder = settings.getString("GraphicFolder", "");
 				  if ((settings.getInt("ListPos",-1) >= 0))
  					 	listposition = settings.getInt("ListPos", -1);
 				  if ((settings.getInt("ListPosDoneOnly",-1) >= 0))
  					 	listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
 				  if (InputChecker.isOk(settings.getString("RouteID","")))
 		  			RouteID = settings.getString("RouteID", "");
 				  if (InputChecker.isOk(settings.getString("RouteName","")))
 		  			RouteName = settings.getString("RouteName", "");
 				  // A missing Well_ID key yields the text "-1", which InputChecker then judges
 				  // like any other value.
 				  if (InputChecker.isOk(settings.getString("Well_ID", "-1")))
 		  			Well_ID = settings.getString("Well_ID", "-1");
 				  if (InputChecker.isOk(settings.getString("Well_No", "")))
 		  			Well_No = settings.getString("Well_No", "");
 				  if (InputChecker.isOk(settings.getString("Well_No2", "")))
 					 Well_No2 = settings.getString("Well_No2", "");
 				  if (InputChecker.isOk(settings.getString("ValuesMode", "")))
 		  			ValuesMode = settings.getString("ValuesMode", "");
 				  if (InputChecker.isOk(settings.getString("Person", "")))
 		  			Person = settings.getString("Person", "");
 				  showKeyboard = settings.getBoolean("showKeyboard", false);
 				  inputWaterOnly = settings.getBoolean("inputWaterOnly", false);
 			  }
 			 catch (Exception e)
 			 {
 				 Log.e("InitializeActivity()", e.getMessage());
 			 }
 	 }
	 
	 /**
	  * Requests location updates with zero minimum time and distance while the screen is visible.
	  * Any failure, such as an unknown provider, is printed and ignored.
	  */
	 @Override
	    protected void onResume() {
	        super.onResume();
	 
	        try {
				gps.locationManager.requestLocationUpdates(
						gps.getProviderName(), 
						0,
						0, 
						gps);
			}          
	        catch (Exception e) {  
	        	e.printStackTrace();
	        }
	    }
	 
	    /**
	     * Stops the location updates, then writes the static state back to preferences so the next
	     * screen can restore it. commit writes synchronously before the screen goes away.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	 
	        try {
				gps.locationManager.removeUpdates(gps);			 
			} catch (Exception e) {
				e.printStackTrace();
			}
	 
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor!= null)
	  	      try {
	  	    	  if (InputChecker.isOk(dbpath))
		        	  editor.putString("DBString", dbpath);
	  	    	  // When dbname is not usable, no name is stored; instead BackupFolder is set to
	  	    	  // the external storage root.
	  	    	  if (InputChecker.isOk(dbname))
	  	    		  editor.putString("DBName", dbname);
	  	    	  else
	  	    		 editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
	  	    	if (InputChecker.isOk(Person))
		        	  editor.putString("Person",Person);
	  	    	// After a save, the real positions are kept. Otherwise both positions are reset to
	  	    	// -1, as after btnExit_OnClick.
	  	    	if (saveListPos)
	  	    	{
		    		// The done-only position is stored only while showNotDoneWells is on and a
		    		// position exists.
		    		if (showNotDoneWells && (listposition_DoneOnly != -1))
		    			editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
		    		if (listposition != -1)
		    			editor.putInt("ListPos", listposition);
	  	    	}
	  	    	else
	  	    	{
	  	    		editor.putInt("ListPos", -1);
	  	    		editor.putInt("ListPosDoneOnly", -1);
	  	    	}
	  			if (InputChecker.isOk(PIN))
	  			    editor.putString("PIN",PIN);
	  			if (InputChecker.isOk(ValuesMode))
	  			    editor.putString("ValuesMode",ValuesMode);
	     		if (InputChecker.isOk(Well_ID))
	     			editor.putString("Well_ID",Well_ID);
	     		if (InputChecker.isOk(Well_No))
	     			editor.putString("Well_No",Well_No);
	     		// Well_No2 is always written, as an empty string when it fails the check, so an
	     		// older number does not persist.
	     		if (InputChecker.isOk(Well_No2))
	     			editor.putString("Well_No2",Well_No2);
	     		else
	     			editor.putString("Well_No2","");
	     		editor.putBoolean("showPopup",showPopup);
	     		editor.putBoolean("showKeyboard",showKeyboard);
	     		editor.putBoolean("inputWaterOnly",inputWaterOnly);
	     		editor.putBoolean("showNotDoneWells",showNotDoneWells); 
	  	    	editor.commit();
	      }
	      catch (Exception e)
	      {
	    	  Log.e("onStop()", e.getMessage());
	      }
	 }
	    
	 /**
	  * Click handler for the autofocus checkbox. It mirrors the checkbox into showKeyboard and
	  * persists the flag at once, so the next onCreate sets the soft input mode from it.
	  */
	 public void btnAutoFokus(View V) 
	 {
	     CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
	     if (chkAutoFokus.isChecked())
	     {
	    	showKeyboard = true;
  	    	Toast.makeText(gwValues.this, "Autofokus: AN", Toast.LENGTH_SHORT).show();
	     }
	     else
	     {
	    	showKeyboard = false;
   	    	Toast.makeText(gwValues.this, "Autofokus: AUS", Toast.LENGTH_SHORT).show();
	     }
				  SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
	  			  SharedPreferences.Editor editor = settings.edit();
				  editor.putBoolean("showKeyboard", showKeyboard);
				  editor.commit();
	 }
	    
	 /**
	  * Shows a single-button notice about the 999 limit and resets the level field to "0" before
	  * the dialog opens.
	  */
	 public void DialogForTxtAbstich ()
	  {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Nur Werte bis 999 erlaubt." )
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		    TextView textLevelVal = (TextView) findViewById(R.id.txtAbstich);
		    textLevelVal.setText("0");
		    AlertDialog alert = builder.create();
		    alert.show();
	  }
	    
	 /**
	  * Shows a single-button notice about the 250-character limit; unlike the level dialog, it
	  * leaves the comment field as it is.
	  */
	 public void DialogFortextLevelComment ()
	  {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Nur 250 Zeichen erlaubt." )
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		    AlertDialog alert = builder.create();
		    alert.show();
	  }

 		/**
 		 * Loads the newest Levels row for Well_ID into the form. With max(l.ID) as the only
 		 * aggregate, SQLite fills the other columns from the row holding that maximum, so column 9
 		 * of that row becomes EditID. Failures are only logged, and the form stays as it was.
 		 */
 		private void fillFieldsforEditMode()
 	    {
 	    	RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
 	    	RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
 	    	RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
 	    	Spinner spinAttr = (Spinner) findViewById(R.id.spinAttribut);
 		    
 	    	try 
 	    	{
 	    		String strQuery = "SELECT max(l.ID), l.Well_ID, l.LevelDate, l.LevelVal, l.WellDepth, l.LevelComment, l.LevelQuality, l.WellOpenState, l.LevelAttrib_ID, l.ID FROM Levels l, Wells w " +
 	    					  "WHERE l.Well_ID = w.ID AND l.Well_ID = " + Well_ID + ";";
 	    	    Cursor c = DataBaseHelper.executeSQLQuery(strQuery);
 	    	    if (c.moveToFirst())
 	    	    {
 	    	        do
 	    	        {
 	    	        		// Each nullable text column falls back to an empty string, except the
 	    	        		// open state, which falls back to 'x', a letter that no radio button
 	    	        		// matches.
 	    	        		if (c.getString(3) != null)
 	    	        			strLevelValue = c.getString(3);
 	    	        		else 
 	    	        			strLevelValue = "";
 	    	        		if (c.getString(4) != null)
	    	        			strWellDepth = c.getString(4);
	    	        		else 
	    	        			strWellDepth = "";
 	    	        		if (c.getString(5) != null)
	    	        			strComment = c.getString(5);
	    	        		else 
	    	        			strComment = "";
 	    	        		if (c.getString(6) != null)
	    	        		{
	    	        			strQuality = c.getString(6);
	    	        			setSelectionSpinnerQuality(spinQuality, strQuality);
	    	        		}
	    	        		else 
	    	        			strQuality = "";
		    	        	if (c.getString(8) != null)
		    	        	{
		    	        		strAttribute = c.getString(8);
		    	        		setSelectionSpinnerAttribut(spinAttr, strAttribute);
		    	        	}
		    	        	else 
		    	        		strAttribute = "";
		    	        	if (c.getString(7) != null)
		    	        		strWellOpenState = c.getString(7);
		    	        	else
		    	        		strWellOpenState = "x";
		    	        	EditID = c.getInt(9);
 	    	        } 
 	    	        while (c.moveToNext());
 	    	    }
 	    	    c.close();
 	    	    TextView textLevelVal = (TextView) findViewById(R.id.txtAbstich);
 		    	textLevelVal.setText(strLevelValue);
 		    	// The stored letter picks the radio button: O checks r1, C checks r2 and D checks
 		    	// r3; 'x' or any other value leaves all three unchecked.
 		    	if (strWellOpenState.equals("O"))
 		    	{
 		    		r1.setChecked(true);
 		    		if (InputChecker.isOk(strAttribute))
 				    for (int i=0; i<spinAttr.getCount(); i++)
 					{
 						// For an open well, the stored attribute id is converted back to its text
 						// and compared with each spinner entry; the last matching position is
 						// selected.
 						if (spinAttr.getItemAtPosition(i).equals(DataBaseHelper.getAtttTextfromAttrID(Integer.parseInt(strAttribute))))
 						{
 							spinAttr.setSelection(i);
 						}
 					}
 		    	}
 		    	else if (strWellOpenState.equals("C"))
 		    	{
 		    		r2.setChecked(true);
 		    	}
 		    	else if (strWellOpenState.equals("D"))
 		    	{
 		    		r3.setChecked(true);
 		    	}
 		    	textLevelComment.setText(strComment);
 		    	TextView textWellDepth = (TextView) findViewById(R.id.txtWellDepth);
 		    	textWellDepth.setText(strWellDepth);
 	    	 }
 	    	catch (Exception e)
 	    	{
 	    		Log.e("FillFieldsforEditMode() - gwValues", e.getMessage());
 	    	}
 	    }
 		
 		/**
 		 * Maps the selected spinner text back to its marker code by index, which relies on
 		 * listMarker and listMarkerText being filled in parallel. With no match, strQuality keeps
 		 * its previous value; with duplicate texts, the last index wins.
 		 */
 		private void getLevelQuality()
 	  	{
 	  		for (int i=0; i<spinQuality.getCount(); i++)
 	  		{		
 	  			if(listMarkerText.get(i) != null)
 	  				if(listMarkerText.get(i).equals(spinQuality.getSelectedItem().toString()))
 	  					strQuality = listMarker.get(i);
 	  		}
 	  	}

 	  	/**
 	  	 * Turns the checked radio button into the letter stored in Levels.WellOpenState. With none
 	  	 * checked, the previous letter, initially 'x', stays.
 	  	 */
 	  	private void setWellOpenState()
 	  	{
 		    RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
 	    	RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
 	    	RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
 	    	
 	    	if(r1.isChecked())
 	    	{
 	    		strWellOpenState = "O";
 	    	}
 	    	else if(r2.isChecked())
 	    	{
 	    		strWellOpenState = "C";
 	    	}
 	    	else if(r3.isChecked())
 	    	{
 	    		strWellOpenState = "D";
 	    	}
 	  	}
 		
 		//INSERT NEW VALUES / EDIT VALUES
 		private boolean checkValuesFromInputfields(){
 			// Copies the form into strLevelValue, strAttribute, strComment, strWellDepth and
 			// strQuality, then checks them in order and returns false at the first problem after
 			// showing a dialog. It also leaves fLevelVal, hasLevelVal, iWell_ID, iPerson_ID and
 			// fWellDepth set for saveNewValues. A non-numeric entry throws in parseFloat and ends
 			// in the generic error message.
 			boolean withoutError = true;
 			try
 			{
 				String levelValueMissing = getString(R.string.LevelValueMissing);
 				String wrongMaxDepth1 = getString(R.string.wrongMaxDepth1);
 				String wrongMaxDepth2 = getString(R.string.wrongMaxDepth2);
 				String inCorrectLevelVal = getString(R.string.inCorrectLevelVal);
 				String valAboveTolerance = getString(R.string.valAboveTolerance);
 				String beyondWaterLevel = getString(R.string.beyondWaterLevel);
 				String WellOpenStateMissing = getString(R.string.WellOpenStateMissing);
 				String strAttributeMissing = getString(R.string.strAttributeMissing);
 				
 				RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
	 	        RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
	 	        RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
 				TextView textLevelVal = (TextView) findViewById(R.id.txtAbstich);
 				// The level text is taken as typed; it is parsed only further down, when it passes
 				// InputChecker.isOk.
 				strLevelValue = textLevelVal.getText().toString();
 				Spinner spinAttribut = (Spinner) findViewById(R.id.spinAttribut);
 				if(InputChecker.isOk(spinAttribut.getSelectedItem().toString()))
 					strAttribute = spinAttribut.getSelectedItem().toString();
 				else
 					strAttribute = "";
 				if(InputChecker.isOk(textLevelComment.getText().toString()))
 					strComment = textLevelComment.getText().toString();
 				else
 					strComment = "";
 				TextView textWellDepth = (TextView) findViewById(R.id.txtWellDepth);
 				if(InputChecker.isOk(textWellDepth.getText().toString()))
 					strWellDepth = textWellDepth.getText().toString();
 				else
 					strWellDepth = "";
 				// Must run after the fields are read, so that the gap checks below see the marker
 				// of the current selection.
 				getLevelQuality();
 				
			  	  //****************CHECKING STARTS HERE**********************
 				
 				//CHECK IF WE HAVE A LEVEL VALUE AT ALL (IF NOT IT IS POSSIBLE THAT THE ATTRIBUTE IS MISSING)
 				if ((!strQuality.equals("-")) && (!InputChecker.isOk(strLevelValue))) //"-" = Marker ID FOR A GAP - TEXTFIELD
 		 		{
 		 			// Marks the reading as missing; the method still reaches its end and returns
 		 			// false.
 		 			fLevelVal = -1;
 		 			InputChecker.showDialogWithText(levelValueMissing, false, this);
 		 			withoutError = false;
 		 		}
 				else
 				{ //WITHOUT ATTRIBUTE A LEVEL VALUE IS REQUIRED
 					// Reached for a gap quality or when a level was typed. It fails only when both
 					// the attribute and the level are empty, so a gap needs at least one of them.
 					if ((!InputChecker.isOk(strAttribute)) && (!InputChecker.isOk(strLevelValue)))
 					{
 						InputChecker.showDialogWithText(levelValueMissing, false, this);
 	 		 			withoutError = false; 						
 					}
 					else
 					{//CHECKING IF A LEVEL VALUE AT ALL EXISTS AND IF THIS VALUE IS IN THE RIGHT RANGE OF WELLDEPTH AND MAX. MEASUREMENT DEPTH
 						if(InputChecker.isOk(strLevelValue))
 		 		 		{
 							fLevelVal = Float.parseFloat(strLevelValue);
 							// The bound applies only when the text holds a computed depth rather
 							// than the NaN placeholder or '?'. Example: with a maximum of 12.50,
 							// an input of 13.0 is rejected, while 12.5 passes and sets
 							// hasLevelVal.
 							if(InputChecker.isOk(strMaxMessTiefe) && (strMaxMessTiefe != NaN) && (strMaxMessTiefe != "?"))
 		 		 			{
 								if (!(fLevelVal <= fMaxMessTiefe))
 								{
 									InputChecker.showDialogWithText(wrongMaxDepth1 + "\nmax. "+wrongMaxDepth2+" " + String.format("%.2f",fMaxMessTiefe) + " m", false, this);
 		               			   	return false;
 								}
 								else
 									hasLevelVal = true;
 		 					}
 							else hasLevelVal = true;
 		 		 		}
 		 		 		else
 		 		 			hasLevelVal = false;
 		 		 		if(!InputChecker.isOk(Well_ID))
 		 		 			iWell_ID = -1;
 		 		 		else
 		 		 			iWell_ID = Integer.parseInt(Well_ID);	
 		 		 		// The person id is looked up once and kept in the field for later saves;
 		 		 		// it stays -1 when no person name is stored.
 		 		 		if(iPerson_ID == -1)
 		 		 		{	
 	 		 		        if (InputChecker.isOk(Person))
 	 		 		        	iPerson_ID = DataBaseHelper.getIDForPerson(Person);
 	 		 		        else
 	 		 		        	iPerson_ID = -1;
 		 		 		}
 		 		 		if(!InputChecker.isOk(strWellDepth))
 		 		 			fWellDepth = -1;
 		 		 		else
 		 		 		{
 		 		 			fWellDepth = Float.parseFloat(strWellDepth);
 		 		 			// Skipped after a Ja confirmation and when the maximum depth was never
 		 		 			// computed or is exactly 0.0.
 		 		 			if ((!saveDueTol) && (!strMaxMessTiefe.equals("?")) && (!strMaxMessTiefe.equals("0.0")))
 		 					{
 		 		 				// A well depth beyond the maximum measuring depth is rejected
 		 		 				// outright, unless the depth reference reads '?'.
 		 		 				if ((fWellDepth > fMaxMessTiefe) && (!strTiefenbezug.equals("?")))
 		 		 				{
 		 		 					InputNotCorrect(inCorrectLevelVal, false);
 		 		 					return false;
 		 		 				}
 		 		 				else
 			 		 			{
 		 						  	// A negative level offers the Ja/Nein dialog. Ja stores
 		 						  	// saveDueTol and runs saveNewValues again, and that run skips
 		 						  	// this block.
 		 						  	if (fLevelVal < 0)
 		 						  	{
 		 		 	 					InputNotCorrect(valAboveTolerance, true);
 		 		 	 					return false;
 		 						  	}
 			 		 			}
 		 					}
 		 		 			// This check runs even after confirmation. Example: a well depth of
 		 		 			// 8.0 with a level of 9.2 is rejected.
 		 		 			if (fLevelVal > fWellDepth)
 		 		 			{
 		 		 				InputNotCorrect(beyondWaterLevel, false);
 		 		 				return false;
 		 		 			}
 		 		 		}
 		 		 		//CHECKING IF SOMETHING IS SELECTED WHEN IT SHOULD LIKE A WELLOPENSTATE
			 		 	if (!(strQuality.equals("-"))) //"-" = Marker ID FOR A GAP - TEXTFIELD
			 		 	{
			 		 		// State checks apply only when radio texts were loaded: one state must
			 		 		// be checked, and the first button, r1, also needs an attribute.
			 		 		if (!listRadioButtons.isEmpty())
			 		 		{
			 		 			if (!((r1.isChecked()) || (r2.isChecked()) || (r3.isChecked())))
			 		 			{
			 		 				InputNotCorrect(WellOpenStateMissing, false);
			 		 				return false;
			 		 			}
			 		 			else	//AN OPEN WELL NEEDS AN ATTRIBUTE
			 		 		  	{
				 		 			if((r1.isChecked()) && (!InputChecker.isOk(strAttribute)))
				 		 			{
				 		 				InputNotCorrect(strAttributeMissing, false);
				 		 				return false;
				 		 			}
			 		 		  	}
			 		 		}
			 		 	}
 					}
 				}	
 			}
			catch(Exception e)
			{
				// Any exception, including a failed number parse, ends here with a single OK
				// dialog, and the method returns false.
				InputNotCorrect("Fehler beim Abspeichern! Bitte Daten prüfen!", false);
				withoutError = false;
			}
 			return withoutError;
 		}
 		
 		//BUILDING BACKUP OF DATABASE
 		private void BackupPreviousDB()
 		{
 			// Copies the database file at dbpath to a backup before each save; only IOException is
 			// caught, and it is printed while the save continues. With a usable dbname, its last
 			// three characters become "sav" inside BackupFolder, so "wells.gdb" gives "wells.sav".
 			// Otherwise the last four characters of dbpath are replaced, so "/data/wells.gdb"
 			// gives "/data/wells.sav" beside the original file.
 			try 
 	    	{
 				if (BackupFolder.length() > 0 && !BackupFolder.equals(""))
 				{
 					File src = new File(dbpath);
 					File dstBackup;
 					if (InputChecker.isOk(dbname))
 					{
 						String sDBName = dbname.substring(0,(dbname.length()-3)) + "sav";
 						dstBackup = new File(BackupFolder
 								+ File.separator + sDBName);
 					}
 					else
 					{
 						dstBackup = new File(dbpath.substring(0,(dbpath.length()-4)) + ".sav");
 					}
 					gwExportImport.copyFile(src, dstBackup); 
 				}	    
 	    	} 
 	    	catch (IOException e) 
 	    	{
 	    		e.printStackTrace();
 	    	}
 		}
 		
 		/**
 		 * Click handler for the save button. The tolerance prompt applies only when no
 		 * confirmation was given yet, no attribute is chosen, and both fTolerance and fLastValue
 		 * are above zero. Example: last value 4.20, tolerance 0.50 and new value 4.90 differ by
 		 * 0.70, so the Ja/Nein dialog opens; Ja re-enters here with saveDueTol set. Every other
 		 * path runs the save sequence directly.
 		 */
 		public void saveNewValues (View v) throws IOException
 		{
 			String valAboveTolerance = getString(R.string.valAboveTolerance);
 			boolean checkFields = checkValuesFromInputfields();
 			if (checkFields == true)
 			{
 				if ((!saveDueTol) && (!InputChecker.isOk(strAttribute)) && (fTolerance > 0 && fLastValue > 0))
 				{
 					if (Math.abs((fLastValue - fLevelVal)) > fTolerance)
		 			{
						InputNotCorrect(valAboveTolerance, true);
		 			}
 					else
 					{
 						// Save sequence: derive the state letter, back up the database, resolve
 						// the damage attribute, then UPDATE in EDIT mode or INSERT in NEW mode,
 						// and finally return to the wells list.
 						setWellOpenState();
 	 					//BACKUP PREVIOUS DATABASE
 	 					BackupPreviousDB();
 	 					
 	  				    RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
 	  				    // With the damage state checked, strAttribute is replaced by the damage
 	  				    // attribute's text, so its id is resolved and stored.
 	  				    if(r3.isChecked())
 	  				    	strAttribute = DataBaseHelper.getAtttTextfromAttrID(welldamageatr_ID);
 	  				    // A well depth of -1 means the field was empty; the text "null" then
 	  				    // enters the UPDATE as an SQL NULL literal.
 	  				    if (fWellDepth == -1)
 	  				    	strWellDepth = "null";

 	  					if (ValuesMode.equals("EDIT"))
 	  					{
 	  						String ldate = DataBaseHelper.getTime();
 	  						// The attribute text is turned back into its id. When that fails the
 	  						// check, the second UPDATE form omits LevelAttrib_ID and leaves the
 	  						// column unchanged.
 	  						String LevelAttrib_ID = DataBaseHelper.getAttrIDfromAttrText(strAttribute);
 	  						
 	  						//MARKS THE WELL AS MODIFIED
 	  						DataBaseHelper.updateSQLQuery("UPDATE Wells SET Modified='1000' WHERE ID=" + Well_ID + " AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID = " + RouteID + ");");

 	  						if(InputChecker.isOk(LevelAttrib_ID))
 	  						{
 	  							// Single quotes in the comment are doubled for the SQL literal.
 	  							// CheckLng_Lat appends the x and y assignments when a fix exists
 	  							// and appends nothing otherwise.
 	  							DataBaseHelper.updateSQLQuery("UPDATE Levels SET WEll_ID = " + iWell_ID + " , LevelVal=" + fLevelVal + " , LevelDate = '" + ldate + "' , LevelQuality='" + strQuality + 
	   					 			   "' , LevelAttrib_ID=" + LevelAttrib_ID + " , LevelComment='" + strComment.replace("'", "''") + "' , Person_ID=" + iPerson_ID + " , WellDepth=" + strWellDepth + 
	   					 			   " , WellOpenState='" + strWellOpenState + "' " + CheckLng_Lat() + " WHERE Levels.ID=" + EditID);
 	  						}
 	  						else
 	  						{
 	  							DataBaseHelper.updateSQLQuery("UPDATE Levels SET WEll_ID = " + iWell_ID + " , LevelVal=" + fLevelVal + " , LevelDate = '" + ldate + "' , LevelQuality='" + strQuality + 
	   					 			   "' ,  LevelComment='" + strComment.replace("'", "''") + "' , Person_ID=" + iPerson_ID + " , WellDepth=" + strWellDepth + 
	   					 			   " , WellOpenState='" + strWellOpenState + "' " + CheckLng_Lat() + " WHERE Levels.ID=" + EditID);
 	  						}
 	  						
 	  						// The well's LastValue and LastDate are set from this reading and the
 	  						// same ldate as the Levels row.
 	  						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastValue='" + String.valueOf(fLevelVal) + "' WHERE ID=" + iWell_ID + ";");
 	  						
 	  						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastDate='" + ldate + "' WHERE ID=" + iWell_ID + ";");

 	  					}
 	  					else
 	  					{
 	  						// ALL INPUTS CORRECT ==> SAVE VALUES
 	  						if("" == CheckLng_Lat())
 	  		 		    	{
 	  		 		    		// With no fix, -9999 goes into both coordinates instead of any
 	  		 		    		// position left from an earlier read.
 	  		 		    		lng_x = -9999;
 	  		 		    		lat_y = -9999;
 	  		 		    	}
 	  		 		        // hasLevelVal tells insertNewValues whether a level reading was
 	  		 		        // entered at all, as with a gap or an attribute-only entry.
 	  		 		        DataBaseHelper.insertNewValues(iWell_ID, fLevelVal, strQuality, strAttribute, strComment, iPerson_ID, fWellDepth, strWellOpenState, lng_x, lat_y, hasLevelVal);
 	        				// Marks the well as done, again only when it belongs to the current
 	        				// route.
 	        				DataBaseHelper.updateSQLQuery("UPDATE Wells SET Done=1 WHERE ID=" + Well_ID +
 	  							" AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID = " + RouteID + ");");
 	  					}
 	  					String saveText = getString(R.string.SaveText);
 	  					Toast.makeText(gwValues.this, saveText, Toast.LENGTH_LONG).show();
 	  					// Set just before leaving, so that the onPause caused by finish stores the
 	  					// list positions.
 	  					saveListPos = true;
 	  					backTOgwWells();
 	  					// Hides the soft keyboard through the window token of the level field.
 	  					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 	  			        TextView txtAbstich = (TextView) findViewById(R.id.txtAbstich); // a View defined in the XML that has got focus.
 	  			        imm.hideSoftInputFromWindow(txtAbstich.getWindowToken(), 0);
 					}
 				}
 				else
 				{
 					// Same sequence as the in-tolerance branch above, reached when the tolerance
 					// prompt does not apply at all.
 					setWellOpenState();
 					//BACKUP PREVIOUS DATABASE
 					BackupPreviousDB();
 					
				    RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
				    if(r3.isChecked())
				    	strAttribute = DataBaseHelper.getAtttTextfromAttrID(welldamageatr_ID);
				    if (fWellDepth == -1)
				    	strWellDepth = "null";
					if (ValuesMode.equals("EDIT"))
					{
						String ldate = DataBaseHelper.getTime();
						String LevelAttrib_ID = DataBaseHelper.getAttrIDfromAttrText(strAttribute);

						//MARKS THE WELL AS MODIFIED
 						DataBaseHelper.updateSQLQuery("UPDATE Wells SET Modified='1000' WHERE ID=" + Well_ID + " AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID = " + RouteID + ");");

						if(InputChecker.isOk(LevelAttrib_ID))
						{
							DataBaseHelper.updateSQLQuery("UPDATE Levels SET WEll_ID = " + iWell_ID + " , LevelVal=" + fLevelVal + " , LevelDate = '" + ldate + "' , LevelQuality='" + strQuality + 
				 			   "' , LevelAttrib_ID=" + LevelAttrib_ID + " , LevelComment='" + strComment.replace("'", "''") + "' , Person_ID=" + iPerson_ID + " , WellDepth=" + strWellDepth + 
				 			   " , WellOpenState='" + strWellOpenState + "' " + CheckLng_Lat() + " WHERE Levels.ID=" + EditID);
						}
						else
						{
							DataBaseHelper.updateSQLQuery("UPDATE Levels SET WEll_ID = " + iWell_ID + " , LevelVal=" + fLevelVal + " , LevelDate = '" + ldate + "' , LevelQuality='" + strQuality + 
				 			   "' ,  LevelComment='" + strComment.replace("'", "''") + "' , Person_ID=" + iPerson_ID + " , WellDepth=" + strWellDepth + 
				 			   " , WellOpenState='" + strWellOpenState + "' " + CheckLng_Lat() + " WHERE Levels.ID=" + EditID);
						}
						
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastValue='" + String.valueOf(fLevelVal) + "' WHERE ID=" + iWell_ID + ";");
						
						DataBaseHelper.updateSQLQuery("UPDATE Wells SET LastDate='" + ldate + "' WHERE ID=" + iWell_ID + ";");

					}
					else
					{
						// ALL INPUTS CORRECT ==> SAVE VALUES
						if("" == CheckLng_Lat())
			    		{
			    			lng_x = -9999;
			    			lat_y = -9999;
			    		}
				        DataBaseHelper.insertNewValues(iWell_ID, fLevelVal, strQuality, strAttribute, strComment, iPerson_ID, fWellDepth, strWellOpenState, lng_x, lat_y, hasLevelVal);
        				DataBaseHelper.updateSQLQuery("UPDATE Wells SET Done=1 WHERE ID=" + Well_ID +
							" AND ID IN (SELECT ID FROM Wells w, Routes_Wells rw WHERE w.ID = rw.Well_ID AND rw.Route_ID = " + RouteID + ");");
					}
					String saveText = getString(R.string.SaveText);
					Toast.makeText(gwValues.this, saveText, Toast.LENGTH_LONG).show();
					saveListPos = true;
					backTOgwWells();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        TextView txtAbstich = (TextView) findViewById(R.id.txtAbstich); // a View defined in the XML that has got focus.
			        imm.hideSoftInputFromWindow(txtAbstich.getWindowToken(), 0);
 				} 
 			}
 		}
 		
 		/**
 		 * Adds x and y float columns to Levels when x is missing. It then returns the SET fragment
 		 * " , x=<longitude> , y=<latitude>" from the current fix and copies the fix into lng_x and
 		 * lat_y. Without a fix, it returns an empty string and leaves both fields unchanged.
 		 */
 		protected String CheckLng_Lat() 
 		{//SAVE LNG/LAT
			  boolean lat_y_exists = DataBaseHelper.existsColumnInTable(DataBaseHelper.sqliteDb, "Levels", "x");
			  // Only the x column is probed; the y flag copies its result, so the two columns are
			  // added together.
			  boolean lng_x_exists = lat_y_exists;
		      if (!lng_x_exists || !lat_y_exists)
		      {
					DataBaseHelper.updateSQLQuery("ALTER TABLE Levels ADD COLUMN x float");
					DataBaseHelper.updateSQLQuery("ALTER TABLE Levels ADD COLUMN y float");
		      }    			  
	  	  	  String x_y = "";
		      if(gps.canGetLocation())
		      { 
		  	       double latitude = gps.getLatitude(); 
		  	       double longitude = gps.getLongitude();
		  	       
		  	       lat_y = latitude;
		  	       lng_x = longitude;
		  	       
		  	       x_y = " , x=" + longitude + " , y=" + latitude;
		  	  }
			  return x_y;
 		}
 		
 		//ON BACK TO MAIN MENU
 		private void backTOgwWells()
 		{
	        // The checkbox and the input mode are reset before leaving, but showKeyboard is left
	        // as stored.
	        CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        chkAutoFokus.setChecked(false);
   			Intent myIntent = new Intent(gwValues.this, gwWells.class);
			myIntent.setClassName("com.gw.gwmobil","com.gw.gwmobil.gwWells");
			startActivity(myIntent); 
			finish();
 		}
     
 		/**
 		 * Shows element in a dialog. With yesno false, there is only OK. With true, it offers
 		 * Ja/Nein: Ja sets saveDueTol and calls saveNewValues again, skipping the guarded checks,
 		 * and Nein changes nothing.
 		 */
 		public void InputNotCorrect(String element, boolean yesno)
     	{
     		if(!yesno)
     		{	
     			AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		    builder.setMessage(element)
     		       .setCancelable(false)
     		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
     		           public void onClick(DialogInterface dialog, int id) {
     		           }
     		       });
     		   AlertDialog alert = builder.create();
               alert.show();
     		}  
     		else
     		{
     			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		      builder.setMessage(element)
     		      .setCancelable(false)
     		      .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
     		          public void onClick(DialogInterface dialog, int id) {
     		        	  // Set before the repeated call, because checkValuesFromInputfields and
     		        	  // saveNewValues read it to skip the checks already confirmed.
     		        	  saveDueTol = true;
     		        	  try {
								saveNewValues(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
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
     

 		/**
 		 * Builds parallel lists of marker codes from column 0 and display texts from column 1,
 		 * then binds the texts to spinQuality. A null cursor yields a single empty entry in both
 		 * lists, keeping them the same length.
 		 */
 		private void addItemsOnSpinnerQuali()
 	    {
 			listMarker = new ArrayList<String>();
 			listMarkerText = new ArrayList<String>();	//USED IN ADAPTER
 			
 			
 	  	    Cursor c = DataBaseHelper.getMarkerForSpinner();
 	    
 	  	    if (c == null)
 	  	    {
 	  	    	listMarker.add("");
 	  	    	listMarkerText.add("");
 	  	    }
 	  	    else if (c.moveToFirst())
 	  	    {
 	  	       do
 	  	       {
 	  	    	   listMarker.add(c.getString(0));
 	  	     	   listMarkerText.add(c.getString(1));
 	  	       }
 	  	       while (c.moveToNext());
 	  	    }
 	    

 	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
 	        		R.layout.spinner_values, listMarkerText);
      		dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
 	        spinQuality.setAdapter(dataAdapter);
 	    }
 		
 		/**
 		 * Reads the ids of the open, closed and open-with-damage attributes from Area. When that
 		 * query returns null, it retries without the damage column. Only rows with an open id
 		 * above zero are counted, and the radio buttons are filled only when that count is at
 		 * least one.
 		 */
 		private void addItemsOnSpinnerAttribut()
 	    {
 			Spinner spinAttribut = (Spinner) findViewById(R.id.spinAttribut);
 			listRadioButtons = new ArrayList<String>();
 			String strQuery = "";
 			int counter = 0;
 			int WellOpenAttr_ID = -1;
 			int WellCloseAttr_ID = -1;
 			int WellOpenDamageAttr_ID = -1;
	 	    strQuery = "SELECT WellOpenAttr_ID, WellCloseAttr_ID, WellOpenDamageAttr_ID FROM Area;";
	 	    Cursor c = DataBaseHelper.executeSQLQuery(strQuery);
	 	     	
	 	    if (c == null)
	 	    {
	 	     	strQuery = "SELECT WellOpenAttr_ID, WellCloseAttr_ID FROM Area;";
	 	 		c = DataBaseHelper.executeSQLQuery(strQuery);
	 	 			
	 	 		if (c != null)
	 	 		{
	 	 		 	if (c.moveToFirst()){
	 	 		 	   do{
	 	 		 	    	if(c.getInt(0) > 0)
	 	 		 	    	{
	 	 		 	    		WellOpenAttr_ID = c.getInt(0);
	 	 		 	    		counter++;
	 	 		 	    	}
	 	 		 	    	if(c.getInt(1) > 0)
	 	 		 	    		WellCloseAttr_ID = c.getInt(1);
	 	 		 	   }
	 	 		 	   while (c.moveToNext());
	 	 			}
	 	 		 	c.close();
	 	 		}
	 	    }
	 	 	else if (c.moveToFirst())
	 	 		 	{
			 		    do
			 		    {
			 		    	if(c.getInt(0) > 0)
			 		    	{
			 		    		WellOpenAttr_ID = c.getInt(0);
			 		    		counter++;
			 		    	}
			 		    	if(c.getInt(1) > 0)
			 		    		WellCloseAttr_ID = c.getInt(1);
			 		    	if(c.getInt(2) > 0)
			 		    		WellOpenDamageAttr_ID = c.getInt(2);
			 		    }
			 		    while (c.moveToNext());
	 		 			c.close();
	 	 		 	}
 		    // An empty first entry lets the attribute spinner show no attribute chosen.
 		    listAttributes.add(""); 
 		    //GET ATTRIBUTES
 			strQuery = "SELECT Attribute_ID, AttributeText FROM LevelAttributes ORDER BY AttributeText ASC;";
 	     	Cursor c2 = DataBaseHelper.executeSQLQuery(strQuery);
 	     	
 	 	    if (c2.moveToFirst()){
 	 	        do{
 	 	        	// Open and closed attributes become radio texts in AttributeText order; the
 	 	        	// damage attribute is kept out of both lists in this pass.
 	 	        	if((c2.getInt(0) == WellOpenAttr_ID) || (c2.getInt(0) == WellCloseAttr_ID))
 	 	        		listRadioButtons.add(c2.getString(1));
 	 	        	else if (c2.getInt(0) != WellOpenDamageAttr_ID)
 	 	        	{
 	 	        		listAttributes.add(c2.getString(1));
 	 	        	}
 	 	        }
 	 	        while (c2.moveToNext());
 	 	    }
 	 	    // A second pass over the same cursor appends the damage attribute after the others and
 	 	    // records its id for saveNewValues.
 	 	    if (c2.moveToFirst())
 	 	    {
	 	        do
	 	        {
 	 	        	if(c2.getInt(0) == WellOpenDamageAttr_ID)
 	 	        	{
 	 	        		listRadioButtons.add(c2.getString(1));
 	 	        		welldamageatr_ID = WellOpenDamageAttr_ID;
 	 	        	}
	 	        }
	 	        while (c2.moveToNext());
	 	        c2.close();
 	 	    }
 	 	   ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
 	 			   R.layout.spinner_values, listAttributes);
      		dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
 	 	   spinAttribut.setAdapter(dataAdapter);
 	 	   if(counter >= 1)
 	 		   setItemsOnRadioButtons(listRadioButtons);
 	    }
 		
 		/**
 		 * For any quality other than the gap marker '-', this shows both state rows and puts the
 		 * first three texts onto r1, r2 and r3, making each visible; texts after the third are
 		 * ignored. For '-', it hides both rows. A null or empty list leaves the visibility as it
 		 * was.
 		 */
 		private void setItemsOnRadioButtons(List<String> listRadio)
	 	{
	    	RadioButton r1 = (RadioButton) findViewById(R.id.rad1);
	    	RadioButton r2 = (RadioButton) findViewById(R.id.rad2);
	    	RadioButton r3 = (RadioButton) findViewById(R.id.rad3);
	    	TableRow tblZustand1 = (TableRow) findViewById(R.id.tblZustand1);
	    	TableRow tblZustand2 = (TableRow) findViewById(R.id.tblZustand2);
	 		    
			    if (!(strQuality.equals("-"))) //"-" = Marker ID FOR A GAP - TEXTFIELD
			 	{
			    	if ((listRadio != null) && (!listRadio.isEmpty()))
			    	{
				    	tblZustand1.setVisibility(View.VISIBLE);
				    	tblZustand2.setVisibility(View.VISIBLE);
				     	for (int i=0; i < listRadio.size(); i++) 
					    {

				     		// Both conditions must hold, so only a null entry can be skipped; an
				     		// empty but non-null text still goes onto its button.
				     		if((!(InputChecker.isOk(listRadio.get(i)))) && (listRadio.get(i) == null))
					 			{}
				     		else
						    {
						    	if(i == 0)
						    	{
						    		r1.setVisibility(RadioButton.VISIBLE);
									r1.setText(listRadio.get(i));
						    	}
						    	if(i == 1)
						    	{
						    		r2.setVisibility(RadioButton.VISIBLE);
						    		r2.setText(listRadio.get(i));	
						    	}
								if(i == 2)
								{
									r3.setVisibility(RadioButton.VISIBLE);
									r3.setText(listRadio.get(i));
								}
						    }
					    }
			    	}
			 	}
			    else
			    {
			    	tblZustand1.setVisibility(View.GONE);
			    	tblZustand2.setVisibility(View.GONE);
			    }
	 	}
 		
 		//GETTING CORRECT ID FOR SPINNER ENTRY
 	  	private void setSelectionSpinnerQuality(Spinner spin, String setTo)
 	  	{
 	  	    // Selects the spinQuality entry whose marker code equals setTo. With duplicates, the
 	  	    // last match wins; with no match, the selection stays as it was.
 	  	    for (int i = 0; i < spinQuality.getCount(); i++)
 	  	    { 
 	  	    	if (listMarker.get(i) != null)
 	  	    	{
 						if (listMarker.get(i).equals(setTo))
 	  	    				spinQuality.setSelection(i);
 	  	    	}
 	  	    }		
 	  	}
 	  	
 	  //GETTING CORRECT ID FOR SPINNER ENTRY
 	 	private void setSelectionSpinnerAttribut(Spinner spin, String setTo)
 	 	{
 	 	    // Selects the attribute entry whose text equals setTo, with the last match winning;
 	 	    // without a match, the selection stays as it was.
 	 	    for (int j = 0; j < listAttributes.size(); j++) 
 	 	    { 
 	 	    	if (listAttributes.get(j).equals(setTo)) 
 	 	    		spin.setSelection(j);
 	 			else if (listAttributes.get(j).equals(setTo)) 
 	 	    		spin.setSelection(j);
 	 	    }
 	 	}
 	 	
 		/**
 		 * Reads the well's last value, casing depth, depth reference, measuring point, both
 		 * elevations and tolerance. It fills the info labels and derives fMaxMessTiefe for
 		 * validation. The last value is shown in full only to persons that isVIP approves, and
 		 * they also see its date. Errors are printed and leave the labels partly set.
 		 */
 		private void setInfoFields()
 	    {
 			TextView lblLetzterWert = (TextView) findViewById(R.id.lblLetzterWert);
 			TextView lblLetzterWert2 = (TextView) findViewById(R.id.lblLetzterWert2);
 			TextView lblMaxTiefe = (TextView) findViewById(R.id.lblMaxTiefe);
 			TextView lblTiefenbezug = (TextView) findViewById(R.id.lblTiefenbezug);
 			TextView lblReferenzpunkt = (TextView) findViewById(R.id.lblReferenzpunkt);
 	  		TextView lblCasDepth = (TextView) findViewById(R.id.lblVarParams);	  
 			String strQuery = "";
 		    String lastValue = getString(R.string.lastValue);
 //I NEED ALL THE INFORMATION POSSIBLE WHEN CHOOSING A WELL
 		   	strQuery = "SELECT lastValue, CasingDepth, DepthReference, MeasPoint, Z_Topo, Z_MP, Tolerance FROM WELLS w WHERE w.ID=" + Well_ID + ";";
			DataBaseHelper.checkColumnsTblLevels();
			Cursor c = DataBaseHelper.executeSQLQuery(strQuery);	 
			try{
				if (c != null)
				{
					if (c.moveToFirst())
 	   	    	    {
 	   	    	        do{
 	   	    	        	 if (c.getString(0) == null) // LAST VALUE
 	   	    	        	 {
 	   	    	        		lblLetzterWert.setText("------");
 	   	    	        		lblLetzterWert2.setText(lastValue + ": ------");
 	   	    	        	 }
 	   	    	        	else
 	   	    	        	{
 	   	    	        		if (isVIP())
 	   	    	        		{
 	   	    	        			lblLetzterWert.setText(c.getString(0));
 	   	    	        			lblLetzterWert2.setText(lastValue + ": " +  c.getString(0));
 	   	    	        		}
 	   	    	        		else
 	             	        		lblLetzterWert.setText("-----");
 	   	    	        	}
 	   	    	     		    	        	
 	   	    	        	// Kept for the tolerance prompt in saveNewValues, which runs only when
 	   	    	        	// both values are above zero.
 	   	    	        	fLastValue = c.getFloat(0); //for tolerance check
 	   	    	        	fTolerance = c.getFloat(6); //for tolerance check
 	   	    	        	 
 	   	    	        	 if (c.getString(3) != null) // MESSPKT / REFERENCE POINT
 	   	    	        	 {
 	   	    	        		 if (InputChecker.isOk(c.getString(3)))
 	   	    	        			lblReferenzpunkt.setText(c.getString(3));
 	   	    	        		 else
 	   	    	        			 lblReferenzpunkt.setText(NaN);
 	   	    	        	 }
 	   	    	        	 else
 	   	    	        		lblReferenzpunkt.setText(NaN);
 	   	    	        	 
 	   	    	        	 if (c.getString(2) == null)
 	   	    	        		strTiefenbezug = NaN;
 	   	    	        	 else
 	   	    	        		strTiefenbezug = c.getString(2);   // TIEFENBEZUG
 	   	    	        	 // Only 'G' and 'M' have labels; any other code, including the NaN
 	   	    	        	 // text, shows the NaN placeholder.
 	   	    	        	 if(strTiefenbezug.equals("G"))
 	   	    	        	 {
 	   	    	        		lblTiefenbezug.setText("OK-Gelände");
 	   	    	        	 }
 	   	    	        	 else if (strTiefenbezug.equals("M"))
 	   	    	        	 {
 	   	    	        		lblTiefenbezug.setText("Messpunkt");
 	   	    	        	 }
 	   	    	        	 else
 	   	    	        		lblTiefenbezug.setText(NaN);
 	   	    	        	
 	   	    	        	 // A missing or empty casing depth shows NaN and marks the maximum as
 	   	    	        	 // unknown for now; the branches below may still compute it.
 	   	    	        	 if (c.getString(1) == null || !InputChecker.isOk(c.getString(1)) || (strCasingDepth == "null"))
 	   	    	        	 {
 	   	    	        		strMaxMessTiefe = NaN;
 	   	    	        		lblCasDepth.setText(NaN);
 	   	    	        	 }
 	   	    	        	 else
 	   	    	        	 {	
 	   	    	        		strCasingDepth = c.getString(1);
 	   	    	        		fCasingDepth = c.getFloat(1);
 	   	    	        		lblCasDepth.setText(String.format("%.2f", fCasingDepth) + " m");
 	   	    	        	 }
 	   	    	        	 
 	   	    	        	 // Null columns count as 0 in the depth calculation below.
 	   	    	        	 float Depth = (c.getString(1) != null)?c.getFloat(1):0;
 							 float Z_Topo = (c.getString(4) != null)?c.getFloat(4):0;
 							 float Z_MP = (c.getString(5) != null)?c.getFloat(5):0;
 							 // Without a ground elevation, the measuring point elevation stands
 							 // in, which makes the overhang zero.
 							 if (c.getFloat(4) == 0)									// NO Z_TOPO: USE Z_MP
 								 Z_Topo = Z_MP;
 							 
 							 // With reference 'M', the casing depth itself is the maximum; its
 							 // label is written after the loop.
 							 if (strTiefenbezug.equals("M"))
 							 {
 								fMaxMessTiefe = c.getFloat(1);
 								strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
 	 						 }
 	   	    	        	 else
 	   	    	        	 {
 	   	    	        		 // Otherwise, the overhang Z_MP - Z_Topo is subtracted from the
 	   	    	        		 // depth. Example: depth 20.0, Z_MP 105.3 and Z_Topo 104.8 give an
 	   	    	        		 // overhang of 0.5 and a maximum of 19.5 m; with Z_MP 0, the depth
 	   	    	        		 // 20.0 is used as it is.
 	   	    	        		 float Ueberstand = Z_MP - Z_Topo;						// CALCULATE THE TAPELENGTH (Z_MP - Ueberstand)
 	   	    	        		 if (c.getFloat(5) == 0)									// Z_MP CHECK
 	   	    	        			 fMaxMessTiefe = Depth;
 	   	    	        		 else
 	   	    	        			 fMaxMessTiefe = Depth - Ueberstand;  
 	   	    	        		 // A zero or negative result makes the maximum unknown, so the
 	   	    	        		 // depth checks in validation are skipped.
 	   	    	        		 if (fMaxMessTiefe > 0)
 	   	    	        		 {
 	   	    	        			strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
 	   	    	        			lblMaxTiefe.setText(String.format("%.2f", fMaxMessTiefe) + " m");
 	   	    	        		 }
 	   	    	        		 else
 	   	    	        		 {
 	   	    	        			strMaxMessTiefe = NaN;
 	   	    	        			lblMaxTiefe.setText(NaN);
 	   	    	        		 }
 	   	    	        	 }
 	   	    	        } 
 	   	    	        while (c.moveToNext());
 	   	    	    }
 					// The final label decision covers both reference branches: "0.0" or any
 					// non-positive maximum shows NaN, otherwise the value with two decimals.
 					if ((strMaxMessTiefe.equals("0.0")) || (fMaxMessTiefe <= 0))//MAX. DEPTH UNKNOWN OR ZERO
 	     				 lblMaxTiefe.setText(NaN);
 	 				 else
 	 					lblMaxTiefe.setText(String.format("%.2f", fMaxMessTiefe) + " m");
 				}
 	   	   		else //	NO ENTRY BECAUSE THERE NEVER WAS WELL DATA
 	   	   		{
	 	   	    	lblMaxTiefe.setText(NaN);
	 	   	    	lblTiefenbezug.setText(NaN);
	 	   	    	lblReferenzpunkt.setText(NaN);
				   	lblCasDepth.setText(NaN);
				   	lblLetzterWert.setText("-----");
				   	lblLetzterWert2.setText(lastValue + ": " +  "------");
 	   	   		}
 				if (c != null) c.close();
 				// Approved persons also get the newest Levels date appended in parentheses after
 				// the value.
 				if (isVIP())
 	   	   		{
 					strQuery = "SELECT max(levelDate) AS LastDate FROM levels WHERE Well_ID=" + Well_ID + ";";
	 				c = DataBaseHelper.executeSQLQuery(strQuery);
	 				if (c != null)
	 				{
	 				    if (c.moveToFirst())
	 				    	lblLetzterWert.setText(lblLetzterWert.getText().toString() + " (" +  DataBaseHelper.convertDate(c.getString(0), "LastDate") + ")");
	 				    c.close();
	 	   	    	}
 	   	   		}
			}
   			catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
 		}
 		
 		/**
 		 * Returns true only when a Persons row carries exactly the stored name and
 		 * AllowSeeLastValue 'Y'. Single quotes in the name are doubled for the SQL literal, and
 		 * the returned name is compared again in Java.
 		 */
 		private boolean isVIP()
 		{
 			boolean bVIP = false;
 			String strQuery = "SELECT PERSON_NAME FROM Persons WHERE PERSON_NAME = '" + Person.replace("'", "''") + "' AND AllowSeeLastValue = 'Y'";
 			Cursor c1 = DataBaseHelper.executeSQLQuery(strQuery);
 			if ((c1 != null) && (c1.moveToFirst()))
 			{
				if ((c1.getString(0) != null) && c1.getString(0).equals(Person))
				{
					bVIP = true;
				}
			}
			if (c1 != null) c1.close();
			return bVIP;
 		}
 		
 		/**
 		 * Leaves for gwWells without saving and resets listposition to -1. Unless a save set
 		 * saveListPos, onPause then stores -1 for both list positions. Any exception is swallowed.
 		 */
 		public void btnExit_OnClick(View v) 
 	    {
 			try {
	 	  			Intent myIntent;
	 	  				myIntent = new Intent(gwValues.this, gwWells.class);
	 	  			listposition = -1;
						myIntent.setClassName("com.gw.gwmobil","com.gw.gwmobil.gwWells");
						startActivity(myIntent); 
						finish();
			} catch (Exception e) {
			}
 		}
 		 
 		/**
 		 * Routes the back action to the same exit as the button, so leaving never saves.
 		 */
 		public void onBackPressed() 
 		{
 			try {
 				btnExit_OnClick(null);
			} catch (Exception e) {
			}
 		}
 		
	    /**
	     * The back key goes to btnExit_OnClick and is reported as handled; other keys go to the
	     * default handling. An exception leaves handled as false.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
        	boolean handled = false;
        	try {
        	switch(keyCode){
        			case KeyEvent.KEYCODE_BACK:
        				btnExit_OnClick(null);
	                    handled = true;
	                    break;
    		}
        	if (!handled)
        		handled = super.onKeyDown(keyCode, event);
        	}
        	catch (Exception e)
        	{

        	}
        return handled;
	    }
 		
}
