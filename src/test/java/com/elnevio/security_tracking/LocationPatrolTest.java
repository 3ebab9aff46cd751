/*
 * Drives the GPS patrol under Robolectric by feeding simulated fixes to the LocationManager. A
 * supervisor, past a fingerprint check, sets and adds landmarks that must lie far enough apart and
 * submits them to the patrol API. A guard starts a tour, advances point by point as fixes arrive,
 * sends one photo when asked and sees the tour close. Progress is read through MainViewModel's
 * static fields and the records StandIns.patrolApi keeps, and one test sets those fields directly
 * to imitate a patrol already under way.
 */
package com.elnevio.security_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.adapter.PatrolAdapter;
import com.elnevio.security_tracking.dependency.ForegroundService;
import com.elnevio.security_tracking.dependency.Utils;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.fragments.LandMarksFragment;
import com.elnevio.security_tracking.models.RegesteredLocation;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubs.StandIns;

public class LocationPatrolTest extends AppTestBase {

    /** The device's GPS reports a fix. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered on this LocationManager, as a
        // GPS update would.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        await(() -> true);
    }

    /**
     * Set copies the current fix into the fields and Add then tries to keep it. Whether it was
     * kept is left to the caller's asserts.
     */
    private void setAndAdd(MainActivity main, double latitude, double longitude) {
        fix(latitude, longitude);
        main.findViewById(R.id.frag_land_marks_set_button).performClick();
        await(() -> true);
        main.findViewById(R.id.frag_land_marks_add_button).performClick();
    }

    /** The host binds PatrolActivity to the service it asks for. */
    private PatrolActivity openPatrol() {
        ForegroundService service = Robolectric.setupService(ForegroundService.class);
        Intent bind = new Intent(app, ForegroundService.class);
        // A bindService with an intent equal to bind now connects to this service's own binder. It
        // is registered before the activity is built, so a bind made while the activity starts
        // finds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ForegroundService.class), service.onBind(bind));
        return Robolectric.buildActivity(PatrolActivity.class).setup().get();
    }

    @Test
    public void supervisorRegistersLandmarksBehindAFingerprint() {
        signIn("joseph", "2468");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shadow.extract reaches Robolectric's shadow of the fingerprint service, whose fail and
        // succeed calls drive the callback the screen passed to authenticate.
        ShadowFingerprintManager fingerprint = Shadow.extract(main.getSystemService(FingerprintManager.class));
        fingerprint.authenticationFails();
        assertEquals("Fingerprint Authentication failed. Please try again.",
                ((TextView) main.findViewById(R.id.frag_finger_print_message)).getText().toString());
        fingerprint.authenticationSucceeds();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LandMarksFragment);

