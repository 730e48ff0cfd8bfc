/*
 * Checks how the app turns a push message into a notification and which screen that notification
 * opens. push builds the message data with a fixed title and text, adds msg_for and api_token only
 * when given, hands it to the app's messaging service through AndroidHost, and reads back what was
 * posted. opens and inboxTab then check where the notification leads. Messages that carry a token
 * depend on which accounts are logged in, so those tests call loginBoth first.
 */
package com.obrolin.elimkids.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.obrolin.elimkids.HostedTest;
import com.obrolin.elimkids.SplashScreen;
import com.obrolin.elimkids.attendance.AttendanceActivity;
import com.obrolin.elimkids.download.DownloadActivity;
import com.obrolin.elimkids.event.EventActivity;
import com.obrolin.elimkids.gallery_album.GalleryAlbumActivity;
import com.obrolin.elimkids.inbox.InboxActivity;
import com.obrolin.elimkids.login.LoginActivity;
import com.obrolin.elimkids.news.NewsActivity;
import com.obrolin.elimkids.resource.ResourceActivity;

import host.AndroidHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends HostedTest {

    /**
     * The shadow of this manager records every notification the app posts, which is how push reads
     * its result.
     */
    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers a message as Firebase would and returns the notification it posted, or null.
     */
    Notification push(String msgFor, String apiToken) {
        // Clearing first means a push that posts nothing yields null, not a notification left over
        // from an earlier push in the same test.
        notifications().cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Elim");
        data.put("message", "A message");
        // A null argument leaves the key out entirely, so the app sees a message without it rather
        // than one with an empty value.
        if (msgFor != null) {
            data.put("msg_for", msgFor);
        }
        if (apiToken != null) {
            data.put("api_token", apiToken);
        }
        AndroidHost.deliverPush(data);
        // Looks up the notification posted under id 0 with no tag; the tests rely on the app
        // posting there.
        return shadowOf(notifications()).getNotification(0);
    }

    static Intent opens(Notification notification) {
        // Reads the intent the PendingIntent was built from without firing it, so nothing is
        // started.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static String inboxTab(Intent opened) {
        Activity inbox = Robolectric.buildActivity(InboxActivity.class, opened).setup().get();
        // Assumes the TabLayout is the first child of the content view; a layout change there
        // breaks this cast.
        TabLayout tabs = (TabLayout) ((android.view.ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    /**
     * Anita, then Budi, logged in: Budi's is the saved token.
     */
    void loginBoth() throws Exception {
        login("anita", "anita123");
        // The first login ends on the dashboard, so the second starts from a freshly launched
        // login screen to add another account.
        login(AndroidHost.launch(LoginActivity.class), "budi", "budi123");
    }

    @Test
    public void studentMessagesOpenTheInboxTabOrAttendance() throws Exception {
        loginBoth();
        // This token belongs to the second, saved account.
        Notification personal = push("personal", "tok-budi-2c9e");
        assertEquals("A message", personal.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Personal", inboxTab(opens(personal)));

        // A group message carrying the first account's token still posts and opens the Group tab.
        assertEquals("Group", inboxTab(opens(push("group", "tok-anita-7f3a"))));
        assertEquals(AttendanceActivity.class.getName(), opens(push("attendance", "tok-budi-2c9e")).getComponent().getClassName());
    }

    @Test
    public void studentMessagesForNoStoredAccountPostNothing() throws Exception {
        // Before any login no account is stored, so nothing is posted.
        assertNull(push("personal", "tok-anita-7f3a"));
        loginBoth();
        // A personal message carrying the first account's token posts nothing even after both
        // logins, unlike the group case in the test above.
        assertNull(push("personal", "tok-anita-7f3a"));
        assertNull(push("group", "tok-nobody"));
    }

    @Test
    public void generalMessagesOpenTheirScreens() throws Exception {
        // Each row pairs a msg_for value with the screen expected; notice, holiday and a missing
        // msg_for all lead to SplashScreen.
        Object[][] screens = {{"news", NewsActivity.class}, {"file", DownloadActivity.class},
            {"resource", ResourceActivity.class}, {"event", EventActivity.class}, {"gallery", GalleryAlbumActivity.class},
            {"notice", SplashScreen.class}, {"holiday", SplashScreen.class}, {null, SplashScreen.class}};
        for (Object[] screen : screens) {
            Intent opened = opens(push((String) screen[0], null));
            // String.valueOf names the failing row in the message, printing "null" for the row
            // without msg_for.
            assertEquals(String.valueOf(screen[0]), ((Class<?>) screen[1]).getName(), opened.getComponent().getClassName());
        }
    }
}
