package com.gw.gwmobil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Position ueber GPS oder Netzwerk. canGetLocation sagt nur, ob einer der beiden Provider an ist;
 * ohne bekannte Position liefern getLatitude und getLongitude 0. Die Screens melden diese Instanz
 * selbst als LocationListener an (onResume) und ab (onPause).
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;
	public LocationManager locationManager;
	boolean canGetLocation = false;
	String provider = null;
	Location location = null;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	// GPS bevorzugt, sonst Netzwerk; die letzte bekannte Position des Providers gilt als aktuell
	private void getLocation() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		canGetLocation = provider != null;
		if (canGetLocation)
			location = locationManager.getLastKnownLocation(provider);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public String getProviderName() {
		return provider;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	// Dialog, der zu den Standort-Einstellungen fuehrt
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS-Info");
		alertDialog.setMessage(mContext.getString(R.string.gpsNotActivated));
		alertDialog.setPositiveButton(mContext.getString(R.string.gpsSettings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
