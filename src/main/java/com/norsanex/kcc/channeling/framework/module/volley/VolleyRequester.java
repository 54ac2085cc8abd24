/*
 * Sends POST requests through one RequestQueue shared by the whole process and passes each outcome
 * to a delegate from the caller. Each instance keeps only its Context. The first post() from any
 * instance builds and starts the shared queue, and later posts reuse it. A successful response
 * reaches onResponse as a String, and any Volley failure reaches onErrorResponse.
 */
package com.norsanex.kcc.channeling.framework.module.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

public class VolleyRequester {

	/**
	 * Shared by every instance, and null until the first getRequestQueue call.
	 */
	private static RequestQueue requestQueue;

	private Context context;

	public interface VolleyRequesterPostDelegate {
		void onResponse(String response);
		void onErrorResponse(VolleyError e);
	}

	public VolleyRequester(Context context) {
		this.context = context;
	}

	// 요청 큐는 앱 전체에서 하나만 사용
	private static synchronized RequestQueue getRequestQueue(Context context) {
		// Because the method is static synchronized, the null check and creation happen as one
		// step, so two concurrent first posts cannot build two queues.
		if (requestQueue == null) {
			// Only the application context's cache directory is used, so the static queue holds a
			// File under a "volley" folder, not the caller's Context.
			requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			// The queue must be started before its dispatchers process requests.
			requestQueue.start();
		}
		return requestQueue;
	}

	/**
	 * POST 요청 (결과는 메인 스레드에서 delegate로 전달)
	 */
	public void post(String url, final VolleyRequesterPostDelegate delegate) {
		// The request is given only a URL, no body or params, so any data must travel in the URL
		// itself.
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				delegate.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				delegate.onErrorResponse(error);
			}
		});
		getRequestQueue(context).add(request);
	}

} // end \of VolleyRequester
