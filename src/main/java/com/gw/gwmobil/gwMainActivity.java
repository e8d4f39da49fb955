/*
 * Main screen of the app: it restores saved settings from SharedPreferences into static fields,
 * opens the chosen SQLite database through DataBaseHelper, and fills the route and person spinners
 * from its Routes and Persons tables. The static fields are shared state that outlives each
 * activity instance. The chooser buttons set FileMode and related fields, start
 * FileChooserActivity and finish this activity, so onCreate rebuilds the whole screen on return.
 * onPause writes the settings back to preferences. Pressing the wells button after picking a
 * person leads to gwWells, with a GPS check first; the registration popup and the config and
 * impressum panels are shown or hidden by toggling visibility.
 */
package com.gw.gwmobil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers initiatePopupWindow, which inflates the popup layout with a null parent
 * because a PopupWindow has no parent view to pass.
 */
@SuppressLint("InflateParams")
public class gwMainActivity extends Activity 
{
	
	/**
	 * Name of the private SharedPreferences file that InitializeActivity reads and that onPause
	 * and registerVersion write.
	 */
	static final String PREFS_NAME = "UserData";
	
	// Permanent storage on device
	public static final String APP_HOME_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + 
			File.separator + "GW-Mobil-Data";

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Default picture folder, used whenever GraphicFolder is empty; the trailing separator lets a
     * file name be appended directly.
     */
    public static final String PIC_PATH = APP_HOME_PATH + File.separator + "Pictures" + File.separator;
    /**
     * Default backup folder, used whenever BackupFolder is empty.
     */
    public static final String BACKUP_PATH = APP_HOME_PATH + File.separator + "Backup" + File.separator;
    
    /**
     * These four flags are loaded from preferences in InitializeActivity, set by the checkbox
     * handlers and written back in onPause; onCreate turns them back into checkbox states.
     */
    static boolean showPopup;
    static boolean showKeyboard;
    static boolean showNotDoneWells;
    static boolean inputWaterOnly;
	/**
	 * Items shown in the route spinner; when loaded from the database, index i matches
	 * listRoute_ID and listRoute_name at the same index.
	 */
	static List<String> list = new ArrayList<String>();
	/**
	 * Route IDs kept parallel to listRoute_name so that a spinner position can be turned into an
	 * ID in the route listener.
	 */
	static List<String> listRoute_ID = new ArrayList<String>();
	static List<String> listRoute_name = new ArrayList<String>();
	/**
	 * Items of the person spinner; when loaded from the database, index 0 is a blank "   " entry
	 * so that no person starts out selected.
	 */
	static List<String> listPerson = new ArrayList<String>();
	/**
	 * Registration popup, created on the first call to initiatePopupWindow and reused afterwards
	 * with new content.
	 */
	PopupWindow windows;
	Intent myIntent = new Intent();
	CheckBox chkWaterOnly = null;
	CheckBox chkDoneOnly = null;
	CheckBox chkAutoFokus = null;
	Spinner spinRoutes = null;
	Spinner spinPersons = null;
	Button btnRegister = null;
	TextView txtDBFile = null;
	TextView txtBackUpPath = null;
	TextView txtGraphPath = null;
	Button btnResults = null;
	Button btnX = null;
	Button btnX1 = null;
	Button btnX2 = null;
	Button btnRestoreBackup = null;
	/**
	 * An empty string means "not set"; onCreate and onPause replace an empty folder with
	 * BACKUP_PATH or PIC_PATH.
	 */
	static String BackupFolder = "";
	static String GraphicFolder = "";
	static String dbpath = "";
	static String dbname = "";
	GPSTracker gps = null;
	View layout = null;
	
	static String deviceID = "-1";
	/**
	 * Registration number, "-1" until registerVersion accepts one or preferences supply one.
	 */
	static String regID = "-1";
	
	
	/**
	 * Gates the route spinner and the done-only checkbox in onCreate; it is persisted under
	 * "RegOk".
	 */
	static boolean regOk = false;
	/**
	 * Set before leaving for a folder chooser so that the next onCreate reopens the config panel;
	 * onCreate clears it once used.
	 */
	static boolean showConfigMenu = false;
	
	/**
	 * selected person in div. activities
	 */
	static String Person = "";
	
	/**
	 * selected person´s PIN in div. activities
	 */
	static String PIN = "";
	/**
	 * Current route; RouteName is also used to preselect the route when the screen is rebuilt.
	 */
	static String RouteID = "";
	static String RouteName = "";
	/**
	 * Set to "DB3", "BackupFolder", "GraphicFolder" or "SAV" by the matching button before
	 * FileChooserActivity is started, and persisted in onPause.
	 */
	static String FileMode = "DB3";
	/**
	 * A nonzero value lets btnShowWells skip the GPS prompt once; either dialog button increments
	 * it, and the direct path resets it to 0.
	 */
	static int gpscounter = 0;
	static int spinposition = 0;
	
	
	
