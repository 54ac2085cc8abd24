/*
 * Hosts the app's main web view. On launch it checks runtime permissions, clearing cookies on API
 * 23 and up when any required one is missing, opens a splash screen, and after a 2-second delay
 * loads either the default page or a link carried by a push notification. Updates come either from
 * Google Play in-app updates or, when CLConstants.upload_google_play is false, from a server
 * version check whose comma-separated reply fills fileServerVersion, fileUrl and fileSize for the
 * update dialog. Observers registered in initKVO let other components open push links, return to
 * the main page, deliver QR results and start FCM registration. FCM registration stores the token
 * and installation ID in preferences, polls until both exist, then sends them on a background
 * thread with one delayed retry. Back key handling, lifecycle calls, activity results and
 * permission results all pass through to CLWebViewController.
 */
package com.norsanex.kcc.channeling;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norsanex.R;
import com.norsanex.kcc.channeling.app.CLApplication;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.constants.NotificenterConstants;
import com.norsanex.kcc.channeling.framework.util.badge.BadgeUtil;
import com.norsanex.kcc.channeling.framework.util.cookie.CookieUtil;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.norsanex.kcc.channeling.framework.util.shortcut.ShortCutUtil;
import com.norsanex.kcc.channeling.framework.util.softkeyboard.SoftKeyBoardUtil;
import com.norsanex.kcc.channeling.framework.util.thread.ThreadUtil;
import com.norsanex.kcc.channeling.splash.CLSplashActivity;
import com.norsanex.kcc.channeling.update.KRAutoUpdateActivity;
import com.norsanex.kcc.channeling.update.KRAutoUpdateGuideActivity;
import com.norsanex.kcc.channeling.update.KRConnection;
import com.norsanex.kcc.channeling.update.KRConnectionParsingEngine;
import com.norsanex.kcc.channeling.update.KRConnection_VersionCheck;
import com.norsanex.kcc.channeling.webservice.CLHttpService;
import com.norsanex.kcc.channeling.webservice.CLWebViewController;
import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

import java.util.HashMap;

public class MainActivity extends Activity {
	/**
	 * Public static flag set true in onCreate and onResume and cleared only in onDestroy, so it
	 * stays true while the activity is paused or stopped.
	 */
	public static boolean visible = false;

	private final static String TAG = "MainActivity";

	/**
	 * Test-mode views, looked up only in initTestIPInput and so left null unless
	 * WebConstants.TEST_MODE is set.
	 */
	private FrameLayout frameLayoutIPInput;
	private EditText editIPAddress, editIPAddressPort;
	private ImageButton buttonToggleIPInput;

	private CLWebViewController clWebViewController;
	/**
	 * Armed by the first back press and reset by a 3-second timer; a second back press while it is
	 * true closes the activity.
	 */
	boolean closeFlag = false;

	/**
	 * Written by requestCallBack from the version-check reply and read later by updateHandler and
	 * its dialog buttons; on the Play update path they are never set.
	 */
	private String fileServerVersion;
	private int fileSize;
	private String fileUrl;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CLApplication.mainContext = this;
		CLConstants.initDomain();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		setContentView(R.layout.activity_main);
		getWindow().getAttributes().windowAnimations = R.style.Fade;

		int windowsHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inf = getLayoutInflater();
		inf.inflate(R.layout.activity_main, null);
		View webview = findViewById(R.id.webView);
		ViewGroup.LayoutParams lp = webview.getLayoutParams();
		// Changes the web view's layout params in place to the display height in pixels; this runs
		// in onCreate, before the view is first laid out.
		lp.height = windowsHeight;// 원하는 사이즈

		// These start at 0, which equals PackageManager.PERMISSION_GRANTED, so on API 22 and
		// below, where no checks run, every permission counts as granted in the checks below.
		int permissionFineLocation = 0;
		int permissionCoarseLocation = 0;
		int permissionPhoneState =0;
		int permissionMemoryRead =0;
		int permissionMemoryWrite =0;

