/*
 * Location-tracking service that walks a guard through MainViewModel.regesteredLocations one
 * checkpoint at a time. A binder hands the bound caller this instance. requestLocationUpdates
 * records the tracking flag in Utils, starts the service and registers for every GPS fix;
 * removeLocationUpdates undoes all three. Each fix updates Utils.currentPosition and
 * Utils.locationDistance from the static checkpoint index, advances that index once the guard is
 * close enough, and is then sent out as a local broadcast.
 */
package com.elnevio.security_tracking.dependency;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.RegesteredLocation;

/**
 * Follows GPS fixes during a location patrol. PatrolActivity binds it; requestLocationUpdates also
 * starts it, so tracking outlives the binding. Each fix is measured against the checkpoint at
 * MainViewModel.index and broadcast to PatrolActivity.
 */
public class ForegroundService extends Service {

    /**
     * Action and extra key that a receiver must use to pick up the fixes sent by onNewLocation.
     */
    private static final String ACTION_BROADCAST = "com.elnevio.forgroundservice.broadcast";
    private static final String EXTRA_LOCATION = "com.elnevio.forgroundservice.location";
    // A checkpoint counts as reached under this many metres.
    private static final double REACHED_DISTANCE = 2;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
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
    };

    /**
     * Works only for in-process binding: getService returns the live service object, so the caller
     * invokes its methods directly.
     */
    public class LocalBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // A stop through stopService ends the GPS updates as well.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
        Utils.setRequestingLocationUpdates(this, true);
        // Starting the already bound service keeps it running after the last client unbinds, until
        // removeLocationUpdates calls stopSelf.
        startService(new Intent(getApplicationContext(), ForegroundService.class));
        // PatrolActivity asks for ACCESS_FINE_LOCATION when it opens.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates() {
        locationManager.removeUpdates(locationListener);
        Utils.setRequestingLocationUpdates(this, false);
        // stopSelf ends the started state; onDestroy runs once no client is still bound.
        stopSelf();
    }

    private void onNewLocation(Location location) {
        int index = MainViewModel.index;
        // An index of -1 (no patrol started), or one past the last checkpoint, skips the
        // measurement, but the fix is still broadcast.
        if (index >= 0 && index < MainViewModel.regesteredLocations.size()) {
            RegesteredLocation checkpoint = MainViewModel.regesteredLocations.get(index);
            Location target = new Location(LocationManager.GPS_PROVIDER);
            target.setLatitude(checkpoint.slatitude);
            target.setLongitude(checkpoint.slongitude);
            // Recorded before the increment, so it names the checkpoint this distance was measured
            // to.
            Utils.currentPosition = index;
            Utils.locationDistance = location.distanceTo(target);
            // For example, a fix 1.4 m from checkpoint 0 stores 1.4 and moves the index to 1, so
            // the next fix is measured against checkpoint 1. At 2.0 m or more the index stays
            // where it is.
            if (Utils.locationDistance < REACHED_DISTANCE) {
                MainViewModel.index++;
            }
        }
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        // LocalBroadcastManager keeps the broadcast inside this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
