/*
 * Interface constants are implicitly public static final, so CALLBACKRESULT and NOUPDATERESULT are
 * shared by every implementer; CheckVerson takes an enforce flag.
 */
package com.pritevo.anycam.presenter;

import java.io.File;

/**
 * 更新app相关
 */
public interface IUpDateApkPresenter {
    int CALLBACKRESULT = 1004; //CALLBACK
    int NOUPDATERESULT = 1005; //noupdate

    void CheckVerson(boolean enforce);
    void downLoadApk();
    String getApkVersonName();
    String getApkVersonCode();
    void installApk(File apkFile);
}
