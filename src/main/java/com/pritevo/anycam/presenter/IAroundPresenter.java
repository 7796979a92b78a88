/*
 * Declares one no-argument void method, loadArundData, that returns nothing.
 */
package com.pritevo.anycam.presenter;

/**
 * 附近的设备展示接口
 */
public interface IAroundPresenter {
    void loadArundData();
}
