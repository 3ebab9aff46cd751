/*
 * Signs a guard in through the real launch path. The launcher screen lists branches, a branch
 * click lists its guards, and a guard click starts LoginActivity, whose intent then builds the PIN
 * screen. Results are checked in the signed-in user UtilityMethods returns, in screens and toasts,
 * and in the records StandIns.logServer receives.
 */
package com.elnevio.security_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevio.security_tracking.dependency.UtilityMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

public class SignInTest extends AppTestBase {

    private Intent chooseGuard() {
        // The manifest's launch intent is passed in as a real launcher would pass it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MultiLoginActivity launch = Robolectric.buildActivity(MultiLoginActivity.class, launcher).setup().get();
        ListView branches = launch.findViewById(R.id.multi_login_branch_list);
        await(() -> branches.getAdapter() != null);
        assertEquals("North Gate", branches.getAdapter().getItem(0).toString());
        assertEquals("Harbour Depot", branches.getAdapter().getItem(1).toString());
        shadowOf(branches).performItemClick(0);
        ListView guards = launch.findViewById(R.id.multi_login_guard_list);
        await(() -> guards.getAdapter() != null);
        assertEquals(2, guards.getAdapter().getCount());
        assertEquals("Ravi Kumar", guards.getAdapter().getItem(0).toString());
        shadowOf(guards).performItemClick(0);
        // The started intent is returned rather than built, so the PIN screen gets whatever extras
        // the guard list put on it.
        Intent login = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private LoginActivity typePin(String pin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, chooseGuard()).setup().get();
        ((EditText) login.findViewById(R.id.login_text_username)).setText(pin);
        ((Button) login.findViewById(R.id.frag_login_button)).performClick();
        return login;
    }

    @Test
    public void guardSignsInWithPinAndHomeShowsBranchAndTitle() {
        // Counted first so that the record checked below is the first to arrive after this
        // sign-in.
        int logsBefore = StandIns.logServer.records.size();
        LoginActivity login = typePin("1234");
        // A successful sign-in finishes LoginActivity.
        await(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), home.getComponent().getClassName());
        // Night Guard is the user_title carried by the stub's login answer.
        assertEquals("Night Guard", UtilityMethods.getLoggedInUser(login).title);

        // RootActivity is built from the intent LoginActivity started.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, home).setup().get();
        assertEquals("North Gate", ((TextView) root.findViewById(R.id.activity_root_branch_name)).getText().toString());
        assertEquals("Night Guard", ((TextView) root.findViewById(R.id.activity_root_security_name)).getText().toString());
        // the sign-in's "Logged" record reaches the log server
        await(() -> StandIns.logServer.records.size() > logsBefore);
        assertEquals("Logged", StandIns.logServer.records.get(logsBefore).get("json").getAsString());
        assertEquals("11", StandIns.logServer.records.get(logsBefore).get("userId").getAsString());
    }

    @Test
    public void emptyPinIsAFieldError() {
        LoginActivity login = typePin("");
        // An empty PIN is caught on the field itself, and LoginActivity stays open.
        assertEquals("Please Enter Your PIN", ((EditText) login.findViewById(R.id.login_text_username)).getError().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPinShowsTheServersMessage() {
        LoginActivity login = typePin("0000");
        // Two toasts are expected. The stub refuses a wrong password with Wrong password, and the
        // app's own Invalid password must come last.
        await(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("Wrong password"));
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No user is stored after a refusal.
        assertNull(UtilityMethods.getLoggedInUser(login));
    }
}
