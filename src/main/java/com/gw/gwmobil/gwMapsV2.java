/*
 * Shows the selected well of the current route on a Google map together with the route's other
 * wells, then returns to the well list. The selection and paths live in static fields.
 * InitializeActivity fills them from the UserData preferences before any query runs, because
 * Well_ID and RouteID are spliced into the SQL, and onPause writes them back. onCreate loads the
 * selected well's coordinates and last value. showMap then loads the other wells and adds all
 * markers, showing last values only when isVIP finds the person allowed to see them.
 */
package com.gw.gwmobil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class gwMapsV2 extends FragmentActivity 
{
	static final String PREFS_NAME = "UserData";
    /**
     * Used by onPause as the stored BackupFolder whenever the current one fails its check.
     */
    public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"; // Standard-Pfad
    /**
     * These fields are static, so they survive between instances of this activity and keep their
     * old values whenever a stored preference fails its check.
     */
    static String Well_ID = "";					// Well_ID
	static String Well_No = ""; 				// Well_No
	static String Well_No2 = ""; 			// Well_No2
	static String PIN = "";
	static String dbpath = ""; 						// DB-String
	static String dbname = ""; 						// DB-Name
	static String BackupFolder = "";
	static String GraphicFolder = "";
	static String RouteID = "";
	static String RouteName = "";
	static String Person = "";
	/**
	 * -1 means no stored position; only values of 0 or more are read back from preferences.
	 */
	static int listposition = -1;
	static float LastValue = 0;
	/**
	 * Coordinates of the selected well, X as longitude and Y as latitude; they keep their previous
	 * value until a row with both coordinates nonzero is read.
	 */
	static double getX = -1;
	static double getY = -1;
	static double cLng = -1;
	static double cLat = -1;
	static boolean showPopup = false;
	static boolean inputWaterOnly = false;
	static int listposition_DoneOnly = -1;
	static boolean showNotDoneWells = false;
	static boolean showKeyboard = false;
	public static Context context;
	String strLastValue = "";
	String strLastDate = "";
	/**
	 * Parallel lists with one entry per kept neighbouring well; entry i here belongs to slot i of
	 * getX2_inactive and getY2_inactive.
	 */
	ArrayList<String> Well_No_inactive = new ArrayList<String>();
	ArrayList<String> Well_No2_inactive = new ArrayList<String>();
	ArrayList<String> LastValue_inactive = new ArrayList<String>();
	ArrayList<String> LastDate_inactive = new ArrayList<String>();
	/**
	 * Sized to every row of the route query, but only the first Well_No_inactive.size() slots are
	 * filled.
	 */
	static double[] getX2_inactive;
	static double[] getY2_inactive;
	static double[] inactiveCoordsLat;
	static double[] inactiveCoordsLng;
	static LatLng inactiveLocation = null;
	static LatLng activeLocation = null;
	GoogleMap map;
	Marker inActiveMarker = null;
	Marker activeMarker = null;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.maps2);
      InitializeActivity();
      // If the fragment yields no map, nothing is loaded, drawn or given an info window adapter.
      map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
      if (map != null) {
			  // Must run before showMap, which reads getX, getY and strLastValue for the selected
			  // well's marker.
			  getDataForActiveMarkers();
    	  showMap();
      map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {    
			@Override
	        public View getInfoWindow(Marker marker) {
	          // Returning null keeps the default window frame and asks getInfoContents for the
	          // body.
	          return null;
	        }
			@Override
	        public View getInfoContents(Marker marker) {
				
	          // The body shows the marker title and the multi-line snippet built in showMap.
	          View popup=getLayoutInflater().inflate(R.layout.marker, null);
	          
	          TextView tv=(TextView)popup.findViewById(R.id.title);
	          tv.setText(marker.getTitle());
	          
	          tv=(TextView)popup.findViewById(R.id.snippet);
	          tv.setText(marker.getSnippet());
	
	          return popup;
			}
      });
      }
      
   }// onCreate

    public void btnSatellite(View v) {
    	map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }
    public void btnNormal(View v) {
    	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
    public void btnTerrain(View v) {
    	map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }
    
	/**
	 * Reads each key twice, once for the InputChecker.isOk test and once to assign it, so a
	 * missing or failing value leaves the static untouched. Integer positions are taken only when
	 * 0 or more. An exception is logged and the remaining keys are skipped.
	 */
	private void InitializeActivity()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			try {
				if (InputChecker.isOk(settings.getString("DBString", ""))) dbpath = settings.getString("DBString", "");
				if (InputChecker.isOk(settings.getString("DBName", ""))) dbname = settings.getString("DBName", "");
				if (InputChecker.isOk(settings.getString("BackupFolder", ""))) BackupFolder = settings.getString("BackupFolder", "");
				if (InputChecker.isOk(settings.getString("GraphicFolder", ""))) GraphicFolder = settings.getString("GraphicFolder", "");
				if ((settings.getInt("ListPos", -1)) >=  0) listposition = settings.getInt("ListPos", -1);
				if ((settings.getInt("ListPosDoneOnly", -1)) >=  0) listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
				if (InputChecker.isOk(settings.getString("RouteID", ""))) RouteID = settings.getString("RouteID", "");
				if (InputChecker.isOk(settings.getString("RouteName", ""))) RouteName = settings.getString("RouteName", "");
				if (InputChecker.isOk(settings.getString("Well_ID", "-1"))) Well_ID = settings.getString("Well_ID", "-1");
				if (InputChecker.isOk(settings.getString("Well_No", ""))) Well_No = settings.getString("Well_No", "");
				if (InputChecker.isOk(settings.getString("Well_No2", ""))) Well_No2 = settings.getString("Well_No2", "");
				if (InputChecker.isOk(settings.getString("Person", ""))) Person = settings.getString("Person", "");
			} catch(Exception e) {
				Log.e("InitializeActivity()", e.getMessage());
			}
        }
	}

	/**
	 * Mirrors InitializeActivity: a value that fails its check is not written, so the stored one
	 * stays. The exceptions are DBName and Well_No2, which are cleared, and BackupFolder, which
	 * falls back to EXTERNAL_BASE_PATH. commit writes synchronously.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		try {
			if (editor != null) {
				if (InputChecker.isOk(dbpath)) editor.putString("DBString", dbpath);
				if (InputChecker.isOk(dbname)) editor.putString("DBName", dbname);
					else editor.putString("DBName", "");
				if (InputChecker.isOk(BackupFolder)) editor.putString("BackupFolder", BackupFolder);
					else editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
				if (InputChecker.isOk(Person)) editor.putString("Person", Person);
				if (listposition >= 0) editor.putInt("ListPos", listposition);
				if (InputChecker.isOk(PIN)) editor.putString("PIN", PIN);
				if (InputChecker.isOk(Well_ID)) editor.putString("Well_ID", Well_ID);
				if (InputChecker.isOk(Well_No)) editor.putString("Well_No", Well_No);
				if (InputChecker.isOk(Well_No2)) editor.putString("Well_No2", Well_No2);
					else editor.putString("Well_No2", "");
				if (listposition_DoneOnly != -1) editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
					editor.commit();
			}
		} catch(Exception e) {
			Log.e("onPause()", e.getMessage());
		}
	}//onPause()
	
	/**
	 * Loads every other well on route RouteID that has both coordinates nonzero. i counts only
	 * kept rows, so slot i pairs with list entry i. With rows at (0,0) and (8.1,50.2), the second
	 * row lands in slot 0. Empty text columns become "" so the four lists stay aligned. An
	 * exception is logged and keeps whatever was already filled.
	 */
	private void getDataForInActiveMarkers()
	{
	    try {
		
			Cursor c = DataBaseHelper.executeSQLQuery("SELECT DISTINCT Well_No, Well_No2, X_Coord, Y_Coord, LastValue, LastDate " + "FROM Wells w, Routes_Wells rw, Routes r " + "WHERE r.Route_ID="
					+ RouteID + " " + "AND r.Route_ID = rw.Route_ID " + "AND w.ID <> " + Well_ID + " " + "AND w.ID = rw.Well_ID;");
			// x=getX, y=getY
			getX2_inactive = new double[c.getCount()];
			getY2_inactive = new double[c.getCount()];
	
			c.moveToFirst();
			int i = -1;
			while (!c.isAfterLast()) {
				if (c.getDouble(2) != 0 && c.getDouble(3) != 0) {
					i++;
					if (InputChecker.isOk(c.getString(0))) Well_No_inactive.add(c.getString(0)); else Well_No_inactive.add("");
					if (InputChecker.isOk(c.getString(1))) Well_No2_inactive.add(c.getString(1)); else Well_No2_inactive.add("");
					if (InputChecker.isOk(c.getString(4))) LastValue_inactive.add(c.getString(4)); else LastValue_inactive.add("");
					if (InputChecker.isOk(c.getString(5))) LastDate_inactive.add(c.getString(5)); else LastDate_inactive.add("");
					getX2_inactive[i] = c.getDouble(c.getColumnIndex("X_Coord"));
					getY2_inactive[i] = c.getDouble(c.getColumnIndex("Y_Coord"));
				}
				c.moveToNext();
			}
			c.close();
	    }
		catch(Exception e)
		{
			Log.e("UserData",e.getMessage(),null);
		}
	}
	/**
	 * Each matching row with nonzero coordinates overwrites the previous one, so the last such row
	 * wins. A LastValue of 0 or less turns into a no-value text. There is no catch here, so a
	 * query failure propagates to onCreate.
	 */
	private void getDataForActiveMarkers()
	{
		Cursor c = DataBaseHelper.executeSQLQuery("SELECT X_Coord, Y_Coord, LastValue, LastDate FROM Wells w, Routes_Wells rw WHERE ID=" + Well_ID + " AND rw.Well_ID = w.ID;"); // x=getX, y=getY

		c.moveToFirst();
		while (!c.isAfterLast()) {
			if (c.getFloat(0) != 0 && c.getFloat(1) != 0)
			{
				LastValue = c.getFloat(2);
				if (InputChecker.isOk(c.getString(3))) strLastDate = c.getString(3);
				if (LastValue <= 0) strLastValue = "Kein Wert vorhanden"; else strLastValue = "" + LastValue;
				getX = c.getFloat(0);
				getY = c.getFloat(1);
			}
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Adds the selected well's bubble marker and centers the camera on it at zoom 12. It then adds
	 * a bubble_gray marker for each other well. It fetches the other wells itself but relies on
	 * getDataForActiveMarkers having run. The format f gives six decimals, for example 50.1234567
	 * becomes 50.123457.
	 */
	public void showMap()
	{
		String well = getString(R.string.Well);
		String route = getString(R.string.Route);
		String lastvalue = getString(R.string.LastValue);
		String lat_y = getString(R.string.Lat_Y);
		String long_x = getString(R.string.Long_X);
		
		DecimalFormat f = new DecimalFormat("#0.000000");

		getDataForInActiveMarkers();
		try {
			// For a person without permission, the selected well's value is shown as N/A before
			// the snippet is built.
			if (!isVIP()) strLastValue = "N/A";
			activeLocation = new LatLng(getY, getX);

			// Dezimaltrennzeichen immer als Punkt anzeigen
			String lat_y_val = f.format(getY).toString();
			String long_x_val = f.format(getX).toString();
			lat_y_val = lat_y_val.replace(",", ".");
			long_x_val = long_x_val.replace(",", ".");


				activeMarker = map.addMarker(new MarkerOptions().position(activeLocation).title(well + ": " + Well_No).snippet(route + " " + RouteName
					+ "\n" + lastvalue + ": " + strLastValue + " (" + DataBaseHelper.convertDate(strLastDate, "") + ")\n"
					+ lat_y + ": " + lat_y_val + "\n" + long_x + ": " + long_x_val
					).icon(BitmapDescriptorFactory.fromResource(R.drawable.bubble)));

			map.moveCamera(CameraUpdateFactory.newLatLngZoom(activeLocation, 12));
		
			inactiveCoordsLng = getX2_inactive;
			inactiveCoordsLat = getY2_inactive;

			// Only the kept rows have entries in the lists; the arrays are sized to all rows.
			for (int i = 0; i < Well_No_inactive.size(); i++) {
				inactiveLocation = new LatLng(inactiveCoordsLat[i], inactiveCoordsLng[i]);
				
				// Allowed persons see each well's last value and six-decimal coordinates. Others
				// see N/A, a repeated well line and the coordinates as plain double text.
				if(isVIP())
	        		inActiveMarker = map.addMarker(new MarkerOptions()
	                	.position(inactiveLocation)
	                	.title(well + ": " + Well_No_inactive.get(i))
	                	  .snippet(route + " " + RouteName
										+ "\n" + lastvalue + ": " + LastValue_inactive.get(i) + " (" + DataBaseHelper.convertDate(LastDate_inactive.get(i), "") + ")\n"
	        								+ lat_y + ": " + f.format(inactiveCoordsLat[i])
	        								+ "\n"
											+ long_x + ": " + f.format(inactiveCoordsLng[i])
											)
	                	.icon(BitmapDescriptorFactory.fromResource(R.drawable.bubble_gray)));
				else
	        		inActiveMarker = map.addMarker(new MarkerOptions()
	                	.position(inactiveLocation)
	                	.title(well + ": " + Well_No_inactive.get(i))
	                	  .snippet(well + ": " + Well_No_inactive.get(i)
	        							+ "\n" + route + " " + RouteName
										+ "\n" + lastvalue + ": N/A" + " (" + DataBaseHelper.convertDate(LastDate_inactive.get(i), "") + ")\n"
	        								+ lat_y + ": " + inactiveCoordsLat[i]
	        								+ "\n"
											+ long_x + ": " + inactiveCoordsLng[i]
											)
	                	.icon(BitmapDescriptorFactory.fromResource(R.drawable.bubble_gray)));
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when Persons has a row named exactly Person with AllowSeeLastValue 'Y'. Single
	 * quotes are doubled so the literal stays intact, for example O'Neil becomes O''Neil. A null
	 * cursor or no row yields false.
	 */
	private boolean isVIP()
	{
		Cursor cTemp = DataBaseHelper.executeSQLQuery("SELECT PERSON_NAME FROM Persons WHERE PERSON_NAME = '" + Person.replace("'", "''") + "' AND AllowSeeLastValue = 'Y'");
		boolean vip = cTemp != null && cTemp.moveToFirst() && InputChecker.isOk(cTemp.getString(0)) && cTemp.getString(0).equals(Person);
		if (cTemp != null) cTemp.close();
		return vip;
	}
	/**
	 * Opens the well list and finishes, so this map is not kept beneath it; both forms of Back are
	 * routed here.
	 */
	public void btnExit_OnClick(View v)
	{
		Intent myIntent = new Intent(this, gwWells.class);
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");

	    startActivity(myIntent);
		finish();
	}
	@Override
    public void onBackPressed()
    {
        btnExit_OnClick(null);
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) 
    {
        // Returning true consumes Back so the default handling does not also run.
        switch(keycode) 
        {
            case KeyEvent.KEYCODE_BACK:
            	btnExit_OnClick(null);
            	return true;
        }
        return super.onKeyDown(keycode, e);
    }

    }// class
