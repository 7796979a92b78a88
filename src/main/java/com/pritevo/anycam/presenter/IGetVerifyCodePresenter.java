/*
 * Declares getVerifyCode and checkVerifyCode, both taking no arguments and returning nothing.
 */
package com.pritevo.anycam.presenter;

/**
 * 获取验证码Presenter
 */
public interface IGetVerifyCodePresenter {
     void getVerifyCode();
     void checkVerifyCode();
}
