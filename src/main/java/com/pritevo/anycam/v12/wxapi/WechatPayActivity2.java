/*
 * Pays with WeChat for an order the caller already obtained; the order JSON arrives in the
 * "result" extra, so no order request is made here. onCreate saves gid, checks the WeChat API
 * level, registers the "com.wxchatpay.result" receiver and calls analyWechatOrder, which builds
 * and sends the PayReq. On result 0, the receiver shows a success message and sets status "1" on
 * the first Constants.listServer entry whose devno equals gid. On -2, it returns RESULT_CANCELED
 * and finishes. queryWechatPayResult posts prepayId to the server and shows the decoded answer.
 */
package com.pritevo.anycam.v12.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.v12.R;
import com.stripe.example.dialog.ErrorDialogFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayActivity2 extends FragmentActivity{
	private static final String RC4KEY = "RC4_KEY_PLACEHOLDER";
	private static final String JSON_UA = "ua";
	private static final String JSON_DEVNO = "devno";
	private static final String JSON_STORAGERID = "storagerid";	
	private static final String JSON_RENTRID = "rentrid";
	private static final String JSON_RENTTIME = "renttime";
	private static final String JSON_FLAG ="flag" ;
	private static final String TAG = WechatPayActivity2.class.getSimpleName();
	private String prepayId;
	private IWXAPI mWxApi;
	/**
	 * Device number taken from the caller's intent; after success it selects which shared device
	 * entry to update.
	 */
	private String gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_pay);
		
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		gid = getIntent().getStringExtra("gid");
		boolean isPaySupported = false;
		// Uses the same minimum as WechatPayActivity; below it, no receiver is registered and no
		// PayReq is sent.
		if(mWxApi.getWXAppSupportAPI() >= 570425345){
			isPaySupported = true;
		}//end if
		
		if (!isPaySupported) {
			showErrorDialog(getString(R.string.err_wx_version));
		}//end if
		else{
			LocalBroadcastManager.getInstance(this).registerReceiver(mWechatPayResultReceive, 
					new IntentFilter("com.wxchatpay.result"));
			
			analyWechatOrder();
		}//end else
	}// end onCreate
	
	private void updatePaymentProcess(String msg){
		DialogUtil.instance().showLoadingDialog(this, msg);
	}// end updatePaymentProcess
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatPayResultReceive);
		super.onDestroy();
	}// end onDestroy
	
	private BroadcastReceiver mWechatPayResultReceive = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				int result = intent.getIntExtra("result", -1);
				if(result == 0) {	// 支付成功
					String msg = "";
					String[] reason = getResources().getStringArray(
							R.array.result_query_wxpay_result);
					// The success text comes from entry 1 of result_query_wxpay_result, without
					// asking the server.
					msg = reason[1];
					// 更新对应设备的储存器状态
					for(DeviceInfo dev : Constants.listServer){
						// Only the first matching device is updated; a null gid matches none,
						// because equals(null) is false.
						if(dev.getDevno().equals(gid)){
							dev.setStatus("1");
							break;
						}
					}
					ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
							.newInstance(R.string.payment_result_title, msg);
					errorDialogFragment.show(getSupportFragmentManager(), "result");

				}else if (result == -1) {	// 支付错误
					showErrorDialog(getString(R.string.err_wxpay_fail) + result);
					
				}else if (result == -2) {	// 用户取消支付
					// Lets the calling activity see the cancellation through its activity result.
					WechatPayActivity2.this.setResult(RESULT_CANCELED);
					finish();
				}
			}// end onReceive
		};
	
	
	private void analyWechatOrder(){
		try {
			// The caller must pass the order JSON with a "wxre" object; a missing field throws
			// JSONException and shows err_wxpay_fail.
			String result = getIntent().getExtras().getString("result");
			updatePaymentProcess(getString(R.string.loading_go_wx));
			JSONObject resultJson = new JSONObject(result);

			JSONObject wechatOrder = resultJson.getJSONObject("wxre");
			PayReq req = new PayReq();  
			req.appId			= wechatOrder.getString("appid");
			req.partnerId		= wechatOrder.getString("partnerid");
			req.prepayId		= wechatOrder.getString("prepayid");
			req.nonceStr		= wechatOrder.getString("noncestr");
			req.timeStamp		= wechatOrder.getString("timestamp");
			req.packageValue	= wechatOrder.getString("package");
			req.sign			= wechatOrder.getString("sign");
			req.extData			= "app data"; // optional  
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信  
			mWxApi.sendReq(req); 

			prepayId = wechatOrder.getString("prepayid");

			// The outcome of the payment comes back later through mWechatPayResultReceive.
			DialogUtil.dismissDialog();

		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(getString(R.string.err_wxpay_fail));
		}
	}// end analyWechatOrder
	
	private void showErrorDialog(String msg) {
		// Closes any loading dialog first, so it is not left showing behind the error dialog.
		DialogUtil.dismissDialog();
		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
				.newInstance(R.string.error, msg);
		errorDialogFragment.show(getSupportFragmentManager() ,
					"Error");
	}// end showErrorDialog
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}// end onSaveInstanceState
	
	private void queryWechatPayResult() {
		// prepayId is set only by analyWechatOrder, after sendReq.
		if (prepayId == null) {
			Log.e(TAG, "prepayid == null");
			showErrorDialog("prepayid is null while query");
		}//end if
		else{
			JSONObject queryJson = new JSONObject();
			try {
				queryJson.put(JSON_UA, Constants.userName);
				queryJson.put("prepayid", prepayId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}// end catch block
			
			HttpUtil httpUtil = HttpUtil.getInstance();
			String addr = Constants.ServerURL + Constants.addrMap.get(Constants.QUERY_WXPAY_RESULT);
			// Same encoding chain as before: JSON bytes, then RC4Test.RC4 with RC4KEY, then
			// Base64.
			String postStr = new String(Base64.encode(RC4Test.RC4(queryJson.toString().getBytes(), RC4KEY)));
			
			httpUtil.post(addr, postStr, new HttpUtil.IGetHttpResult() {

				@Override
				public void onGetHttpResult(String result) {
					if (result.trim().length() < 1) {
						showErrorDialog(getString(R.string.network_fail));
					}
					else{
						result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), RC4KEY));
						String msg = getString(R.string.network_fail) + " qurey-1 ";
						try {
							JSONObject jsonObj = new JSONObject(result);
							String re = jsonObj.optString("re");
							if (re != null && re.trim().length() > 0) {
								String[] resultStr = getResources().getStringArray(
										R.array.result_query_wxpay_result);
								// "-1" picks the last array entry; any other code is used directly
								// as the index.
								if(re.equalsIgnoreCase("-1")){	//未知错误
									msg = resultStr[resultStr.length - 1];
								}
								else{
									msg = resultStr[Integer.parseInt(re)];
								}//end else
							}//end if
						} catch (JSONException e) {
							e.printStackTrace();
						}// end catch block
						
						ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
								.newInstance(R.string.payment_result_title, msg);
						errorDialogFragment.show(getSupportFragmentManager(), "result");
					}// end else
				}// end onGetHttpResult
			});
		}//end else(prepayid != null);
	}// end queryWechatPayResult
	

}// end WechatPayActivity2
