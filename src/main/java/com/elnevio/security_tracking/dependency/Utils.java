package com.elnevio.security_tracking.dependency;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Tracking state shared by ForegroundService and PatrolActivity.
 */
public class Utils {
    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    // Written by ForegroundService on each fix.
    static double locationDistance;
    static int currentPosition;

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    /**
     * Metres from the last fix to the checkpoint being approached.
     */
    public static double getLocationDistance() {
        return locationDistance;
    }

    /**
     * Index of that checkpoint in MainViewModel.regesteredLocations.
     */
    public static int getCurrentposition() {
        return currentPosition;
    }
}
