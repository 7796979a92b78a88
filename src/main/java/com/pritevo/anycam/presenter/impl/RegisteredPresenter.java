/*
 * Registers a new account for the user name given at construction, with the password, security
 * question and answer read from the view. checkNRegistered first requires the two password fields
 * to match and the network to be up, and otherwise shows a message through the view. It then shows
 * a loading dialog and calls postRegister. The reply's "re" value selects a message from the
 * result_registered_code array, and the values 1 and 5 move the view to the next page instead of
 * showing a message.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.IRegisteredModle;
import com.pritevo.anycam.model.impl.RegisteredModel;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredPresenter implements IRegisteredPresenter{
	
	private IRegisteredView mRegistView;
	private Context context;
	private String username;
	
	public RegisteredPresenter(Context context,IRegisteredView view,String userName){
		this.context = context;
		this.mRegistView = view;
		this.username = userName;
	}

	@Override
	public void checkNRegistered() {
		// A mismatch shows entry 3 of the validationErrors array.
		boolean isSame = checkPwd();
		if (!isSame) {
			mRegistView.showRegisteredResult(context.getResources().getStringArray(R.array.validationErrors)[3]);
		}else {
			if (!NetWorkUtils.isNetwordConnected(context)) {
				mRegistView.showRegisteredResult(R.string.err_not_network);
			}else {
				DialogUtil.instance().showLoadingDialog(context, R.string.commiting);
				DialogUtil.instance().showDialog();
				postRegister();
			}
		}
	}

	/**
	 * A null first password counts as a mismatch; the confirm field is read only after that check.
	 */
	private boolean checkPwd() {
		String pwd1 = mRegistView.getFirstEdtPwd();
		if(pwd1==null) {
			return false;
		}
		String pwd2 = mRegistView.getConfirmEdtPwd();
		return pwd2.equals(pwd1);
	}

	private void postRegister() {
		// The password sent is the confirm field, which equals the first field here because
		// checkPwd passed.
		IRegisteredModle model = new RegisteredModel(username, mRegistView.getConfirmEdtPwd(), PhoneInfoUtils.getPhoneToken(context),"3", PhoneInfoUtils.getLanguageType(context), mRegistView.getSecurityQu(), mRegistView.getSecurityAn());
		String jsonString = JsonGenerator.getInstance().getRegisteredJson(model);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.USER_REGISTER), jsonString, new HttpUtil.IGetHttpResult(){
		

			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();
				
				String decodeString = JsonGenerator.getInstance().getDecodeString(result.trim());
				if (decodeString.trim().length() < 1) {// 错误返回
					mRegistView.showRegisteredResult(R.string.reg_fail);
				} else {
					try {
						JSONObject object = new JSONObject(decodeString);
						String s = object.optString("re");
						// A missing or blank "re" is treated as a failed registration.
						if(s==null||s.trim().length()<1) {
							mRegistView.showRegisteredResult(R.string.reg_fail);
						} else{
							// Example: with a 7-entry array, "9" shows the server-change advice,
							// "-2" is clamped to 0 and shows entry 0, "1" or "5" goes to the next
							// page with no message, and "3" shows entry 3.
							int index = Integer.valueOf(s);
							if(index<0){
								index = 0;
							}else if (index>context.getResources().getStringArray(R.array.result_registered_code).length-1) {
								mRegistView.showRegisteredResult(R.string.upgrade_advice_serverchange);
								return;
								}
							if(index!=5&&index!=1){
								mRegistView.showRegisteredResult(context.getResources().getStringArray(R.array.result_registered_code)[index]);
							}
							if(index==1||index==5){
								mRegistView.go2NextPage();
							} 
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is also reported as reg_fail, after logging.
						mRegistView.showRegisteredResult(R.string.reg_fail);
					}					
				}
			
			}
		});
	}

}
