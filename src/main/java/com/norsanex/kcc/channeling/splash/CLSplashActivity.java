package com.norsanex.kcc.channeling.splash;

import android.app.Activity;
import android.os.Bundle;

import com.norsanex.R;
import com.norsanex.kcc.channeling.framework.util.thread.ThreadUtil;

/**
 * 앱 시작시 잠깐 보여주는 스플래시 화면
 */
public class CLSplashActivity extends Activity {

	private static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// 2초 후 스스로 종료
		ThreadUtil.startUIThread(SPLASH_DELAY, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

} // end \of CLSplashActivity
