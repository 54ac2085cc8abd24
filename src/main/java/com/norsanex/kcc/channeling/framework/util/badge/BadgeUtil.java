/*
 * Asks the launcher to reset this app's icon badge to zero by broadcasting a badge-count update
 * that names the package and the class of its launch activity.
 */
package com.norsanex.kcc.channeling.framework.util.badge;

import android.content.Context;
import android.content.Intent;

public class BadgeUtil {

	// 런처 뱃지 카운트를 0으로 초기화
	public static void clearBadgeNumber(Context context) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch intent there is no launcher activity class to name, so nothing is sent.
		if (launchIntent == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
		context.sendBroadcast(intent);
	}

} // end \of BadgeUtil
