/*
 * Sends Firebase Analytics events through one eagerly created shared instance, packing string
 * parameters into a Bundle. Both sendEvent overloads report success as a boolean instead of
 * throwing, and the GPS constants name an event and its parameter keys for callers.
 */
package com.norsanex.kcc.channeling.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {
    public static String EVENT_NAME_GPS = "GPS";
    public static String EVENT_KEY_GPS_X = "gps_x";
    public static String EVENT_KEY_GPS_Y = "gps_y";
    public static String EVENT_KEY_GPS_SECOND = "second";
    public static String EVENT_KEY_GPS_ACCURACY = "accuracy";
    /**
     * Built when the class loads, so getInstance needs no locking and never returns null.
     */
    private static EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public boolean sendEvent(Context context, String event, String key, String value) {
        boolean isSuccess = false;
        try {
            Bundle params = new Bundle();

            params.putString(key, value);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, params);

            // Reached only if logEvent returns normally; any exception leaves the result false.
            isSuccess = true;
        } catch (Exception e) {
        }

        return isSuccess;
    }

    /**
     * Keys and values pair by index, so valueArray must be at least as long as keyArray; otherwise
     * the index exception is caught and logged, and false is returned with nothing sent.
     */
    public boolean sendEvent(Context context, String event, String[] keyArray, String[] valueArray) {
        boolean isSuccess = false;
        Bundle params = new Bundle();
        try {
            for (int i = 0; i < keyArray.length; i++) {
                String key = keyArray[i];
                String value = valueArray[i];
                params.putString(key, value);
            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, params);

            isSuccess = true;
        } catch (Exception e) {
            Log.d("EventTracker", "Exception : " + e.getMessage());
        }

        return isSuccess;
    }
}
