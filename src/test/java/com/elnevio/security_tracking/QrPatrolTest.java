/*
 * Runs the QR patrol screen under Robolectric and answers the activities it starts with chosen
 * results. Scans come back in a SCAN_RESULT extra and photos as a thumbnail in the data extra. The
 * start button opens a tour on StandIns.patrolApi and enables scanning. Each valid new scan
 * advances MainViewModel.index and records a checkpoint, halfway a photo sheet blocks scanning
 * until a photo is sent, and the last point closes the tour.
 */
package com.elnevio.security_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

public class QrPatrolTest extends AppTestBase {

    /**
     * Waits for the point list's adapter so callers can count its rows at once.
     */
    private QrScannerActivity openPatrol() {
        signIn("ravi", "1234");
        QrScannerActivity patrol = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        RecyclerView points = patrol.findViewById(R.id.activity_patrol_recyclerview);
        await(() -> points.getAdapter() != null);
        return patrol;
    }

    /** The scanner app returns the code it read. */
    private void scan(QrScannerActivity patrol, String code) {
        patrol.findViewById(R.id.scanner_button).performClick();
        // The intent the scanner button started is answered with RESULT_OK and the code in
        // SCAN_RESULT, as a scanner app would.
        Intent scanner = shadowOf(patrol).getNextStartedActivity();
        shadowOf(patrol).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void guardScansEveryPointSendsOnePhotoAndTheTourCloses() {
        QrScannerActivity patrol = openPatrol();
        assertEquals(4, ((RecyclerView) patrol.findViewById(R.id.activity_patrol_recyclerview)).getAdapter().getItemCount());
        View scanner = patrol.findViewById(R.id.scanner_button);
        // Scanning stays off until a tour is started.
        assertFalse(scanner.isEnabled());
        patrol.findViewById(R.id.activity_patrol_start_button).performClick();
        await(scanner::isEnabled);
        int tourId = MainViewModel.tourId;
        // The stub keys tours by id, so the id the app holds must be one the stub opened.
        assertTrue(StandIns.patrolApi.tours.containsKey(tourId));

        scan(patrol, "HD-QR-201");
        // This code is refused with a toast and does not count, as the index of 1 below shows.
        assertTrue(ShadowToast.showedToast("Invalid QR Code"));
        // Counting first lets the wait find the one new checkpoint at that index.
        int checkpoints = StandIns.patrolApi.checkpoints.size();
        scan(patrol, "NG-QR-101");
        // Scanning the same code again does not move the index past 1.
        scan(patrol, "NG-QR-101");
        assertEquals(1, MainViewModel.index);
        await(() -> StandIns.patrolApi.checkpoints.size() == checkpoints + 1);
        // The stub stores the matched point's qrcode_id, so the app must send 101 for NG-QR-101.
        assertEquals("101", StandIns.patrolApi.checkpoints.get(checkpoints).get("app_checkpoint_qrcode_id").getAsString());

        // halfway (2 of 4): the photo sheet opens and scanning waits for the photo
        scan(patrol, "NG-QR-102");
        View sheet = patrol.findViewById(R.id.bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Scanning stays off while the sheet is open.
        assertFalse(scanner.isEnabled());
        // Send with no photo yet leaves the sheet open
        patrol.findViewById(R.id.send_button).performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // The refused Send leaves the button usable for a second try.
        assertTrue(patrol.findViewById(R.id.send_button).isEnabled());
        takePhoto(patrol);
        int images = StandIns.patrolApi.images.size();
        patrol.findViewById(R.id.send_button).performClick();
        await(() -> StandIns.patrolApi.images.size() == images + 1);
        assertEquals(tourId, StandIns.patrolApi.images.get(images).get("tour_id").getAsInt());
        // The stub gives a size only to a multipart upload, so this also checks the upload form
        // and that the thumbnail's bytes arrived.
        assertTrue(StandIns.patrolApi.images.get(images).get("size").getAsInt() > 0);
        assertEquals(View.GONE, sheet.getVisibility());
        // Sending the photo turns scanning back on.
        assertTrue(scanner.isEnabled());

        scan(patrol, "NG-QR-103");
        scan(patrol, "NG-QR-104");
        // The fourth scan is the last point, so the tour closes on the stub.
        await(() -> StandIns.patrolApi.tours.get(tourId).get("closed").getAsBoolean());
        assertEquals("Patrol Completed", ((TextView) patrol.findViewById(R.id.activity_patrol_success_message)).getText().toString());
        // On completion a logout confirmation is also shown.
        assertEquals("Are you sure you want to Logout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Button refresh = patrol.findViewById(R.id.activity_patrol_start_button);
        assertEquals("Refresh", refresh.getText().toString());
        refresh.performClick();
        // Here Refresh leads to SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(patrol).getNextStartedActivity().getComponent().getClassName());
    }

    /** The camera app returns its thumbnail. */
    private void takePhoto(QrScannerActivity patrol) {
        patrol.findViewById(R.id.add_photo).performClick();
        Intent camera = shadowOf(patrol).getNextStartedActivity();
        // Without EXTRA_OUTPUT, a camera app returns a small bitmap in the data extra, so a 40x30
        // one is returned here.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(patrol).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    @Test
    public void aRefusedPhotoReopensTheSheetWithItsTone() {
        QrScannerActivity patrol = openPatrol();
        // as on a device, a call in the wrong state puts the player into its error state
        shadowOf(patrol.song).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        patrol.findViewById(R.id.activity_patrol_start_button).performClick();
        await(() -> MainViewModel.tourId > 0);
        scan(patrol, "NG-QR-101");
        scan(patrol, "NG-QR-102");
        takePhoto(patrol);
        // the server has closed the tour, so it refuses the photo
        StandIns.patrolApi.tours.get(MainViewModel.tourId).addProperty("closed", true);
        // The stub refuses any upload for a closed tour with 409.
        patrol.findViewById(R.id.send_button).performClick();
        View sheet = patrol.findViewById(R.id.bottom_sheet);
        // Send hides the sheet at once, and the refusal then brings it back.
        assertEquals(View.GONE, sheet.getVisibility());
        await(() -> sheet.getVisibility() == View.VISIBLE);
        // The tone plays on the refusal. With EMULATE, a player call made in the wrong state would
        // leave the player in its error state and this check would fail.
        assertTrue(patrol.song.isPlaying());
    }

    @Test
    public void callButtonListsTheBranchContactsAndDials() {
        QrScannerActivity patrol = openPatrol();
        patrol.findViewById(R.id.activity_patrol_emergency_call).performClick();
        // The dialog appears only after the fragment transaction runs, so the test waits for its
        // tag.
        await(() -> patrol.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) patrol.getSupportFragmentManager().findFragmentByTag("dialog");
        // The contact list is found by walking the dialog's view tree rather than by id.
        RecyclerView contacts = findRecycler(dialog.getDialog().getWindow().getDecorView());
        // Waiting for the second holder means both rows are laid out.
        await(() -> contacts.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, contacts.getAdapter().getItemCount());
        View first = contacts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Priya Nair", ((TextView) first.findViewById(R.id.item_call_name)).getText().toString());
        first.findViewById(R.id.item_call_button).performClick();
        // Dialing starts an intent whose data is a tel: Uri of the contact's number.
        assertEquals("tel:5550101", shadowOf(patrol).getNextStartedActivity().getDataString());

        contacts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_call_button).performClick();
        // The second contact has no number, so the app toasts instead of dialing.
        assertEquals("No Mobile Number", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, the view itself
     * included, or null when the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void torchButtonTurnsTheTorchOnAndOff() throws Exception {
        QrScannerActivity patrol = openPatrol();
        CameraManager cameras = (CameraManager) patrol.getSystemService(Context.CAMERA_SERVICE);
        View torch = patrol.findViewById(R.id.activity_patrol_tourch_light_button);
        torch.performClick();
        // Each click toggles the torch on camera 0.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        torch.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void messageOnLaunchIsShown() {
        signIn("ravi", "1234");
        // The title and message extras are shown as an alert dialog as soon as the screen is set
        // up.
        Intent intent = new Intent(app, QrScannerActivity.class).putExtra("title", "Alert").putExtra("message", "Check the back gate");
        Robolectric.buildActivity(QrScannerActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("Check the back gate", shadowOf(dialog).getMessage().toString());
    }
}
