package com.pritevo.anycam.IView;

/**
 * A registration screen as RegisteredPresenter sees it.
 */
public interface IRegisteredView {
	String getFirstEdtPwd();

	String getConfirmEdtPwd();

	String getSecurityQu();

	String getSecurityAn();

	void showRegisteredResult(int resId);

	void showRegisteredResult(String res);

	void go2NextPage();
}
