/*
 * Tests for the home screen, logout, password change and the info dialog. Each test drives real
 * activities on the shared setup and checks the results on screen, in stored preferences and in
 * what StandIns.patrolApi recorded. Store version checks run against a short-lived StorePageStub
 * whose listed version is chosen per case.
 */
package com.elnevio.security_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.fragments.InfoDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.StorePageStub;

public class HomeTest extends AppTestBase {

    @Test
    public void homeLoadsTheBranchPointsAndOpensTheQrPatrol() {
        // The session must be stored before RootActivity is built, because the home screen loads
        // the signed-in user's branch points.
        signIn("ravi", "1234");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The checkpoints arrive asynchronously; the test expects three for ravi's branch.
        await(() -> MainViewModel.regesteredLocations.size() == 3);
        assertEquals(12.9716, MainViewModel.regesteredLocations.get(0).slatitude, 1e-9);
        // the store shows the app's own version: no update prompt
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A first Back press only warns with a toast and keeps the activity open.
        root.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());

        assertTrue(root.findViewById(R.id.activity_root_location_cardview).isEnabled());
        root.findViewById(R.id.activity_root_location_cardview).performClick();
        // getNextStartedActivity removes the intent it returns, so the following check sees only
        // the start from the QR card.
        assertEquals(PatrolActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.activity_root_qr_cardview).performClick();
        assertEquals(QrScannerActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens home while the store lists the given version. */
    private RootActivity homeWithStoreVersion(String version) throws Exception {
        StorePageStub store = new StorePageStub(version);
        // The property is swapped in only for the build. The finally block restores the default
        // page and stops this one before the test inspects the dialog.
        System.setProperty("store.url", store.url());
        try {
            return Robolectric.buildActivity(RootActivity.class).setup().get();
        } finally {
            System.setProperty("store.url", StandIns.storePage.url());
            store.stop();
        }
    }

    @Test
    public void newerStoreVersionAsksForAnUpdate() throws Exception {
        signIn("ravi", "1234");
        // 8.0 must count as newer than the installed version.
        RootActivity root = homeWithStoreVersion("8.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update your app", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flushes the main looper so that the work posted by the button click runs.
        await(() -> true);
        Intent store = shadowOf(root).getNextStartedActivity();
        // The update button opens the store listing for this package through a market URI.
        assertEquals("market://details?id=com.elnevio.security_tracking", store.getDataString());

        // versions compare part by part; a listing that is no version shows no prompt
        for (String newer : new String[]{"7.10", "7.5.1"}) {
            // Clears the previous case's dialog so that a missing prompt cannot pass on an old
            // one.
            ShadowAlertDialog.reset();
            homeWithStoreVersion(newer);
            assertEquals(newer, "Please update your app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        ShadowAlertDialog.reset();
        homeWithStoreVersion("Varies with device");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logOutClearsTheSessionAndOpensTheSupervisorScreen() {
        signIn("ravi", "1234");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Log out only asks for confirmation; nothing is cleared until the positive button is
        // clicked.
        shadowOf(root).clickMenuItem(R.id.log_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // The stored session keys are gone after the confirmation.
        assertNull(UtilityMethods.getLoggedInUser(root));
        assertEquals(MainActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each call builds a new ChangePasswordActivity, fills the three fields and presses submit,
     * then returns the activity for the checks.
     */
    private ChangePasswordActivity changePassword(String oldPassword, String newPassword, String confirm) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_change_password_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.activity_change_password_new_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.activity_change_password_confirm_password)).setText(confirm);
        ((Button) activity.findViewById(R.id.activity_change_password_submit_button)).performClick();
        return activity;
    }

    @Test
    public void changePasswordIsCheckedOnTheFormAndByTheServer() {
        signIn("anita", "5678");
        // An empty old password is reported as an error on that field.
        ChangePasswordActivity empty = changePassword("", "new1", "new1");
        assertEquals("Old password should not be empty",
                ((EditText) empty.findViewById(R.id.activity_change_password_old_password)).getError().toString());
        // Mismatched new and confirm passwords produce a toast instead.
        changePassword("5678", "new1", "new2");
        assertEquals("new password and confirm password not same", ShadowToast.getTextOfLatestToast());

        // Counting refusals first lets the test find this call's refusal by index, whatever
        // earlier tests left behind.
        int refusals = StandIns.patrolApi.refusals.size();
        ChangePasswordActivity wrongOld = changePassword("0000", "new1", "new1");
        await(() -> StandIns.patrolApi.refusals.size() > refusals);
        assertEquals("Old password is wrong", StandIns.patrolApi.refusals.get(refusals));
        // A refused change keeps the screen open and leaves the server password unchanged.
        assertFalse(wrongOld.isFinishing());
        assertEquals("5678", StandIns.patrolApi.user("anita").get("password").getAsString());

        ChangePasswordActivity changed = changePassword("5678", "new1", "new1");
        // A successful change finishes the screen, so the test awaits the finishing.
        await(changed::isFinishing);
        assertEquals("new1", StandIns.patrolApi.user("anita").get("password").getAsString());
        // Success also clears the stored session and sends the guard back to MultiLoginActivity to
        // log in again.
        assertNull(UtilityMethods.getLoggedInUser(changed));
        assertEquals(MultiLoginActivity.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoDialogShowsTheMessageWithOk() {
        // A plain framework Activity hosts the dialog because show is given the framework
        // FragmentManager from getFragmentManager.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        InfoDialogFragment.newInstance("Checkpoint saved").show(activity.getFragmentManager(), "info");
        // Runs the show transaction now so that the dialog exists when it is looked up.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Checkpoint saved", shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ok", ok.getText().toString());
        ok.performClick();
        await(() -> true);
        // Clicking Ok dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
