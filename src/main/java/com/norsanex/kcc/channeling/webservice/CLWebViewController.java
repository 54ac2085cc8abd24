package com.norsanex.kcc.channeling.webservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.norsanex.kcc.channeling.analytics.EventTracker;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.constants.NotificenterConstants;
import com.norsanex.kcc.channeling.framework.module.javascript.nativemethods.NativeMethods;
import com.norsanex.kcc.channeling.framework.module.location.LocationModel;
import com.norsanex.kcc.channeling.framework.module.location.SHLocation;
import com.norsanex.kcc.channeling.framework.util.cookie.CookieUtil;
import com.norsanex.kcc.channeling.framework.util.endec.EnDeCodeUtil;
import com.norsanex.kcc.channeling.framework.util.file.FileUtil;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * MainActivity 의 WebView 를 설정하고, 웹 페이지의 브릿지 URL(native://메소드?파라미터)을 NativeMethods 로 연결한다.
 */
public class CLWebViewController implements NativeMethods.NativeMethodsDelegate, NativeMethods.NativeMethodsRequestDelegate,
		NativeMethods.NativeMethodsRequestCameraDelegate, NativeMethods.NativeMethodsRequestGPSDelegate,
		NativeMethods.NativeMethodsRequestGPS2Delegate, NativeMethods.NativeMethodsRequestPushTokenDelegate,
		NativeMethods.NativeMethodsRequestCellNumberDelegate, NativeMethods.NativeMethodQRCodeScannerDelegate,
		SHLocation.SHLocationDelegate {

	private static final String TAG = "CLWebViewController";

	/**
	 * Compared with Uri.getScheme, which has no colon, while the tel and mailto constants include
	 * the colon because they are matched with startsWith on the raw URL.
	 */
	private static final String NATIVE_SCHEME = "native";
	private static final String TEL_SCHEME = "tel:";
	private static final String MAILTO_SCHEME = "mailto:";
	private static final String NOT_EXIST_MESSAGE = "native function not exist";

	private static final int GPS_LIMIT_COUNT = 1;       // 정확도 기준을 통과한 좌표 1건이면 응답
	private static final long GPS_LIMIT_TIME = 10000;   // 최대 대기 시간 (ms)

	private Activity activity;
	private WebView webView;
	/**
	 * A single NativeMethods instance serves the controller's whole lifetime.
	 */
	private NativeMethods nativeMethods = new NativeMethods();

	/**
	 * Created on the first location request and reused after that; it is cleared in stop() and
	 * before each location reply.
	 */
	private SHLocation shLocation;
	/**
	 * Only the latest GPS request is tracked. A second request before a reply overwrites the
	 * callback and format, so only the second callback is answered.
	 */
	private String gpsCallback;
	private boolean gpsHtmlPosition;  // getCurrentPosition2 (HTML Geolocation 형식) 여부
	/**
	 * Taken from elapsedRealtime when a location request starts; onLocation uses it to report
	 * elapsed seconds to analytics.
	 */
	private long gpsBeginTick;

	/**
	 * Set by onResult and read by returnQRCodeResult.
	 */
	private String qrCallback;
	/**
	 * Set by showImageChooser and read in onActivityResult when the camera path returns without a
	 * data Uri.
	 */
	private Uri cameraImageUri;
	/**
	 * A one-shot flag: set by loadUrl(url, true) and consumed by the next onPageFinished.
	 */
	private boolean clearHistory = false;
	/**
	 * Ensures the REG_GCM notification is posted at most once per controller, although every page
	 * finish with a login cookie saves the user id again.
	 */
	private boolean regGcmPosted = false;

	public CLWebViewController(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on because every native reply reaches the page as a javascript: URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Cookies are accepted so that the login cookie read in checkLoginUser can be set.
		CookieManager.getInstance().setAcceptCookie(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself.
				return overrideUrlLoading(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// History is cleared only after the new page finishes, because clearHistory keeps
				// the current entry. Clearing before the load would leave the old page reachable
				// with Back.
				if (clearHistory) {
					clearHistory = false;
					view.clearHistory();
				}
				CookieUtil.syncCookies(CLWebViewController.this.activity);
				// Runs on every finished page, so the stored user id follows whichever login
				// cookie is current.
				checkLoginUser(url);
			}
		});
	}

	/**
	 * 브릿지 URL 을 NativeMethods 로 전달한다.
	 * @return true 이면 WebView 에서 로딩하지 않는다.
	 */
	private boolean overrideUrlLoading(String url) {
		if (url.startsWith(TEL_SCHEME)) {
			nativeMethods.tel(activity, url);
			return true;
		}
		if (url.startsWith(MAILTO_SCHEME)) {
			// Only the part after "mailto:" is passed, so "mailto:x" yields "x".
			nativeMethods.mailto(activity, url.substring(MAILTO_SCHEME.length()));
			return true;
		}

		Uri uri = Uri.parse(url);
		if (!NATIVE_SCHEME.equals(uri.getScheme())) {
			// http, https and other schemes return false, so the WebView loads them normally.
			return false;
		}

		String method = uri.getHost();
		if ("callCalendar".equals(method)) {
			nativeMethods.callCalendar(activity, url, this);
		} else if ("savePush".equals(method)) {
			nativeMethods.savePush(activity, url);
		} else if ("setPushState".equals(method)) {
			nativeMethods.setPushState(this);
		} else if ("runCamera".equals(method)) {
			nativeMethods.runCamera(this);
		} else if ("getCurrentPosition".equals(method)) {
			nativeMethods.getCurrentPosition(url, this);
		} else if ("getCurrentPosition2".equals(method)) {
			nativeMethods.getCurrentPosition2(url, this);
		} else if ("getPushToken".equals(method)) {
			nativeMethods.getPushToken(url, this);
		} else if ("getCellNumber".equals(method)) {
			nativeMethods.getCellNumber(url, this);
		} else if ("qrCodeScanner".equals(method)) {
			nativeMethods.qrCodeScanner(url, this);
		} else {
			// Unknown methods send the page an error URL carrying the method name, device model
			// and message. The native URL is still consumed.
			loadJSUrl(WebConstants.getNativeFuncNotExistExceptionUrl(method, Build.MODEL, NOT_EXIST_MESSAGE));
		}
		return true;
	}

	/**
	 * 로그인 쿠키의 사용자 아이디를 저장하고, 실행 중 한번 푸시 등록을 요청한다.
	 */
	private void checkLoginUser(String url) {
		String userId = CookieUtil.getKeyValueFromCookie(url, CLConstants.COOKIE_USER_ID_KEY);
		// Pages with no user cookie, or with the error id, save nothing and trigger no
		// registration.
		if (userId.equals("") || userId.equals(CLConstants.ERROR_USER_ID)) {
			return;
		}
		SharedPreferencesUtil.putValue(activity, CLConstants.USER_ID_KEY, userId);
		if (!regGcmPosted) {
			regGcmPosted = true;
			NotificationCenter.getDefaultCenter().postNotification(NotificenterConstants.NOTIFICATION_CENTER_REG_GCM, this, null);
		}
	}

	public void loadUrl() {
		webView.loadUrl(WebConstants.getChannelingLoginURL());
	}

	/**
	 * The clearHistory argument takes effect in onPageFinished once this load finishes.
	 */
	public void loadUrl(String url, boolean clearHistory) {
		this.clearHistory = clearHistory;
		webView.loadUrl(url);
	}

	public void loadMainUrl() {
		webView.loadUrl(WebConstants.getChannelingMainURL());
	}

	public void loadJSUrl(final String jsUrl) {
		// runOnUiThread runs the code immediately when already on the UI thread and posts it
		// otherwise. WebView calls must happen on the UI thread, and some replies, such as the FCM
		// token listener, arrive through callbacks.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(jsUrl);
			}
		});
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getIPAddress() {
		return WebConstants.getIpAddress();
	}

	public String getIPAddressPort() {
		return WebConstants.getIpAddressPort();
	}

	public void pause() {
		webView.onPause();
	}

	public void resume() {
		webView.onResume();
	}

	public void stop() {
		CookieUtil.syncCookies(activity);
		// shLocation exists only after the first location request.
		if (shLocation != null) {
			shLocation.clear();
		}
	}

	public void destroy() {
		webView.destroy();
	}

	public void returnQRCodeResult(String result) {
		// Answers the callback stored by the most recent onResult.
		loadJSUrl(WebConstants.returnQRCodeScannerResultUrl(qrCallback, result));
	}

	/**
	 * Dispatches by request code. Any other code goes to the ZXing parser, which returns null for
	 * codes other than its own, so unrelated results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CLConstants.REQUEST_CODE_IMAGE_CHOOSER_BASE_64) {
			if (resultCode != Activity.RESULT_OK) {
				// On a cancelled pick or capture, the temporary camera file is removed and the
				// page gets no reply.
				FileUtil.removeOutputMediaTempFile();
				return;
			}
			// 앨범은 data 의 Uri, 카메라는 EXTRA_OUTPUT 으로 지정한 파일
			File file = (data != null && data.getData() != null) ? FileUtil.uriToFile(activity, data.getData()) : new File(cameraImageUri.getPath());
			String base64 = EnDeCodeUtil.fileToBase64(file.getPath());
			// If encoding fails and returns null, the page gets no reply.
			if (base64 != null) {
				// javascript: 호출이 한 줄이 되도록 base64 의 줄바꿈 제거
				loadJSUrl(WebConstants.requestSetImage("data:image/jpeg;base64," + base64.replace("\n", "")));
			}
		} else if (requestCode == CLConstants.REQUEST_GPS_SETTING) {
			// 위치 설정 화면에서 돌아오면 다시 위치 요청
			requestLocation();
		} else {
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null && result.getContents() != null) {
				HashMap<String, Object> userInfo = new HashMap<>();
				userInfo.put(CLConstants.QR_RESULT_KEY, result.getContents());
				// The QR result is broadcast through NotificationCenter rather than sent to the
				// page directly.
				NotificationCenter.getDefaultCenter().postNotification(NotificenterConstants.NOTIFICATION_CENTER_QR_SCANNER_RESULT, this, userInfo);
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked because onImageUpload requests CAMERA alone. A denial
		// sends nothing to the page.
		if (requestCode == CLConstants.CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showImageChooser();
		}
	}

	// 달력
	@Override
	public void onCalendarSelectFinished(String str, String btnType) {
		// btnType goes first and the selected text second in the URL builder.
		loadJSUrl(WebConstants.saveSelectedCalendarDateUrl(btnType, str));
	}

	// 푸시 설정값
	@Override
	public void onPushStateInitRequested() {
		// Uses the user id saved by checkLoginUser, or "" if none has been saved.
		loadJSUrl(WebConstants.requestPushStateUrl(SharedPreferencesUtil.getValue(activity, CLConstants.USER_ID_KEY, "")));
	}

	// 카메라, 앨범
	@Override
	public void onImageUpload() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Without permission the flow continues in onRequestPermissionsResult once the
			// Activity forwards it there.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CLConstants.CAMERA_PERMISSION);
			return;
		}
		showImageChooser();
	}

	private void showImageChooser() {
		Intent albumIntent = new Intent(Intent.ACTION_PICK);
		albumIntent.setType(CLConstants.INTENT_TYPE_IMAGE);

		// Assigned before launching, because onActivityResult reads it later for camera captures.
		cameraImageUri = FileUtil.getOutputMediaFileUri(CLConstants.IMAGE);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

		// The album pick is the main choice and the camera is offered as an extra initial intent.
		// Both return under REQUEST_CODE_IMAGE_CHOOSER_BASE_64.
		Intent chooser = Intent.createChooser(albumIntent, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
		activity.startActivityForResult(chooser, CLConstants.REQUEST_CODE_IMAGE_CHOOSER_BASE_64);
	}

	// 위치 (LocationModel JSON)
	@Override
	public void onCheckGPS(String callback) {
		checkGPS(callback, false);
	}

	// 위치 (HTML Geolocation 형식)
	@Override
	public void onCheckGPS2(String callback) {
		checkGPS(callback, true);
	}

	private void checkGPS(String callback, boolean htmlPosition) {
		// Saved before any detour to the settings screen, so requestLocation can reply after the
		// return.
		gpsCallback = callback;
		gpsHtmlPosition = htmlPosition;

		// 위치 서비스가 꺼져 있으면 설정 화면으로 이동
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The settings screen opens only when both GPS and network providers are off; either one
		// being on is enough to proceed.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), CLConstants.REQUEST_GPS_SETTING);
			return;
		}
		requestLocation();
	}

	private void requestLocation() {
		if (shLocation == null) {
			shLocation = new SHLocation(activity);
		}
		// Reset on each request, so after a settings detour the time counts from the return.
		gpsBeginTick = SystemClock.elapsedRealtime();
		// Asks for one accepted fix, reported to this controller, within 10000 ms.
		shLocation.getLocation(GPS_LIMIT_COUNT, this, GPS_LIMIT_TIME, true, true);
		shLocation.requestLocation();
	}

	@Override
	public void onLocation(LocationModel locationModel) {
		// Cleared before replying, whether or not a location was found.
		shLocation.clear();
		if (locationModel == null) {
			// With no location, the literal text null is passed as the callback argument.
			loadJSUrl(WebConstants.saveGPSLocationUrl(gpsCallback, "null"));
			return;
		}

		EventTracker.getInstance().sendEvent(activity, EventTracker.EVENT_NAME_GPS,
				new String[]{EventTracker.EVENT_KEY_GPS_X, EventTracker.EVENT_KEY_GPS_Y, EventTracker.EVENT_KEY_GPS_SECOND, EventTracker.EVENT_KEY_GPS_ACCURACY},
				new String[]{String.valueOf(locationModel.longitude), String.valueOf(locationModel.latitude),
						String.valueOf((SystemClock.elapsedRealtime() - gpsBeginTick) / 1000), String.valueOf(locationModel.accuracy)});

		// The LocationModel JSON is the default. getCurrentPosition2 replaces it with a position
		// object holding coords (latitude, longitude, accuracy), a time and the provider. If
		// building that object fails, the default JSON is sent.
		String location = locationModel.toJSONString();
		if (gpsHtmlPosition) {
			try {
				JSONObject coords = new JSONObject();
				coords.put(CLConstants.LAT_KEY, locationModel.latitude);
				coords.put(CLConstants.LNG_KEY, locationModel.longitude);
				coords.put(CLConstants.ACCURACY_KEY, locationModel.accuracy);
				JSONObject position = new JSONObject();
				position.put(CLConstants.COORDS_KEY, coords);
				position.put(CLConstants.TIME_KEY, System.currentTimeMillis());
				position.put(CLConstants.PROVIDER_KEY, locationModel.provider);
				location = position.toString();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		loadJSUrl(WebConstants.saveGPSLocationUrl(gpsCallback, location));
	}

	@Override
	public void disableLocation(String disable) {
		// Both GPS variants report a disabled location through the not-exist error URL, with the
		// method named getCurrentPosition and the given text as the message.
		loadJSUrl(WebConstants.getNativeFuncNotExistExceptionUrl("getCurrentPosition", Build.MODEL, disable));
	}

	// FCM 토큰
	@Override
	public void getPushToken(final String callback) {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				// On failure the page gets no reply.
				if (task.isSuccessful()) {
					// JSONObject.quote turns the token into a quoted, escaped JavaScript string
					// literal, so abc becomes "abc".
					loadJSUrl(WebConstants.requestFcmKeyUrl(callback, JSONObject.quote(task.getResult())));
				}
			}
		});
	}

	// 휴대폰 번호
	@Override
	public void onCellNumber(String callback) {
		// Stays "" when the number is unavailable or reading it throws SecurityException.
		String cellNumber = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String line1Number = telephonyManager.getLine1Number();
			if (line1Number != null) {
				cellNumber = line1Number;
			}
		} catch (SecurityException e) {
			Log.e(TAG, e.toString());
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CLConstants.CELL_NUMBER, cellNumber);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		// "javascript:콜백( 인자 )" 형식
		loadJSUrl(WebConstants.requestFcmKeyUrl(callback, jsonObject.toString()));
	}

	// QR 코드 스캐너
	@Override
	public void onResult(String callback, String value) {
		// Stored before the scan starts, because the scanner result arrives later through
		// onActivityResult.
		qrCallback = callback;
		IntentIntegrator integrator = new IntentIntegrator(activity);
		// The page-supplied value is shown as the scanner's prompt text.
		integrator.setPrompt(value);
		integrator.initiateScan();
	}

} // end \of CLWebViewController
