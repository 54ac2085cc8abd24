/*
 * Explains the permissions the app needs and requests them when its button is tapped. It then
 * reports to the caller through the activity result: RESULT_OK only if every requested permission
 * was granted, RESULT_CANCELED otherwise. It finishes in both cases.
 */
package com.norsanex.kcc.channeling.update;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.norsanex.R;

/**
 * 앱 사용에 필요한 권한을 안내하고 요청하는 화면
 */
public class KRAutoUpdateGuideActivity extends Activity {

	private static final int REQUEST_PERMISSION = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kr_auto_update_guide);

		findViewById(R.id.buttonPermission).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// requestCode is not checked in the result handler, since this screen makes only
				// this one request.
				requestPermissions(getPermissions(), REQUEST_PERMISSION);
			}
		});
	}

	// MainActivity 에서 확인하는 권한과 동일
	private String[] getPermissions() {
		// From API 33 the set uses READ_MEDIA_IMAGES in place of the two external-storage
		// permissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_MEDIA_IMAGES };
		}
		return new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults, as when the request is interrupted, counts as denied. Results of
		// [granted, denied, granted, granted] also give false, because one denial clears the flag.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		setResult(granted ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

} // end \of KRAutoUpdateGuideActivity
