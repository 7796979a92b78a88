/*
 * Requests a verification code from the server for the user name typed in the view, then checks
 * what the user enters against the code the server returned. getVerifyCode validates the name and
 * the network and posts JSON built from an IRegistCodeModel. It stores the reply's "code" in
 * mServerCode and shows the message from the result_verify_code array that matches "re", starting
 * a countdown when "re" is 1. checkVerifyCode moves the view on only when the input equals
 * mServerCode exactly. clearServerCode drops the stored code, so later checks are rejected until a
 * new reply arrives.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.impl.RegisteredCodeModel;
import com.pritevo.anycam.presenter.IGetVerifyCodePresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegisteredCodePresenter implements IGetVerifyCodePresenter {
	
	private int codeType = -1;
	private IGetVerifyCodeView mGetCodeView;
	private IRegistCodeModel mRegistModele;
	/**
	 * Starts empty, so a check made before any reply compares against "" and rejects any non-empty
	 * input.
	 */
	private String mServerCode = "";
	private Context mContext;
	
	public GetRegisteredCodePresenter(IGetVerifyCodeView getVerifyCodeView,int codeType,Context context)
	{
		mGetCodeView = getVerifyCodeView;
		String plang = PhoneInfoUtils.getLanguageType(context);
		mRegistModele = new RegisteredCodeModel(codeType,plang);
		
		mContext = context;
	}
	
	@Override
	public void getVerifyCode() {
		String username = mGetCodeView.getInputUserName();
		if(username.isEmpty()){
			mGetCodeView.showToast(R.string.error_name_null);
		}else{
			mRegistModele.setUserName(username);
			if (!NetWorkUtils.isNetwordConnected(mContext)) {
				mGetCodeView.showToast(R.string.err_not_network);
			}else{
				String string = JsonGenerator.getInstance().getVerifyCodeJson(mRegistModele);
				if (string==null) {
					mGetCodeView.showToast(R.string.error);
				}else{
					// countdown seconds: longer for e-mail addresses
					final int count = username.contains("@")?300:90;
					HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.GET_VERIFY_CODE),string.getBytes(), new HttpUtil.IGetHttpResult(){
						@Override
						public void onGetHttpResult(String result)
						{
							String decodeString = JsonGenerator.getInstance().getDecodeString(result);
							try {
								JSONObject jsonObject = new JSONObject(decodeString);
								String re = jsonObject.optString("re");
								// Stored before "re" is checked, so even a failed request replaces
								// the previous code, with "" if the field is missing.
								mServerCode = jsonObject.optString("code");
								if(re.trim().length()>0) {
									// Example: if the array has 6 entries, a re of 7 shows the
									// server-change advice and returns, a re of -3 is clamped to 0
									// and shows the first entry, and a re of 1 starts the
									// countdown and also shows entry 1.
									int index = Integer.valueOf(re);
									if(index==1) {
										mGetCodeView.startCount(count);
									}else if(index<0){
										index=0;
									}else if (index>mContext.getResources().getStringArray(R.array.result_verify_code).length-1) {
										mGetCodeView.showToast(R.string.upgrade_advice_serverchange);
										return;
									}
									mGetCodeView.showToast(mContext.getResources().getStringArray(R.array.result_verify_code)[index]);
								} 
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				}
				
			}
		}
	}

	@Override
	public void checkVerifyCode() {
		String code = mGetCodeView.getInputVersionCode();
		if (code.isEmpty()) {
			mGetCodeView.showToast(R.string.tos_verify_null);
		}else if (mServerCode==null) {
			mGetCodeView.showToast(R.string.tos_verify_null);
		}else {
			if (!mServerCode.equals(code)) {
				mGetCodeView.showToast(R.string.tos_err_verify);
				return;
			}
			mGetCodeView.go2InputPwd();
		}
	}
	
	/**
	 * Clears the stored code and disables the view's button; checkVerifyCode then shows
	 * tos_verify_null until getVerifyCode receives a new code.
	 */
	public void clearServerCode(){
		mServerCode = null;
		mGetCodeView.enableButton(false);
	}

}
