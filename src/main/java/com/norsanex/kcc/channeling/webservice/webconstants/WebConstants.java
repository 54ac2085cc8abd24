package com.norsanex.kcc.channeling.webservice.webconstants;

import android.net.Uri;
import android.os.Build;

import com.norsanex.kcc.channeling.DLog;

/**
 * 웹 서비스주소 및 브릿지메소드들이 선언된 클래스
 *
 * TEST_MODE 를 변경하면 리얼서버와 테스트서버의 url 이 변경됨.
 *
 * 리얼서버로 전환시에 TEST_MODE 의 값만 false 로 변경해주면됨.
 */
public class WebConstants {
	public static final String KCC_DOMAIN = "app.portal.example";
	private static final String SSL_HEADER = "https://";
	private static final String NORMAL_HEADER = "http://";

	/**
	 * Compile-time constant: when true, both URL getters switch to the test server set at runtime
	 * through setChannelingMainUrl.
	 */
	public static final boolean TEST_MODE = false;
	private static final String CHANNELING_MAIN = "/mobile/channeling/views/main/main_list.jsp";
	private static final String CHANNELING_LOGIN = "/mobile/channeling/views/login/login_login.jsp";

	private static String ipAddressPort = "";
	private static String ipAddress = "";

	//GCM RECEIVE CHECK

	public static final String COLON_SEPARATOR = ":";
	public static final String QUESTION_MARK = "?";
	public static final String PUSH_CHECK = "https://push.portal.example/user/push/push_userCheck?";
	// 자동 업데이트 버전 정보 (version,apkUrl,apkSizeBytes)
	public static final String APP_VERSION_CHECK = "http://downloads.example/user/appDownload/appDownload_version?domain=CHANNELING";

	public static final String CHECK_IS_MAIN_PAGE_OR_CAN_GO_BACK_JS_CONDITION = "url";
	public static final String MAIN_PAGE_GO_BACK_JS_METHOD = "javascript:COMMON_MODAL.back()";


	/**
	 * 테스트 서버의 메인 주소 (IP 미설정 시 빈 문자열)
	 *
	 * @return getChannelingMainUrlTestMode
	 */
	public static String getChannelingMainUrlTestMode() {
		if (ipAddress.equals("")) {
			return "";
		} else {
			return NORMAL_HEADER + ipAddress + COLON_SEPARATOR + ipAddressPort + CHANNELING_MAIN;
		}
	} // end \of getChannelingMainUrlTestMode

	/**
	 * ip must not be null, because getChannelingMainUrlTestMode calls equals on it.
	 */
	public static void setChannelingMainUrl(String ip, String ipPort) {
		WebConstants.ipAddress = ip;
		WebConstants.ipAddressPort = ipPort;
	} // end \of setChannelingMainUrl

	public static String getIpAddress() {
		return ipAddress;
	}

	public static String getIpAddressPort() {
		return ipAddressPort;
	}

	/***
	 * 달력에서 선택한 날짜를 저장 후 페이지를 닫는 메소드를 실행하기 위한 브릿지 메소드
	 *
	 * @param targetInput		달력에서 선택한 날짜와 연결된 INPUT 태그
	 * @param selectedDate		달력에서 선택한 날짜
	 * @return String			saveSelectedCalendarDateUrl
	 */
	public static String saveSelectedCalendarDateUrl(String targetInput,
													 String selectedDate) {
		return String.format(
				"javascript:nativeCalendar.hide( '%s', '%s' )",
				targetInput, selectedDate);
	} // end \of saveSelectedCalendarDateUrl

	/***
	 * 푸쉬 설정값을 불러오기 위한 브릿지 메소드
	 *
	 * @param userId			사용자 아이디(사번)
	 * @return String			requestPushStateUrl
	 */
	public static String requestPushStateUrl(String userId) {
		return String.format("javascript:nativePush.getPushState( '%s' )",
				userId);
	} // end \of requestPushStateUrl

	/***
	 * FCM Key 를 불러오기 위한 브릿지 메소드
	 *
	 * @param method			Fcm Key를 받을 메소드
	 * @param arg				파라미터값
	 * @return String			requestFcmKeyUrl
	 */
	public static String requestFcmKeyUrl(String method, String arg) {
		// The arg is inserted unquoted, so it must already be a JavaScript expression, such as a
		// quoted string or JSON.
		return String.format("javascript:" + method + "( %s )", arg);
	} // end \of requestFcmKeyUrl

