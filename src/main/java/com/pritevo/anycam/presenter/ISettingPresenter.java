/*
 * initNotifyView takes nothing; saveNotifyNode receives a boolean checked flag.
 */
package com.pritevo.anycam.presenter;

/** 消息通知接口
 * */
public interface ISettingPresenter {

    void initNotifyView();

    void saveNotifyNode(boolean checked);


}
