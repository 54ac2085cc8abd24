/*
 * Downloads an APK from the "fileUrl" extra into the app cache on a worker thread, showing byte
 * progress against the "fileSize" extra, then opens the system installer for it. onCreate starts
 * the thread. download() streams the response into the file and posts each running byte total to
 * the progress bar. On success install() runs on the main thread; on an IOException a toast is
 * shown instead. In both cases the activity finishes itself.
 */
package com.norsanex.kcc.channeling.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norsanex.R;
import com.norsanex.kcc.channeling.framework.util.thread.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 업데이트 APK 를 내려받아 설치 화면을 띄우는 Activity
 */
public class KRAutoUpdateActivity extends Activity {

	private static final String TAG = "KRAutoUpdateActivity";
	private static final int TIMEOUT = 10000;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kr_auto_update);

		final String fileUrl = getIntent().getStringExtra("fileUrl");
		// fileSize is expected in bytes, because progress is a byte count. If the extra is
		// missing, the bar's maximum is 0.
		int fileSize = getIntent().getIntExtra("fileSize", 0);

		progressBar = (ProgressBar) findViewById(R.id.progressBarDownload);
		progressBar.setMax(fileSize);

		// The file name is fixed, so each run overwrites the previous download.
		final File file = new File(getCacheDir(), "channeling.apk");
		new Thread() {
			public void run() {
				try {
					download(fileUrl, file);
					// install is posted to the main thread because it starts an activity and
					// finishes this one.
					ThreadUtil.startUIThread(0, new Runnable() {
						@Override
						public void run() {
							install(file);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					// Errors reach the user only through this toast; the exception text goes to
					// the log.
					ThreadUtil.startUIThread(0, new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "업데이트 파일을 내려받지 못했습니다.", Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}.start();
	}

	// 작업 스레드에서 파일 다운로드, 진행률은 메인 스레드로 전달
	private void download(String fileUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");

			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException and takes the toast path. The
			// output file has not been opened yet at this point.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP response code " + code);
			}

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				int total = 0;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					total += read;
					// The copy is needed because the anonymous Runnable can only capture
					// effectively final locals. For example, reads of 8192 and then 4000 bytes
					// post 8192 and then 12192.
					final int progress = total;
					ThreadUtil.startUIThread(0, new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	// 패키지 설치 화면 호출
	private void install(File file) {
		// The authority must match a FileProvider declared for this package, and the file must lie
		// under one of that provider's configured paths; otherwise getUriForFile throws
		// IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

} // end \of KRAutoUpdateActivity
