/*
 * Builds MainActivity under Robolectric and prints what it does at start: the two activities it
 * launches, the URL the WebView holds after about two seconds, and the update-check log entries
 * once the permission guide's result comes back. Nothing is asserted, so the run only produces
 * output to read. The steps depend on order: the started-activity queue is read before the looper
 * moves on, and permissions are granted before the guide's result is delivered.
 */
package com.norsanex.kcc.channeling;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norsanex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not part of the test run):
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity pops intents in launch order, so the first one started is taken
        // as the guide and the second as the splash.
        Intent guide = shadow.getNextStartedActivity();
        Intent splash = shadow.getNextStartedActivity();
        System.out.println("activity started: " + splash.getComponent().getClassName());
        System.out.println("activity started: " + guide.getComponent().getClassName());
        // Runs main-looper tasks that fall due within 2.1 s, so delayed start-up work has run
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView url: " + shadowOf(webView).getLastLoadedUrl());

        // the permission guide answers: all granted
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Hands the guide's own intent back with RESULT_OK and no data, as if the guide had
        // finished after the grant above.
        shadow.receiveResult(guide, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only entries logged under this tag are printed; throwable prints as null when none was
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APP_UPDATE_CHECK")) {
            System.out.println(item.tag + ": " + item.msg + ": " + item.throwable);
        }
    }
}