	/**
	 * Order matters: preferences load first, then the registration state, then the spinners and
	 * the database, and the listeners are attached last, after the preselection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The tracker is created once for each activity instance; GPSActive asks it whether a
		// location can be obtained.
		gps = new GPSTracker(this);

		
		chkWaterOnly = (CheckBox)findViewById(R.id.chkWaterOnlyMain);
		chkDoneOnly = (CheckBox)findViewById(R.id.chkDoneOnlyMain);
		chkAutoFokus = (CheckBox)findViewById(R.id.chkAutoFokus);
		spinRoutes  = (Spinner)findViewById(R.id.spinRoute);
		spinPersons  = (Spinner)findViewById(R.id.spinPerson);
		btnRegister  = (Button)findViewById(R.id.btnRegister);
		txtDBFile = (TextView)findViewById(R.id.txtDBFile);
		txtBackUpPath = (TextView)findViewById(R.id.txtBackUpPath);
		txtGraphPath = (TextView)findViewById(R.id.txtGraphPath);
		btnResults = (Button)findViewById(R.id.btnResults);
		btnX = (Button)findViewById(R.id.btnX);
		btnX1 = (Button)findViewById(R.id.btnX1);
		btnX2 = (Button)findViewById(R.id.btnX2);
		btnRestoreBackup = (Button)findViewById(R.id.btnRestoreBackup);
		TextView txtPin = (TextView)findViewById(R.id.txtPin);
		

		// Must run before the flags and paths below are read, because it fills them from
		// preferences.
		InitializeActivity();
		
		// Both spinners start disabled; only a valid registration or an open database enables them
		// below.
		spinRoutes.setEnabled(false);
		spinRoutes.setClickable(false);
		spinPersons.setEnabled(false);
		spinPersons.setClickable(false);
		
		// Unregistered with the popup requested: show the registration popup; initiatePopupWindow
		// clears showPopup so it appears only once.
		if(regOk==false && showPopup==true)
		{
	    	initiatePopupWindow(null);
	    	spinRoutes.setEnabled(false);
			spinRoutes.setClickable(false);
		}
		else
		if(regOk==false)
		{
			// Unregistered without the popup: show the trial label and force the done-only filter
			// off.
			TextView lblTrial = (TextView)findViewById(R.id.lblT);
			lblTrial.setVisibility(View.VISIBLE);
			chkDoneOnly.setChecked(false);
			chkDoneOnly.setEnabled(false);
			spinRoutes.setEnabled(false);
			spinRoutes.setClickable(false);
		}
		else
		{
			// Registered: hide the register button and unlock the route spinner and the done-only
			// filter.
			btnRegister.setVisibility(View.GONE);
			spinRoutes.setEnabled(true);
			spinRoutes.setClickable(true);
			chkDoneOnly.setEnabled(true);
		}
		
		
		if(showKeyboard)
			chkAutoFokus.setChecked(true);
		
		if(showNotDoneWells)
			chkDoneOnly.setChecked(true);
		
		if(inputWaterOnly)
			chkWaterOnly.setChecked(true);
		
		// Coming back from a folder chooser, the config panel is reopened and the flag cleared so
		// that later starts show the main table.
		if(showConfigMenu)
		{
			btnShowConfigMenu(null);
			showConfigMenu = false;
		}
		
		// The PIN field stays locked until the person listener sees a selection.
		txtPin.setEnabled(false);
		txtPin.setClickable(false);
		
		// The placeholder list gives the spinner an adapter even when no database is open.
		addItemsOnSpinnerRoute(true);
		
		// selected previous selected route
		for (int i = 0; i < spinRoutes.getCount(); i++)
		{
			if(spinRoutes.getItemAtPosition(i).equals(RouteName))
				spinRoutes.setSelection(i);
		}
		
		
		// DataBaseHelper is destroyed before getInstance so the helper is opened again for this
		// path rather than reusing an earlier one.
		if(InputChecker.isOk(dbpath))
		{
    		spinPersons.setEnabled(true);
    		spinPersons.setClickable(true);
    		DataBaseHelper.destroyInstance();
    		DataBaseHelper.getInstance(getApplicationContext(), dbpath);
    		txtDBFile.setText(dbpath);
    		txtPin.setText("");
    		AutoResizeTextView ar = new AutoResizeTextView(this);
    		ar.resizeText();
    		addItemsOnSpinnerRoute(false);
    		addItemsOnSpinnerPerson(false);
    		// While a database is open, restoring a backup is disabled and the X button, which
    		// clears the database, is shown.
    		btnRestoreBackup.setEnabled(false);
    		btnRestoreBackup.setTextColor(Color.GRAY);
    		btnX.setVisibility(View.VISIBLE);
    		
		}
		

		// Fall back to the default folders when nothing usable was restored.
		if(BackupFolder.length() <= 0)
			BackupFolder = BACKUP_PATH; // default value
		
    	txtBackUpPath.setText(BackupFolder);
    	btnX1.setVisibility(View.VISIBLE);

		
		
		if(GraphicFolder.length() <= 0)
			GraphicFolder = PIC_PATH; // default value
		
		txtGraphPath.setText(GraphicFolder);
		btnX2.setVisibility(View.VISIBLE);

		
		// open DB from preferences
		if(InputChecker.isOk(dbpath))
		{
			
			// This second opening happens only when the path names an existing file; if no
			// database name is stored, the path is cleared and the display emptied.
			File f = new File(dbpath);
			if(f.exists() && !f.isDirectory())
			{
				DataBaseHelper.destroyInstance();
	    		DataBaseHelper.getInstance(getApplicationContext(), dbpath);
	    		txtDBFile.setText(dbpath);
	    		spinPersons.setEnabled(true);
	    		spinPersons.setClickable(true);
	    		addItemsOnSpinnerRoute(false);
	    		addItemsOnSpinnerPerson(false);
	    		btnRestoreBackup.setEnabled(false);
	    		btnRestoreBackup.setTextColor(Color.GRAY);
	    		btnX.setVisibility(View.VISIBLE);
	    		if(!InputChecker.isOk(dbname))
	    		{
	    			dbpath = "";
	    			txtDBFile.setText(dbpath);
	    		}
	    		
			}
			
		}
		if(InputChecker.isOk(BackupFolder))
		{
			
			txtBackUpPath.setText(BackupFolder);
			btnX2.setVisibility(View.VISIBLE);

			}
		
		// open last specified person from preferences
		if(InputChecker.isOk(Person))
		{
			
			// Works only because listPerson was reloaded from the database above; with an empty or
			// placeholder list it selects nothing.
			setSelectionSpinnerPerson(spinPersons,Person);

			}
		if(InputChecker.isOk(PIN))
		{
			
			txtPin.setText(PIN);

			}
		if(InputChecker.isOk(RouteName))
		{
			// Matches by name against listRoute_name, so the stored RouteName must equal the
			// database value exactly.
			setSelectionSpinnerRoute(spinRoutes, RouteName);

			
			}
	
		
		spinRoutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		public void onItemSelected(AdapterView<?> parent, View view,
		 int pos, long id) 
		{
			// Position pos indexes the parallel lists; for example, with names [A, B] and IDs [7,
			// 9], picking B sets RouteID to "9", RouteName to "B" and spinposition to 1.
			String selected = spinRoutes.getSelectedItem().toString();
		    
			if(selected!="-------")
			{
		    	btnResults.setEnabled(true);
				btnResults.setTextColor(Color.WHITE);
				try
				{
					// When the placeholder list is shown, the parallel lists are empty, so RouteID
					// and RouteName keep their previous values.
					if(!listRoute_ID.isEmpty() && 
						!listRoute_name.isEmpty())
					{
						RouteID = listRoute_ID.get(pos);
						RouteName = listRoute_name.get(pos);
						spinposition = pos;
					}
				}
				catch(Exception e)
				{
					Log.e("SpinRoute OnItemSelected", e.getMessage());
				}
			}
		    }
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    	// With no route selected, the results button is disabled and greyed out.
		    	btnResults.setEnabled(false);
				btnResults.setTextColor(Color.GRAY);
		    }
		}); 
		
		spinPersons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    public void onItemSelected(AdapterView<?> parent, View view,
		        int pos, long id) 
		    {
		    	if(spinPersons.getSelectedItem().toString().length() <= 0 ||
		    	   !spinPersons.getSelectedItem().toString().equals("   "))
			    {
		    		// The chosen name goes into the static Person and unlocks the PIN field.
		    		Person = spinPersons.getSelectedItem().toString();
		    		txtPin.setEnabled(true);
					txtPin.setClickable(true);
			    }
		    }
		    public void onNothingSelected(AdapterView<?> arg0) 
		    {
		    }
		}); 
	}
	
	/**
	 * 
	 * @return true, wenn GPS eingeschaltet ist
	 */
	public boolean GPSActive() {

		// Delegates to the tracker created in onCreate, so it must not be called before onCreate.
		return gps.canGetLocation();
	}
	
