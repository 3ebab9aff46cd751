/*
 * Shows the splash layout, waits 500 ms, sets the static MainViewModel.fromLogin flag to false and
 * opens the QR scanner, finishing itself so back does not return here. The location helpers
 * observe the view model's cached location and remove all of this activity's observers on the
 * first value, so only one update is handled.
 */
package com.elnevio.security_tracking;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;

public class SplashActivity extends AppCompatActivity {

    MainViewModel mainViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        inject();
        navigateToPatrol();

    }

    private void navigateToPatrol() {

        try {
            // An interrupt only prints the trace; navigation still goes ahead.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MainViewModel.fromLogin = false;
        Intent intent = new Intent(SplashActivity.this, QrScannerActivity.class);
        startActivity(intent);
        finish();
    }

    private void inject() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }

    private void loadLocation() {
        mainViewModel.getCachedLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                removeLocationObserve();
            }
        });
    }

    private void removeLocationObserve() {
        mainViewModel.getCachedLocation().removeObservers(this);
    }
}
