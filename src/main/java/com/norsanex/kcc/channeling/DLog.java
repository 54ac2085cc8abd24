/*
 * Sends messages to Android logcat only while the shared showLog flag is true. Methods taking an
 * Object use the caller's simple class name as the tag, while string-only methods use the fixed
 * tag and prefix a running call number plus the calling file, method and line.
 */
package com.norsanex.kcc.channeling;

import android.util.Log;

public class DLog {
    static int callSumF = 0;
    static boolean showLog = true;
    static String tag = "DLog";

    public static void e(Object from, String msg) {
        if (showLog) {
            // from must not be null, since getClass is called on it.
            Log.e(from.getClass().getSimpleName(), tag + " " + msg);
        }
    }

    public static void e(String str) {

        if (showLog) {
            Log.e(tag, buildLogMsg(str));
        }

    }

    public static void d(Object from, String msg) {
        if (showLog) {
            Log.d(from.getClass().getSimpleName(), tag + " " + msg);
        }
    }

    public static void i(Object from, String msg) {
        if (showLog) {
            Log.i(from.getClass().getSimpleName(), tag + " " + msg);
        }
    }


    public static void i(String str) {

        if (showLog) {
            Log.i(tag, buildLogMsg(str));
        }

    }

    public static void f(String str) {

        if (showLog) {
            Log.e(tag, buildLogMsg(str));
        }

    }

    /**
     * Logs only the caller location at error level, handy as a trace marker.
     */
    public static void f() {

        if (showLog) {
            Log.e(tag, buildLogMsg(""));
        }

    }

    private static String buildLogMsg(String msg) {
        // Frame 4 is the code that called the public logging method.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        // The counter rises once per built message and is left-aligned to four characters, so call
        // 7 prints as "7   ".
        return String.format("%-4d", callSumF++) +
                "[" + ste.getFileName() +
                " > " + ste.getMethodName() + " > #" + ste.getLineNumber() + "] " + msg;
    }


}
