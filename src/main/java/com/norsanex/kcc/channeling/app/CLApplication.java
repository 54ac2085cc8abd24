/*
 * Application base class, built on MultiDexApplication, that turns on Crashlytics crash collection
 * at startup after the base onCreate runs.
 */
package com.norsanex.kcc.channeling.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CLApplication extends MultiDexApplication {

    public static Context mainContext;

    @Override
    public void onCreate() {

        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
