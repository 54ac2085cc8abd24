/*
 * Creates home-screen shortcuts that launch a given Activity class with optional extras, then
 * records in preferences that a shortcut was made. The overload that takes an id uses
 * ShortcutManager's pinned-shortcut request and targets API 26. The overload without an id sends
 * the launcher's install-shortcut broadcast. Both overloads build the launch Intent through
 * createIntent and write "Y" under SHORT_CUT_KEY after issuing the request.
 */
package com.norsanex.kcc.channeling.framework.util.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;

public class ShortCutUtil {

	/**
	 * 바로가기 생성 (API 26 이상, 고정 바로가기 요청)
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void addShortcut(Context context, Class<?> cls, Bundle extras, String id, String label, int iconResId) {
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		// The id identifies the pinned shortcut to ShortcutManager; the label and icon resource
		// are what the launcher shows.
		ShortcutInfo info = new ShortcutInfo.Builder(context, id)
				.setShortLabel(label)
				.setIcon(Icon.createWithResource(context, iconResId))
				.setIntent(createIntent(context, cls, extras))
				.build();
		// The pin request is made only when the launcher supports it. The "Y" flag below is
		// written either way. With a null callback, the code is not told whether the user accepted
		// the pin.
		if (shortcutManager.isRequestPinShortcutSupported()) {
			shortcutManager.requestPinShortcut(info, null);
		}
		SharedPreferencesUtil.putValue(context, CLConstants.SHORT_CUT_KEY, "Y");
	}

	/**
	 * 바로가기 생성 (API 26 미만, INSTALL_SHORTCUT 브로드캐스트)
	 */
	public static void addShortcut(Context context, Class<?> cls, Bundle extras, String label, int iconResId) {
		// This path takes no shortcut id, because the broadcast carries only the intent, name and
		// icon.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createIntent(context, cls, extras));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
		// Asks the receiving launcher not to add a second identical shortcut.
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent);
		SharedPreferencesUtil.putValue(context, CLConstants.SHORT_CUT_KEY, "Y");
	}

	private static Intent createIntent(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		// ShortcutInfo.Builder.setIntent rejects an intent without an action, so ACTION_MAIN is
		// set here for both paths.
		intent.setAction(Intent.ACTION_MAIN);
		// Null extras are allowed; the intent then carries only the component and action.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

} // end \of ShortCutUtil