        fix(9.9312, 76.2673);
        main.findViewById(R.id.frag_land_marks_set_button).performClick();
        await(() -> true);
        // The latitude field holds the fix as text, so 9.9312 reads back unchanged.
        assertEquals("9.9312", ((EditText) main.findViewById(R.id.frag_land_marks_latitude)).getText().toString());
        Button add = main.findViewById(R.id.frag_land_marks_add_button);
        // Add is enabled only while the fields hold a point.
        assertTrue(add.isEnabled());
        add.performClick();
        // the fields are empty again until the next Set
        assertFalse(add.isEnabled());
        // about 10 m north of the first point: too short
        setAndAdd(main, 9.9312 + 0.00009, 76.2673);
        // The toast text must match exactly, trailing comma and space included.
        assertEquals("Distance is Too short, ", ShadowToast.getTextOfLatestToast());
        // The rejected point was not added, so only the first remains.
        assertEquals(1, MainViewModel.locationPoints.size());
        // about 30 m north: kept
        setAndAdd(main, 9.9312 + 0.00027, 76.2673);
        assertEquals(2, MainViewModel.locationPoints.size());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.frag_land_marks_recyclerview)).getAdapter().getItemCount());

        main.findViewById(R.id.frag_land_marks_submit_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it on the next line.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PatrolActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stub numbers a branch's points by its count so far. Index 1 is the second submitted
        // point with sno 2 only while branch 2 has no seeded points.
        JsonElement second = StandIns.patrolApi.registeredPoints(2).get(1);
        // The latitude went through JSON text and back, so it is compared within 1e-9.
        assertEquals(9.9312 + 0.00027, second.getAsJsonObject().get("tour_detail_latitude").getAsDouble(), 1e-9);
        assertEquals(2, second.getAsJsonObject().get("tour_detail_sno").getAsInt());
    }

    @Test
    public void guardWalksPastEveryPointSendsOnePhotoAndTheTourCloses() throws Exception {
        signIn("ravi", "1234");
        // Home loads the branch's registered points
        Robolectric.buildActivity(RootActivity.class).setup();
        await(() -> MainViewModel.regesteredLocations.size() == 3);
        PatrolActivity patrol = openPatrol();
        patrol.findViewById(R.id.activity_patrol_start_button).performClick();
        // The stub takes tour ids from a counter that starts at 1000, so any started tour passes
        // this wait.
        await(() -> MainViewModel.tourId > 0);
        int tourId = MainViewModel.tourId;

        // The test takes the first point to be at 12.9716, 77.5946, with the next two 0.0003
        // degrees of latitude apart northward. 0.0003 degrees is a little over 33 m, hence the
        // 33.dd text.
        fix(12.9716 - 0.0003, 77.5946);
        TextView meters = patrol.findViewById(R.id.activity_patrol_remaining_meters);
        assertTrue(meters.getText().toString().matches("33\\.\\d\\d Meters remaining to reach next checkpoint"));
        // The index counts the points reached so far.
        assertEquals(0, MainViewModel.index);

        // the first point is reached; with three points the photo is asked for here
        fix(12.9716, 77.5946);
        assertEquals(1, MainViewModel.index);
        View sheet = patrol.findViewById(R.id.bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // tracking pauses until the photo is sent
        fix(12.9719, 77.5946);
        // The fix sits on the second point, yet the index stays at 1.
        assertEquals(1, MainViewModel.index);
        // Send with no photo yet leaves the sheet open
        patrol.findViewById(R.id.send_button).performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());

        patrol.findViewById(R.id.add_photo).performClick();
        // The photo button starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT, so a camera writes the
        // file itself and returns no data. The test therefore writes a 60x60 PNG where the Uri
        // points and replies RESULT_OK with null.
        Intent camera = shadowOf(patrol).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is taken to lie in the app's external pictures folder under the Uri's last path
        // segment.
        File photo = new File(patrol.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(patrol).receiveResult(camera, Activity.RESULT_OK, null);
        // Counting first lets the wait below look for exactly one new image, found at that index.
        int images = StandIns.patrolApi.images.size();
        patrol.findViewById(R.id.send_button).performClick();
        await(() -> StandIns.patrolApi.images.size() == images + 1);
        assertEquals(tourId, StandIns.patrolApi.images.get(images).get("tour_id").getAsInt());
        assertEquals(View.GONE, sheet.getVisibility());

        // The same fix as before now advances the index, because tracking resumed once the photo
        // was sent.
        fix(12.9719, 77.5946);
        assertEquals(2, MainViewModel.index);
        fix(12.9722, 77.5946);
        // An index of 3 equals the number of points, so every point has been reached.
        assertEquals(3, MainViewModel.index);
        // Closing goes through the API, so the test waits for the stub's closed flag.
        await(() -> StandIns.patrolApi.tours.get(tourId).get("closed").getAsBoolean());
        assertEquals("Refresh", ((Button) patrol.findViewById(R.id.activity_patrol_start_button)).getText().toString());
        assertTrue(MainViewModel.regesteredLocations.get(2).isVerified);
        assertFalse(Utils.requestingLocationUpdates(app));

        patrol.findViewById(R.id.activity_patrol_start_button).performClick();
        // After completion the start button reads Refresh and starts LocationSplashActivity.
        assertEquals(LocationSplashActivity.class.getName(), shadowOf(patrol).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reopeningARunningPatrolShowsTheReachedPoints() {
        signIn("ravi", "1234");
        Robolectric.buildActivity(RootActivity.class).setup();
        await(() -> MainViewModel.regesteredLocations.size() == 3);
        // An index of 2 with the updates flag on imitates a patrol that reached two points before
        // the screen opened.
        MainViewModel.index = 2;
        Utils.setRequestingLocationUpdates(app, true);
        openPatrol();
        // The point just before the index shows as reached and the one at the index does not.
        assertTrue(MainViewModel.regesteredLocations.get(1).isVerified);
        assertFalse(MainViewModel.regesteredLocations.get(2).isVerified);

        // every point was reached while the screen was away: tracking ends
        MainViewModel.index = 3;
        // A fresh patrol screen built with index 3 finds every point reached.
        PatrolActivity done = openPatrol();
        assertEquals("Patrol Completed", ((TextView) done.findViewById(R.id.activity_patrol_remaining_meters)).getText().toString());
        assertFalse(Utils.requestingLocationUpdates(app));
    }

    @Test
    public void aRecycledRowShowsItsOwnPointsState() {
        RegesteredLocation reached = new RegesteredLocation();
        reached.isVerified = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatrolAdapter adapter = new PatrolAdapter(activity, Arrays.asList(reached, new RegesteredLocation()));
        PatrolAdapter.PatrolViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // The same holder is bound to the reached point and then rebound to the unreached one, as
        // recycling would do.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        ImageView box = holder.itemView.findViewById(R.id.item_and_marks_checkbox);
        // The check box must show unverifiedbox, so binding has to set the image for unreached
        // points too, not only for reached ones.
        assertEquals(R.drawable.unverifiedbox, shadowOf(box.getDrawable()).getCreatedFromResId());
    }
}
