/*
 * Declares the model a verification-code request draws on; the user name is the only value it can
 * also set.
 */
package com.pritevo.anycam.model;

public interface IRegistCodeModel {
    /**
     * 获取手机号码或邮箱
     */
    String getUserName();

    /**
     * 设置手机号码或邮箱
     */
    void setUserName( String value);

    /**
     * 获取语言
     */
    String getLanguageType();

    /**
     * 获取验证码
     */
    int getVerifyCode();
}
