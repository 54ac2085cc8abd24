/*
 * Sends POST requests to caller-supplied URLs through VolleyRequester and handles the replies in
 * anonymous delegates. Registration saves the current token to shared preferences when the server
 * replies "success"; the push-result check only logs. Failures are printed and otherwise dropped.
 */
package com.norsanex.kcc.channeling.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.module.volley.VolleyRequester;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;

import java.lang.ref.WeakReference;

public class CLHttpService {

	private static final String TAG = "CLHttpService";

	/**
	 * Held weakly so this service does not keep the Context alive; get() returns null once it has
	 * been collected.
	 */
	private WeakReference<Context> weakReference;

	/**
	 * CLHttpService 생성자
	 *
	 * @param context context
	 */
	public CLHttpService(Context context) {
		this.weakReference = new WeakReference<>(context);
	}

	/**
	 * Registration Gcm To Server
	 */
	public void registrationGcmToServer(String url) {
		Log.d(TAG, "registrationGcmToServer");
		VolleyRequester volleyRequester = new VolleyRequester(weakReference.get());
		volleyRequester.post(url, new VolleyRequester.VolleyRequesterPostDelegate() {
			@Override
			public void onResponse(String response) {
				// Exact, case-sensitive match; any other body leaves the stored token unchanged.
				if ("success".equals(response)) {
					// Saves CLConstants.token as it reads when the response arrives, not when the
					// request was sent.
					SharedPreferencesUtil.putValue(weakReference.get(), CLConstants.FCM_TOKEN_KEY, CLConstants.token);
				}
				Log.d(TAG, response);
			}

			@Override
			public void onErrorResponse(VolleyError e) {
				// No retry or caller notification happens on failure.
				e.printStackTrace();
			}
		});
	}

	/**
	 * Check Push Result
	 */
	public void checkPushResult(String url) {
		Log.d(TAG, url);
		VolleyRequester volleyRequester = new VolleyRequester(weakReference.get());
		volleyRequester.post(url, new VolleyRequester.VolleyRequesterPostDelegate() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
			}

			@Override
			public void onErrorResponse(VolleyError e) {
				e.printStackTrace();
			}
		});
	}

} // end \of CLHttpService
