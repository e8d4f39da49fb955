/*
 * A screen that follows the device position from the GPS provider and keeps the latest latitude
 * and longitude in fields. onCreate calls getLocation, which seeds the fields from the last known
 * GPS fix. It then registers a listener that sends each new fix through mostrarPosicion. onDestroy
 * unregisters that listener.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GPSLocationFinder extends Activity{

	private LocationManager locManager;
	private LocationListener locListener;			
	String provider = "";
	Criteria criteria = null;

	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;


	Location location;
	double latitude;
	double longitude;

	// Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		

		getLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The updates asked for in getLocation end with the screen.
		locManager.removeUpdates(locListener);
	}
	
	public boolean canGetLocation(){
		return this.canGetLocation;

	}

	private void getLocation() {

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		mostrarPosicion(loc);

		locListener = new LocationListener() {

			// Called when a new location is found by the GPS provider.
			public void onLocationChanged(Location location) {
				mostrarPosicion(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		};
		// minTime 30000 ms and minDistance 0; callbacks arrive on this activity's main thread.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locListener);
	}

	private void mostrarPosicion(Location loc) {
		// getLastKnownLocation returns null when there is no cached fix, and that case leaves the
		// fields unchanged; a fix is logged with an empty tag.
		if(loc != null)
		{
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			Log.i("", String.valueOf(loc.getLatitude()) + " - " + String.valueOf(loc.getLongitude()));
		}
	}

}
