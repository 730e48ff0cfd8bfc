/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * message, title, msg_for and api_token keys and hands them to one of two showNotification
 * overloads, depending on whether api_token is present. Each overload maps msg_for to a target
 * activity, wraps it in a PendingIntent and posts a notification with the default sound under id
 * 0, so each new one replaces the last. The token overload posts only when the token matches a
 * logged-in account or the token saved in shared preferences, while the other posts with no check.
 */
package com.obrolin.elimkids.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.SplashScreen;
import com.obrolin.elimkids.attendance.AttendanceActivity;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.database_models.LoginModel;
import com.obrolin.elimkids.download.DownloadActivity;
import com.obrolin.elimkids.event.EventActivity;
import com.obrolin.elimkids.gallery_album.GalleryAlbumActivity;
import com.obrolin.elimkids.inbox.InboxActivity;
import com.obrolin.elimkids.news.NewsActivity;
import com.obrolin.elimkids.resource.ResourceActivity;

import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Set on each message before showNotification runs; the token overload reads its logged-in
     * accounts.
     */
    nBulletinDatabase db;
    /**
     * Target intent, overwritten by each message.
     */
    Intent in;

    /**
     * A message with an api_token is for one student or a group; one without it is for all.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        db = nBulletinDatabase.getInstance(getApplicationContext());
        Map<String, String> data = remoteMessage.getData();
        // Missing keys read as null; a null msg_for ends in no notification on the token path and
        // in SplashScreen on the other.
        if (data.get("api_token") != null) {
            showNotification(data.get("message"), data.get("title"), data.get("msg_for"), data.get("api_token"));
        } else {
            showNotification(data.get("message"), data.get("title"), data.get("msg_for"));
        }
    }

    /**
     * Reads the token stored under apiToken in the private apiToken preferences, or "NA" when none
     * was saved.
     */
    public String getStudentApiToken() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "apiToken", Context.MODE_PRIVATE);
        return prefs.getString("apiToken", "NA");
    }

    private void showNotification(String message, String title, String msg_for, String api_token) {
        List<LoginModel> accounts = db.getLoggedInAccounts();


        // Nothing is posted without a msg_for or when no account is logged in.
        if (msg_for != null && accounts.size() > 0) {

            Log.d("Personal Notification", api_token + " " + msg_for);

            // personal and group both open InboxActivity and differ only in the position extra, 1
            // versus 0; attendance opens AttendanceActivity and any other kind SplashScreen.
            switch (msg_for) {
                case "personal":

                    in = new Intent(getApplicationContext(), InboxActivity.class);
                    in.putExtra("position", 1);

                    break;

                case "group":

                    in = new Intent(getApplicationContext(), InboxActivity.class);
                    in.putExtra("position", 0);

                    break;

                case "attendance":

                    in = new Intent(getApplicationContext(), AttendanceActivity.class);

                    break;

                default:
                    in = new Intent(getApplicationContext(), SplashScreen.class);

                    break;

            }


            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The request code is the current time cut to an int, so each notification gets its
            // own PendingIntent instead of FLAG_UPDATE_CURRENT rewriting an earlier one's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), in, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            builder.build();
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            // Group messages post when any logged-in account carries the sent token; each further
            // match repeats the same notify call with id 0, so only one notification shows.
            if (msg_for.equals("group")) {
                for (int i = 0; i < accounts.size(); i++) {
                    String token = accounts.get(i).getApi_token();
                    if (token.equals(api_token)) {
                        // From Android 8.0 a notification needs a channel; the channel is created
                        // with the message title as its name, and the builder is pointed at it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getString(R.string.default_notification_channel_id);
                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.setDescription(getApplicationContext().getString(R.string.default_notification_channel_desc));
                            manager.createNotificationChannel(notificationChannel);
                            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                        }

                        manager.notify(0, builder.build());
                    }
                }
            } else if (getStudentApiToken().equals(api_token)) {
                // Reached for every msg_for other than group, and only when api_token equals the
                // token saved in shared preferences.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = getApplicationContext().getString(R.string.default_notification_channel_id);
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(getApplicationContext().getString(R.string.default_notification_channel_desc));
                    manager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                }

                manager.notify(0, builder.build());
            }
        }
    }

    /**
     * Posts for every device with no account or token check; a null msg_for opens SplashScreen.
     */
    private void showNotification(String message, String title, String msg_for) {
        // Used only as the PendingIntent request code; the notification itself is still posted
        // under id 0.
        int notification_id = (int) System.currentTimeMillis();


        if (msg_for != null) {
            Log.d("General Notification", msg_for);
            // notice and unknown kinds open SplashScreen; news, file, resource, event and gallery
            // each open their own activity.
            switch (msg_for) {
                case "notice":
                    in = new Intent(getApplicationContext(), SplashScreen.class);
                    break;

                case "news":
                    in = new Intent(getApplicationContext(), NewsActivity.class);

                    break;

                case "file":
                    in = new Intent(getApplicationContext(), DownloadActivity.class);

                    break;

                case "resource":
                    in = new Intent(getApplicationContext(), ResourceActivity.class);

                    break;

                case "event":
                    in = new Intent(getApplicationContext(), EventActivity.class);

                    break;


                case "gallery":
                    in = new Intent(getApplicationContext(), GalleryAlbumActivity.class);

                    break;


                default:
                    in = new Intent(getApplicationContext(), SplashScreen.class);

                    break;

            }


        } else {
            in = new Intent(getApplicationContext(), SplashScreen.class);
        }

        // Unlike the token path, this adds CLEAR_TOP alone instead of replacing the flags with
        // CLEAR_TOP and CLEAR_TASK.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notification_id, in, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        builder.build();
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getString(R.string.default_notification_channel_id);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(getApplicationContext().getString(R.string.default_notification_channel_desc));
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // Id 0 is shared with the token path, so a broadcast replaces any notification still
        // showing from either path.
        manager.notify(0, builder.build());
    }

}
