/*
 * Checks the notice list on the dashboard and on the notice screen. Notices fetched from the
 * server are stored in nBulletinDatabase. That stored copy is shown before a fetch, kept when a
 * fetch fails, and updated or trimmed by a fetch that succeeds. shows requires the adapter count
 * and the laid-out child count to equal the expected rows, so waiting on it also waits until the
 * rows are drawn. Each test changes the server's notice data with write, or takes the network
 * away, and then checks both the screen and the store.
 */
package com.obrolin.elimkids.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mikepenz.materialdrawer.Drawer;
import com.obrolin.elimkids.HostedTest;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.navigation.Activity_Accounts;

import host.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NoticeTest extends HostedTest {

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view_notice);
    }

    static boolean shows(Activity screen, int rows) {
        RecyclerView list = list(screen);
        // Checking the child count too means rows are bound and laid out before a test reads their
        // views.
        return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The dashboard after a login, its notice fragment done with its first fetch.
     */
    Activity_Accounts dashboard(int rows) throws Exception {
        Activity_Accounts dashboard = (Activity_Accounts) login("anita", "anita123");
        // Fails the test if the rows don't appear within AndroidHost.until's ten seconds.
        assertTrue(AndroidHost.until(() -> shows(dashboard, rows)));
        return dashboard;
    }

    /**
     * Taps the drawer's Notice item, as the user does.
     */
    static void tapNoticeItem(Activity_Accounts dashboard) {
        Drawer drawer = ReflectionHelpers.getField(dashboard, "result");
        // Item 1 is Notice; true fires its click listener as a tap would.
        drawer.setSelection(1, true);
    }

    Activity openNoticeScreen(Activity_Accounts dashboard) {
        tapNoticeItem(dashboard);
        return AndroidHost.follow(dashboard);
    }

    @Test
    public void firstOpenFetchesTheNoticesAndListsThem() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        // The first fetch stores all three notices.
        assertEquals(3, nBulletinDatabase.getInstance(app).getNotice().size());
        // Newest first: the notice updated 2026-12-10 is the last row.
        View row = list(dashboard).getChildAt(2);
        // The stored title starts in lower case, as in the data written by the next test, and is
        // shown with its first letter upper-cased.
        assertEquals("School reopens on monday", text(row, R.id.tv_title));
        assertEquals("Classes start at 7:30. Please bring your new books.", text(row, R.id.tv_description));
        // The day number and the month and year come from the notice's updated_at value.
        assertEquals("10", text(row, R.id.number_date));
        assertEquals("Dec, 2026", text(row, R.id.text_date));
        ImageView dot = row.findViewById(R.id.circle_notify);
        assertEquals(R.drawable.circle, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laterOpenShowsTheStoreThenUpdatesAndDeletes() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        // The new data changes one notice, keeps one and drops the third.
        write("notices.json", "{'notice': [{'id': '2', 'title': 'concert moved', 'message': 'To Saturday.',"
                + " 'updated_at': '2026-12-15 10:00:00'}, {'id': '1', 'title': 'school reopens on monday',"
                + " 'message': 'Classes start at 7:30.', 'updated_at': '2026-12-10 08:30:00'}], 'slider': []}");
        tapNoticeItem(dashboard);
        ActivityController<NoticeActivity> opening = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        NoticeActivity notices = opening.get();
        // Before fetching, the screen shows the three stored notices.
        assertEquals(3, list(notices).getAdapter().getItemCount());

        opening.start().resume().visible();
        // The fetch after resume replaces the list with the server's two notices.
        assertTrue(AndroidHost.until(() -> shows(notices, 2)));
        assertEquals("Concert moved", text(list(notices).getChildAt(0), R.id.tv_title));
        assertEquals("To Saturday.", text(list(notices).getChildAt(0), R.id.tv_description));
        // The dropped notice is also deleted from the store.
        assertEquals(2, nBulletinDatabase.getInstance(app).getNotice().size());
    }

    @Test
    public void noNoticesShowsTheEmptyLayout() throws Exception {
        write("notices.json", "{'notice': [], 'slider': []}");
        Activity_Accounts dashboard = (Activity_Accounts) login("anita", "anita123");
        View empty = dashboard.findViewById(R.id.layout_no_notice);
        assertTrue(AndroidHost.until(() -> empty.getVisibility() == View.VISIBLE));
        // With no notices the list is hidden and the empty layout shown instead.
        assertEquals(View.GONE, list(dashboard).getVisibility());
        assertTrue(texts(dashboard).contains("No notices yet"));
    }

    @Test
    public void offlineRefreshShowsTheStoreAndRetryFetchesAgain() throws Exception {
        Activity notices = openNoticeScreen(dashboard(3));
        // Lets the fetch made on opening finish before the server data and the network change.
        AndroidHost.settle();
        write("notices.json", "{'notice': [{'id': '3', 'title': 'meeting', 'message': 'Saturday.',"
                + " 'updated_at': '2027-01-04 09:15:00'}], 'slider': []}");
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SwipeRefreshLayout swipe = notices.findViewById(R.id.swipe_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        AndroidHost.settle();
        assertTrue(texts(notices).contains("No internet Connection"));
        // Offline, the stored three notices stay on screen.
        assertTrue(shows(notices, 3));

        // The snackbar's action fetches again, and the server now holds a single notice.
        notices.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(AndroidHost.until(() -> shows(notices, 1)));
    }

    @Test
    public void serverErrorShowsAToastAndKeepsTheStore() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        // Cut-off JSON, so the server's answer cannot be parsed.
        write("notices.json", "{'notice': [");
        Activity notices = openNoticeScreen(dashboard);
        assertTrue(AndroidHost.until(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast())));
        // A failed parse leaves the three stored rows on screen.
        assertTrue(shows(notices, 3));
    }

    @Test
    public void answerWithoutTheNoticeArrayKeepsTheStore() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        // An answer without the notice array must leave both the list and the store unchanged.
        write("notices.json", "{'slider': []}");
        shadowOf(dashboard).clickMenuItem(R.id.refresh_tab);
        AndroidHost.settle();
        assertTrue(shows(dashboard, 3));
        Activity notices = openNoticeScreen(dashboard);
        AndroidHost.settle();
        assertTrue(shows(notices, 3));
        assertEquals(3, nBulletinDatabase.getInstance(app).getNotice().size());
    }

    @Test
    public void leavingBeforeTheServerAnswersDoesNotCrash() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        write("notices.json", "{'notice': [");
        shadowOf(dashboard).clickMenuItem(R.id.refresh_tab);
        shadowOf(dashboard).clickMenuItem(R.id.check_update);
        FragmentManager fragments = dashboard.getSupportFragmentManager();
        // Removes the fragment while the refresh and update-check requests are still unanswered.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.fragment_container)).commitNow();
        // settle returns true once every pending request has finished, so the late answers reached
        // the removed fragment without a crash.
        assertTrue(AndroidHost.settle());
    }

    @Test
    public void tappingARowOpensItsNotice() throws Exception {
        Activity_Accounts dashboard = dashboard(3);
        // Taps the second row, the one that opens the concert notice checked below.
        list(dashboard).getChildAt(1).performClick();
        Activity notice = AndroidHost.follow(dashboard);
        assertTrue(notice instanceof ViewNoticeActivity);
        assertTrue(texts(notice).contains("Christmas concert"));
        assertTrue(texts(notice).contains("Monday, 14 Dec, 2026"));
        // The body text is compared after trimming, so leading and trailing whitespace around it
        // is ignored.
        assertTrue(texts(notice).stream().anyMatch(text -> text.trim().equals(
                "The Christmas concert is on Friday 18 December in the hall, from 17:00.")));
    }
}