	/***
	 * 카메라 혹은 앨범을 통해 전달받은 이미지의 Url을 전달하는 메소드를 실행하기 위한 브릿지 메소드
	 *
	 * @param imageUrl			이미지 Url
	 * @return String			requestSetImage
	 */
	public static String requestSetImage(String imageUrl) {
		return String.format("javascript:nativeCamera.sendImage( '%s' )",
				imageUrl);
	} // end \of requestSetImage

	/***
	 * GPS 위치를 저장하는 메소드를 실행하기 위한 브릿지 메소드
	 *
	 * @param method			GPS위치를 받을 메소드
	 * @param location			파라미터값
	 * @return String			saveGPSLocationUrl
	 */
	public static String saveGPSLocationUrl(String method, String location) {
		// The location is inserted unquoted, as with requestFcmKeyUrl.
		return String.format("javascript:" + method + "( %s )", location);
	} // end \of saveGPSLocationUrl

	/***
	 * QR코드 인식 결과를 전달하는 메소드를 실행하기 위한 브릿지 메소드
	 *
	 * @param method			QR코드 인식 결과를 받을 메소드
	 * @param result			QR코드 인식 결과
	 * @return String			returnQRCodeScannerResultUrl
	 */
	public static String returnQRCodeScannerResultUrl(String method,
													  String result) {
		// Only the result is escaped; the method name is inserted as is.
		return String.format("javascript:" + method + "( \"%s\" )",
				escapeJsString(result));
	} // end \of returnQRCodeScannerResultUrl

	/***
	 * javascript 문자열 리터럴 안에 들어갈 값을 이스케이프 처리함.
	 *
	 * @param value				원본 문자열
	 * @return String			이스케이프된 문자열
	 */
	private static String escapeJsString(String value) {
		// A null result reaches the page as an empty string.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '%'
					|| c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/***
	 * GCM 등록시 사용하는 인증키를 가져오기 위한 URL
	 *
	 * @param domain			회사도메인
	 * @param instId			장치 고유 인증키
	 * @param regToken			GCM 사용을 위한 인증키
	 * @param emp				사번
	 * @return String			getRegistGcmUrl
	 */
	public static String getRegistGcmUrl(String domain, String instId,
										 String regToken, String emp) {

		// Only the base address is logged, without the query values.
		DLog.f("WebConstants "+SSL_HEADER + "push.portal.example"
				+ "/user/push/registUser");

		// Every value is passed through Uri.encode. emp is sent twice, as emp and inputEmp, and
		// phoneType is always "A".
		return SSL_HEADER + "push.portal.example"
				+ "/user/push/registUser?" + "domain" + "=" + Uri.encode(domain) + "&"
				+ "emp" + "=" + Uri.encode(emp) + "&" + "instId" + "=" + Uri.encode(instId) + "&"
				+ "regToken" + "=" + Uri.encode(regToken) + "&" + "inputEmp" + "=" + Uri.encode(emp) + "&"
				+ "phoneType" + "=" + "A" + "&" + "phoneModel" + "=" + Uri.encode(Build.MODEL);
	} // end \of getRegistGcmUrl

	/***
	 * 디바이스 서비스 존재여부 에러 생성후 JS함수를 불러주기위한 메소드.
	 *
	 * @param method			javascript 메소드명
	 * @param arg1				에러 발생 디바이스 명
	 * @param arg2				에러 메시지 내용
	 * @return String			getNativeFuncNotExistExceptionUrl
	 */
	public static String getNativeFuncNotExistExceptionUrl(String method,
														   String arg1, String arg2) {
		return String
				.format("javascript:nativeFuncNotExistException( '%s', '%s', '%s' )",
						method, arg1, arg2);
	} // end \of getNativeFuncNotExistExceptionUrl

	/***
	 * Channeling 로그인 주소를 불러옴.
	 *
	 * @return String			getChannelingLoginURL
	 */
	public static String getChannelingLoginURL() {
		String url = SSL_HEADER + KCC_DOMAIN + CHANNELING_LOGIN;

		// In test mode the result can be "" when no test IP has been set.
		if(TEST_MODE) {
			url = getChannelingMainUrlTestMode();
		}

		return url;
	} // end \of getChannelingLoginURL

	/***
	 * Channeling Main 주소를 불러옴.
	 *
	 * @return String			getChannelingMainURL
	 */
	public static String getChannelingMainURL() {
		String url = SSL_HEADER + KCC_DOMAIN + CHANNELING_MAIN;

		if(TEST_MODE) {
			url = getChannelingMainUrlTestMode();
		}

		return url;
	} // end \of getChannelingMainURL
} // end \of WebConstants
