/*
 * Runs one HTTP request on a new worker thread through KRConnectionParsingEngine, then calls the
 * registered callback on the main thread, passing itself. On success the engine is stored in
 * request; on any exception nError becomes 1. The callback runs in both cases, so it must be set
 * before requestData, and it should check nError before reading request.
 */
package com.norsanex.kcc.channeling.update;

import android.util.Log;

import com.norsanex.kcc.channeling.framework.util.thread.ThreadUtil;

/**
 * 작업 스레드에서 요청 후 메인 스레드로 결과를 알려주는 클래스
 */
public class KRConnection {

	private static final String TAG = "KRConnection";

	public int nError = 0;
	public KRConnectionParsingEngine request;

	private final String url;
	private final boolean post;
	private RequestCallBack callBack;

	public interface RequestCallBack {
		void onRequestResult(KRConnection krConnection);
	}

	public KRConnection(String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	public void setOnRequestFinish(RequestCallBack callBack) {
		this.callBack = callBack;
	}

	public void requestData() {
		new Thread() {
			public void run() {
				try {
					request = new KRConnectionParsingEngine(url, post);
				} catch (Exception e) {
					nError = 1;
					Log.e(TAG, e.toString());
				}

				// 결과는 메인 스레드에서 전달
				ThreadUtil.startUIThread(0, new Runnable() {
					@Override
					public void run() {
						// callBack is read when this runnable runs on the main thread, not when
						// the thread starts.
						callBack.onRequestResult(KRConnection.this);
					}
				});
			}
		}.start();
	}

} // end \of KRConnection
