/*
 * Tests CLFirebaseMessagingService and push registration. receive() hands a data message to the
 * service through onStartCommand, and the tests read the outcome from the notification manager's
 * shadow, the logs and the WebView's last URL. registration() starts MainActivity with a logged-in
 * user and posts REG_GCM. The registration tests first route https through AppTest's TLS proxy,
 * then compare the recorded requests with the registUser request line that registration() builds.
 */
package com.norsanex.kcc.channeling;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.constants.NotificenterConstants;
import com.norsanex.kcc.channeling.framework.module.javascript.nativemethods.NativeMethods;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.norsanex.kcc.channeling.push.CLFirebaseMessagingService;
import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    static final String LINK = "https://app.portal.example/mobile/channeling/views/order/order_list.jsp";
    CLFirebaseMessagingService service;

    @Before
    public void createService() {
        // Only created; receive calls onStartCommand directly for each message.
        service = Robolectric.buildService(CLFirebaseMessagingService.class).create().get();
    }

    private void receive(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments pair up as key, value; receive("title", "t", "body", "b") gives the bundle
        // {title=t, body=b}.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // The extras travel in a plain intent with flags 0 and startId 1, and idle(0) then runs
        // the work the service posted.
        service.onStartCommand(new Intent().putExtras(data), 0, 1);
        idle(0);
    }

    private List<Notification> notifications() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageWhileClosedPostsANotificationWhoseTapLoadsTheLinkAndReportsReceipt() {
        SharedPreferencesUtil.putValue(service, CLConstants.FCM_INSTANCE_KEY, "inst1");
        receive("title", "주문 알림", "body", "출고되었습니다.", "linkUrl", LINK, "seqPushMessage", "7");
        // The first CLHttpService log is the receipt URL, built from PUSH_CHECK, the message's
        // seqPushMessage 7 and the stored instance id inst1.
        assertEquals(WebConstants.PUSH_CHECK + "seqPushMessage=7&instId=inst1", ShadowLog.getLogsForTag("CLHttpService").get(0).msg);
        Notification notification = notifications().get(0);
        assertEquals("주문 알림", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("출고되었습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one wrapped by the PendingIntent; starting the activity with it
        // plays the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        start(true, tap);
        idle(2000);
        assertEquals(LINK, lastUrl());
    }

    @Test
    public void messageWhileVisibleLoadsItsLinkOrElseTheMainPage() {
        // Here the activity is running before the messages arrive, so each message loads a page
        // and posts no notification.
        start(true);
        idle(2000);
        receive("title", "t", "body", "b", "linkUrl", LINK);
        assertEquals(LINK, lastUrl());
        receive("title", "t", "body", "b");
        assertEquals(WebConstants.getChannelingMainURL(), lastUrl());
        assertEquals(0, notifications().size());
    }

    @Test
    public void releaseShowsOnlyWhileStockoutIsOnAndOneToOneWhileOnetooneIs() {
        // Stockout is switched off and onetoone on, so the RELEASE message below posts nothing
        // while ONETOONE posts one.
        new NativeMethods().savePush(service, "native://savePush?jsonParam=[{\"action\":\"stockout\",\"useYn\":\"false\"},{\"action\":\"onetoone\",\"useYn\":\"true\"}]");
        receive("title", "출시", "body", "b", "msgType", "RELEASE");
        assertEquals(0, notifications().size());
        receive("title", "1:1 답변", "body", "b", "msgType", "ONETOONE");
        assertEquals("1:1 답변", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A logged-in user's REG_GCM, as the controller posts it, runs MainActivity's registration. */
    private String registration() {
        start(true);
        // The user id is stored after the activity starts and before REG_GCM is posted with null
        // userInfo.
        SharedPreferencesUtil.putValue(activity, CLConstants.USER_ID_KEY, "emp01");
        NotificationCenter.getDefaultCenter().postNotification(NotificenterConstants.NOTIFICATION_CENTER_REG_GCM, this, null);
        // 3 s lets the registration's delayed steps run before the expected request line is built
        // from the Firebase instance id and token.
        idle(3000);
        return "POST https://push.portal.example/user/push/registUser?domain=CHANNELING&emp=emp01&instId="
                + FirebaseInstallations.getInstance().getId().getResult() + "&regToken=" + FirebaseMessaging.getInstance().getToken().getResult()
                + "&inputEmp=emp01&phoneType=A&phoneModel=" + Build.MODEL;
    }

    @Test
    public void registrationSendsTheUserOnceAndSkipsTheRetryAfterSuccess() throws Exception {
        // The proxy must be serving before registration so that the properties are set when the
        // request goes out.
        serveTls(200, "success");
        String registUser = registration();
        waitFor(() -> CLConstants.userInfoRegistComplete);
        // After another 5 s, a retry would have fallen due, so one recorded request shows that
        // none was sent.
        idle(5000);
        assertEquals(1, requests.size());
        assertEquals(registUser, requests.get(0));
        // No log line may contain the user id, the token or the instance id.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("emp01")
                || log.msg.contains(CLConstants.token) || log.msg.contains(CLConstants.instanceId)));
    }

    @Test
    public void registrationRetriesThroughVolleyAfterAFailureAndStoresTheToken() throws Exception {
        serveTls(500, "");
        String registUser = registration();
        // The first MainActivity log entry marks the handling of the failed first attempt.
        waitFor(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        // The stored token is cleared so the assertion below shows that the retry stores it again.
        SharedPreferencesUtil.putValue(activity, CLConstants.FCM_TOKEN_KEY, "");
        // Closing ends the first proxy's thread, and the new serveTls replaces the port property
        // with its own.
        proxy.close();
        serveTls(200, "success");
        idle(5000);
        // "success" is the second server's body, logged by CLHttpService once the retry gets its
        // answer.
        waitFor(() -> ShadowLog.getLogsForTag("CLHttpService").stream().anyMatch(log -> log.msg.equals("success")));
        assertEquals(Arrays.asList(registUser, registUser), requests);
        assertEquals(CLConstants.token, pref(CLConstants.FCM_TOKEN_KEY));
        assertTrue(CLConstants.token.length() > 0);
    }
}
