/*
 * Holds the app's shared keys, request codes and flags. The final strings name intent extras,
 * preference entries, push payload fields and geolocation fields. The public static fields that
 * are not final (PUSH_SERVER_REG_DOMAIN, upload_google_play, userInfoRegistComplete,
 * notificationId, token, instanceId) act as process-wide state that any class can read or
 * overwrite. No method here synchronizes access to them.
 */
package com.norsanex.kcc.channeling.constants;

public class CLConstants {

    /**
     * A two-value enum with no behaviour attached; callers choose a date format variant by passing
     * one of these constants.
     */
    public enum DateFormatType {
        FULL,
        YEAR_MONTH

    }

    public static final String ERROR_USER_ID = "HTMLInputElement";
    public static String PUSH_SERVER_REG_DOMAIN = "CHANNELING";

    public static final boolean debug = false;

    /**
     * Starts as true, and initDomain sets it back to true.
     */
    public static boolean upload_google_play = true;

    /**
     * Boxed Boolean, so comparing it with == against another Boolean compares references; use
     * equals or booleanValue.
     */
    public static Boolean userInfoRegistComplete = false;

    public static int notificationId = 0;

    /**
     * Only assigns upload_google_play, restoring its initial value and undoing any earlier change;
     * no other field is touched.
     */
    public static void initDomain(){
        upload_google_play = true;
    }

    /**
     * Both flags are final and false, so any branch that tests them never runs unless they are
     * edited here.
     */
    public static final boolean DEVUG_AUTOUPDATE_FORCEUSE = false;
    public static final boolean DEVUG_AUTOUPDATE_DEVSERVER = false;
    public static final String DEVUG_AUTOUPDATE_FILENAME = "http://update.example/channeling.apk";

    public static final String DEFAULT_USE_YN_VALUE = "true";
    public static final String CL_OPTION_KEY = "option";
    public static final String CL_USE_YN_KEY = "useyn";

    public static final int CAMERA_SCANNER_OFFSET = -130;

    public static final int IMAGE = 1;
    public static final int IMAGE_COMPRESS_RATE = 100;
    public static final String INTENT_TYPE_IMAGE = "image/*";

    public static final int CAMERA_PERMISSION = 109;

    /**
     * Request codes must stay distinct from each other and from CAMERA_PERMISSION (109) so result
     * callbacks can tell which request answered.
     */
    public static final int REQUEST_APP_UPDATE = 201;
    public static final int REQUEST_AUTH_INCREASE = 200;
    public static final int REQUEST_CODE_IMAGE_CHOOSER = 101;
    public static final int REQUEST_CODE_IMAGE_CHOOSER_BASE_64 = 103;
    public static final int REQUEST_GPS_SETTING = 102;

    public static final String SHARED_PREFERENCE_KEY = "com.norsanex.kcc.channeling";

    // FCM
    public static final String FCM_INSTANCE_KEY = "FCM_INSTANCE_KEY";
    public static final String FCM_TOKEN_KEY = "FCM_TOKEN_KEY";
    /**
     * Not final and initialised to empty strings, so code can replace them at runtime.
     */
    public static String token = "";
    public static String instanceId = "";

    // PUSH Setting Flag Value
    public static final String PUSH_SETTING_STOCK_OUT_KEY = "stockout";
    public static final String PUSH_SETTING_ONE_TO_ONE_KEY = "onetoone";

    // 쇼트컷 값 저장
    public static final String SHORT_CUT_KEY = "SHORT_CUT_KEY";
    public static final String SSL_ERROR_KEY = "SSL_ERROR_KEY";

    // Notification Press Move Activity
    // 공통 부문
    public static final String PUSH_MESSAGE_TITLE = "title";
    public static final String PUSH_MESSAGE_BODY = "body";
    public static final String PUSH_MESSAGE_BADGE = "badge";
    public static final String PUSH_MESSAGE_LINK = "linkUrl";
    public static final String PUSH_MESSAGE_LINK_BUNDLE = "linkUrlBundle";
    public static final String PUSH_MESSAGE_SEQ_PUSH_MESSAGE = "seqPushMessage";
    public static final String PUSH_MESSAGE_MSG_TYPE = "msgType";
    public static final String PUSH_MESSAGE_MSG_TYPE_RELEASE = "RELEASE";
    public static final String PUSH_MESSAGE_MSG_TYPE_ONETOONE = "ONETOONE";


    public static final String QR_BUNDLE_KEY = "QR_BUNDLE_KEY";
    public static final String QR_RESULT_KEY = "QR_RESULT_KEY";
    public static final String QR_STRING_PARAM_KEY = "QR_STRING_PARAM_KEY";

    public static final String USER_ID_KEY = "USER_ID_KEY";

    public static final String COOKIE_SAVE_ID_YN_KEY = "cSaveIdYn"; // 아이디 저장 여부
    public static final String COOKIE_SAVE_ID_KEY = "cSaveId"; // 저장 아이디
    public static final String COOKIE_USER_ID_KEY = "loginUserId"; // 현재 로그인된 유저 정보

    public static final String GPS_TRUE = "gps_true";
    public static final String GPS_FALSE = "gps_false";

    public static final String USE_YN_TRUE = "true";

    // HTML Geolocation에 쓰이는 키값들
    public static final String LAT_KEY = "latitude";
    public static final String LNG_KEY = "longitude";
    public static final String ACCURACY_KEY = "accuracy";
    public static final String TIME_KEY = "timestamp";
    public static final String PROVIDER_KEY = "provider";
    public static final String COORDS_KEY = "coords";

    // 휴대폰번호 키
    public static final String CELL_NUMBER = "cellnumber";

}
