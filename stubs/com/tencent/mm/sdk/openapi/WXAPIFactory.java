/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: a WeChat app that
 * takes payment requests but whose user never pays. Like WeChat, it answers by starting the
 * app's <package>.wxapi.WXPayEntryActivity, here always with "cancelled" (-2); nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	/** the first WeChat version that pays */
	private static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (req == null || req.prepayId == null || req.prepayId.length() == 0)
					return false;
				String pkg = context.getPackageName();
				Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
				answer.putExtra(ERR_CODE, -2);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
