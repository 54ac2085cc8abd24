/*
 * Robolectric test of app start: the main activity first opens the permission guide, then the
 * splash screen, and after two seconds of looper time loads the login page. Once the guide returns
 * OK with the permissions granted, a Play update check runs and logs its failure under
 * APP_UPDATE_CHECK.
 */
package com.norsanex.kcc.channeling;

import android.app.Activity;
import android.content.Intent;

import com.norsanex.kcc.channeling.splash.CLSplashActivity;
import com.norsanex.kcc.channeling.update.KRAutoUpdateGuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void startShowsSplashAndGuideLoadsLoginAndChecksPlayForAnUpdate() throws Exception {
        start(false);
        // The guide intent is kept because its result is only delivered later in the test.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(KRAutoUpdateGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(CLSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle(2000);
        assertEquals("https://app.portal.example/mobile/channeling/views/login/login_login.jsp", lastUrl());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        // The update check finishes asynchronously, so the test polls the log instead of reading
        // it at once.
        waitFor(() -> !ShadowLog.getLogsForTag("APP_UPDATE_CHECK").isEmpty());
        assertEquals(-9, ((com.google.android.play.core.install.InstallException)
                ShadowLog.getLogsForTag("APP_UPDATE_CHECK").get(0).throwable).getErrorCode());
    }
}
