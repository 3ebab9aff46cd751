/*
 * A splash screen that pauses for half a second, marks the launch as not coming from login by
 * clearing the shared MainViewModel.fromLogin flag, and opens PatrolActivity.
 */
package com.elnevio.security_tracking;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;

public class LocationSplashActivity extends AppCompatActivity {

    MainViewModel mainViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_splash);
        inject();
        navigateToPatrol();
    }

    private void  navigateToPatrol(){
        try {
            // Sleeps 500 ms on the thread running onCreate before starting the next screen.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // LoginActivity sets this shared static to true; clearing it here lets later screens tell
        // that this launch did not come from login.
        MainViewModel.fromLogin = false;
        Intent i = new Intent(this, PatrolActivity.class);
        startActivity(i);
        finish();
    }

    private void inject(){
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }

    private void loadLocation(){
        // Reacts to the first cached location only, because the handler removes every observer
        // this activity owns on that LiveData.
        mainViewModel.getCachedLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                removeLocationObserve();
            }
        });
    }

    private void removeLocationObserve(){
        mainViewModel.getCachedLocation().removeObservers(this);
    }
}
