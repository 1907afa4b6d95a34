/*
 * Makes every placed home-screen widget open LoadingActivity when its image view is tapped.
 */
package com.torneto.snakeonscreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, LoadingActivity.class);
			// Request code 0 and flags 0 are the same for every widget, so all widgets share one
			// matching PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
			views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
			// Each widget gets its own RemoteViews with the same click target.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
