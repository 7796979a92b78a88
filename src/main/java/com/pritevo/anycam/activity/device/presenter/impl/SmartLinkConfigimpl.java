/*
 * Runs one ESP-Touch smart-link provisioning attempt on an AsyncTask, sending the Wi-Fi SSID,
 * BSSID and password while a cancellable loading dialog is shown. The dialog's cancel listener and
 * the worker thread share mLock, the isCance flag and mEsptouchTask: cancelling sets the flag and
 * interrupts any task already built, and the worker checks the flag before building one. When the
 * run was not cancelled, a failed result shows a toast and a successful one passes the result's
 * BSSID to the callback.
 */
package com.pritevo.anycam.activity.device.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.device.presenter.interfaces.SmartLinkConfig;
import com.pritevo.anycam.utils.DialogUtil;

import esptouch.EsptouchTask;
import esptouch.IEsptouchResult;
import esptouch.IEsptouchTask;

public class SmartLinkConfigimpl implements SmartLinkConfig {
    /**
     * Written by the worker thread under mLock and read by the cancel listener under the same
     * lock, so a cancel cannot miss a task that is being created.
     */
    private IEsptouchTask mEsptouchTask;
    private final Object mLock = new Object();
    /**
     * Reset in onPreExecute; once true, doInBackground returns before creating a task and
     * onPostExecute skips both the dialog dismissal and the callback.
     */
    private boolean isCance;

    @Override
    public void startConfig(String apSsid, String apBssid, String apPassword, final PresnenterCallBack callBack,
                            final Activity activity) {
        new AsyncTask<String, Void, IEsptouchResult>() {

            @Override
            protected void onPreExecute() {
                isCance = false;
                DialogUtil.instance().showLoadingDialog(activity, activity.getResources().getString(R.string.label_wificonfig_title),
                        true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                DialogUtil.dismissDialog();
                                synchronized (mLock) {
                                    isCance = true;
                                    if (mEsptouchTask != null) {
                                        mEsptouchTask.interrupt();
                                    }
                                }
                            }
                        });
            }

            @Override
            protected IEsptouchResult doInBackground(String... params) {
                synchronized (mLock) {
                    // If the user cancelled before the worker reached this point, no task is built
                    // and null becomes the result.
                    if (isCance) {
                        return null;
                    }
                    String apSsid = params[0];
                    String apBssid = params[1];
                    String apPassword = params[2];
                    boolean isSsidHidden = false;
                    mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, activity);
                }
                // This runs outside the lock; cancelling the dialog interrupts it and
                // suppresses the callback.
                IEsptouchResult result = mEsptouchTask.executeForResult();
                return result;
            }

            @Override
            protected void onPostExecute(IEsptouchResult result) {
                if (!isCance) {
                    DialogUtil.dismissDialog();
                    // A run that no device took is reported as failed; otherwise the callback
                    // receives the BSSID taken from the result.
                    if (!result.isSuc()) {
                        Toast.makeText(activity, R.string.config_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String gid = result.getBssid();
                    callBack.onAcivityResult(gid);
                }
            }
        }.execute(apSsid, apBssid, apPassword);

    }

}
