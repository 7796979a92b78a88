/*
 * Sends the phone's current Wi-Fi credentials to a camera through the smart-config presenter. When
 * that presenter reports back a device ID, it opens DeviceAddSmartWifiActivity with it. onCreate
 * prefills the SSID field from the connected network. A tap on the start button reads the SSID,
 * password and access-point BSSID and passes them to startConfig, with this activity as both
 * context and callback. onAcivityResult receives the result array and shows a confirmation dialog
 * that cannot be cancelled.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.presenter.impl.SmartLinkConfigimpl;
import com.pritevo.anycam.activity.device.presenter.interfaces.SmartLinkConfig;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

import esptouch.demo_activity.EspWifiAdminSimple;

public class SmartConfigNetworkActivity extends BaseActivity implements View.OnClickListener,PresnenterCallBack{

    private String type;
    private SmartLinkConfig config;
    private EspWifiAdminSimple mWifiAdmin;
    private TitleBarView titlebar;
    private String mConnectedSsid;
    private WifiManager mWifiManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_configure_network);
        config = new SmartLinkConfigimpl();
        initListener();
        mWifiAdmin = new EspWifiAdminSimple(this);
        Intent gidtype_intent = getIntent();
        // type keeps its null default when the intent has no gidtype extra.
        if(null != gidtype_intent.getStringExtra("gidtype")){
            type = gidtype_intent.getStringExtra("gidtype");
        }
        titlebar= (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.label_wificonfig_title);
        TextView mSSID = (TextView) findViewById(R.id.SSID);
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The SSID is prefilled only when Wi-Fi is enabled. Otherwise the field keeps its layout
        // text.
        if(mWifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            mConnectedSsid = wifiInfo.getSSID();
            int iLen = mConnectedSsid.trim().length();
            if(iLen != 0){
                // Android reports named SSIDs wrapped in double quotes, so "\"Home\"" becomes Home
                // before it is shown and later sent.
                if(mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")){
                    mConnectedSsid = mConnectedSsid.substring(1,iLen -1);
                }
                mSSID.setText(mConnectedSsid);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.startV1:
                // The SSID comes from the field rather than from mConnectedSsid, so a value the
                // user typed over the prefill is what gets sent.
                String ssid = ((TextView) findViewById(R.id.SSID)).getText().toString();
                String password = ((TextView) findViewById(R.id.Password)).getText().toString();
                String apBssid = mWifiAdmin.getWifiConnectedBssid();
                if(password ==null)password="";
                config.startConfig(ssid, apBssid, password,this,this);
                break;
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.startV1).setOnClickListener(this);
    }

    @Override
    public void onAcivityResult(Object[] result) {
        // The first element of the result is taken as the device ID string. The cast throws if it
        // holds another type.
        final String gid = (String) result[0];
        DialogAllCueUtils dialog = new DialogAllCueUtils(this, SmartConfigNetworkActivity.this.getString(R.string.dialog_system_tip),
                getString(R.string.config_device_suc),
                new DialogAllCueUtils.onSureListener() {
                    @Override
                    public void showDialogSure(Dialog dialog) {
                        dialog.dismiss();
                        // On confirm, the ID travels under the key "gidadd" to the device-add
                        // screen. Then this activity finishes and ReturnMainPage.killAllActivity
                        // is called.
                        Intent intent = new Intent(SmartConfigNetworkActivity.this,DeviceAddSmartWifiActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("gidadd",gid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        ReturnMainPage.getInstance().killAllActivity();
                    }
                });
        // Neither back nor an outside touch can close the dialog, so confirming is the only way
        // forward.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDialog();
    }

}
