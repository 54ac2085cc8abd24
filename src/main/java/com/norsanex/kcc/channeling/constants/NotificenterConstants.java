/*
 * Fixed names for notification-center events, each string identical to its constant's identifier
 * so it can be matched or logged directly.
 */
package com.norsanex.kcc.channeling.constants;

public class NotificenterConstants {
    public static final String NOTIFICATION_CENTER_QR_SCANNER_RESULT = "NOTIFICATION_CENTER_QR_SCANNER_RESULT";
    public static final String NOTIFICATION_CENTER_GO_TO_MAIN = "NOTIFICATION_CENTER_GO_TO_MAIN";
    public static final String NOTIFICATION_CENTER_UPDATE_UI = "NOTIFICATION_CENTER_UPDATE_UI";
    public static final String NOTIFICATION_CENTER_REG_GCM = "NOTIFICATION_CENTER_REG_GCM";
}
