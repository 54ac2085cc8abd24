/*
 * Handles FCM data messages. Each message is first acknowledged to the server, then dropped if its
 * type's push setting is off. Otherwise it is either passed to the running UI through
 * NotificationCenter or shown as a system notification that reopens MainActivity with the message
 * link. A refreshed token is stored in preferences.
 */
package com.norsanex.kcc.channeling.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norsanex.kcc.channeling.MainActivity;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.constants.NotificenterConstants;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.notification.NotificationUIUtil;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.norsanex.kcc.channeling.webservice.CLHttpService;
import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM 푸시 메시지 수신.
 */
public class CLFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Fields are read by their CLConstants key names; a missing key yields null.
		Map<String, String> data = remoteMessage.getData();

		// 수신 확인 전송
		new CLHttpService(this).checkPushResult(WebConstants.PUSH_CHECK
				+ CLConstants.PUSH_MESSAGE_SEQ_PUSH_MESSAGE + "=" + data.get(CLConstants.PUSH_MESSAGE_SEQ_PUSH_MESSAGE)
				+ "&instId=" + SharedPreferencesUtil.getValue(this, CLConstants.FCM_INSTANCE_KEY, ""));

		// 푸시 설정에 따라 표시 여부 결정
		String msgType = data.get(CLConstants.PUSH_MESSAGE_MSG_TYPE);
		// Release messages require the stock-out setting to equal USE_YN_TRUE, and one-to-one
		// messages require the one-to-one setting to. Other message types pass both checks. An
		// unset setting falls back to DEFAULT_USE_YN_VALUE.
		if (CLConstants.PUSH_MESSAGE_MSG_TYPE_RELEASE.equals(msgType)
				&& !CLConstants.USE_YN_TRUE.equals(PushSetting.getPushSetting(this, CLConstants.PUSH_SETTING_STOCK_OUT_KEY))) {
			return;
		}
		if (CLConstants.PUSH_MESSAGE_MSG_TYPE_ONETOONE.equals(msgType)
				&& !CLConstants.USE_YN_TRUE.equals(PushSetting.getPushSetting(this, CLConstants.PUSH_SETTING_ONE_TO_ONE_KEY))) {
			return;
		}

		String linkUrl = data.get(CLConstants.PUSH_MESSAGE_LINK);

		// 앱이 실행 중이면 화면 갱신
		if (MainActivity.visible) {
			// A non-empty link sends UPDATE_UI with the link in userInfo; a null or empty link
			// sends GO_TO_MAIN with no userInfo. The observers run on the thread that called
			// onMessageReceived, which FirebaseMessagingService runs off the main thread.
			if (linkUrl != null && !linkUrl.equals("")) {
				HashMap<String, Object> userInfo = new HashMap<>();
				userInfo.put(CLConstants.PUSH_MESSAGE_LINK, linkUrl);
				NotificationCenter.getDefaultCenter().postNotification(NotificenterConstants.NOTIFICATION_CENTER_UPDATE_UI, this, userInfo);
			} else {
				NotificationCenter.getDefaultCenter().postNotification(NotificenterConstants.NOTIFICATION_CENTER_GO_TO_MAIN, this, null);
			}
			return;
		}

		// 알림 클릭시 MainActivity 에서 linkUrl 로딩
		Bundle bundle = new Bundle();
		// A null link is stored as null under the link key.
		bundle.putString(CLConstants.PUSH_MESSAGE_LINK, linkUrl);
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK is required to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(CLConstants.PUSH_MESSAGE_LINK_BUNDLE, bundle);

		// Each notification gets its own id, which is also used as the PendingIntent request code.
		// With FLAG_UPDATE_CURRENT, a shared request code would overwrite the extras of an earlier
		// notification's still-pending intent, so older notifications would open the newest link.
		int notificationId = ++CLConstants.notificationId;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationUIUtil.sendNotification(this, notificationId, data.get(CLConstants.PUSH_MESSAGE_TITLE),
				MainActivity.class.getName(), data.get(CLConstants.PUSH_MESSAGE_BODY), true, true, pendingIntent);
	}

	@Override
	public void onNewToken(String token) {
		// A refreshed token replaces the previous value under FCM_TOKEN_KEY.
		SharedPreferencesUtil.putValue(this, CLConstants.FCM_TOKEN_KEY, token);
	}

} // end \of CLFirebaseMessagingService
