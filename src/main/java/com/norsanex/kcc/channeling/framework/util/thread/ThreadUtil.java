/*
 * Runs a Runnable on the main thread after delayMillis, from any thread. A delay of 0 still queues
 * it behind work already pending on the main thread.
 */
package com.norsanex.kcc.channeling.framework.util.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

	// 메인(UI) 스레드에서 실행
	public static void startUIThread(long delayMillis, Runnable runnable) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

} // end \of ThreadUtil
