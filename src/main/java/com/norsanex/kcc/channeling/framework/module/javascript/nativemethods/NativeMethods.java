/*
 * Turns URL-style requests from a WebView page into native actions. Most methods parse the URL
 * with Uri, read query parameters such as the JavaScript callback name, and pass them to a
 * caller-supplied delegate, which then decides how and when a result reaches the page. savePush
 * instead reads a JSON array and stores push settings itself. callCalendar opens a CalenderPicker
 * and sends the chosen date back through NativeMethodsDelegate together with the request's button
 * type. The class keeps no state besides constants, so every call works only on its arguments.
 */
package com.norsanex.kcc.channeling.framework.module.javascript.nativemethods;

import android.content.Context;
import android.net.Uri;

import com.norsanex.kcc.channeling.calendar.CalenderPicker;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.util.device.DeviceUtil;
import com.norsanex.kcc.channeling.push.PushSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName : NativeMethods.java
 * WebView의 JavaScript를 통해 Native를 호출하는 Interface, NativeMethodsDelegate를 통해 실제 구현하여 delegate를 이용하도록 처리함.
 */


public class NativeMethods {

	/**
	 * Name of the page's JavaScript callback. It is handed to the delegate unchanged and is null
	 * when the query parameter is absent.
	 */
	private  static final String QUERY_PARAM_CALLBACK = "callback";
	private  static final String QR_PARAM            = "value";
	private  static final String CL_ACTION_KEY       = "action";
	private  static final String CL_BIG_USE_YN_KEY   = "useYn";

	private  static final String QUERY_PARAM_JSON         = "jsonParam";
    private  static final String QUERY_PARAM_DATE_TYPE    = "dateType";
    private  static final String QUERY_PARAM_BTN_TYPE     = "btnType";
    private  static final String QUERY_PARAM_DATE         = "date";
	private  static final String QUERY_PARAM_OTHER_DATE   = "otherDate";

	/**
	 * Only these two dateType strings select a DateFormatType in callCalendar; any other value
	 * leaves the format null.
	 */
	private static final String QUERY_PARAM_DATE_TYPE_FULL =  "YYYY-MM-DD";
	private static final String QUERY_PARAM_DATE_TYPE_YEAR_MONTH =  "YYYY-MM";

	/**
	 * NativeMethods callback
	 */
	public interface  NativeMethodsDelegate{
		/**
		 * 달력에서 선택한 날짜 정보 전달
		 * @param str   날자
		 * @param btnType 버튼 타입
		 */
		void onCalendarSelectFinished(String str, String btnType);
	}

	public interface NativeMethodsRequestDelegate{
		void onPushStateInitRequested();
	}

	public interface NativeMethodsRequestCameraDelegate{
		void onImageUpload();
	}

	public interface  NativeMethodsRequestGPSDelegate{
        void onCheckGPS(String callback);
    }

	public interface  NativeMethodsRequestGPS2Delegate{
		void onCheckGPS2(String callback);
	}

	public interface NativeMethodsRequestPushTokenDelegate{
		void getPushToken(String callback);
	}

	public interface  NativeMethodsRequestCellNumberDelegate{
		void onCellNumber(String callback);
	}

	public interface NativeMethodQRCodeScannerDelegate{
		void onResult(String callback, String value);
	}

	/**
	 * The delegate is invoked at once with no arguments, and nothing is read from a URL.
	 */
	public void setPushState(NativeMethodsRequestDelegate nativeMethodsRequestDelegate){
		nativeMethodsRequestDelegate.onPushStateInitRequested();
	}

	public void runCamera(NativeMethodsRequestCameraDelegate nativeMethodsCameraDelegate){
		nativeMethodsCameraDelegate.onImageUpload();
	}

