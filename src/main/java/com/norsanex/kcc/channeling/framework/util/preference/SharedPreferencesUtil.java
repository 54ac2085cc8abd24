/*
 * Reads and writes String values in a single private SharedPreferences file named by
 * CLConstants.SHARED_PREFERENCE_KEY, so every key used through these helpers shares one namespace.
 */
package com.norsanex.kcc.channeling.framework.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanex.kcc.channeling.constants.CLConstants;

public class SharedPreferencesUtil {

	public static String getValue(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(CLConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// Returns defValue when the key has never been stored.
		return pref.getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(CLConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// commit writes to disk synchronously before it returns.
		pref.edit().putString(key, value).commit();
	}

} // end \of SharedPreferencesUtil
