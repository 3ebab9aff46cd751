package com.elnevio.security_tracking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.repository.UserRepository;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * Runs the app under Robolectric against the stand-ins in stubs/. The app keeps its state in
 * static fields, which outlive a test in Robolectric's sandbox, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startStandInsAndResetState() {
        StandIns.start();
        // the device's part: permissions the guard granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.USE_FINGERPRINT);
        UserRepository.currentUser = null;
        MainViewModel.qrPoints = new ArrayList<>();
        MainViewModel.locationPoints = new ArrayList<>();
        MainViewModel.regesteredLocations = new ArrayList<>();
        MainViewModel.index = -1;
        MainViewModel.tourId = -1;
        MainViewModel.fromLogin = false;
        MainViewModel.location = -1;
    }

    /** Runs the main looper until the condition holds (server answers arrive there). */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
