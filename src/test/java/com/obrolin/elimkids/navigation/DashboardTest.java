/*
 * Checks the dashboard a login leads to: its notice list, drawer, widget, push token registration,
 * update check, image slider and double back press. Each test starts from dashboard, which logs in
 * and then waits until every server request the app sent has been answered. Where a menu action
 * sends a new request, AndroidHost.until runs the main looper until the expected change shows or
 * ten seconds pass. Server answers come from data files that some tests rewrite with write before
 * the dashboard opens.
 */
package com.obrolin.elimkids.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.obrolin.elimkids.HostedTest;
import com.obrolin.elimkids.R;

import host.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class DashboardTest extends HostedTest {

    Activity_Accounts dashboard() throws Exception {
        Activity_Accounts dashboard = (Activity_Accounts) login("anita", "anita123");
        // Without settling, the notice list and widget could be read before their requests answer.
        AndroidHost.settle();
        return dashboard;
    }

    @Test
    public void opensWithDrawerNoticesAndWidgets() throws Exception {
        Activity_Accounts dashboard = dashboard();
        RecyclerView notices = dashboard.findViewById(R.id.recycler_view_notice);
        // The server's default data holds three notices.
        assertEquals(3, notices.getAdapter().getItemCount());
        // The host draws no frames, so the drawer's slide would not run: it opens without it.
        dashboard.result.getDrawerLayout().openDrawer(GravityCompat.START, false);
        assertTrue(dashboard.result.isDrawerOpen());
        // The header's account-switch arrow is a glyph of the drawer library's font, an asset of its AAR.
        dashboard.getAssets().open("fonts/materialdrawerfont-font-v5.0.0.ttf").close();
        // Widget id 0 is bound when the device boots, so any views here mean the app updated the
        // widget.
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(0));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        Activity_Accounts dashboard = dashboard();
        // The list leaves out 7, 15 and 17; 7 and 17 are the routine and log-out items covered in
        // the accounts tests.
        long[] items = {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 16, 18, 19, 20};
        for (long item : items) {
            dashboard.result.setSelection(item, true);
            // Taking the intent removes it, so the next item only finds the intent its own tap
            // started.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertNotNull("item " + item, opened);
            // Builds the screen straight from the intent instead of using follow, so the dashboard
            // stays the one the loop taps.
            Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            PrimaryDrawerItem drawerItem = (PrimaryDrawerItem) dashboard.result.getDrawerItem(item);
            // Each screen's title must equal the drawer item's name.
            assertEquals(drawerItem.getName().getText(), screen.getTitle());
        }
    }

    @Test
    public void pushTokenIsPostedWithTheSavedApiTokenAndKept() throws Exception {
        // The push token has to be in place before the dashboard asks Firebase for it.
        AndroidHost.issuePushToken("push-token-1");
        Activity_Accounts dashboard = dashboard();
        // Polls the server's token file until it maps the saved api token to the push token; a
        // failed read counts as not yet.
        assertTrue(AndroidHost.until(() -> {
            try {
                return read("tokens.json").contains("\"tok-anita-7f3a\": \"push-token-1\"");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        // The app also keeps the push token itself, under "token" in the "fcm_token" preferences.
        assertEquals("push-token-1", app.getSharedPreferences("fcm_token", 0).getString("token", null));

        // The notice screen's refresh sends the kept token to the school's token call.
        shadowOf(dashboard).clickMenuItem(R.id.refresh_tab);
        // The refresh's success shows only in the log under this tag, so the test polls the log.
        assertTrue(AndroidHost.until(() -> ShadowLog.getLogsForTag("RESPONSE TOKEN").stream()
                .anyMatch(log -> log.msg.contains("Token received"))));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // The server reports version code 2, and with the package as set up for the tests that is
        // treated as newer, so the update dialog opens on its own.
        write("school.json", "{'api_key': 'elim-school-key', 'version_code': '2', 'description': '<p>New</p>'}");
        Activity_Accounts dashboard = dashboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_later).performClick();
        assertFalse(dialog.isShowing());

        shadowOf(dashboard).clickMenuItem(R.id.check_update);
        // Waits for a dialog other than the dismissed one, which the menu check opens.
        AndroidHost.until(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_update).performClick();
        // follow would skip this store intent because it has no component, so it is read directly.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obrolin.elimkids", store.getDataString());
    }

    @Test
    public void olderServerVersionIsNoUpdate() throws Exception {
        // Raising the installed version code to 3 makes the server's 2 older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        write("school.json", "{'api_key': 'elim-school-key', 'version_code': '2', 'description': '<p>Old</p>'}");
        Activity_Accounts dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.check_update);
        assertTrue(AndroidHost.until(() -> texts(dashboard).contains("You have the latest version of Elim Kids app.")));
        // Settling lets any late answer finish, so the null that follows means no dialog was ever
        // shown.
        AndroidHost.settle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuCheckTellsLatestVersionOrNoInformation() throws Exception {
        Activity_Accounts dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.check_update);
        assertTrue(AndroidHost.until(() -> texts(dashboard).contains("You have the latest version of Elim Kids app.")));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // With the server stopped the check request fails, and the app shows its fallback message.
        AndroidHost.stopServer();
        shadowOf(dashboard).clickMenuItem(R.id.check_update);
        assertTrue(AndroidHost.until(() -> texts(dashboard).contains("Update information not available.")));
    }

    @Test
    public void refreshFillsTheSliderFromTheServer() throws Exception {
        Activity_Accounts dashboard = dashboard();
        // Before a refresh the slider may have no adapter at all, which counts as zero pages.
        assertEquals(0, dashboard.viewPager.getAdapter() == null ? 0 : dashboard.viewPager.getAdapter().getCount());
        shadowOf(dashboard).clickMenuItem(R.id.refresh_tab);
        // The refresh's answer fills both the pager and the IMAGES list with two images.
        assertTrue(AndroidHost.until(() -> dashboard.viewPager.getAdapter().getCount() == 2));
        assertEquals(2, dashboard.IMAGES.size());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        Activity_Accounts dashboard = dashboard();
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // The second press comes without any time passing, so it falls inside the two-second
        // window.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
