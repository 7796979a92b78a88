/*
 * Declares a settings model with a readable and writable notification flag plus the user name.
 */
package com.pritevo.anycam.model;

public interface ISetttingModel {
    /**
     * 获取推送模式
     */
    boolean getNotifyMode();
    /**
     * 设置推送模式
     */
    void setNotifyMode(boolean b);

    /**
     * 获取用户名称
     */
    String getUserName();
}
