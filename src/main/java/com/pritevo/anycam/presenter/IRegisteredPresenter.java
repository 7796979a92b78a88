/*
 * Declares one no-argument void method, checkNRegistered, that returns nothing.
 */
package com.pritevo.anycam.presenter;

/**
 * 注册接口类
 */
public interface IRegisteredPresenter {
     void checkNRegistered();
}
