/*
 * Declares two deletions: one keyed by a long id, one by a device id string.
 */
package com.pritevo.anycam.presenter;

/**
 * 删除告警消息
 */
public interface IDelAlarmMsgPresenter {
     void delMsgById(long id);
     void delMsgByDev(String deviceId);
}
