/*
 * Updates each of its home-screen widget instances from the layout held in the layout field, and
 * makes the view with id widget open SplashScreen when tapped. NewAppWidget2 changes only that
 * field in its constructor, so the same update logic serves both widgets.
 */
package com.obrolin.elimkids.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obrolin.elimkids.R;
import com.obrolin.elimkids.SplashScreen;

/**
 * Home screen widget: the launcher icon, opening the app.
 */
public class IconWidget extends AppWidgetProvider {
    int layout = R.layout.icon_widget;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        Intent intent = new Intent(context, SplashScreen.class);
        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, 0));
        // One RemoteViews is pushed to all the ids passed in, in a single call.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
