/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the WeChat app's API. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(PayReq req);

	/** Hands WeChat's answer, which came back in the intent, to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
