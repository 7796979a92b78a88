/*
 * Registers an account automatically from the device IMEI and, on success, logs that account in
 * locally. authReg shows a loading dialog, reads the language from the "share_file" preferences,
 * posts the auth-reg JSON and decodes the reply in the HTTP callback. When "re" is "1" it stores
 * the returned user name and password in Constants, UserInfo and preferences, marks the app as
 * logged in and hands both values to the callback. Any other value shows a registration-failure
 * toast.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IRegAutoPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegAutoPresenter implements IRegAutoPresenter {

	private Context mContext;
	private PresnenterCallBack callback;

	public RegAutoPresenter(Context context,PresnenterCallBack callback) {

		mContext = context;
		this.callback = callback;
	}

	@Override
	public void authReg() {

		DialogUtil.instance().showLoadingDialog(mContext, "");

		// "2" is used as the language when none has been saved.
		String plang = mContext.getSharedPreferences("share_file",
				Context.MODE_PRIVATE).getString("language", "2");

		String jsonString = JsonGenerator.getInstance().authReg(
				GlnkApplication.IMEI, plang, "3");
		HttpUtil.getInstance().post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.AUTH_REG), jsonString,
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						try {
							JSONObject jsonObject = new JSONObject(
									decodeString);
							String re = jsonObject.optString("re");
							if (re.equals("1")) {
								String ua = jsonObject.optString("ua");
								String pwd = jsonObject.optString("pwd");

								SharedPreferences preferences = mContext
										.getSharedPreferences("first_pref",
												Context.MODE_PRIVATE);
								// Clearing isFirstIn and back in first_pref records that first-run
								// setup is done; each edit is committed synchronously before the
								// next one.
								preferences.edit()
										.putBoolean("isFirstIn", false)
										.commit();
								preferences.edit().putBoolean("back", false)
										.commit();
								// Global login state and credentials are set before the callback,
								// so whatever the callback starts already sees the new user.
								GlnkApplication.HAS_LOGIN = true;
								Constants.userName = ua;
								Constants.passWord = pwd;
								UserInfo
										.saveLastUser(ua, pwd, mContext);
								UserInfo.saveLastAuthRegUser(ua, pwd,
										mContext);
								callback.onAcivityResult(ua, pwd);

							} else {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.reg_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; the dialog is already dismissed
							// and no toast is shown.
							e.printStackTrace();
						}
					}
				});

	}

}
