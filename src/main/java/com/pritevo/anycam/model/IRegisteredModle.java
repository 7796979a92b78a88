/*
 * Declares read-only access to the values a registration sends, all but none settable here, so
 * implementations decide where each value comes from.
 */
package com.pritevo.anycam.model;

public interface IRegisteredModle {
    /**
     * 获取验证码
     */
    String getToken();
    /**
     * 获取用户名称
     */
    String getUser();
    /**
     * 获取密码
     */
    String getPwd();
    /**
     * 获取安全问题
     */
    String getSecurityQu();
    /**
     * 获取安全问题答案
     */
    String getSecurityAn();
    /**
     * 获取系统类型
     */
    String getPhoneType();
    /**
     * 获取语言类型
     */
    String getlanguageType();
}
