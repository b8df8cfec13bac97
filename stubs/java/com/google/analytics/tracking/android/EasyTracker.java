// Stand-in for the analytics service's EasyTracker: one tracker per process, and the activities
// it was told of. Nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker extends Tracker
{
    private static EasyTracker instance;
    private final List<Activity> started = new ArrayList<Activity>();

    /**
     * Ignores context, which the library reads settings from.
     */
    public static synchronized EasyTracker getInstance(Context context)
    {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity)
    {
        started.add(activity);
    }

    public void activityStop(Activity activity)
    {
        started.remove(activity);
    }

    /** The activities started and not yet stopped. */
    public List<Activity> getStartedActivities()
    {
        return started;
    }
}