	/**
	 * onetoone, stockout push 설정.
	 * @param context
	 * @param url
	 */
	public void  savePush(Context context, String url){
		Uri uri = Uri.parse(url);
		String jsonParamToStr = uri.getQueryParameter(QUERY_PARAM_JSON);
		// A request without jsonParam ends quietly and stores nothing.
		if(jsonParamToStr == null) return;

		try {
			// Elements are read in order, each needing the action and useYn keys. A missing key
			// raises JSONException, which is caught below; settings stored for earlier elements
			// are kept.
			JSONArray jsonParamToJsonArray = new JSONArray(jsonParamToStr);
			PushSetting pushSetting = new PushSetting();
			for(int i = 0; i < jsonParamToJsonArray.length(); i++ ){
				JSONObject jsonObject = (JSONObject) jsonParamToJsonArray.get(i);
				// Only the one-to-one and stock-out actions are stored, and any other action is
				// skipped. For example, {"action": <one-to-one key>, "useYn": "Y"} calls
				// storagePushSetting with "Y" and that action string.
				if(CLConstants.PUSH_SETTING_ONE_TO_ONE_KEY.equals(jsonObject.getString(CL_ACTION_KEY))){ // action
					pushSetting.storagePushSetting(context, jsonObject.getString(CL_BIG_USE_YN_KEY), jsonObject.getString(CL_ACTION_KEY));
				}
				if(CLConstants.PUSH_SETTING_STOCK_OUT_KEY.equals(jsonObject.getString(CL_ACTION_KEY))){ // action
					pushSetting.storagePushSetting(context, jsonObject.getString(CL_BIG_USE_YN_KEY), jsonObject.getString(CL_ACTION_KEY));
				}
			}

		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public void getCurrentPosition(String url, NativeMethodsRequestGPSDelegate nativeMethodsRequestGPSDelegate){
		Uri uri = Uri.parse(url);
		// Only the callback name is read here; the delegate must obtain the position and deliver
		// it to the page itself.
		String callback = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
		nativeMethodsRequestGPSDelegate.onCheckGPS(callback);

	}

	public void getCurrentPosition2(String url, NativeMethodsRequestGPS2Delegate nativeMethodsRequestGPS2Delegate){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
		nativeMethodsRequestGPS2Delegate.onCheckGPS2(callback);
	}

	public void getPushToken(String url, NativeMethodsRequestPushTokenDelegate nativeMethodsRequestPushTokenDelegate){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
		nativeMethodsRequestPushTokenDelegate.getPushToken(callback);
	}

	public void getCellNumber(String url, NativeMethodsRequestCellNumberDelegate nativeMethodsRequestCellNumberDelegate){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
		nativeMethodsRequestCellNumberDelegate.onCellNumber(callback);
	}

	public void qrCodeScanner(String url, NativeMethodQRCodeScannerDelegate nativeMethodQRCodeScannerDelegate){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter(QUERY_PARAM_CALLBACK);
		// Both callback and value are null when missing from the URL, and the delegate receives
		// them as they are.
		String qrValue = uri.getQueryParameter(QR_PARAM); // param
		nativeMethodQRCodeScannerDelegate.onResult(callback, qrValue);
	}



    /**
     * 달력 띄우기 (콜벡은 deleagat 로처리.)
     *
     * @param context
     * @param url
     * @param nativeMethodsDelegate
     */
    public void callCalendar(Context context, String url, final NativeMethodsDelegate nativeMethodsDelegate){

        // All four parameters are optional and are null when absent.
        Uri uri = Uri.parse(url);
        String dateType   = uri.getQueryParameter(QUERY_PARAM_DATE_TYPE); // 날짜 포맷 타입
        String btnType    = uri.getQueryParameter(QUERY_PARAM_BTN_TYPE); // 선택 버튼 타입
        String date       = uri.getQueryParameter(QUERY_PARAM_DATE); // 선택 기본 값.
		String otherDate  =  uri.getQueryParameter(QUERY_PARAM_OTHER_DATE);

        CalenderPicker cp = new CalenderPicker(new CalenderPicker.CalenderPickerDelegate() {
            @Override
			public void onDateSet (String date){
				// The btnType captured from the request is returned with the chosen date, so the
				// delegate can tell requests apart by button.
				nativeMethodsDelegate.onCalendarSelectFinished(date, btnType);
            }
        });

        // 포맷 타입 셋팅(YYYY-MM-DD, YYYY-MM)
        CLConstants.DateFormatType dateFormatType = null;

		// For example, dateType=YYYY-MM gives YEAR_MONTH. A missing dateType or a value such as
		// YYYYMMDD leaves dateFormatType null, and it is passed to the picker that way.
		if(QUERY_PARAM_DATE_TYPE_FULL.equals(dateType)){
			dateFormatType = CLConstants.DateFormatType.FULL;
		}else if(QUERY_PARAM_DATE_TYPE_YEAR_MONTH.equals(dateType)){
			dateFormatType = CLConstants.DateFormatType.YEAR_MONTH;
		}

		// With no initial date (missing or empty), the short overload is used, so btnType,
		// otherDate and the raw dateType never reach the picker. Otherwise the raw dateType string
		// is passed along with the resolved enum.
		if((date == null || date.equals(""))){
			cp.callCalendar(context, dateFormatType);
		}else {
			cp.callCalendar(context, btnType, date, otherDate, dateType,  dateFormatType);
		}
	}

	/**
	 * 전화 걸기 (다이얼로그 표시).
	 * @param context
	 * @param phoneNumber
	 */
	public void tel(Context context, String phoneNumber){
		// The number is passed to DeviceUtil as given; unlike the URL-based methods, nothing is
		// parsed here.
		DeviceUtil.callWithDialog(context, phoneNumber);
	}

	/**
	 * mail-app 호출.
	 * @param context
	 * @param email
	 */
	public void mailto(Context context, String email){
		DeviceUtil.mailTo(context, email);
	}
}
