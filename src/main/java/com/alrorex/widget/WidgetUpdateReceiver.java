/*
 * AppWidgetProvider in which every update also re-arms the app's alarms. onReceive sends a bare
 * refresh-alarm intent straight to onUpdate with every placed id, and all other intents go through
 * the standard dispatch. onUpdate asks PrayerTimes.scheduleAlarms for the current text and pushes
 * one RemoteViews to all the given ids.
 */
package com.alrorex.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alrorex.prayertime.R;

import app.ads.PrayerTimes;
import app.ui.location.PrayerResult;

/**
 * Home-screen widget showing the current and next prayer times. scheduleAlarms re-arms the
 * 15-minute refresh alarm that brings the next update.
 */
public class WidgetUpdateReceiver extends AppWidgetProvider {
    /**
     * Becomes "WidgetUpdateReceiver-onUpdate()", the label passed to scheduleAlarms.
     */
    public String tag = "WidgetUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The refresh alarm names no action and no widget ids, so every placed widget of this
        // provider is updated; Save sends the standard update with the ids.
        if (!intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) && intent.getAction() == null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetUpdateReceiver.class)));
        } else {
            // For ACTION_APPWIDGET_UPDATE with ids, the standard handling calls onUpdate with
            // those ids.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PrayerResult result = PrayerTimes.shared.scheduleAlarms(context, tag + "-onUpdate()");
        // text is "Name hh:mm AM;Name hh:mm PM": one part a view.
        String[] parts = result.text.split(";");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prayer);
        // split always returns at least one part, so parts[0] exists. An empty text gives one
        // empty part, which blanks both views.
        views.setTextViewText(R.id.widgetPrayerFirst, parts[0]);
        views.setTextViewText(R.id.widgetPrayerSecond, parts.length > 1 ? parts[1] : "");
        // One RemoteViews serves every id, so all placed widgets show the same two lines.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
