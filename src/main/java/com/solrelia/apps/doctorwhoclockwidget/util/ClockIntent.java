/*
 * Builds an intent for the system's show-alarms action and returns it only when some installed
 * activity resolves it, so callers must handle null before starting it.
 */
package com.solrelia.apps.doctorwhoclockwidget.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;

/**
 * Finds the device's clock app: an activity that shows the alarms.
 */
public class ClockIntent {

    /**
     * Returns the intent that opens the clock app, or null when no installed app handles it.
     */
    public static Intent get(PackageManager packageManager) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        return intent.resolveActivity(packageManager) != null ? intent : null;
    }
}
