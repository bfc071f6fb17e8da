package com.drarivel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.drarivel.utils.Constants;

/**
 * Writes each location fix into Constants.currentLatitude and currentLongitude while it runs.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                mLocationManager.requestLocationUpdates(provider, 1000, 0, this);
            } catch (SecurityException e) {
                // Location permission not granted: registration goes on with the last known values.
                stopSelf();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Constants.currentLatitude = location.getLatitude();
        Constants.currentLongitude = location.getLongitude();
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
