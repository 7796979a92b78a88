/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the WeChat app's API. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(PayReq req);
}
