package com.norsanex.kcc.channeling;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.norsanex.R;
import com.norsanex.kcc.channeling.calendar.CalenderPicker;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.constants.NotificenterConstants;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.norsanex.kcc.channeling.push.PushSetting;
import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTest {
    ShadowActivity shadow;

    @Before
    public void startApp() {
        start(true);
        idle(2000);
        shadow = shadowOf(activity);
    }

    @Test
    public void dayPickerAnswersTheDateAndRejectsAFromAfterTheOtherDate() {
        String call = "native://callCalendar?dateType=YYYY-MM-DD&btnType=from&date=2026-03-01&otherDate=2026-03-31";
        bridge(call);
        pickDay(2026, 2, 5);
        assertEquals("javascript:nativeCalendar.hide( 'from', '2026-03-05' )", lastUrl());
        bridge(call);
        pickDay(2026, 3, 10);
        assertEquals(activity.getString(R.string.select_date_again), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:nativeCalendar.hide( 'from', '2026-03-05' )", lastUrl());
        bridge("native://callCalendar?dateType=YYYY-MM-DD&btnType=from&date=2026-03-01&otherDate=");
        pickDay(2026, 4, 1);
        assertEquals("javascript:nativeCalendar.hide( 'from', '2026-05-01' )", lastUrl());

        // a from that one picker rejected is not held against its next to
        List<String> dates = new ArrayList<>();
        CalenderPicker picker = new CalenderPicker(dates::add);
        picker.callCalendar(activity, "from", "2026-03-01", "2026-03-31", "YYYY-MM-DD", CLConstants.DateFormatType.FULL);
        pickDay(2026, 3, 10);
        picker.callCalendar(activity, "to", "2026-03-31", "2026-03-01", "YYYY-MM-DD", CLConstants.DateFormatType.FULL);
        pickDay(2026, 2, 20);
        assertEquals(Collections.singletonList("2026-03-20"), dates);
    }

    private void pickDay(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void yearMonthPickerAnswersTheYearAndATwoDigitMonth() {
        bridge("native://callCalendar?dateType=YYYY-MM&btnType=to&date=2026-03&otherDate=2026-01");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        assertEquals(2026, ((NumberPicker) pickers.getChildAt(0)).getValue());
        ((NumberPicker) pickers.getChildAt(0)).setValue(2025);
        ((NumberPicker) pickers.getChildAt(1)).setValue(7);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("javascript:nativeCalendar.hide( 'to', '2025-07' )", lastUrl());
    }

    @Test
    public void savePushStoresEachSettingUpToAFaultAndSetPushStateSendsTheUser() {
        assertEquals("true", PushSetting.getPushSetting(activity, "stockout"));
        bridge("native://savePush?jsonParam=" + Uri.encode("[{\"action\":\"onetoone\",\"useYn\":\"false\"},{\"action\":\"stockout\",\"useYn\":\"false\"}]"));
        assertEquals("false", PushSetting.getPushSetting(activity, "onetoone"));
        assertEquals("false", PushSetting.getPushSetting(activity, "stockout"));
        bridge("native://savePush?jsonParam=" + Uri.encode("[{\"action\":\"onetoone\",\"useYn\":\"true\"},{\"action\":\"stockout\"},{\"action\":\"stockout\",\"useYn\":\"true\"}]"));
        assertEquals("true", PushSetting.getPushSetting(activity, "onetoone"));
        assertEquals("false", PushSetting.getPushSetting(activity, "stockout"));

        SharedPreferencesUtil.putValue(activity, CLConstants.USER_ID_KEY, "emp01");
        bridge("native://setPushState");
        assertEquals("javascript:nativePush.getPushState( 'emp01' )", lastUrl());
    }

    @Test
    public void runCameraAsksForTheCameraThenSendsThePickedImageOnOneLineAndCancelRemovesTheTempFile() throws Exception {
        bridge("native://runCamera");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(CLConstants.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(CLConstants.REQUEST_CODE_IMAGE_CHOOSER_BASE_64, chooser.requestCode);
        byte[] image = new byte[200];
        Arrays.fill(image, (byte) 7);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(image);
        }
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(0);
        assertEquals("javascript:nativeCamera.sendImage( 'data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image) + "' )", lastUrl());
        String sent = lastUrl();
        // a provider with no file path column sends nothing
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.norsanex.fileprovider/update/picked.jpg")));
        idle(0);
        assertEquals(sent, lastUrl());

        bridge("native://runCamera");
        chooser = shadow.getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File temp = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(temp.createNewFile());
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(temp.exists());
    }

    @Test
    public void currentPositionAnswersTheFixAsLocationModelAndAsHtmlPositionAndLogsTheGpsEvent() throws Exception {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        bridge("native://getCurrentPosition?callback=onGps");
        locations.simulateLocation(fix());
        idle(0);
        assertEquals("javascript:onGps( {\"provider\":\"gps\",\"latitude\":37.5,\"longitude\":127.25,\"accuracy\":8} )", lastUrl());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.matches("GPS Bundle\\[\\{.*gps_x=127.25.*"));

        bridge("native://getCurrentPosition2?callback=onPosition");
        locations.simulateLocation(fix());
        idle(0);
        JSONObject position = new JSONObject(lastUrl().replaceAll("^javascript:onPosition\\( | \\)$", ""));
        assertEquals(37.5, position.getJSONObject("coords").getDouble("latitude"), 0);
        assertEquals(127.25, position.getJSONObject("coords").getDouble("longitude"), 0);
        assertEquals("gps", position.getString("provider"));
    }

    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        location.setAccuracy(8);
        return location;
    }

    @Test
    public void currentPositionOpensLocationSettingsWhileLocationIsOffThenTriesAgain() {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setLocationEnabled(false);
        bridge("native://getCurrentPosition?callback=onGps");
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(CLConstants.REQUEST_GPS_SETTING, settings.requestCode);
        locations.setLocationEnabled(true);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        locations.simulateLocation(fix());
        idle(0);
        assertTrue(lastUrl().startsWith("javascript:onGps( {\"provider\":\"gps\""));
    }

    @Test
    public void pushTokenAndCellNumberAnswerTheirCallbacks() {
        bridge("native://getPushToken?callback=onToken");
        assertEquals("javascript:onToken( \"" + FirebaseMessaging.getInstance().getToken().getResult() + "\" )", lastUrl());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        bridge("native://getCellNumber?callback=onCell");
        assertEquals("javascript:onCell( {\"cellnumber\":\"01012345678\"} )", lastUrl());
    }

    @Test
    public void qrScannerStartsZxingWithThePromptAndAnswersTheEscapedResult() {
        bridge("native://qrCodeScanner?callback=onQr&value=" + Uri.encode("QR 코드를 비춰 주세요"));
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR 코드를 비춰 주세요", scan.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "A\"1'<b>"));
        idle(0);
        assertEquals("javascript:onQr( \"A\\u00221\\u0027\\u003cb\\u003e\" )", lastUrl());
    }

    @Test
    public void telMailtoAndUnknownNativeNamesAreRoutedAndPagesLoad() {
        bridge("tel:0212345678");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        bridge("mailto:help@portal.example");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@portal.example", mail.getDataString());
        bridge("native://openWallet?id=1");
        assertEquals("javascript:nativeFuncNotExistException( 'openWallet', '" + Build.MODEL + "', 'native function not exist' )", lastUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebConstants.getChannelingMainURL()));
    }

    @Test
    public void backKeyRunsTheModalBackToastsAndFinishesOnlyOnASecondPressWithin3s() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:COMMON_MODAL.back()", lastUrl());
        assertEquals(activity.getString(R.string.click_back_twice_to_get_off), ShadowToast.getTextOfLatestToast());
        idle(3000);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginCookieStoresTheUserAndStartsPushRegistrationOnce() {
        List<String> posts = new ArrayList<>();
        NotificationCenter.getDefaultCenter().addObserverForKey(NotificenterConstants.NOTIFICATION_CENTER_REG_GCM, this, (name, sender, userInfo) -> posts.add(name));
        String login = WebConstants.getChannelingLoginURL();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        CookieManager.getInstance().setCookie(login, "loginUserId=" + CLConstants.ERROR_USER_ID);
        client.onPageFinished(webView, login);
        assertEquals("", pref(CLConstants.USER_ID_KEY));
        CookieManager.getInstance().setCookie(login, "loginUserId=emp01");
        client.onPageFinished(webView, login);
        client.onPageFinished(webView, login);
        assertEquals("emp01", pref(CLConstants.USER_ID_KEY));
        assertEquals(1, posts.size());
        idle(1000);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), pref(CLConstants.FCM_TOKEN_KEY));
    }
}
