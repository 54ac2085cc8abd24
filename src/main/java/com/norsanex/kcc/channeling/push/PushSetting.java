/*
 * Stores and reads on/off push preferences. Each one is keyed directly by its action name in the
 * shared preference file, with DEFAULT_USE_YN_VALUE returned when the action has never been
 * stored.
 */
package com.norsanex.kcc.channeling.push;

import android.content.Context;

import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;

public class PushSetting {

	// action(onetoone, stockout) 키로 수신 여부 저장
	public void storagePushSetting(Context context, String useYn, String action) {
		SharedPreferencesUtil.putValue(context, action, useYn);
	}

	public static String getPushSetting(Context context, String action) {
		return SharedPreferencesUtil.getValue(context, action, CLConstants.DEFAULT_USE_YN_VALUE);
	}

} // end \of PushSetting
