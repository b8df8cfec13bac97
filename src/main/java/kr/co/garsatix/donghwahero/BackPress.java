package kr.co.garsatix.donghwahero;

import android.app.Activity;

/**
 * Smart back handling for an activity; it keeps the activity it serves.
 */
public class BackPress
{
    /**
     * Set once by the constructor and kept for this object's whole life.
     */
    private final Activity activity;

    public BackPress(Activity activity)
    {
        this.activity = activity;
    }
}
