/*
 * Robolectric tests of the update flow: the permission guide's result codes, the splash timer, the
 * self-hosted version check against a local HTTP server, the dialog that starts the download
 * screen, the one-time shortcut request, and the download that saves the APK and opens the
 * installer. Version-check tests share state through fields: the first checkVersion call starts
 * the main activity and wraps its request callback, and later calls in the same test only resend
 * the guide's OK result.
 */
package com.norsanex.kcc.channeling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.ProgressBar;

import com.norsanex.R;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.splash.CLSplashActivity;
import com.norsanex.kcc.channeling.update.KRAutoUpdateActivity;
import com.norsanex.kcc.channeling.update.KRAutoUpdateGuideActivity;
import com.norsanex.kcc.channeling.update.KRConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    /**
     * Counts version-check replies the app's callback has finished handling; tests wait for exact
     * counts.
     */
    final AtomicInteger answers = new AtomicInteger();
    Intent guide;

    @Test
    public void guideAnswersOkWhenAllAreGrantedElseCanceledAndMainActivityFinishes() {
        KRAutoUpdateGuideActivity granted = Robolectric.buildActivity(KRAutoUpdateGuideActivity.class).setup().get();
        granted.findViewById(R.id.buttonPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Four zeros mean all four permissions were granted.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
        assertTrue(granted.isFinishing());
        KRAutoUpdateGuideActivity denied = Robolectric.buildActivity(KRAutoUpdateGuideActivity.class).setup().get();
        // One -1 (denied) is enough to answer CANCELED; the first request's code is reused since
        // this instance never asked.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, 0, 0});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        start(false);
        // The first activity the main activity started is the guide; canceling it must finish the
        // main activity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashClosesItselfAfter2s() {
        CLSplashActivity splash = Robolectric.buildActivity(CLSplashActivity.class).setup().get();
        // 1900 ms and then 100 ms more bracket the two-second close.
        idle(1900);
        assertFalse(splash.isFinishing());
        idle(100);
        assertTrue(splash.isFinishing());
    }

    /** The guide answers OK, so MainActivity runs its own version check, here the self-hosted one. */
    private void checkVersion() {
        if (activity == null) {
            start(false);
            guide = shadowOf(activity).getNextStartedActivity();
            CLConstants.upload_google_play = false;
            KRConnection.RequestCallBack appCallBack = activity.requestCallBack;
            // Runs the app's own callback first, so when answers reaches n the nth reply is fully
            // handled.
            activity.requestCallBack = connection -> {
                appCallBack.onRequestResult(connection);
                answers.incrementAndGet();
            };
        }
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonStartsTheDownload() throws Exception {
        // The reply is version,url,size. 3.10 must rank above 3.8, which the next test treats as
        // the current version, so versions are not compared as plain decimals.
        serve(200, "3.10,http://downloads.example/app.apk,1234");
        checkVersion();
        waitFor(() -> answers.get() == 1);
        assertEquals("GET http://downloads.example/user/appDownload/appDownload_version?domain=CHANNELING", requests.get(0));
        idle(3000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before reading the started activity.
        idle(0);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(KRAutoUpdateActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://downloads.example/app.apk", download.getStringExtra("fileUrl"));
        // The URL and size come straight from the reply's second and third fields.
        assertEquals(1234, download.getIntExtra("fileSize", 0));
    }

    @Test
    public void sameVersionAsksForTheShortcutOnceAndAServerErrorToasts() throws Exception {
        serve(200, "3.8,http://downloads.example/app.apk,1234");
        checkVersion();
        waitFor(() -> answers.get() == 1);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        // Clears the pinned list; a second same-version check must not pin again.
        ShadowShortcutManager.reset();
        checkVersion();
        waitFor(() -> answers.get() == 2);
        assertEquals(0, shortcuts.getPinnedShortcuts().size());

        // The old server is stopped before one answering 500 takes its place.
        server.stop(0);
        serve(500, "");
        checkVersion();
        waitFor(() -> answers.get() == 3);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    private KRAutoUpdateActivity download() throws Exception {
        // fileSize matches the 20000-byte body the download test serves.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KRAutoUpdateActivity.class)
                .putExtra("fileUrl", "http://downloads.example/app.apk").putExtra("fileSize", 20000);
        KRAutoUpdateActivity update = Robolectric.buildActivity(KRAutoUpdateActivity.class, intent).setup().get();
        // Success and failure both end with the activity finishing, so that is the one thing to
        // wait for.
        waitFor(update::isFinishing);
        return update;
    }

    @Test
    public void downloadSavesTheApkWithProgressAndOpensTheInstaller() throws Exception {
        // 20000 'x' characters, one byte each on the wire.
        serve(200, new String(new char[20000]).replace('\0', 'x'));
        KRAutoUpdateActivity update = download();
        // Progress ends at the number of bytes read.
        assertEquals(20000, ((ProgressBar) update.findViewById(R.id.progressBarDownload)).getProgress());
        Intent installer = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a FileProvider content URI for the APK saved in the cache directory.
        assertEquals("content://com.norsanex.fileprovider/update/channeling.apk", installer.getDataString());
        assertEquals(20000, new File(update.getCacheDir(), "channeling.apk").length());
    }

    @Test
    public void aMissingDownloadToastsAndFinishes() throws Exception {
        serve(404, "");
        download();
        // A 404 shows the download-failure toast.
        assertEquals("업데이트 파일을 내려받지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
