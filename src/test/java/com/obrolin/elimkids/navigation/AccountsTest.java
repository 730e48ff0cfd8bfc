/*
 * Checks logging in, the drawer's account header with several accounts, and logging out. header
 * reaches the drawer library's AccountHeader by reading two of its private fields. pick chooses an
 * entry by its visible text, as a tap would. savedToken reads the api token the app keeps in
 * shared preferences. Switching profiles replaces that token, and logging out clears it.
 */
package com.obrolin.elimkids.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.obrolin.elimkids.HostedTest;
import com.obrolin.elimkids.login.LoginActivity;
import com.obrolin.elimkids.news.ImageViewerActivity;

import host.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountsTest extends HostedTest {

    static AccountHeader header(Activity_Accounts dashboard) {
        // Reads the library's private fields by name, so renaming them in the drawer library makes
        // this throw.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(dashboard.result, "mDrawerBuilder"), "mAccountHeader");
    }

    /**
     * Taps the header's entry with this text, as a user picks a profile or "Add Account".
     */
    static void pick(Activity_Accounts dashboard, String text) {
        for (IProfile profile : header(dashboard).getProfiles()) {
            // Account profiles show the student's name in the email slot, while the "Add Account"
            // entry has no email and is matched by its name.
            String shown = profile.getEmail() != null ? profile.getEmail().getText().toString() : profile.getName().getText().toString();
            if (shown.equals(text)) {
                // Passing true fires the header's listener, so the app reacts as it would to a
                // tap.
                header(dashboard).setActiveProfile(profile, true);
                return;
            }
        }
        throw new AssertionError("no header entry " + text);
    }

    String savedToken() {
        // The default of "" lets a cleared token read as empty, which the log-out test checks for.
        return app.getSharedPreferences("apiToken", 0).getString("apiToken", "");
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity screen = login("anita", "wrong");
        assertTrue(screen instanceof LoginActivity);
        // The login screen must not finish when the server refuses the password.
        assertFalse(screen.isFinishing());
        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLoginAddsAProfileAndSwitchingSavesItsToken() throws Exception {
        Activity_Accounts dashboard = (Activity_Accounts) login("anita", "anita123");
        assertEquals("Anita Sari", header(dashboard).getActiveProfile().getEmail().getText());
        assertEquals("tok-anita-7f3a", savedToken());

        pick(dashboard, "Add Account");
        // Picking "Add Account" finishes the dashboard; follow then starts the screen it asked
        // for.
        assertTrue(dashboard.isFinishing());
        dashboard = (Activity_Accounts) login(AndroidHost.follow(dashboard), "budi", "budi123");
        // Three entries: the two accounts plus "Add Account".
        assertEquals(3, header(dashboard).getProfiles().size());
        assertEquals("Budi Santoso", header(dashboard).getActiveProfile().getEmail().getText());

        pick(dashboard, "Anita Sari");
        // Switching back to the first account saves its token again.
        assertEquals("tok-anita-7f3a", savedToken());
    }

    @Test
    public void routineShowsTheStudentsRoutineImage() throws Exception {
        Activity_Accounts dashboard = (Activity_Accounts) login("budi", "budi123");
        // Drawer identifier 7 is the routine item; true fires its click listener.
        dashboard.result.setSelection(7, true);
        Activity routine = AndroidHost.follow(dashboard);
        assertTrue(routine instanceof ImageViewerActivity);
        assertEquals("Routine", routine.getTitle());
        // The image URL is specific to the logged-in student.
        assertEquals("http://localhost:8080/images/routine-budi.png", routine.getIntent().getStringExtra("img"));
    }

    @Test
    public void logOutLeavesTheOtherAccountAndTheLastLeadsToLogin() throws Exception {
        login("anita", "anita123");
        Activity_Accounts dashboard = (Activity_Accounts) login(AndroidHost.launch(LoginActivity.class), "budi", "budi123");

        // Identifier 17 logs out the active account, the second one, and the saved token is
        // cleared at once.
        dashboard.result.setSelection(17, true);
        assertEquals("", savedToken());
        dashboard = (Activity_Accounts) AndroidHost.follow(dashboard);
        // Two entries remain: the first account and "Add Account".
        assertEquals(2, header(dashboard).getProfiles().size());

        pick(dashboard, "Anita Sari");
        dashboard.result.setSelection(17, true);
        // Logging out the only remaining account leads to the login screen instead of a dashboard.
        assertTrue(AndroidHost.follow(dashboard) instanceof LoginActivity);
    }
}
