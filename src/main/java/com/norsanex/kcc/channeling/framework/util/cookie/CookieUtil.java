/*
 * Reads, writes, persists and clears WebView cookies through CookieManager. On API 22 and above it
 * persists cookies with flush(); below that it uses the older CookieSyncManager, which has to be
 * created with a Context first. getCookies turns a missing cookie string into "". Both value
 * lookups build on it, splitting the "name=value; name=value" string on ';' and then on the first
 * '='. setCookieForUrl wipes every stored cookie before it writes the two saved-ID entries, so
 * each call replaces the whole store rather than adding to it.
 */
package com.norsanex.kcc.channeling.framework.util.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norsanex.kcc.channeling.constants.CLConstants;

import java.util.HashMap;

public class CookieUtil {

    @SuppressWarnings("deprecation")
    public static void syncCookies(Context ctx) {
        // LOLLIPOP_MR1 is API 22; flush() writes the in-memory cookies to storage, and the older
        // path needs a sync manager instance before sync() can be called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { //Lollipop
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(ctx).sync();}
    }

    public static String getCookies(String url){
        String strReturn = CookieManager.getInstance().getCookie(url);
        // getCookie gives null when the URL has no cookies, and it becomes "" so that callers can
        // test length() without a null check.
        if (strReturn == null || strReturn.length() == 0) {
            return "";
        }
        return strReturn;
    }

    public static String getValueFromCookie(String url, String key){
        String strCookie = getCookies(url);
        if (strCookie.length() == 0) {
            return "";
        }
        // "a=1; b=2" splits into "a=1" and " b=2", which is why each piece is trimmed before use.
        String[] saveCookie = strCookie.split(";");
        for(String str: saveCookie){
            // contains() is a substring test on the whole pair, so key "id" matches "id=x" and
            // also "uid=y". The first such pair with a non-empty value wins; getKeyValueFromCookie
            // compares the name exactly instead.
            if(str.trim().contains(key)){
                // The whole text after the first '=' is returned; a pair with an empty value is
                // skipped.
                String[] strArray = str.trim().split("=", 2);
                if(strArray != null && strArray.length > 1 && strArray[1].length() > 0)
                    return strArray[1];
            }
        }
        return "";
    }

    public static String getKeyValueFromCookie(String url, String key){
        String strCookie = getCookies(url);
        if (strCookie.length() == 0) {
            return "";
        }
        String[] saveCookie = strCookie.split(";");
        for(String str: saveCookie){
            // The limit of 2 keeps any later '=' in the value, so "tok=a=b" yields ["tok", "a=b"].
            String[] strArray = str.trim().split("=", 2);
            if(strArray == null || strArray.length <= 1 || strArray[1].length() == 0)
                continue;

            // The trimmed name must equal key exactly, and the value is returned untrimmed.
            if(strArray[0].trim().equals(key)){
                return strArray[1];
            }
        }
        return "";
    }

    /**
     * CookieSyncManager : 쿠키 동기화 담당하는 Manager
     * sync() 호출해야 쿠키값이 반영
     * CookieManager : 요청주소에 대한 쿠키값을 Key값이 있는경우 갱신, Key값이 없는경우 생성
     * removeAllCookie() 모든 쿠키 삭제
     * setAcceptCookie() 쿠키를 허용한다.
     * */
    @SuppressWarnings("deprecation")
    public static void setCookieForUrl(Context ctx, String url, HashMap<String, String>map) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { //Lollipop
            CookieManager cookieManager = CookieManager.getInstance();
            // removeAllCookie clears cookies for every URL, not just url, so only the two entries
            // written next remain.
            cookieManager.removeAllCookie();                                            //기존 기본 쿠키 모두 삭제
            cookieManager.setAcceptCookie(true);                                       //쿠키의 생성을 허용 설정
            // A key missing from map gives null, which %s formats as the text "null", so the
            // cookie becomes "name=null".
            cookieManager.setCookie(url, String.format("%s=%s", CLConstants.COOKIE_SAVE_ID_YN_KEY, map.get(CLConstants.COOKIE_SAVE_ID_YN_KEY)));
            cookieManager.setCookie(url, String.format("%s=%s", CLConstants.COOKIE_SAVE_ID_KEY, map.get(CLConstants.COOKIE_SAVE_ID_KEY)));
            CookieManager.getInstance().flush();
        }
        else {
            // The writes are bracketed by startSync/stopSync, and the final sync() forces them out
            // to storage.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(ctx);//쿠키 동기화 인스턴스 생성
            cookieSyncManager.startSync();                                             //쿠키 동기화 시작
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();                                            //기존 기본 쿠키 모두 삭제
            cookieManager.setAcceptCookie(true);                                       //쿠키의 생성을 허용 설정
            cookieManager.setCookie(url, String.format("%s=%s", CLConstants.COOKIE_SAVE_ID_YN_KEY, map.get(CLConstants.COOKIE_SAVE_ID_YN_KEY)));
            cookieManager.setCookie(url, String.format("%s=%s", CLConstants.COOKIE_SAVE_ID_KEY, map.get(CLConstants.COOKIE_SAVE_ID_KEY)));
            cookieSyncManager.stopSync();                                              //쿠키 동기화 종료
            cookieSyncManager.sync();                                                  //쿠키매니저와 쿠키싱크매니저를 통해 쿠키를 동기화 시킨다.
        }
    }

    @SuppressWarnings("deprecation")
    public static void clearCookie(Context ctx) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { //Lollipop
            // The null callback means no notice is given when the removal finishes; flush() then
            // persists the emptied store.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(ctx);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
