/*
 * Sets up the application process and hands out one lazily created analytics tracker.
 */
package com.torneto.snakeonscreen;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class myApplication extends Application {

    @Override
    public void onCreate() {
        try {
            // Forces AsyncTask to load and initialize on the thread running onCreate before
            // super.onCreate; any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        super.onCreate();
    }

    private Tracker tracker;

    /**
     * Synchronized, so concurrent first calls build only one tracker from the XML config.
     */
    synchronized public Tracker getTracker(){
        if(tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);

        }
        return tracker;
    }

}
