/*
 * Records on-site measurements for one well: counter reading, operating hours, air temperature,
 * measuring depth, and single parameter values chosen from a spinner. The route, well and database
 * settings are kept in static fields. onCreate fills them from the "UserData" preferences before
 * anything reads Well_ID or Well_No, and onPause writes them back. The spinner's three parallel
 * lists come from the Parameter table, and saved readings are inserted into OnsiteParams through
 * DataBaseHelper. After a save or exit, the activity starts gwWells and finishes itself.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class gwParams extends Activity {

	/**
	 * Name of the private preferences file; InitializeActivity reads it, while onPause and
	 * btnAutoFokus write it.
	 */
	static final String PREFS_NAME = "UserData";
	
	static int EditID = -1;
	static int EditOID = -1;
	
	/**
	 * Route and well selection held in statics; InitializeActivity replaces each one only when the
	 * stored text passes InputChecker.isOk, so otherwise the value already in memory stays.
	 */
	static String RouteID="";
	static String RouteName = "";
	static String Well_ID = "";
	static String Well_No = "";
	static String Well_No2 = "";
	
	/**
	 * dbpath is the database file that BackupPreviousDB copies; dbname, when set, decides the
	 * backup file name.
	 */
	static String dbpath = ""; 
	static String dbname = ""; 
	static String BackupFolder = ""; 
	static String GraphicFolder = ""; 
	
	/**
	 * Mode text restored from and written back to preferences; it is not read otherwise in this
	 * activity.
	 */
	static String ValuesMode = "NEW";
	static String Person = "";
	/**
	 * Stay -1 until CheckLng_Lat gets a GPS fix.
	 */
	static double lng_x = -1;
	static double lat_y = -1;
	
	ArrayAdapter<String> adapter;
	
	/**
	 * Reset to 0 in onCreate and then raised by one for each Parameter row loaded into the
	 * spinner.
	 */
	static int totalParams = 0;
	static int listpos = -1;
	static int listposDoneOnly = -1;
	static boolean showNotDoneWells = false;
	static boolean showPopup;
	static boolean showKeyboard;
	static boolean inputWaterOnly;
	
	/**
	 * Restored only when the stored value is at least 0. onPause stores them again only when
	 * saveListPos is true; otherwise it writes -1 for both.
	 */
	static int listposition = -1; 
	static int listposition_DoneOnly = -1; 
	
    /**
     * Evaluated once when the class loads; onPause stores it as BackupFolder.
     */
    public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    
	static String PIN = "";
	
	List<String> listItems = new ArrayList<String>();
	int clickCounter = 0;
	
	int iWell_ID = -1;
	int iPerson_ID = -1; 
	float fCasingDepth = 0;
	float fWellDepth= 0;
	String strCasingDepth = "";
	String strWellDepth= " ";
	boolean saveDueTol = false;
	
	/**
	 * DepthReference of the well as set by setInfoFields: "G", "M", or the NaN text when the
	 * column is null.
	 */
	String strTiefenbezug = "";
	/**
	 * -999 and "?" are the starting values until setInfoFields computes a maximum measuring depth.
	 */
	float fMaxMessTiefe = -999;
	String strMaxMessTiefe = "?";
	
	/**
	 * Parallel to list and listParamUnit: index i of all three lists describes the same Parameter
	 * row.
	 */
	List<String> listParam_ID = new ArrayList<String>();
	
	List<String> listParamUnit = new ArrayList<String>();
	
	// Spinner für Parameter
	private List<String> list;
	/**
	 * Copy of list, used by handleSpinnerParamEvent to find the old selection again after the
	 * adapter is replaced.
	 */
	private List<String> list1;
	private Spinner spinner1;
	/**
	 * Spinner item that was selected before the adapter was replaced.
	 */
	private Object tempSelection1;
	
	/**
	 * Param_ID of the chosen spinner entry, set by GetSelectedtItemParam or onToggleClicked and
	 * pasted into SQL by saveParams and checkParamValue; empty until one of them runs.
	 */
	String idParam1 = "";
	
	/**
	 * Set only by saveNewValues; decides whether onPause keeps or clears the stored list
	 * positions.
	 */
	boolean saveListPos = false;
	
	GPSTracker gps = null;
	
	// Layout controls
	TextView lblWell_No = null;
	EditText txtMeasDepth = null;
	EditText txtParam1 = null;
	TextView lblParam1Unit = null;
	
	/**
	 * Display text for missing values, loaded from R.string.NaN; setInfoFields shows it, so it
	 * must be loaded first.
	 */
	String NaN = "";
		
	
    /**
     * The order of steps matters: views are looked up, preferences are restored, and only then are
     * Well_No and Well_ID read for the label and the info query. The spinner lists are built
     * before the adapter is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.params);
        
        gps = new GPSTracker(this);
        
        lblWell_No = (TextView)findViewById(R.id.lblWell_No);
        txtParam1 = (EditText)findViewById(R.id.txtParam1);
        lblParam1Unit = (TextView)findViewById(R.id.lblParam1Unit);
        spinner1 = (Spinner)findViewById(R.id.spinParam1Name);
        
        txtMeasDepth = (EditText)findViewById(R.id.txtMeasDepth);
           
        totalParams = 0;

        // The wrapper stops the first selection at position 0 from reaching the handler.
        spinner1.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener()));      
		
		InitializeActivity();
		NaN = getString(R.string.NaN);
		
		addItemsOnSpinnersParam();
		setSpinAdapter(spinner1,list);
		
		lblWell_No.setText(Well_No + " " + Well_No2);

		CheckBox chkAutoFokus = (CheckBox)findViewById(R.id.chkAutoFokus);
		
		// showKeyboard comes from preferences and sets both the soft-keyboard mode and the
		// auto-focus check box.
		if(showKeyboard){
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			chkAutoFokus.setChecked(true);
		}else{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			chkAutoFokus.setChecked(false);
		}
		
		setInfoFields();
		
		ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleInfo);
	    // Shows or hides the well information block.
	    toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if(isChecked){
		            findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
	        	}else if(!isChecked){
	        		findViewById(R.id.layoutInfo).setVisibility(View.GONE);
	        	}
	        }
	    });

		saveDueTol = false;		

    }
    
    
    /**
     * Location updates are registered here and removed in onPause. A failure is only printed, so
     * the screen still works without a location provider.
     */
    protected void onResume() {
		super.onResume();
		try{
			gps.locationManager.requestLocationUpdates(gps.getProviderName(),0,0,gps);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    
	/**
	 * Each optional string field is read twice: once to test it and once to assign it. The boolean
	 * flags are always overwritten, with false as the default.
	 */
	private void InitializeActivity(){
    	// Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if(settings!=null){
        try{
        	if(InputChecker.isOk(settings.getString("DBString", ""))){
        		dbpath = settings.getString("DBString", "");
        	}
        	
        	if(InputChecker.isOk(settings.getString("DBName", ""))){
        		dbname = settings.getString("DBName", "");
        	}

        	if(InputChecker.isOk(settings.getString("BackupFolder", ""))){
        		BackupFolder = settings.getString("BackupFolder", "");
        	}
        	
        	if(InputChecker.isOk(settings.getString("GraphicFolder", ""))){
        		GraphicFolder = settings.getString("GraphicFolder", "");
        	}
        	
        	if(settings.getInt("ListPos", -1)>=0){
        		listposition = settings.getInt("ListPos", -1);
        	}
        	
        	if(settings.getInt("ListPosDoneOnly", -1)>=0){
        	    		listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
        	    	}
        	
        	if(InputChecker.isOk(settings.getString("RouteID", ""))){
        		RouteID = settings.getString("RouteID", "");
        	}
        	
        	if(InputChecker.isOk(settings.getString("RouteName", ""))){
        		RouteName = settings.getString("RouteName", "");
        	}
        	
        	// Default "-1" is used when no well has been stored.
        	if(InputChecker.isOk(settings.getString("Well_ID", "-1"))){
        		Well_ID = settings.getString("Well_ID", "-1");
        	}
        	
        	if(InputChecker.isOk(settings.getString("Well_No", ""))){
        		Well_No = settings.getString("Well_No", "");
        	}
        	
        	if(InputChecker.isOk(settings.getString("Well_No2", ""))){
        		Well_No2 = settings.getString("Well_No2", "");
        	}

        	if(InputChecker.isOk(settings.getString("ValuesMode", ""))){
        		ValuesMode = settings.getString("ValuesMode", "");
        	}
        	
        	if(InputChecker.isOk(settings.getString("Person", ""))){
        		Person = settings.getString("Person", "");
        	}
        	
        	showPopup = settings.getBoolean("showPopup", false);
        	showKeyboard = settings.getBoolean("showKeyboard", false);
        	inputWaterOnly = settings.getBoolean("inputWaterOnly", false);
        	showNotDoneWells = settings.getBoolean("showNotDoneWells", false);

        	
        }catch(Exception e){
        	Log.e("InitializeActivity()", e.getMessage());
        }
        }
    }

    
    /**
     * Stops GPS updates first, then persists the shared statics. Strings that fail
     * InputChecker.isOk are not written, so the previously stored value remains, except for
     * Well_No2, which is cleared to "".
     */
    @Override
    protected void onPause() {
      super.onPause();
	  try{
		  gps.locationManager.removeUpdates(gps);
	  }catch(Exception e){
		e.printStackTrace();  
	  }
	  SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
      if(editor!=null){
     	try{
     		if(InputChecker.isOk(dbpath)){
     			editor.putString("DBString", dbpath);
     		}
     		if(InputChecker.isOk(dbname)){
     			editor.putString("DBName", dbname);
     		}
     		else{
     			editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
     		}
     		
     		if(InputChecker.isOk(Person)){
     			editor.putString("Person", Person);
     		}
     		
     		// saveListPos is true only after saveNewValues, so saving keeps the list positions and
     		// leaving through exit resets them to -1.
     		if(saveListPos){
     			
     			if(showNotDoneWells && listposition_DoneOnly!=-1){
     				editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
     			}
     			if(listposition!=-1){
     				editor.putInt("ListPos", listposition);
     			}
     		} else{
     			editor.putInt("ListPos", -1);
     			editor.putInt("ListPosDoneOnly", -1);
     		}
     		
     		if(InputChecker.isOk(PIN)){
     			editor.putString("PIN", PIN);
     		}
     		if(InputChecker.isOk(ValuesMode)){
     			editor.putString("ValuesMode", ValuesMode);
     		}

     		if(InputChecker.isOk(Well_ID)){
     			editor.putString("Well_ID", Well_ID);
     		}
     		
     		if(InputChecker.isOk(Well_No)){
     			editor.putString("Well_No", Well_No);
     		}
     		
     		if(InputChecker.isOk(Well_No2)){
     			editor.putString("Well_No2", Well_No2);
     		}
     		else{
     			editor.putString("Well_No2", "");
     		}
     		
    		editor.putBoolean("showPopup", showPopup);
    		editor.putBoolean("showKeyboard", showKeyboard);
    		editor.putBoolean("inputWaterOnly", inputWaterOnly);
    		editor.putBoolean("showNotDoneWells", showNotDoneWells);

     		// Commit the edits!
	        editor.commit();
	     	
    		}catch(Exception e){
	    	Log.e("onStop()", e.getMessage());	
	    	}
      }
    }
    
    
    /**
     * Writes showKeyboard to preferences at once instead of waiting for onPause.
     */
    public void btnAutoFokus(View view){
    	CheckBox chkAutoFokus = (CheckBox)findViewById(R.id.chkAutoFokus);
    	SharedPreferences settings;
    	SharedPreferences.Editor editor;
    	
    	if(chkAutoFokus.isChecked()){
    		showKeyboard = true;
    		Toast.makeText(this, "Autofokus: AN", Toast.LENGTH_SHORT).show();
    	}else{
    		showKeyboard = false;
    		Toast.makeText(this, "Autofokus: AUS", Toast.LENGTH_SHORT).show();
    	}
    	
    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();
     	editor.putBoolean("showKeyboard", showKeyboard);
     	editor.commit();
    }
    
    
    /**
     * Finds the Param_ID by comparing the spinner text with list; if two names are equal, the
     * later index wins.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();
        
        if (on) {
        	for(int i=0;i<list.size();i++){
        		if (spinner1.getSelectedItem().equals(list.get(i))){
        			idParam1 = listParam_ID.get(i);
        		}
        	}
        }
    }
    
    
    /**
     * Blanks txtAbstich to "0" before showing the limit message; the OK button only closes the
     * dialog.
     */
    public void DialogForTxtAbstich(){
	    // Function for wrong input of txt fields. Displays message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Nur Werte bis 999 erlaubt.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		
		TextView txtAbstich = (TextView) findViewById(R.id.txtAbstich);
		txtAbstich.setText("0");
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    
    /**
     * With dbname "wells.db", the last three characters are cut and "sav" is added, giving
     * BackupFolder + "wells.sav". The name is appended to BackupFolder directly, so the folder
     * text must end with a separator. Without dbname, the last four characters of dbpath are
     * replaced, e.g. ".../wells.db3" becomes ".../wells.sav". A failed copy is only printed and
     * saving goes on.
     */
    private void BackupPreviousDB(){
		// A backup is made only when storage is ready and a backup folder is set.
		File src = null, dstBackup = null;
		
		if(storageReady()){
			if(BackupFolder.length() > 0 && !BackupFolder.equals("")){
			// File to be copied
			src = new File(dbpath);
			
			// Backup file with new name
			if(InputChecker.isOk(dbname)){
				String sDBName = dbname.substring(0, dbname.length() - 3) + "sav";
				dstBackup = new File(BackupFolder + sDBName);
			}else{
				dstBackup = new File(dbpath.substring(0, dbpath.length() - 4) + ".sav");
			}
			// backup current DB
			try {
				gwExportImport.copyFile(src, dstBackup);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}
    }

    
    /**
     * A measuring depth of -99999 is refused with a dialog. Otherwise the database is backed up,
     * an OnsiteParams row is inserted, any typed parameter is saved, and the user returns to
     * gwWells.
     */
    public void saveNewValues(View v) throws IOException{
    	String wrongMaxDepth1 = "";
    	wrongMaxDepth1 = this.getString(R.string.wrongMaxDepth1);
    	
    	if(InputChecker.isOk(txtMeasDepth.getText().toString()) && Float.valueOf(txtMeasDepth.getText().toString())==-99999){
    		InputChecker.showDialogWithText(wrongMaxDepth1, false, this);
    	}else{
	    	BackupPreviousDB();
	    	
	    	String ldate = DataBaseHelper.getTime();
	    	
	    	TextView txtCounterReading = (TextView)findViewById(R.id.txtCounterReading);
	    	TextView txtOpHours = (TextView)findViewById(R.id.txtOpHours);
			TextView txtAirTemp = (TextView)findViewById(R.id.txtAirTemp);
			// Local view with the same id as the field, so it reads the same text box.
			TextView txtMeasDepth = (TextView)findViewById(R.id.txtMeasDepth);

			String strCounterReading = txtCounterReading.getText().toString();
			String strOpHours = txtOpHours.getText().toString();
			String strAirTemp = txtAirTemp.getText().toString();
			String strMeasDepth = txtMeasDepth.getText().toString();
			
			// A row is written only if operating hours or counter reading is given. The missing
			// one becomes "0", while air temperature and depth become SQL null if they are not
			// numeric.
			if(InputChecker.isOk(strOpHours) || InputChecker.isOk(strCounterReading)){
				   if(!InputChecker.isOk(strOpHours)){strOpHours="0";}
				   if(!InputChecker.isOk(strCounterReading)){strCounterReading="0";}

				DataBaseHelper.updateSQLQuery("INSERT INTO OnsiteParams (Well_ID, MDate, CounterReading,OpHours, AirTemp, WellDepth) VALUES (" +
						Well_ID + "," +
						"'" + ldate + "'," + 
						toSqlNumber(strCounterReading) + "," + 
						toSqlNumber(strOpHours) + "," + 
						toSqlNumber(strAirTemp) + "," + 
						toSqlNumber(strMeasDepth) + 
			    ")");
			}
						
			String saveText = "";
			saveText = this.getString(R.string.SaveText);
			// The toast appears even when no OnsiteParams row was inserted.
			Toast.makeText(this, saveText, Toast.LENGTH_LONG).show();
			
	    	// Lets onPause keep the list positions so the well list can return to the same entry.
	    	saveListPos = true;
	    	if(InputChecker.isOk(txtParam1.getText().toString())){
	    		saveParams();
	    	}
			backTOgwWells();
    	}
		
	}
    
    
    /**
     * The input is cleared only after a successful insert, so a rejected value stays for
     * correction.
     */
    public void btnSaveParam(View v){
    	String paramSaved = getString(R.string.paramSaved);
    	if(saveParams()){
    		Toast.makeText(this, paramSaved, Toast.LENGTH_SHORT).show();
    		txtParam1.setText("");
    	}
    }
    
    
    /**
     * Refreshes idParam1 and the unit label from the spinner first. The value is then checked
     * against the Parameter bounds, and only a result of "true" leads to the insert. Returns
     * whether the row was written.
     */
    protected boolean saveParams(){
    	boolean saved = false;
    	
    	GetSelectedtItemParam();
    	
    	if(InputChecker.isOk(txtParam1.getText().toString())){
    		String Param1 = txtParam1.getText().toString();
    		String Param1Unit = lblParam1Unit.getText().toString();
    		double dParam1 = Double.valueOf(Param1);
    		String result = checkParamValue(dParam1, idParam1);
    		
    		
    		if(result.equals("true")){
		    	try{
		    		// Only the parameter columns are set; the reading columns are given as null so
		    		// this row holds a single parameter value.
		    		DataBaseHelper.updateSQLQuery("INSERT INTO OnsiteParams " +
		        				"(CounterReading, OpHours, AirTemp, WellDepth, Param1_ID, Param1_Val, Param1_Unit, Well_ID, MDate)"+
		        				" VALUES (" + "null, null, null, null, " +
		        				idParam1 + "," + 
		        				toSqlNumber(Param1) + "," +
		        				"'" + Param1Unit.replace("'", "''") + "'," + 
		        				Well_ID + ", '" + 
		        				DataBaseHelper.getTime() +
		        				"');");
		    		saved = true;
		        } catch(Exception e){	
		        	Log.e("Parameter nicht gespeichert!", e.getMessage());
		    	}
    		}else if(!result.equals("true")){
            	InputChecker.showDialogWithText(result, false, this);
            }
    	}else{
    		String noParamFound = new String("Parameterwert eingeben!");
    		InputChecker.showDialogWithText(noParamFound, false, this);
    	}
		return saved;
    }   
    
    
    // Returns the text as a numeric SQL literal, or NULL if it is not a number
    private static String toSqlNumber(String value){
    	if(value == null){
    		return "null";
    	}
    	try{
    		Double.valueOf(value);
    	}catch(NumberFormatException e){
    		return "null";
    	}
    	return value.trim();
    }
    
    
    /**
     * Adds float columns x and y to Levels when column x is missing. With a fix at longitude 8.5
     * and latitude 47.3, it returns " AND x=8.5 AND y=47.3"; without a fix, it returns "".
     */
    protected String CheckLng_Lat(){
    	// check existiende X und Y-Spalten
    	String x_y = "";
    	boolean lat_y_exists = DataBaseHelper.existsColumnInTable(DataBaseHelper.sqliteDb, "Levels", "x");
    	boolean lng_x_exists = lat_y_exists;
    	
    	if(!lng_x_exists || !lat_y_exists){
    		DataBaseHelper.updateSQLQuery("ALTER TABLE Levels ADD COLUMN x float");
    		DataBaseHelper.updateSQLQuery("ALTER TABLE Levels ADD COLUMN y float");
    	}
    	    	

		if (gps.canGetLocation()) {	
			lat_y = gps.getLatitude();
			lng_x = gps.getLongitude();							
			x_y = " AND x=" + lng_x + " AND y=" + lat_y;
			
		}
    	
    	return x_y;
    }
 
    
    /**
     * Returns "true" or a German warning text. A bound of 0 counts as unset: with lower 5 and
     * upper 10, 3 is too low, 12 is too high and 7 passes; with upper 0, no upper check is made.
     * Bounds are read as int, so 6.8 becomes 6. If several rows match, the last one sets the
     * bounds. On any exception the result stays "true".
     */
    private String checkParamValue(double dParam1, String ParamID){
    	String s = "true";
    	int lower = 0;
    	int upper = 0;
    	String ParamName = "";
    	
        try{
	    	// Parameters
			Cursor c=DataBaseHelper.executeSQLQuery("SELECT LowerBound, UpperBound, ParamShort FROM " +
					"Parameter WHERE Param_ID = " + ParamID + ";");
			if(c.moveToFirst()){
				do{
	    			lower = c.getInt(0);
	    			upper = c.getInt(1);
	    			ParamName = c.getString(2);
	    		}while(c.moveToNext());
	    	}
			c.close();
			
			// Check values
	    	if(lower > dParam1 && lower !=0){
	    		s = "Parameterwert [" + ParamName + "] ist zu niedrig!!";
	    	}else if(dParam1 > upper && upper >0){
	    		s = "Parameterwert [" + ParamName + "] ist zu hoch!!";
	    	}
	    	
        } catch(Exception e){	
        	Log.e("CheckParamValue", e.getMessage());
        }
 		
        return s;
    }
	
	
	/**
	 * Hides the keyboard and unchecks auto-focus before starting gwWells; finish removes this
	 * screen from the back stack.
	 */
	private void backTOgwWells(){
		CheckBox chkAutoFokus = (CheckBox)findViewById(R.id.chkAutoFokus);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		chkAutoFokus.setChecked(false);
		
		Intent myIntent = new Intent(this, gwWells.class); 
    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
		startActivity(myIntent); 
		finish();
	}
	

	// Dialog for wrong input of txt fields
	public void InputNotCorrect(String element, boolean yesno){
	     if(!yesno){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(element)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
	     }else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(element)
						.setCancelable(false)
						.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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
	 * Builds new lists on each call. totalParams is not reset here; onCreate sets it to 0
	 * beforehand. When the query returns no cursor, list and listParamUnit each receive one empty
	 * entry.
	 */
	private void addItemsOnSpinnersParam() {
	    listParam_ID = new ArrayList<String>();
		list = new ArrayList<String>();
		listParamUnit = new ArrayList<String>();
		
		// Parameters
		Cursor c=DataBaseHelper.executeSQLQuery("SELECT Param_ID, ParamShort, StdUnit FROM " +
				"Parameter;");
		if(c==null){
    		list.add("");
    		listParamUnit.add("");
    	}else if(c.moveToFirst()){

    		do{
    			listParam_ID.add(c.getString(0));
        		list.add(c.getString(1));
        		listParamUnit.add(c.getString(2));
        		totalParams = totalParams+1;
    		}while(c.moveToNext());
    	}	
		if(c!=null) c.close();
		  	
   }
	
	
	/**
	 * A new adapter each time puts the spinner back at position 0; callers restore the selection
	 * themselves.
	 */
	private void setSpinAdapter(Spinner spin, java.util.List<String> listSpinner){
	  	ArrayAdapter<String> dataName = new ArrayAdapter<String>(this, R.layout.spinner_values, listSpinner);
	    //set the view for the Drop down list
	  	dataName.setDropDownViewResource(R.layout.spinner_drop);
	    //set the ArrayAdapter to the spinner
	  	spin.setAdapter(dataName);
	}
	
	
	/**
	 * Reads one WELLS row by index: 1 is CasingDepth, 2 DepthReference, 3 MeasPoint, 4 Z_Topo, 5
	 * Z_MP. For "M", the maximum depth is CasingDepth. Otherwise it is CasingDepth minus (Z_MP -
	 * Z_Topo). For example, 20 - (100.5 - 100) = 19.5, shown as "19.50 m". A Z_Topo of 0 is
	 * replaced by Z_MP, making the offset 0, and a Z_MP of 0 uses CasingDepth alone.
	 */
	private void setInfoFields(){
		TextView lblMaxTiefe = (TextView)findViewById(R.id.lblMaxTiefe);
		TextView lblTiefenbezug = (TextView)findViewById(R.id.lblTiefenbezug);
		TextView lblReferenzpunkt = (TextView)findViewById(R.id.lblReferenzpunkt);
		
		float Z_Topo = 0;
		float Z_MP = 0;
		float Ueberstand = 0;
		float Depth = 0;
		
		// Check columns "Depth"
		DataBaseHelper.checkColumnsTblLevels();
		
		// get depth reference
		Cursor c = DataBaseHelper.executeSQLQuery("SELECT lastValue, CasingDepth, DepthReference, "
				+ "MeasPoint, Z_Topo, Z_MP, Tolerance FROM WELLS w " +
				"WHERE w.ID=" + Well_ID + ";");
		
		try{
			if(c!=null){
				if(c.moveToFirst()){
					do{

				   		 // measuring point
				   		 if(c.getString(3)!=null && InputChecker.isOk(String.valueOf(c.getString(3)))){
				   			 lblReferenzpunkt.setText(c.getString(3));
				   		 }else{
				   			lblReferenzpunkt.setText(NaN);
				   		 }
				   		
				   		 if(c.getString(2)==null){
				   			 strTiefenbezug = NaN;
				   		 } else{
				   			 strTiefenbezug = c.getString(2);
				   		 }
				   		
				   		 if(strTiefenbezug.equals("G")){
				   			 lblTiefenbezug.setText("OK-Gelände");
				   		 }else if (strTiefenbezug.equals("M")){
				   			 lblTiefenbezug.setText("Messpunkt");
				   		 }else{
				   			 lblTiefenbezug.setText(NaN);
				   		 }
				   		 
				   		 // casing depth
				   		 if(c.getString(1)!=null && InputChecker.isOk(String.valueOf(c.getString(1)))
				   				 && strCasingDepth !="null"){
				   			 strCasingDepth = String.valueOf(c.getString(1));
				   			 fCasingDepth = c.getFloat(1);
				   		 }				   		 
				   		 
				   		 // casing depth
				   		 if(c.getString(1)!=null){
				   			 Depth = c.getFloat(1);
				   		 }else{
				   			 Depth = 0;
				   		 }
				   		 
				   		 if(c.getString(4)!=null){
				   			 Z_Topo = c.getFloat(4);
				   		 }else{
				   			 Z_Topo = 0;
				   		 }
				   		 if(c.getString(5)!=null){
				   			 Z_MP = c.getFloat(5);
				   		 }else{
				   			 Z_MP = 0;
				   		 }
							
				    	 // Messtiefe berechnen. Wenn Z_Topo nicht vorhanden, nehme Z_MP (falls vorhanden)
				   		 if(c.getFloat(4)==0){
				   			 Z_Topo = Z_MP;
				   		 }
				   		 
				   		 if(strTiefenbezug.equals("M")){
				   		
				   			fMaxMessTiefe = c.getFloat(1);
        					strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
				   		 }else{
				   			 // Wenn Z_MP nicht vorhanden, fallback auf Depth
							 if(c.getFloat(5)==0) { 
			   				 	fMaxMessTiefe = Depth;
							 } else {
		
							 // berechne Ueberstand
			        		 Ueberstand = Z_MP - Z_Topo; 
			        		 fMaxMessTiefe = Depth - Ueberstand;
							 }
		
			        		 if(fMaxMessTiefe>0.0){
			        			strMaxMessTiefe = String.valueOf(fMaxMessTiefe);
				    			// String.format uses the default locale, so the decimal mark may
				    			// be a comma.
				    			lblMaxTiefe.setText(
				    					String.format("%.2f", fMaxMessTiefe) + " m");
			        		 }else{
			        			strMaxMessTiefe = NaN;
			        			lblMaxTiefe.setText(NaN);
			        		 }
				   		 }
				   		 
				    }while(c.moveToNext());
				}
				c.close();
				// show maximum measuring depth
	    		if((strMaxMessTiefe.equals("0.0") || fMaxMessTiefe<=0) ){
	    			lblMaxTiefe.setText(NaN);
	    		}else{
	    			lblMaxTiefe.setText(
	    					String.format("%.2f", fMaxMessTiefe) + " m");
	    		}
			}else{
				lblMaxTiefe.setText(NaN);
				lblTiefenbezug.setText(NaN);
				lblReferenzpunkt.setText(NaN);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	
	/**
	 * Only the six listed states return false; every other state, including MEDIA_MOUNTED, returns
	 * true.
	 */
	private static boolean storageReady(){
		String cardstatus = Environment.getExternalStorageState();
		
		if (cardstatus.equals(Environment.MEDIA_REMOVED)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTED)
				|| cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| cardstatus.equals(Environment.MEDIA_SHARED)	|| cardstatus.equals(Environment.MEDIA_NOFS))
		{
			return false;

		} else {
			return true;
		}
	
	}
	
	
    /**
     * Matches the spinner text against list and copies the unit and Param_ID at that index; on
     * equal names, the last match wins.
     */
    public void GetSelectedtItemParam(){
    	Spinner spinner1 = (Spinner) findViewById(R.id.spinParam1Name);
    	TextView txtUnit1 = (TextView)findViewById(R.id.lblParam1Unit);
    	
    	for(int i=0;i<list.size();i++){
    		if (spinner1.getSelectedItem().equals(list.get(i))){
    			txtUnit1.setText(listParamUnit.get(i));
    			idParam1 = listParam_ID.get(i);
    		}
    	}
    }
	
    
    /**
     * Replaces the adapter, which sets the selection back to the first parameter.
     */
    public void btnRemoveParam(View v){
    	spinner1 = (Spinner)findViewById(R.id.spinParam1Name);
    	setSpinAdapter(spinner1,list);
    }
    
    
	/**
	 * The view fields are looked up when the listener is constructed, so instances must be created
	 * after setContentView.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	Spinner spinner1 = (Spinner)findViewById(R.id.spinParam1Name);
	TableRow tblParam1 = (TableRow)findViewById(R.id.tblParam1);
	TextView txtUnit1 = (TextView)findViewById(R.id.lblParam1Unit);
		
	  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
		  // Rebuilds the adapter and restores the selection first, then shows the unit for the
		  // selected name.
		  handleSpinnerParamEvent((Spinner)adapterView, 1);
	      for(int i=0;i<list.size();i++){
	    	if (spinner1.getSelectedItem().equals(list.get(i))){
        		txtUnit1.setText(listParamUnit.get(i));
	    	}
	      }
	  }
	
	  public void onNothingSelected(AdapterView<?> arg0) {
	  }
	}
	
	
	/**
	 * Only count 1 is handled, the single parameter spinner.
	 */
	private void handleSpinnerParamEvent(Spinner spin, int count){
		list1 = new ArrayList<String>();
		list1.addAll(list);
		
		spinner1 = (Spinner)findViewById(R.id.spinParam1Name);
		if(count==1){
			tempSelection1=spinner1.getSelectedItem(); //gets the selected item
			setSpinAdapter(spinner1,list);
			setSelectionSpinnerParam(spinner1, tempSelection1, list1);
		}
	}
	
	
	private void setSelectionSpinnerParam(Spinner spin, Object tempSelection, java.util.List<String> _list){
		// The listener is detached while the old selection is restored, and a fresh wrapper is
		// attached afterwards; that wrapper starts at the restored position, so the restored
		// selection does not run the handler again.
		spin.setOnItemSelectedListener(null); 
		  // If names repeat, the last equal entry is the one left selected.
		  for(int j=0;j<_list.size();j++){
			  if (tempSelection.equals(_list.get(j))){	  
				  spin.setSelection(j);
			  }
		  }
		  //add the listener again 
		  OnItemSelectedListenerWrapper wrapper = new OnItemSelectedListenerWrapper(new MyOnItemSelectedListener());
		  // Starting the wrapper at the restored position makes its first callback for that same
		  // position a no-op.
		  wrapper.lastPosition = spin.getSelectedItemPosition();
		  spin.setOnItemSelectedListener(wrapper);
	}

	
	/**
	 * listpos is reset, but saveListPos is not set here, so without an earlier save onPause stores
	 * -1 for both list positions.
	 */
	public void btnExit_OnClick(View v){
	 	try {
			Intent myIntent = new Intent(this, gwWells.class); 
			listpos = -1;
	    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
			startActivity(myIntent);
			finish();
		} catch (Exception e) {
		}
	}
 	
	 /**
	  * Back goes to gwWells the same way as the exit button instead of just closing this screen.
	  */
	 @Override	
	 public void onBackPressed(){
		 try{
		 	 btnExit_OnClick(null); 
		 } catch(Exception e){
			 
		 }
	 }	
		 	
	 /**
	  * KEYCODE_BACK is consumed here and routed to the exit path; every other key goes to the
	  * default Activity handling.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
		 try{
			boolean handled = false;
			switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	            	btnExit_OnClick(null); 
	                handled = true;
	                break;
	            default:
	               handled = super.onKeyDown(keyCode, event);
	                break;
			}
				return handled;
		 }catch(Exception e){
		 	return false;
		 }
	 }
		
		 	
	 // Forwards a selection only when the position differs from the last one,
	 // so the initial selection at position 0 is ignored
	 public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {
		 private AdapterView.OnItemSelectedListener listener;
		 /**
		  * Starts at 0, so the spinner's first selection of position 0 is not forwarded;
		  * setSelectionSpinnerParam sets it directly.
		  */
		 private int lastPosition = 0;		
		 
		 public OnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener aListener) {
			 listener = aListener;
		 }		
		 
		 @Override
		 public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {
			 if ( lastPosition != aPosition ) {
				listener.onItemSelected(aParentView, aView, aPosition, anId);
			 }
			 // Updated even when the call is not forwarded, so a repeated position is ignored next
			 // time.
			 lastPosition = aPosition;
		 }		
		 
		 @Override
		 public void onNothingSelected(AdapterView<?> aParentView) {
			listener.onNothingSelected(aParentView);
		 }
	 } 
}
