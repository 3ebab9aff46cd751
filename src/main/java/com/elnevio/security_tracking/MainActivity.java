/*
 * Supervisor screen host that connects GPS to a shared view model and swaps screens on its
 * navigation events. onCreate fetches MainViewModel and the LocationManager, subscribes to the
 * view model's navigation LiveData, shows the fingerprint step, then starts GPS updates, first
 * asking for ACCESS_FINE_LOCATION if it is not granted. Each fix goes through locationListener
 * into MainViewModel.setLocation. Each navigation event either replaces the fragment in
 * main_container or starts PatrolActivity. Updates are removed again in onDestroy.
 */
package com.elnevio.security_tracking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.elnevio.security_tracking.dependency.Screen;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.fragments.FingerPrintFragment;
import com.elnevio.security_tracking.fragments.LandMarksFragment;

/**
 * Supervisor's screen: a fingerprint opens LandMarksFragment, which takes its points from the GPS
 * fixes this activity posts to MainViewModel.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tags the permission request so that onRequestPermissionsResult can recognise its answer; any
     * distinct int would serve.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 124;

    MainViewModel mainViewModel;
    private LocationManager locationManager;

    /**
     * Only onLocationChanged does work. The status and provider callbacks are left empty, so a
     * disabled GPS simply stops delivering fixes.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mainViewModel.setLocation(location);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before setListener and requestLocation, which use mainViewModel and
        // locationManager.
        inject();
        setListener();
        showFragment(new FingerPrintFragment());
        requestLocation();
    }

    private void inject() {
        // Scoped to this activity, so the same instance outlives configuration changes.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    private void setListener() {
        mainViewModel.getNavigation().observe(this, new Observer<Screen>() {
            @Override
            public void onChanged(Screen screen) {
                switch (screen) {
                    case ADD_LANDMARKS:
                        showFragment(new LandMarksFragment());
                        break;
                    case PATROL_ACTIVITY:
                        startActivity(new Intent(MainActivity.this, PatrolActivity.class));
                        break;
                }
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in main_container and adds nothing to the back
        // stack, so Back leaves the activity rather than returning to the fingerprint step.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void requestLocation() {
        // Without the permission, the request is fired and the method returns.
        // onRequestPermissionsResult calls it again once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        // A minimum time and distance of zero ask for every GPS fix. The main looper makes
        // onLocationChanged run on the UI thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result from a cancelled dialog, leaves GPS off for the rest of
        // this activity's life.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so that fixes stop reaching the view model once the activity is
        // gone.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
}
