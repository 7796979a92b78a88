/*
 * Declares one no-argument void method, authReg, that returns nothing.
 */
package com.pritevo.anycam.presenter;

/**
 * 自动注册接口
 */
public interface IRegAutoPresenter {
    void authReg();
}