	/**
	 * Loads the stored settings from the preferences
	 */
	private void InitializeActivity() {
		
		 // A string setting overwrites its static field only when the stored value passes
		 // InputChecker.isOk, so values already held in the statics survive missing or empty
		 // entries. Boolean flags default to false and regID to "-1". An exception is logged and
		 // leaves the fields loaded up to that point.
		 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		 
		 if(settings!=null)
		 {
			 try
			 {
				 if(InputChecker.isOk(settings.getString("DBString","")))
					 dbpath = settings.getString("DBString","");
				 
				 if(InputChecker.isOk(settings.getString("DBName","")))
					 dbname = settings.getString("DBName","");
				 
				 if(InputChecker.isOk(settings.getString("BackupFolder",BACKUP_PATH)))
					 BackupFolder = settings.getString("BackupFolder",BACKUP_PATH);
				 
				 if(InputChecker.isOk(settings.getString("GraphicFolder",PIC_PATH)))
					 GraphicFolder = settings.getString("GraphicFolder",PIC_PATH);
				 
				 
				 if(InputChecker.isOk(FileMode))
					 FileMode = settings.getString("FileMode","DB3");
				 
				 if(InputChecker.isOk(settings.getString("RouteID","")))
					 RouteID = settings.getString("RouteID","");
				 
				 if(InputChecker.isOk(settings.getString("RouteName","")))
					 RouteName = settings.getString("RouteName","");
				 
				 if(InputChecker.isOk(settings.getString("Person","")))
					 Person = settings.getString("Person","");
			
			// default settings
			showConfigMenu = settings.getBoolean("showConfigMenu",false);
			showPopup = settings.getBoolean("showPopup",false);
			showKeyboard = settings.getBoolean("showKeyboard",false);
			inputWaterOnly = settings.getBoolean("inputWaterOnly",false); 
			showNotDoneWells = settings.getBoolean("showNotDoneWells",false);
			regOk = settings.getBoolean("RegOk",false);
			regID = settings.getString("RegID","-1");
			
			 }
			 catch (Exception e) 
			 {
				Log.e("InitializeActivity()", e.getMessage());
			 }
		 }
		  
	}
	
