/*
 * Shows the stored level readings for one well and lets the user delete one or open a chart.
 * onCreate first restores the static session values (database, route, well, person, list
 * positions, flags) from the "UserData" preferences. fillListView then queries the Levels table
 * into five parallel lists, and setgwAdapter binds them to the list. Clicking a row stores that
 * row's ID in DB_ID, which the delete dialog uses before it reloads the list. onPause writes the
 * static values back to the same preferences, and the exit, back and graph actions each start
 * another activity and finish this one.
 */
package com.gw.gwmobil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.steema.teechart.android.ChartView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class gwToDoList extends ListActivity {
	static final String PREFS_NAME 			= "UserData";
	static Map<Integer, String> parameter_map = new LinkedHashMap<Integer, String>();
	
	/**
	 * ID of the selected Levels row. onListItemClick sets it, each fillListView resets it to
	 * empty, and the delete statement uses it as its key.
	 */
	static String DB_ID					= "";
	static String Well_ID				= "";
	static String Well_No				= "";
	static String Well_No2				= "";
	
	static String dbpath 				= "";																		
	static String BackupFolder 			= "";
	static String GraphicFolder 		= "";
	static String RouteID 				= "";
	static String RouteName 			= "";
	static String dbname  				= "";
	static String Person				= "";
	
	/**
	 * Last edited list position, where -1 means none; onPause and InitializeActivity only handle
	 * values of zero or more.
	 */
	static int listposition  		 			= -1;
	/**
	 * onPause saves this whenever it is not -1, but InitializeActivity only restores it when it is
	 * zero or more, so a value such as -2 is written but never read back.
	 */
	static int listposition_DoneOnly			= -1;
	
	/**
	 * Storage root with a trailing slash; onPause writes it as the backup folder when BackupFolder
	 * fails InputChecker.
	 */
	public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	/**
	 * These four flags are restored with a default of false and written back unconditionally on
	 * every pause.
	 */
	static boolean showPopup			= false;
	static boolean showKeyboard			= false;
    static boolean inputWaterOnly		= false;
    static boolean showNotDoneWells		= false;
    
    
	ArrayAdapter<String> adapter;
	ArrayList<String> listSpinner = new ArrayList<String>();
	/**
	 * fillListView fills the four display lists and ListDB_ID in step, so index i in each refers
	 * to the same database row.
	 */
	ArrayList<String> ListLevelVal = new ArrayList<String>();
	ArrayList<String> ListLevelDate = new ArrayList<String>();
	ArrayList<String> ListQuality = new ArrayList<String>();
	ArrayList<String> ListLevelAttribute = new ArrayList<String>();
	ArrayList<String> ListDB_ID = new ArrayList<String>();
	
	gwArrayAdapter gwArrAdapter = null;
	private Cursor c = null;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.todolist);
        
        InitializeActivity();
        
        TextView lblWellValues = (TextView) findViewById(R.id.lblWellValues);
    	lblWellValues.setText(Well_No + " " + Well_No2);
        
        //IDs und Values
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, ListLevelVal);
        
		// The graph needs at least two readings: with 3 rows the button is enabled and white, with
		// 1 or 0 rows it is disabled and grey. If the query returns no cursor, neither the button
		// nor the adapter is touched.
		if(fillListView()){
			
			if(ListLevelVal.size()<=1){
    			Button btnTimeGraph = (Button) findViewById(R.id.btnTimeGraph);
    			btnTimeGraph.setEnabled(false); 
    			btnTimeGraph.setTextColor(Color.GRAY);
    		}else{
    			Button btnTimeGraph = (Button) findViewById(R.id.btnTimeGraph);
    			btnTimeGraph.setEnabled(true); 
    			btnTimeGraph.setTextColor(Color.WHITE);
    		}
    		
			setgwAdapter();
		}
		
		getListView().invalidate(); 
		getListView().refreshDrawableState(); 
		adapter.setNotifyOnChange(true);
		
    }

    /** Click on the delete button - asks before deleting the selected record */
	public void btnDeleteValue(View v) {
		
				// setCancelable(false) stops back or an outside tap from closing the dialog, so
				// the user must choose "Ja" or "Nein".
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			
    			builder.setMessage("Wollen Sie den Datensatz wirklich löschen?")
    					.setCancelable(false)
    			       .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
    					           public void onClick(DialogInterface dialog, int id) {
    					        	   // Removes the row held in DB_ID, then reloads, so the list,
    					        	   // the delete button and DB_ID match the table again.
    					        	   DataBaseHelper.updateSQLQuery( "DELETE FROM Levels WHERE ID ='" + DB_ID + "';" );
    					        	   if(fillListView()){
    									setgwAdapter();
    					        	   }
    					        	   Button btnTimeGraph = (Button) findViewById(R.id.btnTimeGraph);
    					        	   // Same rule as in onCreate: the graph is enabled only while
    					        	   // more than one reading remains.
    					        	   btnTimeGraph.setEnabled(ListLevelVal.size() > 1);
    					        	   btnTimeGraph.setTextColor(ListLevelVal.size() > 1 ? Color.WHITE : Color.GRAY);
    					        	   getListView().invalidate(); 
    					        	   getListView().refreshDrawableState(); 
    					           }
    					       })
    					.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
    						           // "Nein" only closes the dialog; nothing is changed.
    						           public void onClick(DialogInterface dialog, int id) {
    					           
    						           }
    					       });
    			
    			AlertDialog alert = builder.create();
    			alert.show();
    		
	}
	
	@Override
	protected void onPause(){
		super.onPause(); 

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try{
			if (editor != null) {
				// When InputChecker rejects a value, most keys keep whatever was stored before.
				// DBName and Well_No2 are instead cleared to an empty string, and BackupFolder
				// falls back to the storage root.
				if(InputChecker.isOk(dbpath)){		editor.putString("DBString", dbpath);}			
				if(InputChecker.isOk(dbname)){		editor.putString("DBName", dbname);}else{editor.putString("DBName", "");}
				if(InputChecker.isOk(BackupFolder)){editor.putString("BackupFolder", BackupFolder);}else{editor.putString("BackupFolder", EXTERNAL_BASE_PATH);}	// Exports sollen wenn leer ins Hauptverzeichnis	
				if(InputChecker.isOk(Person)){		editor.putString("Person", Person);}	// Namen wer heute misst
				if(listposition>=0){				editor.putInt("ListPos", listposition);}	// Die letztbearbeitete Position merken
				
				if(InputChecker.isOk(Well_ID)){	editor.putString("Well_ID", Well_ID);}
				if(InputChecker.isOk(Well_No)){	editor.putString("Well_No", Well_No);}
				if(InputChecker.isOk(Well_No2)){editor.putString("Well_No2", Well_No2);}else{editor.putString("Well_No2", "");}
				
				if(listposition_DoneOnly!=-1){	editor.putInt("ListPosDoneOnly", listposition_DoneOnly);}
				
				editor.putBoolean("showPopup", showPopup);				// Zum Neustart mit den gleichen Daten
				editor.putBoolean("showKeyboard", showKeyboard);
				editor.putBoolean("inputWaterOnly", inputWaterOnly);
				editor.putBoolean("showNotDoneWells", showNotDoneWells);
				
				// commit writes synchronously, so the values are stored before onPause returns.
				editor.commit();
			}
		}catch(Exception e){
			Log.e("onPause()", e.getMessage());
		}	
		
	}

	/**
	 * Restores only the keys listed here. A stored string is taken only when InputChecker
	 * accepts it, and a position only when it is zero or more. Otherwise the current static value
	 * stays.
	 */
	private void InitializeActivity(){
		// Gespeicherte Einstellungen laden
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null){
			try{
				if(InputChecker.isOk(settings.getString("DBString", ""))){dbpath = settings.getString("DBString", ""); }
				if(InputChecker.isOk(settings.getString("DBName", ""))){dbname = settings.getString("DBName", ""); }
				if(InputChecker.isOk(settings.getString("BackupFolder", ""))){BackupFolder = settings.getString("BackupFolder", ""); }
				if(InputChecker.isOk(settings.getString("GraphicFolder", ""))){GraphicFolder = settings.getString("GraphicFolder", ""); }	
				if(settings.getInt("ListPos", -1)>=0){listposition = settings.getInt("ListPos",-1); }	// Die letztbearbeitete Position merken
				if(settings.getInt("ListPosDoneOnly", -1)>=0){listposition_DoneOnly = settings.getInt("ListPosDoneOnly",-1); }	// Die letztbearbeitete Position merken
				if(InputChecker.isOk(settings.getString("RouteID", ""))){RouteID = settings.getString("RouteID", ""); }
				if(InputChecker.isOk(settings.getString("RouteName", ""))){RouteName = settings.getString("RouteName", ""); }
				// Unlike the other string keys, Well_ID defaults to "-1". Whether a missing key
				// replaces Well_ID therefore depends on how InputChecker judges "-1".
				if(InputChecker.isOk(settings.getString("Well_ID", "-1"))){Well_ID = settings.getString("Well_ID", "-1");}
				if(InputChecker.isOk(settings.getString("Well_No", ""))){Well_No = settings.getString("Well_No", "");}
				if(InputChecker.isOk(settings.getString("Well_No2", ""))){Well_No2 = settings.getString("Well_No2","");}
				if(InputChecker.isOk(settings.getString("Person", ""))){Person = settings.getString("Person", ""); }
				
				// The flags are assigned without any check, so a missing key resets each one to
				// false.
				showPopup = settings.getBoolean("showPopup", false);	// Zum Neustart mit den gleichen Daten
				showKeyboard = settings.getBoolean("showKeyboard", false);
				inputWaterOnly= settings.getBoolean("inputWaterOnly", false);
				showNotDoneWells = settings.getBoolean("showNotDoneWells", false);
				
			}catch(Exception e){
				Log.e("InitializeActivity()", e.getMessage());
			}	
		}		
	} 
	
	private void setgwAdapter() {
		// Builds a new adapter over the current lists; callers run this after a successful
		// fillListView, which replaces the list objects.
		gwArrAdapter = new gwArrayAdapter(this, ListLevelVal, ListLevelDate, ListQuality, ListLevelAttribute);
		setListAdapter(gwArrAdapter);
	}
	
	private boolean fillListView(){
		boolean ok = false;
		
		Button btnDel = (Button) findViewById(R.id.btnDeleteValue); 
		
		c = null;
		// RouteID and Well_ID are inserted unquoted into the WHERE clause, and the rows come
		// newest first by LevelDate.
		c = DataBaseHelper.executeSQLQuery(	"SELECT DISTINCT l.LevelVal, l.LevelDate, l.LevelQuality, l.LevelAttrib_ID, l.ID " + 
											"FROM Levels l, Routes r, Routes_Wells rw " + 
													" WHERE rw.Route_ID =" + RouteID + " and l.Well_ID =" + Well_ID + 		
														" order by leveldate desc; "
										  );
		
		// Fresh lists are created on every call instead of clearing the old ones; callers then
		// rebind them with setgwAdapter.
		ListLevelVal = new ArrayList<String>();
		ListLevelDate = new ArrayList<String>();
	    ListQuality = new ArrayList<String>();
	    ListLevelAttribute = new ArrayList<String>();
		ListDB_ID = new ArrayList<String>();
		// A row chosen before this reload is no longer selected.
		DB_ID = "";
		
		// Delete starts disabled and is only enabled below when at least one row was read.
		btnDel.setEnabled(false);	btnDel.setTextColor(Color.GRAY);
		
		if(c!=null){			
			// ok means a cursor came back, not that it had rows: an empty result still returns
			// true with empty lists.
			ok = true;
			// On an empty cursor isAfterLast is already true, so the loop adds nothing.
			c.moveToFirst();
			
			while(!c.isAfterLast()){
				ListLevelVal.add(c.getString(0));					  
				// Only the date column passes through DataBaseHelper.convertDate with the
				// "Messtabelle" argument; the other columns are kept as returned.
				ListLevelDate.add(DataBaseHelper.convertDate(c.getString(1),"Messtabelle"));		
				ListQuality.add(c.getString(2));
				ListLevelAttribute.add(c.getString(3));				
				ListDB_ID.add(c.getString(4));
				c.moveToNext();					
			}			
			c.close();
			
			if(!ListLevelVal.isEmpty()){
				btnDel.setEnabled(true);	btnDel.setTextColor(Color.WHITE);
			}
		
		}
		
		return ok;
	}

	/** Shows a hint for features that are not available */
	public void notImplemented(View v) {
		// Single-button notice; its Ok handler does nothing beyond closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("Not implemented yet.")
				.setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {}
				       });
		
		AlertDialog alert = builder.create();
		alert.show();		
	}
		
    /** Click on the graph button - opens the chart */
	public void btnGraph_OnClick(View v) {
		// The explicit class name starts ChartView within this app's package, and finish removes
		// this screen from the back stack.
		Intent myIntent = new Intent(this, ChartView.class);
        myIntent.setClassName("com.gw.gwmobil", "com.steema.teechart.android.ChartView");
    	startActivity (myIntent);
        finish();
    }	
	
	/** Click on a ListView - Selects and colors the current selected ListObject */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
	    // position serves as an index into ListDB_ID, which was built in the same row order as the
	    // lists given to the adapter.
	    DB_ID	= ListDB_ID.get(position); 	
		// Colors the selected ListItem
		getListView().setSelected(true);
		// The adapter receives the clicked index so it can mark that row.
		gwArrAdapter.setSelectedPosition(position);  
		getListView().invalidate(); 		
	}
	
    /** Click on the exit button - returns to the well list */
	public void btnExit_OnClick(View v) {
				// Starting gwWells and finishing here also runs onPause, which saves the current
				// state.
				Intent myIntent = new Intent(this, com.gw.gwmobil.gwWells.class);
				myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
        		startActivity (myIntent);
        		finish();
    }	
	
	@Override
    public void onBackPressed() { 	btnExit_OnClick(null);  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        // The back key is consumed here by returning true; all other keys get the default
	        // handling.
	        case KeyEvent.KEYCODE_BACK:
	        	btnExit_OnClick(null);	 
	            return true; 
	    }
	    return super.onKeyDown(keyCode, event);
	}	
			 
}
