/*
 * Drives password recovery and security-question changes: fetching a user's security question,
 * submitting an answer to get the password back, and resetting the question and answer. Each
 * public method first returns early with a toast when there is no network, then shows a loading
 * dialog and posts JSON built by JsonGenerator to the server. In the HttpUtil callback it
 * dismisses the dialog, decodes the reply and branches on its "re" field. Results go back either
 * through the PresnenterCallBack (code 0 with the question, code 1 with the password) or as
 * toasts, and some outcomes cast mContext to Activity and finish it. The wrong-answer count
 * persists in answercount for the life of this presenter.
 */
package com.pritevo.anycam.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IForgetPswPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswPresenter implements IForgetPswPresenter {
	
	Context mContext;
	/**
	 * Wrong-answer counter for getPswfromAn; nothing resets it, so it counts across all
	 * submissions made through this instance.
	 */
	private int answercount = 0;
	public ForgetPswPresenter(Context context) {
		
		mContext = context;
	}

	@Override
	public void getSecurityQu(String ua, PresnenterCallBack callBack) {
		if(checkNewWork()) { return ;}
				
		DialogUtil.instance().showLoadingDialog(mContext,
				R.string.commiting);
		DialogUtil.instance().showDialog();
		
		String json = JsonGenerator.getInstance()
				.forgot_password_securityQu(ua);
		HttpUtil.getInstance().post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.GET_SECURITYQU), json,
				new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {

						DialogUtil.dismissDialog();

						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());

						/*
						 * re: 1 = success, info.securityQu holds the user's
						 * security question; 4 = user does not exist;
						 * anything else = failure
						 */

						if (decodeString.trim().length() < 1) {
							showToast(mContext.getString(R.string.getpswd_fail));
							return;
						}

						try {
							JSONObject jsonObject = new JSONObject(
									decodeString);
							// optString gives an empty string when "re" is missing, so that case
							// falls through to the generic failure toast.
							String re = jsonObject.optString("re");

							if (re.equals("4")) {
								// 用户不存在
								showToast(mContext
										.getString(R.string.user_notexist));

							} else if (re.equals("1")) {
								JSONObject info = jsonObject.optJSONObject("info");
								String SecurityQu = info
										.optString("securityQu");

								// Code 0 tells the caller the string is a security question;
								// getPswfromAn uses 1 for a password.
								callBack.onAcivityResult(0, SecurityQu);
							} else {
								showToast(mContext
										.getString(R.string.getpswd_fail));
							}

						} catch (JSONException e) {

							// On malformed JSON the error is only logged and the user sees no
							// message.
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Returns true, after showing the no-network toast, when there is no connection, so each
	 * caller can abort with a single check.
	 */
	private boolean checkNewWork() {
		if (!NetWorkUtils.isNetwordConnected(mContext)) {
			showToast(mContext.getString(R.string.err_not_network));
			return true;
		}
		return false;
	}

	@Override
	public void getPswfromAn(String ua, String securityAn,
			PresnenterCallBack callBack) {
		if(checkNewWork()) { return ;}
				
		String json = JsonGenerator.getInstance()
				.forgot_password_securityAn(ua, securityAn);
		DialogUtil.instance().showLoadingDialog(mContext,
				R.string.commiting);
		DialogUtil.instance().showDialog();
		HttpUtil.getInstance().post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.GET_SECURITYAN), json,
				new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());

						/*
						 * re: 1 = success, "up" holds the password;
						 * 2 = wrong answer, after 5 wrong answers the
						 * activity is closed; 3 = failure;
						 * 4 = user does not exist
						 */
						 
						if (decodeString.trim().length() < 1) {
							showToast(mContext.getString(R.string.getpswd_fail));
							return;
						}

						try {
							JSONObject jsonObject = new JSONObject(
									decodeString);
							String re = jsonObject.optString("re");
							
							// Maps the "re" string to 0..3 so the second switch can handle each
							// outcome; any other value becomes -1 and is silently ignored.
							int index;
							switch (re) {
							case "1":
								index =0;
								break;
							case "2":
								index =1;
								break;
							case "3":
								index =2;
								break;
							case "4":
								index =3;
								break;
							default:
								index = -1;
								break;
							}

							switch (index) {
							case 0:
								String up = jsonObject.optString("up");
								callBack.onAcivityResult(1, up);
								break;							

							case 1:

								// Example: the fifth "2" reply makes answercount 5 and finishes
								// the Activity instead of showing a toast; replies one to four
								// show the wrong-answer toast with the current count.
								answercount++;
								if (answercount >= 5) {
									((Activity) mContext).finish();
									
								} else {
									// The count is passed as a string format argument to
									// R.string.answer_wrong.
									showToast(mContext.getString(
											R.string.answer_wrong, ""
													+ answercount));
								}
								break;
							case 2:

								showToast(mContext
										.getString(R.string.getpswd_fail));
								break;
							case 3:

								showToast(mContext
										.getString(R.string.user_notexist));
								break;

							default:
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Sends the new password, question and answer through modify_userinfo; "re" equal to "1" shows
	 * a success toast and finishes the Activity, while any other value shows a failure toast.
	 */
	@Override
	public void resetQuAn(String ua,String userpwd0,String securityQu, String securityAn) {
		
		if(checkNewWork()) { return ;}
		
		String json = JsonGenerator.getInstance().modify_userinfo(ua, userpwd0,securityQu, securityAn);
		
		DialogUtil.instance().showLoadingDialog(mContext,
				R.string.commiting);
		DialogUtil.instance().showDialog();
		HttpUtil.getInstance().post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_INFO_POST), json,
				new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {
						
						DialogUtil.dismissDialog();

						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						if (decodeString.trim().length() < 1) {
							showToast(mContext.getString(R.string.getpswd_fail));
							return;
						}
						
						// object stays null when parsing fails, and the later null check turns
						// that into a network-failure toast.
						JSONObject object = null;
						try {
							object = new JSONObject(decodeString);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (object != null) {
							String re = object.optString("re");
							if (re==null) {
								Toast.makeText(mContext, R.string.network_fail,
										Toast.LENGTH_SHORT).show();
							} else {
								
								switch (re) {
								case "1":
									
								Toast.makeText(mContext, R.string.edit_question_success,
										Toast.LENGTH_SHORT).show();
								((Activity) mContext).finish();
									break;
									
								default:
									Toast.makeText(mContext, R.string.resetanwser_fail,
											Toast.LENGTH_SHORT).show();
									break;
								}
								
							}

						} else {

							Toast.makeText(mContext, R.string.network_fail,
									Toast.LENGTH_SHORT).show();
						}
					
					}
				});
	}
	
	
private	void showToast(String s) {

	Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();

	}		
	
}
