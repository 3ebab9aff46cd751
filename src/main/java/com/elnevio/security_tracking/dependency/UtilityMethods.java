/*
 * Static helpers over one private preferences file. They store, read and remove the logged-in
 * user, read a JSON-encoded list of faces, and show long toasts. saveLoggedInUser and clearSession
 * write the same six keys that getLoggedInUser reads back.
 */
package com.elnevio.security_tracking.dependency;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnevio.security_tracking.models.Face;
import com.elnevio.security_tracking.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The logged-in user is kept in the SharedPreferences named AppConstants.APP_NAME, one key per
 * field.
 */
public class UtilityMethods {
    /**
     * Key of the faces list, which is stored as a single JSON string.
     */
    private static final String FACES = "faces";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppConstants.APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null user stores nothing and clears the stored one.
     */
    public static void saveLoggedInUser(Context context, User user) {
        if (user == null) {
            clearSession(context);
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getLoggedInUser sees the new user immediately.
        getPreferences(context).edit()
                .putInt(AppConstants.USER_ID, user.userId)
                .putString(AppConstants.USER_NAME, user.userName)
                .putInt(AppConstants.USER_LEVEL, user.level)
                .putInt(AppConstants.USER_BRANCH_ID, user.branchId)
                .putString(AppConstants.USER_BRANCH, user.branchName)
                .putString(AppConstants.USER_TITLE, user.title)
                .apply();
    }

    /**
     * Null when no user is stored.
     */
    public static User getLoggedInUser(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // USER_ID doubles as the marker of a stored session. The other fields fall back to -1, 0
        // or null if they are missing.
        if (!preferences.contains(AppConstants.USER_ID)) {
            return null;
        }
        return new User(preferences.getInt(AppConstants.USER_ID, -1),
                preferences.getString(AppConstants.USER_NAME, null),
                preferences.getInt(AppConstants.USER_LEVEL, 0),
                preferences.getInt(AppConstants.USER_BRANCH_ID, -1),
                preferences.getString(AppConstants.USER_BRANCH, null),
                preferences.getString(AppConstants.USER_TITLE, null));
    }

    public static void clearSession(Context context) {
        // Removes only the six user keys; the faces list and anything else in the file stay.
        getPreferences(context).edit()
                .remove(AppConstants.USER_ID)
                .remove(AppConstants.USER_NAME)
                .remove(AppConstants.USER_LEVEL)
                .remove(AppConstants.USER_BRANCH_ID)
                .remove(AppConstants.USER_BRANCH)
                .remove(AppConstants.USER_TITLE)
                .apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The stored faces, or null when none are stored.
     */
    public static List<Face> loadArray(Context context) {
        String json = getPreferences(context).getString(FACES, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds Face objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<Face>>() {}.getType());
    }
}