	/**
	 * Saves the static state on every pause. Most strings are written only when isOk, so an empty
	 * value leaves the earlier stored value in place; DBName is written as "", and the folders
	 * fall back to their defaults. commit writes synchronously.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(editor!=null)
		 {
			 if(InputChecker.isOk(dbpath))
				 editor.putString("DBString", dbpath);
			  if(InputChecker.isOk(dbname))
					 editor.putString("DBName", dbname);
				 else
					 editor.putString("DBName", "");
			 
			  if(InputChecker.isOk(FileMode))
					 editor.putString("FileMode", FileMode);
			 
			 if(InputChecker.isOk(BackupFolder))
					 editor.putString("BackupFolder", BackupFolder);
				 else
					 editor.putString("BackupFolder", BACKUP_PATH);
			 
			 if(InputChecker.isOk(RouteID))
				 editor.putString("RouteID", RouteID);
			 
			 if(InputChecker.isOk(RouteName))
				 editor.putString("RouteName", RouteName);
			 
			 if(InputChecker.isOk(GraphicFolder))
				 editor.putString("GraphicFolder", GraphicFolder);
			 else
				 editor.putString("GraphicFolder", PIC_PATH);
			 
			
			 if(InputChecker.isOk(regID))
				 editor.putString("RegID", regID);
			 
			 if(InputChecker.isOk(Person))
				 editor.putString("Person", Person);
			
			 if(InputChecker.isOk(PIN))
				 editor.putString("PIN", PIN);
			 
			 editor.putBoolean("RegOk", regOk);
			// default settings
			 editor.putBoolean("showConfigMenu", showConfigMenu);
			 editor.putBoolean("showPopup", showPopup);
			 editor.putBoolean("showKeyboard", showKeyboard);
			 editor.putBoolean("inputWaterOnly", inputWaterOnly); 
			 editor.putBoolean("showNotDoneWells", showNotDoneWells);
			// commit the changes
			 editor.commit();
			 
		 }
	}
	
	/**
	 * Loads the bundled demo database: the asset is copied into the app's private files directory
	 * and then opened. openFileOutput writes into getFilesDir, which is the same directory used to
	 * build dbpath.
	 */
	public void btnTestDB(View v)
	{
		TextView txtDBFile = (TextView)findViewById(R.id.txtDBFile);
		TextView txtPin = (TextView)findViewById(R.id.txtPin);
		Spinner spinPersons = (Spinner)findViewById(R.id.spinPerson);
		Button btnResults = (Button)findViewById(R.id.btnResults);
		Button btnX = (Button)findViewById(R.id.btnX);
		Button btnRestoreBackup = (Button)findViewById(R.id.btnRestoreBackup);
		// The open helper is released before its file is overwritten and reopened.
		DataBaseHelper.destroyInstance();
		AssetManager mg = getResources().getAssets();
		
		File file = new File(getFilesDir(),"demoroute.db3");
		// dbpath and dbname are set before the copy, so they stay set even if the copy fails and
		// only the log records it.
		dbpath = file.getAbsolutePath();
		dbname = file.getName();
		
		
		
		InputStream in;
		try 
		{
			in = mg.open("demoroute.db3");
			OutputStream out = openFileOutput(file.getName(),Context.MODE_PRIVATE);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			
			if(mg != null)
	    	{
	    		DataBaseHelper.getInstance(getApplicationContext(), dbpath);
	    		txtDBFile.setText(dbpath);
	    		btnResults.setEnabled(true);
	    		spinPersons.setEnabled(true);
	    		spinPersons.setClickable(true);
	    		txtPin.setText("");
	    		AutoResizeTextView ar = new AutoResizeTextView(this);
	    		ar.resizeText();
	    		addItemsOnSpinnerRoute(false);
	    		addItemsOnSpinnerPerson(false);
	    		btnRestoreBackup.setEnabled(false);
	    		btnRestoreBackup.setTextColor(Color.GRAY);
	    		btnX.setVisibility(View.VISIBLE);
	    		
	    	}
			
		} 
		catch (Exception e) 
		{
			Log.e("DEMODB!",e.getMessage());
		}
    	

	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the number of bytes actually
	 * read; the caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1)
	    {
	      out.write(buffer, 0, read);
	    }
	}
	
	public void btnShowConfigMenu (View view) 
    {
		// Config view: hide the main table and the impressum panel, and show the config panel.
		TableLayout tableLayoutMain = (TableLayout)findViewById(R.id.tableLayoutMain);
	    tableLayoutMain.setVisibility(View.GONE);
	    gwImpressum tPanel = (gwImpressum)findViewById(R.id.transparent_panel);
	    tPanel.setVisibility(View.GONE);
	    gwImpressum tPanelConfig = (gwImpressum)findViewById(R.id.transparent_panel_config);
	    tPanelConfig.setVisibility(View.VISIBLE);

    }
	
	public void btnCloseConfigMenu (View view) throws IOException 
    {
		
	    // Reverses btnShowConfigMenu, except that the impressum panel stays hidden.
	    TableLayout tableLayoutMain = (TableLayout)findViewById(R.id.tableLayoutMain);
	    tableLayoutMain.setVisibility(View.VISIBLE);
	    gwImpressum tPanelConfig = (gwImpressum)findViewById(R.id.transparent_panel_config);
	    tPanelConfig.setVisibility(View.GONE);

    }
	
	public void btnChooseDB_OnClick(View v) throws IOException 
    {
		// Route and person lists are replaced and the database closed before leaving; the activity
		// is finished, so onCreate rebuilds everything on return.
		listRoute_ID = new ArrayList<String>();
		listRoute_name = new ArrayList<String>();
		listPerson = new ArrayList<String>();
		DataBaseHelper.destroyInstance();
		
    
		Intent myIntent = new Intent(this, FileChooserActivity.class);
		FileMode = "DB3";
		startActivity(myIntent);
		finish();
	}
	
	public void btnChooseBackupDirectory(View v) 
    {
		Intent myIntent = new Intent(this, FileChooserActivity.class);
		// The folder is cleared and showConfigMenu set so the config panel reopens after the
		// chooser returns.
		BackupFolder = "";
		showConfigMenu = true;
		FileMode = "BackupFolder";
		startActivity(myIntent);
		finish();
	}
	
	public void btnChooseGraphDirectory(View v) 
    {
		Intent myIntent = new Intent(this, FileChooserActivity.class);
		GraphicFolder = "";
		FileMode = "GraphicFolder";
		showConfigMenu = true;
		startActivity(myIntent);
		finish();
	}
	
	public void chkAutoFokus(View v)
	{
		// Mirrors the checkbox state into the static flag, which onPause persists; the two
		// handlers below work the same way.
		if(chkAutoFokus.isChecked())
		{
			showKeyboard = true;
		}
		else
		{
			showKeyboard = false;
		}
	}
	
	public void chkWaterOnly(View v)
	{
		if(chkWaterOnly.isChecked())
		{
			inputWaterOnly = true;
		}
		else
		{
			inputWaterOnly = false;
		}
	}
	
	public void chkDoneOnly(View v)
	{
		if(chkDoneOnly.isChecked())
		{
			showNotDoneWells = true;
		}
		else
		{
			showNotDoneWells = false;
		}
	}
	
	/**
	 * With setEmpty the spinner shows only the placeholder. Otherwise routes are read ordered by
	 * name, and the three lists are filled in step so that one index refers to the same route in
	 * each; a null cursor gives the placeholder instead. A new adapter is set on every call.
	 */
	private void addItemsOnSpinnerRoute (boolean setEmpty) 
	{
		 
			final Spinner spinRoutes = (Spinner)findViewById(R.id.spinRoute);
			list.clear();
			listRoute_ID.clear();
			listRoute_name.clear();
			if(setEmpty)
				list.add("-------");
			else
			{
				String sql = "SELECT Route_ID, Route_Name FROM Routes ORDER BY Route_Name;";
				
				Cursor c = DataBaseHelper.executeSQLQuery(sql);
				
				if (c!=null)
		        {
					boolean next = c.moveToFirst();
					while(next)
					{
						// Column 0 is Route_ID and column 1 is Route_Name, matching the SELECT
						// order.
						listRoute_ID.add(c.getString(0));
						listRoute_name.add(c.getString(1));
						list.add(c.getString(1));
						next = c.moveToNext();
					}
					c.close();
		        }
				else
					list.add("-------");
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text, list);
			dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
			spinRoutes.setAdapter(dataAdapter);
	}
	
	/**
	 * Same pattern as the route spinner, but a database load starts with the blank "   " entry,
	 * followed by the Persons rows in query order.
	 */
	private void addItemsOnSpinnerPerson (boolean setEmpty) 
	{
		 
			final Spinner spinPerson = (Spinner)findViewById(R.id.spinPerson);
			
			listPerson.clear();
			if(setEmpty)
				listPerson.add("-------");
			else
			{
				listPerson.add("   ");
				String sql = "SELECT Person_Name FROM Persons;";
				
				Cursor c = DataBaseHelper.executeSQLQuery(sql);
				if (c!=null)
		        {
					boolean next = c.moveToFirst();
					while(next)
					{
						listPerson.add(c.getString(0));
						next = c.moveToNext();
					}
					c.close();
		        }
				else
					listPerson.add("-------");
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text, listPerson);
			dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
			spinPerson.setAdapter(dataAdapter);
	}
	
	public void btnShowWells (View v) throws Exception 
	{
		
		// GPS on, or prompted once already, goes straight to the wells. Example: GPS off, first
		// press shows the dialog; choosing settings makes gpscounter 1, so the next press calls
		// ShowWells and resets it to 0.
		if(GPSActive() || gpscounter != 0)
		{
			ShowWells();
			gpscounter = 0;
		}
		else 
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			String gpsNotActivated = getString(R.string.gpsNotActivated); 
			  String gpsSettings = getString(R.string.gpsSettings); 
			  String gpsContinueAnyway = getString(R.string.gpsContinueAnyway); 
			  
			  
			// Setting Dialog Title
			alertDialog.setTitle("GPS-Info");

			// Setting Dialog Message
			alertDialog.setMessage(gpsNotActivated);

			// On pressing Settings button
			alertDialog.setPositiveButton(gpsSettings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system location settings; the counter lets the next press
							// go ahead even if GPS is still off.
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
							gpscounter++;
						}
					});

			// on pressing cancel button
			alertDialog.setNegativeButton(gpsContinueAnyway,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// "Continue anyway" opens the wells at once without GPS.
							ShowWells();
							gpscounter++;
						}
					});

			// Showing Alert Message
			alertDialog.show();
			
		}
	}
	
	public void ShowWells() {
		Intent myIntent = new Intent(this, gwWells.class);
		Spinner spinPerson = (Spinner)findViewById(R.id.spinPerson);
		TextView txtPin = (TextView)findViewById(R.id.txtPin);

		String strPerson = spinPerson.getSelectedItem().toString();
		String strPin = txtPin.getText().toString();
	
		
		// Both a database path and a person are required; when either is missing, a dialog is
		// shown and the screen stays as it is.
		if (!InputChecker.isOk(dbpath)) 
		{
	    	String Error1 = getString(R.string.Error_CouldNotOpenDB); 
			InputChecker.showDialogWithText(Error1,false,this);
			return;
		}
		
		
		String promptUser = getString(R.string.pleaseChooseUser);
		if(!InputChecker.isOk(strPerson))
			InputChecker.showDialogWithText(promptUser,false,this);
		else
		{
			// Person and PIN are stored in statics so the activities started from here can read
			// them; this activity then finishes.
			Person = strPerson;
			PIN = strPin;
			myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
			startActivity(myIntent);
			finish();
		}
	}
	
	public void btnClearValues (View v) throws IOException 
	{
		TextView txtDBFile = (TextView)findViewById(R.id.txtDBFile);
		TextView txtPin = (TextView)findViewById(R.id.txtPin);
		Button btnRestoreBackup = (Button)findViewById(R.id.btnRestoreBackup);
		Button btnX = (Button)findViewById(R.id.btnX);
		Button btnResults = (Button)findViewById(R.id.btnResults);
		
		// Clearing the database resets the lists, shows the placeholders, locks the PIN field and
		// spinners, re-enables restore and closes the helper.
		listRoute_ID = new ArrayList<String>();
		listRoute_name = new ArrayList<String>();
		listPerson = new ArrayList<String>();
		
		String pleaseChoose = getString(R.string.PleaseChoose); 
		txtDBFile.setText(pleaseChoose);
		
		txtPin.setText("");
		txtPin.setEnabled(false);
		txtPin.setClickable(false);
		btnRestoreBackup.setEnabled(true);
		btnRestoreBackup.setTextColor(Color.WHITE);
		addItemsOnSpinnerRoute(true);
		addItemsOnSpinnerPerson(true);
		btnX.setVisibility(View.GONE);
		btnResults.setEnabled(false);
		btnResults.setTextColor(Color.GRAY);
		
		DataBaseHelper.destroyInstance();
		
		final Spinner spinRoutes = (Spinner)findViewById(R.id.spinRoute);
		final Spinner spinPersons = (Spinner)findViewById(R.id.spinPerson);

		spinRoutes.setEnabled(false);
		spinRoutes.setClickable(false);
		spinPersons.setEnabled(false);
		spinPersons.setClickable(false);
	}
	
	public void btnClearBackupFolder (View v) throws IOException 
	{
		TextView txtBackupFolder = (TextView)findViewById(R.id.txtBackUpPath);
		Button btnX1 = (Button)findViewById(R.id.btnX1);
		btnX1.setVisibility(View.GONE);
		String pleaseChoose = getString(R.string.PleaseChoose); 
		txtBackupFolder.setText(pleaseChoose);
		// An empty folder is replaced by BACKUP_PATH in onPause and in the next onCreate.
		BackupFolder = "";
	}
	
	public void btnClearGraphicFolder (View v) throws IOException 
	{
		TextView txtGraphicFolder = (TextView)findViewById(R.id.txtGraphPath);
		Button btnX2 = (Button)findViewById(R.id.btnX2);
		btnX2.setVisibility(View.GONE);
		String pleaseChoose = getString(R.string.PleaseChoose); 
		txtGraphicFolder.setText(pleaseChoose);
		// An empty folder is replaced by PIC_PATH in onPause and in the next onCreate.
		GraphicFolder = "";
	}
	
	public void btnRestore_OnClick(View v) throws IOException 
    {
		// The database is closed before the chooser opens in "SAV" mode.
		DataBaseHelper.destroyInstance();
		
	    
		Intent myIntent = new Intent(this, FileChooserActivity.class);
		FileMode = "SAV";
		startActivity(myIntent);
		finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void fillImpressumWebView()
	{
		WebView webImpressum = (WebView)findViewById(R.id.webImpressum);
		String htmlString;
    	// The HTML comes from a string resource and is loaded straight into the WebView.
    	htmlString = getString(R.string.impressum); 
		webImpressum.getSettings().setJavaScriptEnabled(true);
		webImpressum.loadData(htmlString, "text/html", "UTF-8");

	}
	
	public void btnImpressum_OnClick(View v) throws IOException 
	{
		// The WebView is filled before the impressum panel is made visible.
		fillImpressumWebView();
		TableLayout tableLayoutMain = (TableLayout)findViewById(R.id.tableLayoutMain);
	    tableLayoutMain.setVisibility(View.GONE);
	    gwImpressum tPanel = (gwImpressum)findViewById(R.id.transparent_panel);
	    tPanel.setVisibility(View.VISIBLE);
	}
	
	public void btnImpressumClose(View v) throws IOException 
	{
		// Reverses btnImpressum_OnClick.
		TableLayout tableLayoutMain = (TableLayout)findViewById(R.id.tableLayoutMain);
	    tableLayoutMain.setVisibility(View.VISIBLE);
	    gwImpressum tPanel = (gwImpressum)findViewById(R.id.transparent_panel);
	    tPanel.setVisibility(View.GONE);
	}
	
	
	public void registerVersion(View v)
	{
		Button btnRegister  = (Button)findViewById(R.id.btnRegister);
		// layout is set only by initiatePopupWindow, so the popup must have been built before this
		// handler runs.
		EditText txtRegNo = (EditText)layout.findViewById(R.id.txtRegNo);
		boolean is_ok = false;
		
		gwRegistration reg = new gwRegistration();
		// The expected number is derived from this device's ID through gwRegistration.
		String regno_device = reg.GetGWMobilRegNr(reg.myDeviceID(this));
		String regno = txtRegNo.getText().toString();
		
		// Pseudo Regcheck
		if(InputChecker.isOk(regno) && regno.length() > 6 &&
									   regno.charAt(1) == regno_device.charAt(1)&&
									   regno.charAt(3) == regno_device.charAt(3)&&
									   regno.charAt(6) == regno_device.charAt(6))
			is_ok = true; 
		
		
		if(is_ok)
		{
			InputChecker.showDialogWithText(getString(R.string.RegistrationNumberCorrect),false,this);
			// On success the screen is unlocked at once and RegOk and RegID are committed
			// immediately rather than waiting for onPause.
			regOk = true;
			regID = regno;
			TextView lblTrial = (TextView)findViewById(R.id.lblT);
			lblTrial.setVisibility(View.GONE);
			final Spinner spinRoutes = (Spinner)findViewById(R.id.spinRoute);
			spinRoutes.setEnabled(true);
			spinRoutes.setClickable(true);
			if(windows.isShowing())
				windows.dismiss();
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if(editor!=null)
			 {
				 
				 if(InputChecker.isOk(regID))
					 editor.putString("RegID", regID);
				 
				 editor.putBoolean("RegOk", regOk);
				// commit the changes
				 editor.commit();
				 
			 }
			btnRegister.setVisibility(View.GONE);
		}
		else
		{
			InputChecker.showDialogWithText(getString(R.string.RegistrationNumberIncorrect),false,this);
			regOk = false;
		}
	}
	
	public void initiatePopupWindow(View c) {
		
		// show the registration popup only once
		showPopup = false;
		final RelativeLayout mainview = (RelativeLayout)findViewById(R.id.mainView);
    	final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.popup, null);
        TextView lblDeviceID = (TextView)layout.findViewById(R.id.lblDeviceID);
        gwRegistration gwReg = new gwRegistration();
        
        if(gwReg.myDeviceID(this).equals("0000-0000"))
        {
        	// For that particular device-ID value, the NoWifi message is shown instead of the ID.
        	String msg = getString(R.string.NoWifi); 
        	lblDeviceID.setText(msg);
        }
        else
        	lblDeviceID.setText(gwReg.myDeviceID(this));
        
        // The PopupWindow is created once and later calls only swap in the new content; being
        // focusable and touchable lets the registration field take input.
        if(windows == null)
        {
        	windows = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }
        else
        	windows.setContentView(layout);
        windows.setFocusable(true);
        windows.setTouchable(true);
        windows.setOutsideTouchable(true);
        // Showing is posted because onCreate calls this before the activity window is attached,
        // and showAtLocation needs an attached view.
        layout.post(new Runnable() {
            public void run() {
            	windows.showAtLocation(mainview,Gravity.CENTER, 0, 0); // Place at center of the view
            }
        });
	}
	
	
	
	public void ShowPopupAgain(View v)
	{
		// Rebuilds the popup content through initiatePopupWindow.
		initiatePopupWindow(null);
		windows.showAtLocation(layout, Gravity.CENTER, 0, 0); // Place at center of the View
		
	}
	
	
	public void continueDemoversion(View v)
	{
		// Declining registration closes the popup and leaves the trial label showing.
		if(windows.isShowing())
			windows.dismiss();
		
		TextView lblTrial = (TextView)findViewById(R.id.lblT);
		lblTrial.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Makes the spinner to preselect a previous (or for other reason) selected person
	 * @param spin
	 * @param setTo
	 */
	private void setSelectionSpinnerPerson (Spinner spin,String setTo) 
	{
		// Scans the same list the adapter shows, so j equals the spinner position; the last match
		// wins, and with no match the selection is unchanged.
		for(int j=0; j<listPerson.size(); j++)
        {
			if(listPerson.get(j).equals(setTo)||
			   listPerson.get(j).equals(setTo))
				spin.setSelection(j);
        }
	}
	
	/**
	 * Makes the spinner to preselect a previous (or for other reason) selected route
	 * @param spin
	 * @param setTo
	 */
	private void setSelectionSpinnerRoute (Spinner spin,String setTo) 
	{
		// Same as the person version, using listRoute_name, which lines up with the spinner items
		// when routes come from the database.
		for(int j=0; j<listRoute_name.size(); j++)
        {
			if(listRoute_name.get(j).equals(setTo)||
			   listRoute_name.get(j).equals(setTo))
				spin.setSelection(j);
        }
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes through the same exit path, which closes the database.
		btnExit_OnClick(null);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean RetValue;
        // The back key is consumed here by returning true; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
            	DataBaseHelper.destroyInstance();
        		btnExit_OnClick(null);                
                RetValue = true;
                break;
            }
            default:
                RetValue = super.onKeyDown(keyCode, event);
                break;
        }
        return RetValue;
		
    }
	
	/**
	 * Close app...
	 * @param v
	 */
    public void btnExit_OnClick(View v)
	{		
		// The database helper is released before the activity finishes.
		DataBaseHelper.destroyInstance();
		finish();
		
		
	}

    
}
