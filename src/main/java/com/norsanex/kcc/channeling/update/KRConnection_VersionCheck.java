package com.norsanex.kcc.channeling.update;

import android.content.Context;

import com.norsanex.kcc.channeling.webservice.webconstants.WebConstants;

/**
 * 서버의 앱 버전 정보(version,apkUrl,apkSizeBytes)를 조회
 */
public class KRConnection_VersionCheck extends KRConnection {

	public KRConnection_VersionCheck(Context context) {
		super(WebConstants.APP_VERSION_CHECK, false);
	}

} // end \of KRConnection_VersionCheck
