/*
 * Shared Robolectric setup for the app tests. Before each test it runs StandIns.start, resets the
 * user and the MainViewModel statics, and gives the emulated device granted permissions, a camera
 * with a flash, an app that handles image capture, and media durations. signIn logs a user in
 * through the app's own repository and session code. await drives the main looper until
 * asynchronous answers have arrived.
 */
package com.elnevio.security_tracking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.ViewModel.BaseViewModel;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.User;
import com.elnevio.security_tracking.repository.UserRepository;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * Runs the app under Robolectric against the stand-ins in stubs/. The app keeps its state in
 * static fields, which outlive a test in Robolectric's sandbox, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Application app;

    @Before
    public void startStandInsAndResetState() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        UserRepository.currentUser = null;
        MainViewModel.qrPoints = new ArrayList<>();
        MainViewModel.locationPoints = new ArrayList<>();
        MainViewModel.regesteredLocations = new ArrayList<>();
        // -1 leaves no checkpoint selected, so ForegroundService measures no distance until a
        // patrol sets an index.
        MainViewModel.index = -1;
        MainViewModel.tourId = -1;
        MainViewModel.fromLogin = false;
        MainViewModel.location = -1;

        // the device's part: granted permissions, a camera with a flash, a camera app, the tone's file
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera id 0 with default characteristics gives camera2 code one camera to open.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that a capture intent resolves during
        // the test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Every media source reports a fixed duration and no preparation delay, so players prepare
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Signs the guard in through the app's repository and stores the session, as LoginActivity does. */
    User signIn(String loginName, String password) {
        // validateUser answers asynchronously through LiveData, so the value is awaited before it
        // is read.
        LiveData<Result<User>> result = FactoryMethods.getUserRepository().validateUser(loginName, password, app);
        await(() -> result.getValue() != null);
        // Stores the user in UserRepository.currentUser and in the saved session, where the
        // screens look for it.
        new BaseViewModel().setCurrentUser(app, result.getValue().getData());
        return result.getValue().getData();
    }

    /** Runs the main looper until the condition holds (server answers arrive there). */
    static void await(BooleanSupplier condition) {
        // Ten-second limit, measured in wall-clock time because the answers come from other
        // threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs everything posted to the main looper, then sleeps 20 ms so that
            // background work can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs work posted after the condition became true. await(() -> true) relies
        // on this alone to flush the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
