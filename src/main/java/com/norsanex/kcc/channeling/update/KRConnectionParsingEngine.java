/*
 * Performs a blocking HTTP GET, or a POST with an empty body, inside its constructor and keeps the
 * response body as a UTF-8 string. Any non-200 status or I/O problem makes the constructor throw,
 * so every instance that exists holds a result. Because the network I/O blocks, instances must be
 * built off the main thread, as KRConnection does.
 */
package com.norsanex.kcc.channeling.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 생성과 동시에 HTTP 요청을 수행하고 응답 본문을 보관하는 클래스
 */
public class KRConnectionParsingEngine {

	private static final int TIMEOUT = 10000;

	private String result;

	public KRConnectionParsingEngine(String url, boolean post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// For POST, the output stream is opened and closed with no bytes written, which
				// sends an empty body before the status is read.
				conn.getOutputStream().close();
			} else {
				conn.setRequestMethod("GET");
			}

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP response code " + code);
			}

			// 응답 본문 읽기
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// The body is decoded as UTF-8 regardless of any charset the server declares.
				result = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public String getResult() {
		return result;
	}

} // end \of KRConnectionParsingEngine
