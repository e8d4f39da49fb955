/*
 * Shows and edits the stored details of one well, using the well, route and folder settings that
 * it reads from the shared preferences file "UserData" into static fields. onCreate loads those
 * settings first, then fills the form from a database row, and only after that attaches text
 * watchers. So only edits made after loading write Position, X_Coord and Y_Coord back at once and
 * raise the matching flag in modified1–modified4. The barcode field is set from the result of an
 * external scanner activity. GPS coordinates are set through the same easting and northing fields.
 * onPause writes the static fields back to preferences, and every navigation path starts another
 * activity and then finishes this one.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class gwInfo extends Activity {
	
	// Get and Save Data...
    final static String PREFS_NAME = "UserData";

	/**
	 * Static, so values loaded in InitializeActivity stay set for every instance in the same
	 * process and are what onPause writes back; Well_ID and RouteID are joined into SQL without
	 * quotes.
	 */
	static String Well_ID = "";
	static String Well_No = "";
	static String Well_No2 = "";
	static String dbpath = "";
	static String dbname = "";
	static String BackupFolder = "";
	static String GraphicFolder = "";
	static String RouteID = "";
	static String RouteName = "";
	static String PicMode = "";
	static String Person = "";
	/**
	 * -1 means no list position is known; InitializeActivity and onPause only copy values of 0 or
	 * more.
	 */
	static int listposition = -1;
	static int listposition_DoneOnly = -1;	
	static boolean showKeyboard = false;
	static boolean showPopup = false;	
	static boolean showNotDoneWells;
	static boolean inputWaterOnly = false;
	static String PIN = "";
	static String barcodeResult = "";
	
	int iWell_ID = -1;
	int iPerson_ID = -1;
	float fLevelVal = (float) 0.00;
	float fWellDepth = (float) 0.00;
	
	String strQuality = "";
	String strAttribute = "";
	String strComment = "";
	String strLevelValue = "";
	String strWellDepth = "";
	String strWellOpenState = "x";
	/**
	 * Four flag characters from the Wells.Modified column; modified1 is set to '1' by a barcode
	 * scan, modified2 by a Position edit, modified3 by an easting edit and modified4 by a northing
	 * edit.
	 */
	String modified = "0000";
	
	char modified1 = '0';
	char modified2 = '0';
	char modified3 = '0';
	char modified4 = '0';
	
	float fLastValue = (float) 0.00;
	float fTolerance = (float) 0.00;
	boolean saved = false;
	String strTiefenbezug = "";
	float fMaxMessTiefe = (float) 0.00;
	List<String> listMarker = new ArrayList<String>();
	List<String> listMarkerText = new ArrayList<String>();
	
	/**
	 * Computed once when the class loads and always ends in "/"; onPause stores it as the
	 * BackupFolder fallback.
	 */
	public final static String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.info);

        TextView lblWell_No = (TextView)findViewById(R.id.lblWell_No);
		
        // Must run before setInfoFields and isPicsourceAvailable, because both build their queries
        // or paths from Well_ID, RouteID and GraphicFolder.
        InitializeActivity();
 		lblWell_No.setText(Well_No + " " + Well_No2);
        // The form is filled before the watchers below are added, so these setText calls do not
        // write back to the database or set flags.
        setInfoFields();
        isPicsourceAvailable();
                
        EditText txtLocationInfo = (EditText) findViewById(R.id.txtLocationInfo);
        EditText txtEasting = (EditText) findViewById(R.id.txtEasting);
        EditText txtNorthing = (EditText) findViewById(R.id.txtNorthing);
        
        // afterTextChanged runs after every single edit, so each keystroke sends an UPDATE with
        // the whole current text.
        txtLocationInfo.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				// Single quotes are doubled so the text stays inside the SQL string literal
				String position = s.toString().replace("'", "''");
				DataBaseHelper.updateSQLQuery("Update Wells SET Position ='" + position + "' WHERE ID=" + Well_ID + ";");
				DataBaseHelper.updateSQLQuery("Update Wells SET Position ='" + position + "' WHERE ID=" + Well_ID + ";");
				modified2 = '1';				
			}
        });

        txtEasting.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {						
				// The text is bound as a parameter exactly as typed, without being parsed as a
				// number; an empty field stores an empty string.
				DataBaseHelper.updateSQLQuery("Update Wells SET X_Coord = ? WHERE ID = ?;", new Object[] { s.toString(), Well_ID });
				modified3 = '1';
			}
        });

        txtNorthing.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {						
				DataBaseHelper.updateSQLQuery("Update Wells SET Y_Coord = ? WHERE ID = ?;", new Object[] { s.toString(), Well_ID });
				modified4 = '1';
			}
        });	        
	}		

	/**
	 * Copies each saved value into its static field only if it passes InputChecker.isOk or, for
	 * list positions, is 0 or more; otherwise the static keeps whatever value it already held.
	 */
	private void InitializeActivity()
    {   	
		SharedPreferences settings;
		
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			
		if (settings != null)
		{									
			try
			{				
				// Each key is read twice, once to test it and once to store it.
				if (InputChecker.isOk(settings.getString("DBString", "")))
					dbpath = settings.getString("DBString", "");
				
				if (InputChecker.isOk(settings.getString("DBName", "")))
					dbname = settings.getString("DBName", "");

				if (InputChecker.isOk(settings.getString("BackupFolder", "")))
					BackupFolder = settings.getString("BackupFolder", "");

				if (InputChecker.isOk(settings.getString("GraphicFolder", "")))
					GraphicFolder = settings.getString("GraphicFolder", "");
				
				if (settings.getInt("ListPos", -1) >= 0)
					listposition = settings.getInt("ListPos", -1);
				
				if (settings.getInt("ListPosDoneOnly", -1) >= 0)
					listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
				
				if (InputChecker.isOk(settings.getString("RouteID", "")))
					RouteID = settings.getString("RouteID", "");
				
				if (InputChecker.isOk(settings.getString("RouteName", "")))
					RouteName = settings.getString("RouteName", "");
				
				// The default "-1" is tested by isOk like any stored value.
				if (InputChecker.isOk(settings.getString("Well_ID", "-1")))
					Well_ID = settings.getString("Well_ID", "-1");
				
				if (InputChecker.isOk(settings.getString("Well_No", "")))
					Well_No = settings.getString("Well_No", "");
				
				if (InputChecker.isOk(settings.getString("Well_No2", "")))
					Well_No2 = settings.getString("Well_No2", "");
				
				// Person
				if (InputChecker.isOk(settings.getString("Person", "")))
					Person = settings.getString("Person", "");			
			}
			catch (Exception e)
			{
				Log.e("InitializeActivity()", e.getMessage());
			}
		}
    }	
		
	// GET and SAVE DATA
	@Override
	protected void onPause()
	{
		// Runs whenever the activity leaves the foreground, including right after the camera and
		// exit buttons call finish, so the static state is saved before the next screen reads it.
		super.onPause();
		
		SharedPreferences settings;
		
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);				
		SharedPreferences.Editor editor = settings.edit();
		
		try
		{						
		 	if (editor != null)
		 	{
		 		
		 		// dbpath, Person, listposition, PIN, Well_ID and Well_No are written only when
		 		// valid, so an older stored value stays in place; DBName, BackupFolder, Well_No2
		 		// and PicMode are always written, with a fallback when not valid.
		 		if (InputChecker.isOk(dbpath))
		 			editor.putString("DBString", dbpath);
		 		
				if (InputChecker.isOk(dbname))
					editor.putString("DBName", dbname);
				else
					editor.putString("DBName", "");

				if (InputChecker.isOk(BackupFolder))
					editor.putString("BackupFolder", BackupFolder);
				else
					editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
				
				// Person
				if (InputChecker.isOk(Person))
					editor.putString("Person", Person);
				
				// List Position
				if (listposition >= 0)
					editor.putInt("ListPos", listposition);
				
				if (InputChecker.isOk(PIN))
					editor.putString("PIN", PIN);
				
		 		// Well ID
				if (InputChecker.isOk(Well_ID))
					editor.putString("Well_ID", Well_ID);
		 		
		 		// Well No
				if (InputChecker.isOk(Well_No))
					editor.putString("Well_No", Well_No);
		 		
				// External Well_No
				if (InputChecker.isOk(Well_No2))
					editor.putString("Well_No2", Well_No2);
				else
					editor.putString("Well_No2", "");

				// Unlike listposition, any value other than -1 is written here, negative ones
				// included.
				if (listposition_DoneOnly != -1)
					editor.putInt("ListPosDoneOnly", listposition_DoneOnly);

				// With no picture mode chosen, "Graphic1" is stored, the same value the first
				// camera button sets.
				if (InputChecker.isOk(PicMode))
					editor.putString("PicMode", PicMode);
				else
					editor.putString("PicMode", "Graphic1");
									
				// Commit all the changes into preferences file
				editor.commit();		
			}
		}
		catch (Exception e)
		{
			Log.e("onPause()", e.getMessage());
		}
	}
	
	/**
	 * PicMode is static, so the choice made here is what onPause saves under "PicMode".
	 */
	public void btnCameraMenu1_OnClick(View v)
	{						    	
    	Intent myIntent = new Intent(gwInfo.this, gwCamera.class);
    	PicMode = "Graphic1";
    	// Names the same component that the constructor above already set.
    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwCamera");         
        startActivity(myIntent);
        // Finishing removes this screen from the back stack; onPause saves the state as it closes.
        finish();
	}	
	
	public void btnCameraMenu2_OnClick(View v)
	{
		Intent myIntent = new Intent(gwInfo.this, gwCamera.class);   	
		PicMode = "Graphic2";
	    myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwCamera");         
	    startActivity(myIntent);
	    finish();
	}
	
	/**
	 * Leaves the site map button disabled unless the Graphic2 file for the current well exists
	 * under GraphicFolder.
	 */
	private void isPicsourceAvailable()
	{		
		try {
			String mCurrentPhotoPath = "";

			Button btnSiteMap = (Button)findViewById(R.id.btnSiteMap);		
			btnSiteMap.setEnabled(false);

			// The file name is joined straight onto GraphicFolder, so GraphicFolder "/pics/" and
			// name "a.jpg" give "/pics/a.jpg".
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT Graphic2 FROM Wells WHERE ID=" + Well_ID + ";");

			if (c != null) {

				if (c.moveToFirst()) {

					// If several rows come back, the last one with a valid name decides the path.
					do {

						if (InputChecker.isOk(c.getString(0)))
							mCurrentPhotoPath = GraphicFolder + c.getString(0);

					} while (c.moveToNext());
				}
				
				if (InputChecker.isOk(mCurrentPhotoPath)) {
					
					File file = new File(mCurrentPhotoPath);

					// A name stored in the database whose file has been deleted keeps the button
					// disabled.
					if (file.exists()) {
						btnSiteMap.setEnabled(true);
						btnSiteMap.setTextColor(Color.WHITE);
					}
				}
				c.close();
			}		
		}
		catch (Exception e) {

			Log.e("gwInfo - isPicsourceAvailable()", e.getMessage());
		}
	}
	
    
    /**
     * Fills the read-only and editable fields from the current well's row, and the join with
     * Routes_Wells makes sure it comes only from the current route; if the well is not on that
     * route, no row comes back and the fields keep their layout text.
     */
    public void setInfoFields() {
    	
    	// Textfelder suchen
    	
    	TextView txtWellNo2 = (TextView)findViewById(R.id.txtWellNo2);
    	TextView txtAddName = (TextView)findViewById(R.id.txtAddName);
    	TextView txtLocationInfo = (TextView)findViewById(R.id.txtLocationInfo);
    	TextView txtAquifer = (TextView)findViewById(R.id.txtAquifer);    	 
    	TextView txtEasting = (TextView)findViewById(R.id.txtEasting);
    	TextView txtNorthing = (TextView)findViewById(R.id.txtNorthing);
    	TextView txtElev = (TextView)findViewById(R.id.txtElev);
    	TextView txtGroundlvl = (TextView)findViewById(R.id.txtGroundlvl);
    	TextView txtScreen1 = (TextView)findViewById(R.id.txtScreen1);    	
    	TextView txtScreen2 = (TextView)findViewById(R.id.txtScreen2);    	
    	TextView txtCasing1 = (TextView)findViewById(R.id.txtCasing1);    	
    	TextView txtCasing2 = (TextView)findViewById(R.id.txtCasing2);
    	TextView txtBarcodeInfo = (TextView)findViewById(R.id.txtBarcodeInfo);
    	        
    	// Schnell-Info aktualisieren
    
    	Cursor c = DataBaseHelper.executeSQLQuery("SELECT Well_No2, Well_Name, Position, Aquifer, X_Coord, Y_Coord, Z_MP, Z_Topo, FilterTop, FilterBottom, CasingDepth, CasingDiameter, Barcode, Modified FROM Wells w, Routes_Wells rw WHERE ID=" + Well_ID + " AND rw.Well_ID = w.ID AND rw.Route_ID=" + RouteID + ";");

    	if (c != null)
        {		
    		try
    		{
    			if (c.moveToFirst()) {
    		
                   do {
                       
                	   if(c.getString(0) != null)
                		   txtWellNo2.setText(c.getString(0));
                	   
                	   if(c.getString(1) != null)
                		   txtAddName.setText(c.getString(1));
                	   
                	   if(c.getString(2) != null)
                		   txtLocationInfo.setText(c.getString(2));
                	   
                	   if(c.getString(3) != null)
                		   txtAquifer.setText(c.getString(3));                	   
                	   
                	   // Read through getDouble, so a stored 8 shows as "8.0" and a stored "8.5"
                	   // shows as "8.5".
                	   if(c.getString(4) != null)
                		   txtEasting.setText(Double.toString(c.getDouble(4)));
                	   
                	   if(c.getString(5) != null)
                		   txtNorthing.setText(Double.toString(c.getDouble(5)));
                	   
                	   if(c.getString(6) != null)
                		   txtElev.setText(c.getString(6));
                	   
                	   if(c.getString(7) != null)
                		   txtGroundlvl.setText(c.getString(7));
                	   
                	   if(c.getString(8) != null)
                		   txtScreen1.setText(c.getString(8));
                	   
                	   if(c.getString(9) != null)
                		   txtScreen2.setText(c.getString(9));
                	   
                	   if(c.getString(10) != null)
                		   txtCasing1.setText(c.getString(10));
                	   
                	   if(c.getString(11) != null)
                		   txtCasing2.setText(c.getString(11));

                	   if(c.getString(12) != null)
                		   txtBarcodeInfo.setText(c.getString(12));
                	   
                	   // charAt(3) needs at least four characters; a shorter value throws, which
                	   // the catch below logs, and then the loop stops.
                	   if(c.getString(13) != null) {
                		   
                		   modified = c.getString(13);
                		   modified1 = modified.charAt(0);
                		   modified2 = modified.charAt(1);
                		   modified3 = modified.charAt(2);
                		   modified4 = modified.charAt(3);
                	   }

                   } while (c.moveToNext());
                  }
            }
            catch (Exception e)
            {
                Log.e("FillFieldsforEditMode() - gwValues", e.getMessage());
            }
    		// Closed outside the try, so the cursor is released even after a logged exception.
    		c.close();
        }   	
    }
    
    // GPS Position holen
    public void GetMyPosition(View v)
    {   	
    	// Takes the current GPS fix and stores it both in the form and in the well's row.
    	String lat="";
    	String lng="";
    	
    	// Gives six decimal places, for example 8.5 becomes "8.500000"; in a locale with a decimal
    	// comma that is "8,500000", and the replace calls below turn it into "8.500000" so that
    	// SQL reads it as a number.
    	DecimalFormat f = new DecimalFormat("#0.000000");

    	EditText txtEasting = (EditText) findViewById(R.id.txtEasting);
    	EditText txtNorthing = (EditText) findViewById(R.id.txtNorthing);
    	
        GPSTracker gps = new GPSTracker(this);
        
        // check if GPS enabled     
        if(gps.canGetLocation())
        {   
            lng = String.valueOf(f.format(gps.getLongitude()));
            lat = String.valueOf(f.format(gps.getLatitude())).replace(",", ".");
            
            lng = lng.replace(",", ".");             
            
            // These setText calls also fire the watchers from onCreate, which store the same
            // values and set modified3 and modified4 before the UPDATE below.
            txtEasting.setText(lng);
            txtNorthing.setText(lat);
            
    	    DataBaseHelper.updateSQLQuery("UPDATE Wells SET X_Coord=" + lng +", Y_Coord=" +
    	    		lat + " WHERE ID=" + Well_ID);     
        }
        else
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }
    
    /**
     * Shows a dialog that cannot be cancelled and whose only button just closes it.
     */
    public void notImplemented(View v)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Not implemented yet.")
    	       .setCancelable(false)
    	       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	            }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }

    // Barcodescanner Intent starten
    public void barcodeScan(View v)
    {
    	// Starts the ZXing scanner by its action string; request code 0 is how onActivityResult
    	// tells this result apart.
    	Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "UPC_A");
        startActivityForResult(intent, 0);

    }

    // Aufruf nach Scanvorgang
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only request code 0 (the barcode scan) is handled; other results are ignored.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                // Kept in a static field so the last scan outlives this instance; the field, the
                // Barcode column and modified1 are all updated together.
                barcodeResult = intent.getStringExtra("SCAN_RESULT");
                intent.getStringExtra("SCAN_RESULT_FORMAT");
            	
            	TextView txtBarcodeInfo = (TextView)findViewById(R.id.txtBarcodeInfo);
            	txtBarcodeInfo.setText(barcodeResult);
            	
            	// Single quotes are doubled so the text stays inside the SQL string literal
            	String barcode = (barcodeResult != null) ? barcodeResult.replace("'", "''") : null;
            	DataBaseHelper.updateSQLQuery("UPDATE Wells SET Barcode='" + barcode + "' WHERE  ID=" + Well_ID + ";");
            	modified1 = '1';
            }
            
            else if (resultCode == RESULT_CANCELED)
            {
                // A cancelled scan only shows a message and changes nothing.
                String error5 = getString(R.string.Prompt_barcode);
        		showDialogWithText(error5, false);
            }
        }
    }
    
	// Show popup message
	public void showDialogWithText(String element, boolean yesno)
	{
    	// Both versions cannot be cancelled and have empty button handlers, so any button only
    	// closes the dialog and the caller never learns which one was pressed.
    	if (yesno == false)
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
    
	/**
	 * Every way out of this screen, the back key included, opens the wells list and finishes this
	 * activity.
	 */
	public void btnExit_OnClick(View v)
	{				
        Intent myIntent = new Intent(gwInfo.this, gwWells.class);            
	    myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");         
	    startActivity(myIntent);
	    finish();		
	}
		
	// Back key
	@Override
	public void onBackPressed() 
	{
		// make sure back key is deaktivated
		btnExit_OnClick(null);
		
	    return;		    
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Only the back key is intercepted; every other key goes to the default Activity handling.
	    switch(keyCode)
	    { 
		    case KeyEvent.KEYCODE_BACK:
		    
		    	// make sure back key is deaktivated
		    	btnExit_OnClick(null);
		      
		    	// Returning true marks the back key as handled, so it leads only to the wells
		    	// list.
		    	return true;
		    	
		    default:
		    	
		    	return super.onKeyDown(keyCode, event);
		}
	}	
	
}
