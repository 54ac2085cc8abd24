/*
 * Toggles the soft keyboard for an Activity: it hides the keyboard if shown and shows it if
 * hidden.
 */
package com.norsanex.kcc.channeling.framework.util.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardUtil {

	// 키보드 토글
	public static void toggleSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

} // end \of SoftKeyBoardUtil
