package com.pritevo.anycam.IView;

/**
 * A screen that asks the server for a verification code, as GetRegisteredCodePresenter sees it.
 */
public interface IGetVerifyCodeView {
	String getInputUserName();

	String getInputVersionCode();

	void showToast(int resId);

	void showToast(CharSequence msg);

	/** Counts down the seconds until another code may be asked for. */
	void startCount(int seconds);

	void enableButton(boolean enable);

	void go2InputPwd();
}