		// Covers API 23 through 32, where storage is checked through the READ_ and
		// WRITE_EXTERNAL_STORAGE pair.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {


			permissionFineLocation = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			permissionCoarseLocation = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			permissionPhoneState = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			permissionMemoryRead = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionMemoryWrite = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			//저 권한들중에 하나만 없어도 다시 처음 설치한대로 쿠키를 지워버린다.
			if(permissionFineLocation == PackageManager.PERMISSION_DENIED ||
					permissionCoarseLocation == PackageManager.PERMISSION_DENIED ||
					permissionPhoneState == PackageManager.PERMISSION_DENIED ||
					permissionMemoryRead == PackageManager.PERMISSION_DENIED ||
					permissionMemoryWrite == PackageManager.PERMISSION_DENIED
			){
				CookieUtil.clearCookie(this);
			}
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			permissionFineLocation = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			permissionCoarseLocation = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			permissionPhoneState = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);

			// On API 33 and up READ_MEDIA_IMAGES is checked in place of the storage pair, into a
			// local that the later guide-screen check does not read.
			int tiramisu_permissionMemoryRead = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_MEDIA_IMAGES);

			//필요한 권한들중에 하나만 없어도 다시 처음 설치한대로 쿠키를 지워버린다.
			if(permissionFineLocation == PackageManager.PERMISSION_DENIED ||
					permissionCoarseLocation == PackageManager.PERMISSION_DENIED ||
					permissionPhoneState == PackageManager.PERMISSION_DENIED ||
					tiramisu_permissionMemoryRead == PackageManager.PERMISSION_DENIED
			){
				CookieUtil.clearCookie(this);
			}

		}

		// 웹뷰 컨트롤러 설정
		clWebViewController = new CLWebViewController(this, findViewById(R.id.webView));
		// Observers are registered only after the controller exists, because their callbacks call
		// into clWebViewController.
		initKVO();
		if (WebConstants.TEST_MODE) {
			initTestIPInput();
		}

		// URL로드
		Handler handler = new Handler() {
			public void dispatchMessage(Message msg) {
				getDataFromPushMessage();
				super.dispatchMessage(msg);
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);

		visible = true;


		//Splash 화면 불러오기
		Intent intent_splash = new Intent(this, CLSplashActivity.class);
		startActivity(intent_splash);
		// On API 23 and up a missing permission opens the guide screen for a result instead of
		// checking for updates, and its reply returns in onActivityResult under
		// REQUEST_AUTH_INCREASE. On API 33 and up the two storage values are still 0 here, so only
		// location and phone state decide.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

			if(permissionFineLocation == PackageManager.PERMISSION_DENIED ||
					permissionCoarseLocation == PackageManager.PERMISSION_DENIED ||
					permissionPhoneState == PackageManager.PERMISSION_DENIED ||
					permissionMemoryRead == PackageManager.PERMISSION_DENIED ||
					permissionMemoryWrite == PackageManager.PERMISSION_DENIED
			){
				//권한확인이 안되 있으면 권한 요청 하게 이동
				Intent intent = new Intent(this, KRAutoUpdateGuideActivity.class);
				startActivityForResult(intent, CLConstants.REQUEST_AUTH_INCREASE);
				// Returning here means FirebaseApp.initializeApp and the Crashlytics switch at the
				// end of onCreate are not reached on this launch.
				return;
			}else{
				AppVersionUpdate();
			}

		} else {
			AppVersionUpdate();
		}


		FirebaseApp.initializeApp(this);
		// Aktivieren Sie die Datenerfassung
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
	/*버전 자동업데이트*/
	private void AppVersionUpdate(){
		// Play builds use the in-app update API; other builds ask the server for its latest
		// version, and requestCallBack handles the reply.
		if(CLConstants.upload_google_play) {
			checkForUpdates();
		} else {

			KRConnection_VersionCheck krConnection_VersionCheck = new KRConnection_VersionCheck(MainActivity.this );
			krConnection_VersionCheck.setOnRequestFinish(requestCallBack);
			krConnection_VersionCheck.requestData();
		}
	}
	/*App의 버전정보 구하기*/
	public static String getAppVersion(Context context){
		// An empty string is returned when the package lookup throws NameNotFoundException.
		String version = "";
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			version = packageInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){
			// 버전 정보를 얻지 못하면 빈 문자열을 반환한다.
		}
		return version;
	}

	/* 버전을 '.' 으로 나눈 숫자끼리 비교한다. (3.9 < 3.10) */
	private static int compareVersion(String version1, String version2){
		// Splits on literal dots and compares the parts as integers, so "3.9" against "3.10"
		// compares 9 with 10 and returns -1. Missing trailing parts count as 0, so "1.2" equals
		// "1.2.0". A part that is not a plain integer throws NumberFormatException to the caller.
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for(int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
			if(part1 != part2) {
				return part1 < part2 ? -1 : 1;
			}
		}
		return 0;
	}

	/* 이전에 download받은 버여넹 대해 patch시도 횟수를 return 한다. 버전을 비교하여 새로운 버전에 대해서는 count=1을 return한다.
	 * 새로운 버전이면 tryVersion과 tryCount를 기록한다. */
	public int getPatchTryCount(String version){
		SharedPreferences pref = this.getSharedPreferences("pref",Activity.MODE_PRIVATE);  // save patch state
		SharedPreferences.Editor edit = pref.edit();

		// An equal stored version means the same update is being offered again; from a fresh
		// state, successive calls for one version return 1, 2, 3 and so on, and the count survives
		// restarts in the "pref" file.
		String tryVersion = pref.getString("tryVersion",null);
		int tryCount = pref.getInt("tryCount",1);

		if( tryVersion!=null && tryVersion.compareTo(version)==0 ){		// in case of retrying the update, adds the count.
			edit.putInt("tryCount", ++tryCount);
			// commit() writes synchronously, so the incremented count is stored before the dialog
			// is built.
			edit.commit();
			return  tryCount;
		}else{		// when a new version uploaded
			edit.putString("tryVersion", version);
			edit.putInt("tryCount", tryCount);
			edit.commit();
			return 1;
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread. It shows a
	 * dialog that back and outside touches cannot dismiss, so the user must pick an update route.
	 */
	Handler updateHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// A newly seen version counts from 1, so the manual download button appears only from
			// the third time the same server version is offered.
			int nTryCount = getPatchTryCount(fileServerVersion);
			if(nTryCount > 2) {
				builder.setMessage("새로운 버전이 출시되었습니다.")
						.setCancelable(false)
						.setPositiveButton("자동 업데이트", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Passes the size and URL from the version check to the
								// auto-update screen and closes this activity, so both buttons
								// leave the app's main screen.
								Intent intent = new Intent(MainActivity.this, KRAutoUpdateActivity.class);
								intent.putExtra("fileSize",fileSize);

								intent.putExtra("fileUrl", fileUrl);
								startActivity(intent);
								finish();
							}
						})
						.setNegativeButton("수동 업데이트", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the download page in a browser and then closes this
								// activity.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://downloads.example/user/appDownload/appDownload_list?domain=CHANNELING"));
								startActivity(intent);
								dialog.cancel();
								finish();
							}
						});
			} else {
				builder.setMessage("새로운 버전이 출시되었습니다.")
						.setCancelable(false)
						.setPositiveButton("자동 업데이트", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(MainActivity.this, KRAutoUpdateActivity.class);
								intent.putExtra("fileSize",fileSize);

								intent.putExtra("fileUrl", fileUrl);
								startActivity(intent);
								finish();
							}
						});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	KRConnection.RequestCallBack requestCallBack = new KRConnection.RequestCallBack() {
		// A non-zero nError stops with a toast before the file fields are touched, so no update
		// dialog is scheduled.
		@Override
		public void onRequestResult(KRConnection krConnection) {
			// 네트워크 연결 에러이면 어떤 처리를 할 것인가?
			// 여기서는 토스트 메시지를 띄워주는 것으로 처리하였다.
			if(krConnection.nError != 0) {
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
				return;
			}

			String responseResult = krConnection.request.getResult();
			try{
				// The reply is expected as three comma-separated fields: version, download URL and
				// size. Fewer fields or a non-numeric size throw, end in the catch below, and no
				// dialog appears.
				String[] fileInfo = responseResult.split(",");
				fileServerVersion = fileInfo[0];
				fileUrl = fileInfo[1];
				fileSize = Integer.parseInt(fileInfo[2]);
				// Only a server version strictly newer than the installed one schedules the
				// dialog, after 3 seconds; equal or older versions fall through to the shortcut
				// branch.
				if(compareVersion(getAppVersion(MainActivity.this), fileServerVersion)<0) {
					updateHandler.sendEmptyMessageDelayed(0, 3000);
				} else {
					// 새로운 버전이 없더라도 최초 한번 바로가기를 반드시 생성해야 한다.
					if("".equals(SharedPreferencesUtil.getValue(MainActivity.this, CLConstants.SHORT_CUT_KEY, "")) )	{
						// Reached only while the stored SHORT_CUT_KEY value is empty; on API 26
						// and up the call also passes an id string. This branch runs only on the
						// server-check path, never after checkForUpdates.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
							ShortCutUtil.addShortcut(MainActivity.this,MainActivity.class,null,"com.norsanex.kcc.channeling",getString(R.string.app_name),R.mipmap.cl_icon);
						} else {
							ShortCutUtil.addShortcut(MainActivity.this,MainActivity.class,null,getString(R.string.app_name),R.mipmap.cl_icon);
						}
					}
				}
			}catch(Exception e){
				Log.d(TAG, "RequestCallBack " + e.getMessage());
			}
		}
	};
	/**
	 * Each observer is registered under its NotificationCenter key with this activity as owner;
	 * every callback except the registration one uses clWebViewController.
	 */
	private void initKVO(){
	
		// PUSH 메시지 클릭시 처리.
		NotificationCenter.getDefaultCenter().addObserverForKey(NotificenterConstants.NOTIFICATION_CENTER_UPDATE_UI, this, new NotificationCenter.NotificationCenterRunnable() {
			@Override
			public void run(String name, Object sender, HashMap<String, Object> userInfo) {

				// An absent or empty link makes the notification a no-op, leaving the badge and
				// notificationId untouched.
				final String linkUrl = (String)userInfo.get(CLConstants.PUSH_MESSAGE_LINK);

				if(linkUrl == null || linkUrl.equals(""))
					return;

				// 뱃지 초기화.
				CLConstants.notificationId = 0;

				ThreadUtil.startUIThread(0, new Runnable() {
					@Override
					public void run() {
						BadgeUtil.clearBadgeNumber(getApplicationContext());
						// 로딩
						clWebViewController.loadUrl(linkUrl, true);
					}
				});

			}
		});

		NotificationCenter.getDefaultCenter().addObserverForKey(NotificenterConstants.NOTIFICATION_CENTER_REG_GCM, this, new NotificationCenter.NotificationCenterRunnable() {
			@Override
			public void run(String name, Object sender, HashMap<String, Object> userInfo) {

				// FCM setup starts one second after the registration notification arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initFCM();
					}
				}, 1000);
			}
		});

		NotificationCenter.getDefaultCenter().addObserverForKey(NotificenterConstants.NOTIFICATION_CENTER_GO_TO_MAIN, this, new NotificationCenter.NotificationCenterRunnable() {
			@Override
			public void run(String name, Object sender, HashMap<String, Object> userInfo) {
				ThreadUtil.startUIThread(0, new Runnable() {
					@Override
					public void run() {
						clWebViewController.loadMainUrl();
					}
				});
			}
		});


		NotificationCenter.getDefaultCenter().addObserverForKey(NotificenterConstants.NOTIFICATION_CENTER_QR_SCANNER_RESULT, this, new NotificationCenter.NotificationCenterRunnable() {
			@Override
			public void run(String name, Object sender, HashMap<String, Object> userInfo) {
				// A missing QR_RESULT_KEY yields null, which is passed to the controller
				// unchanged.
				String qrResult = (String)userInfo.get(CLConstants.QR_RESULT_KEY);

				clWebViewController.returnQRCodeResult(qrResult);
			}
		});



	}
	
	/**
	 * 푸시 메시지로 실행시 푸시 URL로 엑티비 실행하고 로딩.
	 */
	private void getDataFromPushMessage() {
		// 메시지를 통해 앱이 실행된 경우 Bundle 객체를 얻음.
		final Bundle bundle = this.getIntent().getBundleExtra(CLConstants.PUSH_MESSAGE_LINK_BUNDLE);
		
		// Without the push bundle the default page loads. With one, the badge and notificationId
		// are reset before the link is examined.
		if(bundle == null) { // 아이콘 엑티비가 열린경우
			// URL로드
			clWebViewController.loadUrl();
			// LinkURL the Bundle is not include.
			BadgeUtil.clearBadgeNumber(getApplicationContext());
			CLConstants.notificationId = 0;
	
		} else { // PUSH 메시지를 클릭하여 열린경우
			// LinkURL the Bundle is include.
			
			// 다른 엑티비 살아 있다면, 푸시 클릭 후 배지 지어지지 않았.
			BadgeUtil.clearBadgeNumber(getApplicationContext());
			// 뱃지 초기화.
			CLConstants.notificationId = 0;
			
			final String linkUrl = bundle.getString(CLConstants.PUSH_MESSAGE_LINK);
			
			// A bundle without a usable link returns here, so in that case this method loads no
			// page at all.
			if(linkUrl == null || linkUrl.equals(""))
				return;
			
			// 로딩
			clWebViewController.loadUrl(linkUrl, true);
		}
	}

	/**
	 * 동기화 미사용을 위해, Firebase listener 사용.
	 */
	private void initFCM() {
		// The token and the installation ID arrive asynchronously, and each is written both to
		// CLConstants and to preferences; sendUserInfoHandler later reads them back from
		// preferences, not from these callbacks.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				// On failure nothing is stored, so the polling handler keeps waiting.
				if (!task.isSuccessful()) {
					Log.w(TAG, "Fetching FCM registration token failed", task.getException());
					return;
				}

				// Get new FCM registration token
				CLConstants.token = task.getResult();
				SharedPreferencesUtil.putValue(getApplicationContext(), CLConstants.FCM_TOKEN_KEY, CLConstants.token);
			}
		});

		// Installation ID 획득.
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (task.isSuccessful()) {
					CLConstants.instanceId = task.getResult();
					SharedPreferencesUtil.putValue(getApplicationContext(), CLConstants.FCM_INSTANCE_KEY, CLConstants.instanceId);
				} else {
					Log.e("Installations", "Unable to get Installation ID");
				}
			}
		});

		// Polling starts 2 seconds after both requests are issued, whether or not they have
		// finished.
		sendUserInfoHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Re-posts itself every 2 seconds until both stored values are non-empty; the loop has no
	 * attempt limit.
	 */
	Handler sendUserInfoHandler = new Handler() {
		public void dispatchMessage(Message msg) {

			/*FCM UUID, TOKEN 획득*/
			CLConstants.instanceId = SharedPreferencesUtil.getValue(getApplicationContext(), CLConstants.FCM_INSTANCE_KEY, "");
			CLConstants.token = SharedPreferencesUtil.getValue(getApplicationContext(), CLConstants.FCM_TOKEN_KEY, "");
			DLog.f("fcm token : " + (CLConstants.token.length() > 0));

			if(CLConstants.token.length() == 0 || CLConstants.instanceId.length() == 0) {
				sendUserInfoHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				// Once both values exist, one send goes out at once and a retry check is scheduled
				// for 5 seconds later.
				ThreadUtil.startUIThread(0, new Runnable() {
					@Override
					public void run() {
						sendUserInfo();
					}
				});

				// 5초 후에 한번 더 시도.
				ThreadUtil.startUIThread(5000, new Runnable() {
					@Override
					public void run() {
						sendUserInfoRetry();
					}
				});
			}
		}
	};

	/**
	 * 최초 1회 FCM token, uid를 전송한다.
	 * 1. http request sync 아닌 async방식으로 thread를 이용한다.
	 */
	private void sendUserInfo() {
		// The user ID comes from preferences and defaults to an empty string when none is stored.
		final String tokenUrl = WebConstants.getRegistGcmUrl(CLConstants.PUSH_SERVER_REG_DOMAIN , CLConstants.instanceId, CLConstants.token, SharedPreferencesUtil.getValue(this, CLConstants.USER_ID_KEY, ""));
		DLog.f("사용자 정보 전송");
		// The request runs on its own thread; userInfoRegistComplete becomes true only when the
		// engine's constructor returns without throwing.
		new Thread() {
			public void run() {
				try {
					new KRConnectionParsingEngine(tokenUrl, true);
					CLConstants.userInfoRegistComplete = true;
				}catch(Exception e) {
					CLConstants.userInfoRegistComplete = false;
					Log.e(TAG, e.toString());
					DLog.f("사용자 정보 전송중 오류발생 " + e.toString());
				}
			}
		}.start();
	}

	/**
	 * 5초 후 사용자 정보 전송 재시도
	 * 1. userInfoRegistComplete flag가  true라면 아무것도 하지 않는다.
	 */
	private void sendUserInfoRetry() {
		// The flag is read once, 5 seconds after sendUserInfo was scheduled; if the first request
		// is still running then, the flag is still false and a second request is sent.
		if(CLConstants.userInfoRegistComplete) {
			DLog.f("사용자 정보 재전송 - SKIP");
			return;
		}


		final String tokenUrl = WebConstants.getRegistGcmUrl(CLConstants.PUSH_SERVER_REG_DOMAIN , CLConstants.instanceId, CLConstants.token, SharedPreferencesUtil.getValue(this, CLConstants.USER_ID_KEY, ""));
		DLog.f("사용자 정보 전송 Retry");
		new Thread() {
			public void run() {
				try {
					// The retry goes through CLHttpService rather than KRConnectionParsingEngine
					// and does not change userInfoRegistComplete.
					CLHttpService httpService = new CLHttpService(getApplicationContext());
					httpService.registrationGcmToServer(tokenUrl);
				}catch(Exception e) {
					Log.e(TAG, e.toString());
					DLog.f("사용자 정보 전송중 오류발생 " + e.toString());
				}
			}
		}.start();
	}

	/**
	 * 테스트용 로컬 IP주소 인풋창을 초기화 한다,
	 */
	private void initTestIPInput() {
		// Called only when WebConstants.TEST_MODE is true; the panel starts visible with focus on
		// the IP field.
		frameLayoutIPInput = findViewById(R.id.frameLayoutIPInput);
		editIPAddress = findViewById(R.id.editIPAddress);
		editIPAddressPort = findViewById(R.id.editIPAddressPort);
		buttonToggleIPInput = findViewById(R.id.buttonToggleIPInput);

		// 초기화
		frameLayoutIPInput.setVisibility(View.VISIBLE);
		editIPAddress.requestFocus();


		// 확인 클릭
		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank IP is rejected with a toast; the port may be empty and is passed
				// trimmed.
				if(editIPAddress.getText().toString().trim().equals("")) {
					Toast.makeText(MainActivity.this, "Input IP Address", Toast.LENGTH_SHORT).show();
					return;
				}

				// 키보드 토글
				SoftKeyBoardUtil.toggleSoftInput(MainActivity.this);

				// The main URL is replaced before loadUrl, so the reload uses the entered host;
				// the fields are then cleared and the panel is swapped for the toggle button.
				WebConstants.setChannelingMainUrl(editIPAddress.getText().toString().trim(), editIPAddressPort.getText().toString().trim());

				// URL로드
				clWebViewController.loadUrl();



				editIPAddress.setText("");
				editIPAddressPort.setText("");
				// 화면 내리기
				frameLayoutIPInput.setVisibility(View.GONE);
				buttonToggleIPInput.setVisibility(View.VISIBLE);
			}
		});

		// 토글업다운 버튼
		buttonToggleIPInput.setOnClickListener(new View.OnClickListener() {
			// Passes an empty host and port before reloading, then refills the fields from the
			// controller's getIPAddress and getIPAddressPort and shows the panel again.
			@Override
			public void onClick(View view) {

				// 운영으로 복귀
				WebConstants.setChannelingMainUrl("", "");

				// URL로드
				clWebViewController.loadUrl();


				// 화면 보이기
				frameLayoutIPInput.setVisibility(View.VISIBLE);
				buttonToggleIPInput.setVisibility(View.GONE);


				// editText 포커스
				editIPAddress.requestFocus();
				editIPAddress.setText(clWebViewController.getIPAddress());
				editIPAddressPort.setText(clWebViewController.getIPAddressPort());
				// 키보드 토글
				SoftKeyBoardUtil.toggleSoftInput(MainActivity.this);
			}
		});
	}
	
	

	@Override
	protected void onPause() {
		// Each lifecycle step is forwarded to the controller before the framework method runs.
		clWebViewController.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		clWebViewController.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		clWebViewController.resume();
		visible = true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		visible = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is handled here; any other key goes to the default implementation.
		if(event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		clWebViewController.loadJSUrl(WebConstants.MAIN_PAGE_GO_BACK_JS_METHOD);

		// By this point the page's go-back JavaScript method has already been called for this
		// press, and the URL check and exit logic follow it.
		String url = clWebViewController.getUrl();
		// Only the part from the last '#' is kept, so a URL ending in "page#/list" is tested as
		// "#/list" against the condition string.
		if(url != null && url.contains("#")){
			url = url.substring(url.lastIndexOf("#"), url.length());
		}

		// A match ends handling here, with no toast and no exit countdown.
		if(url != null && url.contains(WebConstants.CHECK_IS_MAIN_PAGE_OR_CAN_GO_BACK_JS_CONDITION)){
			return false;
		}

		// The first press shows the toast and arms closeFlag for 3 seconds; a second press inside
		// that window destroys the web view and finishes the activity.
		if(!closeFlag) {
			Toast.makeText(getApplicationContext(), getString(R.string.click_back_twice_to_get_off), Toast.LENGTH_SHORT).show();
			closeFlag = true;

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeFlag = false;
				}
			}, 3000);
		}else {
			clWebViewController.destroy();
			finish();
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_AUTH_INCREASE is the guide screen opened from onCreate: RESULT_OK continues to
		// the update check, and any other result closes the activity.
		if (requestCode == CLConstants.REQUEST_AUTH_INCREASE) {
			if (resultCode == RESULT_OK) {
				AppVersionUpdate();

			} else {
				finish();
			}
		} else if (requestCode == CLConstants.REQUEST_APP_UPDATE) {
			// 인앱 업데이트 결과는 별도로 처리하지 않는다.

		} else {
			// All other request codes are passed to the web view controller.
			clWebViewController.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts an IMMEDIATE update only when Play reports one available and allows that type;
	 * otherwise nothing happens. The flow's result returns to onActivityResult under
	 * REQUEST_APP_UPDATE and is not acted on.
	 */
	private void checkForUpdates() {
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
					// Vérifier si une mise à jour est autorisée
					if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
						try {
							appUpdateManager.startUpdateFlowForResult(
									appUpdateInfo,
									AppUpdateType.IMMEDIATE,
									MainActivity.this,
									CLConstants.REQUEST_APP_UPDATE
							);
						} catch (IntentSender.SendIntentException e) {
							// If the flow cannot start, the stack trace is printed and the app
							// continues without updating.
							e.printStackTrace();
						}
					}
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				// Gérer l'échec de la vérification des mises à jour
				Log.e("APP_UPDATE_CHECK", "Update check failed", e);
			}
		});
	}

	/*
	 *  WebView Plugin onRequestPermissionsResult처리를위해 위임
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		clWebViewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
