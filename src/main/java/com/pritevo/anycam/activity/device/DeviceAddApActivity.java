/*
 * Walks a phone through handing router credentials to a camera over the camera's own Wi-Fi
 * hotspot. The Next button checks Wi-Fi and location, then either uses a device hotspot the phone
 * is already on, or scans for device hotspots and joins one; from API 26 the user is sent to
 * system settings to join it by hand. Once on the hotspot, nearby router SSIDs fill a dialog, and
 * the chosen SSID and typed password are serialized and sent over a GlnkChannel to the gid cut
 * from the hotspot name. Pool threads and SDK callbacks report back mostly by posting codes to the
 * handler, which drives the dialogs, timeouts and next steps.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_WifiConfigResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中AP热点连接设备
 */
public class DeviceAddApActivity extends BaseActivity implements OnLanSearchListener, AdapterView.OnItemClickListener {


    private static final String TAG = "DeviceAddApActivity";
    /**
     * Wraps the phone's Wi-Fi operations; created in initWiFi, so it is null until onCreate
     * reaches that step.
     */
    private WifiAdmin wifiAdmin = null;
    private LanSearcher lanSearcher = null;
    /**
     * SSID of the device hotspot being joined, set by the scans, the list tap, the poll and the
     * receiver; the Yes button compares it with the current SSID before sending.
     */
    private String apSSID;
    /**
     * Device id cut from apSSID by sub_String; connectTo opens the channel with it and getByte
     * writes it into the request's name field.
     */
    private String gid;
    /**
     * Router password typed in the router dialog, read when Yes is pressed and before connectTo.
     */
    private String password;
    /**
     * SSID the phone reported before joining the hotspot, or empty when isCurrent found the phone
     * already on one. setLandSercher puts it at the top of the router list, and onItemSelected
     * looks it up among saved networks.
     */
    private String netSSID;
    private String lastssid;
    /**
     * Router SSID picked in the spinner; it goes into the request and, after success, is looked up
     * in wifiSSIdList for its capabilities.
     */
    private String checkSSID;
    /**
     * Message codes for the handler. CONNECTDELAYE and SENDORDERDELAYE are posted with a delay as
     * timeouts and removed once the awaited event arrives.
     */
    final int CONNECTDELAYE = 0;
    final int LANDSEARCHDELAYE = 1;
    final int SENDORDERDELAYE = 2;
    final int SEARCH_NOT_DEVICE = 5;
    final int SHOWSSID = 6;
    final int SUCCESS_RESULT = 7;
    final int LANDSEARCH_RESULT = 8;
    final int BROADCAST_RESULT = 9;
    final int FAIL_RESULT = 10;
    final int ANDROIDO_CONNECTED = 11;
    /**
     * Milliseconds to wait after a hotspot join attempt before CONNECTDELAYE reports a timeout.
     */
    final int TIME = 40000;
    final int WIFI_CONNECT = 3;
    /**
     * Set by connectTo and nulled by stop; if stop runs first, sendData in onConnected throws
     * NullPointerException, which is caught there and reported as FAIL_RESULT.
     */
    private GlnkChannel channel;
    /**
     * Becomes true once the attempt ends by join timeout, success or failure, and is reset on each
     * Next press; while it is false a channel disconnect is treated as an error and posts message
     * 20.
     */
    private boolean getResult;
    /**
     * Saved network whose SSID equals netSSID, found in the spinner callback; below API 26 a
     * success rejoins this network instead of connecting to checkSSID by type.
     */
    private WifiConfiguration wifiConfiguration;
    /**
     * Scan results shown to the user. scanWifi and scanWififorAndroidO narrow it to device
     * hotspots, while isCurrent leaves it unfiltered; onItemClick indexes it by row, so it must
     * match what the SSID dialog lists.
     */
    private List<ScanResult> wifiList;
    /**
     * Unfiltered scan from the same pass, used to build the router list and to find the router's
     * capabilities.
     */
    private List<ScanResult> wifiSSIdList;
    /**
     * Set once a hotspot join is attempted or found. BROADCAST_RESULT acts only while it is true
     * and clears it, so a repeat from the poll or the receiver does not build the router list
     * twice.
     */
    private boolean isAlreadyConnected = false;
    /**
     * Set by the first 436 reply so later replies are ignored; cleared whenever a new scan starts.
     */
    private boolean RESULTSUCCESSFLAG = false;
    /**
     * Built with the activity on the main thread, so handleMessage runs there; pool threads post
     * here to reach views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is destroyed are dropped, so delayed
            // timeouts do not open dialogs on a dead window.
            if (!isDestroyed()) {
                switch (msg.what) {
                    // The hotspot join timed out after TIME ms. wifichange ends the SSID poll, and
                    // getResult keeps a later disconnect from raising message 20.
                    case CONNECTDELAYE:
                        getResult = true;
                        showToast(getString(R.string.overtime_conn_device));
                        DialogUtil.dismissDialog();

                        isVisibleRefreshImg(true);
                        wifichange = true;
                        break;
                    case LANDSEARCHDELAYE:
                        isVisibleRefreshImg(true);
                        showToast(getString(R.string.overtime_conn_lan));
                        DialogUtil.dismissDialog();
                        break;
                    // The 80 s send timeout set by the Yes button ran out with no 436 reply.
                    case SENDORDERDELAYE:
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceAddApActivity.this);
                        builder.setTitle(getString(R.string.cue_dialog))
                                .setMessage(getString(R.string.overtime_sendorder))
                                .setPositiveButton(getString(R.string.sure), null)
                                .show();
                        showToast(getString(R.string.overtime_sendorder));
                        DialogUtil.dismissDialog();

                        isVisibleRefreshImg(true);

                        break;
                    // More than one device hotspot was found; the user picks one, and onItemClick
                    // carries on.
                    case SHOWSSID:
                        showSSIdDialog(wifiList);
                        break;
                    case SEARCH_NOT_DEVICE:
                        isVisibleRefreshImg(true);
                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.can_not_search_device), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).showDialog();

                        break;
                    // Join the chosen hotspot; msg.obj carries its SSID.
                    case WIFI_CONNECT:
                        String ssid = (String) msg.obj;
                        connectAPWiFiIsEncryt(ssid);
                        break;
                    // The device accepted the config. Removing SENDORDERDELAYE keeps the timeout
                    // dialog from appearing later.
                    case SUCCESS_RESULT:
                        getResult = true;
                        Log.v(TAG, "successful");
                        handler.removeMessages(SENDORDERDELAYE);
                        DialogUtil.dismissDialog();

                        // From API 26 the app does not switch networks itself: the button text
                        // changes and the user is sent to the system Wi-Fi settings.
                        boolean isAnroidO = false;

                        if (Build.VERSION.SDK_INT >= 26) {
                            isAnroidO = true;
                        }

                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.cue_dialog), getString(R.string.send_order_success), (isAnroidO ? getString(R.string.towifi) : getString(R.string.yes)), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                                //添加设备
                                if (!gidHaveAdded(gid)) {
                                    // A gid already in Constants.listServer skips
                                    // DeviceAddActivity, so the device is not offered for adding
                                    // twice.
                                    Intent it = new Intent(DeviceAddApActivity.this, DeviceAddActivity.class);
                                    it.putExtra("gidadd", gid);
                                    it.putExtra("isApAdd", true);
                                    startActivity(it);
                                    Log.v(TAG, "2");
                                }

                                if (Build.VERSION.SDK_INT >= 26) {
                                    //高版本用户手动配置wifi
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // Adding this activity first lets killAllActivity close it
                                    // along with the other tracked pages.
                                    ReturnMainPage.getInstance().addActivity(DeviceAddApActivity.this);
                                    ReturnMainPage.getInstance().killAllActivity();
                                } else {
                                    //保存并连接选择的路由器
                                    String capabilities = "";
                                    // wifiSSIdList holds the unfiltered scan, so the chosen
                                    // router's security flags can be found there. The last match
                                    // wins. If nothing matches, capabilities stays empty and Type
                                    // becomes 1.
                                    for (ScanResult scanResult : wifiSSIdList) {
                                        if (scanResult.SSID.equals(checkSSID)) {
                                            capabilities = scanResult.capabilities;
                                        }
                                    }
                                    final int Type;
                                    // Any capability string containing "WPA" maps to type 3, one
                                    // containing "WEP" maps to 2, and everything else maps to the
                                    // open type 1. These are the same codes that isEncryt returns.
                                    if (capabilities.toUpperCase().contains("WPA")) {
                                        Type = 3;

                                    } else if (capabilities.toUpperCase().contains("WEP")) {
                                        Type = 2;
                                    } else {
                                        Type = 1;
                                    }
                                    //关闭其他页面
                                    ReturnMainPage.getInstance().addActivity(DeviceAddApActivity.this);
                                    ReturnMainPage.getInstance().killAllActivity();

                                    // The device channel is stopped and released before the phone
                                    // changes networks, and the change itself runs on a pool
                                    // thread.
                                    stop();
                                    MyThreadPool.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A saved configuration for the phone's earlier
                                            // network is rejoined as it is; otherwise checkSSID is
                                            // joined with the typed password and the Type worked
                                            // out above.
                                            if (wifiConfiguration != null) {
                                                wifiAdmin.addNetwork(wifiConfiguration);
                                            } else {

                                                wifiAdmin.Connect(checkSSID, password, Type);

                                            }
                                        }
                                    });
                                }

                            }
                        }).showDialog();
                        break;
                    case LANDSEARCH_RESULT:
                        // Router SSIDs built by setLandSercher.
                        List<String> list = (List<String>) msg.obj;
                        showCustomDialog(list);
                        break;
                    // The phone is on a device hotspot. wifichange ends the poll, and if a join
                    // was in progress CONNECTDELAYE is removed and the router list is built, once
                    // per join because isAlreadyConnected is cleared here.
                    case BROADCAST_RESULT:
                        wifichange = true;
                        if (isAlreadyConnected) {
                            DialogUtil.dismissDialog();
                            isAlreadyConnected = false;
                            handler.removeMessages(CONNECTDELAYE);
                            DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.land_search));
                            setLandSercher();
                        }
                        break;
                    // Sending failed, or the device rejected the config; getResult keeps a later
                    // disconnect from also posting message 20.
                    case FAIL_RESULT:
                        handler.removeMessages(SENDORDERDELAYE);
                        getResult = true;
                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.send_order_fail), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).showDialog();
                        DialogUtil.dismissDialog();
                        isVisibleRefreshImg(true);
                        break;
                    // API 26+ path: the scan is done and the user is asked to join the hotspot in
                    // system settings, after which a later Next press can find it through
                    // isCurrent.
                    case ANDROIDO_CONNECTED:
                        DialogUtil.dismissDialog();

                        showDiglogforAndroidOWifiSetting();
                        break;
                    // Posted by onDisconnected when the channel drops before any result. The
                    // dialog cannot be cancelled, and its button closes the activity.
                    case 20:
                        DialogUtil.dismissDialog();
                        DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        dUtils.setContentTextCenter();
                        dUtils.setCancelable(false);
                        dUtils.setCanceledOnTouchOutside(false);
                        dUtils.showDialog();
                        break;
                }
            }
        }
    };

    /**
     * The Glnk SDK is set up before any channel can be built; initWiFi then registers the receiver
     * and wires the Next button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap);
        SDKinitUtil.initGlnkSDK();
        initView();
        initWiFi();

    }

    @Override
    protected void initListener() {

    }

    private TitleBarView title;
    public void initView() {
        title = findViewById(R.id.titlebar);
        cue_TV = findViewById(R.id.tv);

        title.setTitle(getString(R.string.ap_settings));

    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    public void isVisibleRefreshImg(boolean showRefreshImg) {

    }


    /***************************联网**************************/
    wifiBroadcast broadcat;

    /**
     * Registers the Wi-Fi receiver, creates wifiAdmin and wires Next, which checks in order that
     * Wi-Fi is on, then location on API 23+, then the current SSID.
     */
    public void initWiFi() {
        registerBroadCast();
        wifiAdmin = new WifiAdmin(this);

        findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //判断wifi是否打开
                if (!wifiAdmin.isWifiEnabled()) {
                    new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.wifi_no_open), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).showDialog();
                } else {
                    boolean ret = isGps();
                    // Only API 23 and above need the GPS provider on before scanning; older
                    // versions skip this check.
                    if (Build.VERSION.SDK_INT >= 23 && !ret) {
                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.gps_no_open), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).showDialog();
                    } else {
                        // Per-attempt reset so leftovers from an earlier attempt do not act on
                        // this one; isCurrent may set isAlreadyConnected again straight away.
                        isAlreadyConnected = false;
                        //判断是否连接正确
                        boolean istrue = isCurrent();
                        getResult = false;
                        // When the phone is already on a device hotspot, isCurrent has started the
                        // work; otherwise a scan starts, split by API level.
                        if (!istrue) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                scanWififorAndroidO();
                            } else {
                                reConnect();
                            }
                        }
                    }
                }
            }
        });

    }

    private TextView cue_TV;


    /**
     * Returns whether the phone is on a device hotspot now. If so, it scans on a pool thread for
     * the router list, sets apSSID and gid from the current SSID, empties netSSID because the
     * earlier network is not known here, and posts BROADCAST_RESULT.
     */
    private boolean isCurrent() {
        final String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
        boolean currentSSIDIsTrue = ssidContainsDevice(currentSSID);
        if (currentSSIDIsTrue) {
            RESULTSUCCESSFLAG = false;
            isAlreadyConnected = true;
            DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.searching_device));
            DialogUtil.instance().showDialog();
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    wifiAdmin.startScan();
                    wifiList = wifiAdmin.getWifiList();
                    wifiSSIdList = wifiList;
                    netSSID = "";
                    apSSID = currentSSID;
                    gid = sub_String(apSSID);
                    handler.sendEmptyMessage(BROADCAST_RESULT);
                }
            });
        }
        return currentSSIDIsTrue;
    }

    //判断gps是否打开
    private boolean isGps() {
        // Checks only the GPS provider; network-based location being on does not count.
        boolean result = false;
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return result;
    }



    /**
     * 打开wifi
     */
    private void openWifi() {
        // Turns Wi-Fi on in the background behind a loading dialog; no scan is started from here.
        isVisibleRefreshImg(false);
        DialogUtil.instance().showLoadingDialog(this, getResources().getString(R.string.opening_wifi));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.openWifi();
            }
        });
    }

    /**
     * 筛选热点,跳转选择wifi页面
     */
    private void scanWifi() {
        // Scans on a pool thread, keeps the full result in wifiSSIdList, narrows wifiList to
        // device hotspots and branches on the count: none shows a notice, one is joined at once,
        // several go to the picker dialog.
        RESULTSUCCESSFLAG = false;
        isVisibleRefreshImg(false);
        DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.searching_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                wifiSSIdList = wifiList;

                wifiList = screenWifi(wifiList);
                DialogUtil.dismissDialog();
                if (wifiList.size() == 0) {
                    handler.sendEmptyMessage(SEARCH_NOT_DEVICE);
                } else if (wifiList.size() == 1) {
                    if (wifiAdmin.isWifiEnabled()) {
                        // netSSID is read while the phone is still on its own network, before the
                        // hotspot join replaces it.
                        netSSID = wifiAdmin.getSSID().toString();
                    }
                    apSSID = wifiList.get(0).SSID;
                    gid = sub_String(apSSID);
                    Message msg = handler.obtainMessage();
                    msg.what = WIFI_CONNECT;
                    msg.obj = apSSID;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(SHOWSSID);
                }
            }
        });
    }

    /**
     * Same scan as scanWifi but joins nothing: it records netSSID and the filtered list, sets
     * isAlreadyConnected and posts ANDROIDO_CONNECTED so the user joins by hand.
     */
    private void scanWififorAndroidO() {
        RESULTSUCCESSFLAG = false;
        DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.searching_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                wifiSSIdList = wifiList;
                if (wifiAdmin.isWifiEnabled()) {
                    netSSID = wifiAdmin.getSSID().toString();
                }
                wifiList = screenWifi(wifiList);
                isAlreadyConnected = true;
                handler.sendEmptyMessage(ANDROIDO_CONNECTED);
            }
        });
    }

    //高版本用户手动配置wifi的提示框
    private void showDiglogforAndroidOWifiSetting() {
        // Opens the system Wi-Fi settings as a new task so the user can choose the device hotspot
        // there.
        new DialogAllCueUtils(this, getString(R.string.dialog_system_tip), getString(R.string.show_for_androido_wifi), new DialogAllCueUtils.onSureListener() {
            @Override
            public void showDialogSure(Dialog dialog) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        }).showDialog();
    }

    /**
     * Stop flag for the poll in wifichangeRun; written on the main thread and read on a pool
     * thread.
     */
    private boolean wifichange = false;

    /**
     * A second route to BROADCAST_RESULT besides the receiver; connectAPWiFiIsEncryt starts it
     * before each join attempt.
     */
    private void wifichangeRun() {
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Polls the current SSID once per second until wifichange is set, by
                // BROADCAST_RESULT, the receiver, the connect timeout, an unknown encryption
                // type or onDestroy. Every pass that sees a
                // device hotspot posts BROADCAST_RESULT again.
                while (true) {
                    if (wifichange) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The check runs after the sleep, so the first one comes about a second after
                    // start, and a stop set during the sleep still lets one last check through; a
                    // resulting extra BROADCAST_RESULT does nothing once isAlreadyConnected is
                    // cleared.
                    String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                    boolean currentSSIDIsTrue = ssidContainsDevice(currentSSID);
                    if (currentSSIDIsTrue) {
                        apSSID = currentSSID;
                        gid = sub_String(apSSID);
                        handler.sendEmptyMessage(BROADCAST_RESULT);

                    }
                }
            }
        });
    }

    /**
     * Receives channel callbacks from the SDK. connectTo builds a new one for each channel, so
     * isConnected starts false each time.
     */
    class MyDataSourcListener extends DataSourceListener2 {

        /**
         * Lets onConnected send the config request only on the first connect of this channel.
         */
        private boolean isConnected;


        /**
         * A disconnect before any result, while the activity lives, cancels the send timeout and
         * posts message 20.
         */
        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            Log.v("aaa", "onDistconnected");
            if (!getResult && !isDestroyed()) {
                handler.removeMessages(SENDORDERDELAYE);
                handler.sendEmptyMessage(20);
            }
        }

        @Override
        public void onPermision(int i) {

        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            Log.v(TAG, "已经登陆");
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            // The request is built and sent on a pool thread from gid, checkSSID and password; if
            // one of them is null, getByte throws NullPointerException, which is reported as
            // FAIL_RESULT.
            if (!isConnected) {
                isConnected = true;
                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            try {
                                byte[] b = getByte(gid, checkSSID, password);
                                // 435 is the request code this screen sends; the reply comes back
                                // as type 436 in onIOCtrl.
                                channel.sendData(435, b);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.v("ApActivity", "erro");
                                handler.sendEmptyMessage(FAIL_RESULT);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(FAIL_RESULT);
                            }
                        }
                    }
                });

            }
        }

        /**
         * Only type 436 is handled. TLV_V_WifiConfigResponse parses the reply, a result of 0x01 or
         * 0x30 counts as success and anything else as failure, and either way RESULTSUCCESSFLAG
         * blocks later replies.
         */
        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);

            Log.v(TAG, "返回type=" + type + "    result=" + new String(data));
            if (type == 436) {
                if (!RESULTSUCCESSFLAG) {
                    TLV_V_WifiConfigResponse response = new TLV_V_WifiConfigResponse();
                    response.deserialize(data);
                    if ((response.result == 0x01) | (response.result == 0x30)) {
                        RESULTSUCCESSFLAG = true;
                        handler.sendEmptyMessage(SUCCESS_RESULT);
                    } else {
                        RESULTSUCCESSFLAG = true;
                        handler.sendEmptyMessage(FAIL_RESULT);
                    }
                }
            }
        }
    }


    /**
     * Listens for the Wi-Fi opened and connected actions from BroadCastAction; onDestroy
     * unregisters it.
     */
    private void registerBroadCast() {
        broadcat = new wifiBroadcast();
        IntentFilter filter = new IntentFilter();

        filter.addAction(BroadCastAction.opentWifiAction);
        filter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcat, filter);
    }

    /****************************
     * 数据交互
     ********************************/

    private void connectTo(String gid) {
        // Builds a new channel with a fresh listener for this gid and starts it; the config
        // request is sent later from onConnected, not here.
        Log.v(TAG, gid);
        MyDataSourcListener myDataSoureListener = new MyDataSourcListener();


        channel = new GlnkChannel(myDataSoureListener);
        channel.setMetaData(gid, " ", " ", 0, 3, 0);
        channel.setAuthMode(0);
        //开始连接
        channel.start();
        channel.keepliveReq();
    }

    /**
     * Stops and releases the channel and nulls it, so a second call only logs; used after success
     * and in onDestroy.
     */
    private void stop() {
        if (channel != null) {
            channel.stop();
            channel.release();
            channel = null;
        } else {
            Log.v(TAG, "channel is null");
        }
    }

    /**
     * Copies each string's bytes, in the platform default charset, into the request's fixed fields
     * and ends each with a zero byte. Name and password keep at most 31 bytes and ssid at most
     * 127: a 40-byte name copies bytes 0 to 30 and puts a zero at index 31, while a 5-byte
     * password gets its zero at index 5. A null argument throws NullPointerException.
     */
    public byte[] getByte(String name, String ssid, String passwd) throws IOException, NullPointerException {

        TLV_V_WifiConfigRequest req = new TLV_V_WifiConfigRequest();
        int len;
        byte[] temp = name.getBytes();
        if (temp.length >= 31) {
            len = 31;
        } else {
            len = temp.length;
        }
        for (int i = 0; i < len; i++) {
            req.name[i] = temp[i];
        }
        req.name[len] = 0;
        temp = ssid.getBytes();
        if (temp.length >= 127) {
            len = 127;
        } else {
            len = temp.length;
        }
        for (int i = 0; i < len; i++) {
            req.ssid[i] = temp[i];
        }
        req.ssid[len] = 0;
        temp = passwd.getBytes();
        if (temp.length >= 31) {
            len = 31;
        } else {
            len = temp.length;
        }
        for (int i = 0; i < len; i++) {
            req.password[i] = temp[i];
        }
        req.password[len] = 0;
        return req.serialize();
    }

    @Override
    public void onSearchFinish() {
        lanSearcher.stop();

    }

    /**
     * Resets wifichange and starts the poll before joining, so the poll is already running while
     * the join is in progress.
     */
    public void connectAPWiFiIsEncryt(String ssid) {
        //联网
        wifichange = false;
        lastssid = wifiAdmin.getSSID();
        wifichangeRun();
        Log.v(TAG, "-----------------type=" + wifiAdmin.isEncryt(ssid));

        // isEncryt value 1 means an open hotspot with an empty password, and 2 or 3 means a
        // password taken from the SSID. Any other value starts no connection, and the poll
        // above is stopped.
        int encType = wifiAdmin.isEncryt(ssid);
        if (encType != 1 && encType != 2 && encType != 3) {
            wifichange = true;
        }
        if (wifiAdmin.isEncryt(ssid) == 1) {
            //无密码
            connectApWiFi(ssid, "", 1);
        }

        if (wifiAdmin.isEncryt(ssid) == 2 || wifiAdmin.isEncryt(ssid) == 3) {
            // For example, "cctvp2p-ABC123" is joined with password "ABC123", the text after the
            // first 8 characters.
            connectApWiFi(ssid, ssid.substring(8, ssid.length()), wifiAdmin.isEncryt(ssid));

        }
    }

    /**
     * The join runs on a pool thread, which sets isAlreadyConnected once Connect returns (the
     * return value is only logged); the CONNECTDELAYE timeout is posted at once and is removed
     * only by BROADCAST_RESULT.
     */
    private void connectApWiFi(final String ssid, final String password, final int type) {

        isVisibleRefreshImg(false);
        DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.connect_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean connect = wifiAdmin.Connect(ssid, password, type);
                Log.e(TAG, "connect==========" + connect);
                isAlreadyConnected = true;
            }
        });

        handler.sendEmptyMessageDelayed(CONNECTDELAYE, TIME);

    }

    /**
     * Each gid found on the LAN is registered with GlnkClient.
     */
    @Override
    public void onSearched(String gid, String attr) {
        GlnkClient.getInstance().addGID(gid);
    }

    @Override
    public void onSearched2(String gid, String attr) {
        GlnkClient.getInstance().addGID(gid);
    }


    /**
     * Handles taps in the SSID dialog: the row position indexes wifiList, which scanWifi filtered
     * to match the adapter, and the pick carries on as WIFI_CONNECT.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.dialog_ap_listview:
                if (wifiAdmin.isWifiEnabled()) {
                    netSSID = wifiAdmin.getSSID().toString();
                }
                apSSID = wifiList.get(position).SSID;
                gid = sub_String(apSSID);
                Message msg = handler.obtainMessage();
                msg.what = WIFI_CONNECT;
                msg.obj = apSSID;
                handler.sendMessage(msg);
                if (ssidDialog != null)
                    ssidDialog.dismiss();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Unregisters the receiver, stops the SSID poll and closes any channel; messages still queued
     * are dropped by the handler's isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcat);
        wifichange = true;
        stop();

    }

    /**
     * On the connected action, posts BROADCAST_RESULT only if the phone is on a device hotspot
     * while a join is in progress, and stops the poll.
     */
    public class wifiBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadCastAction.connectedWifiAction)) {
                String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                boolean currentSSIDIsTrue = ssidContainsDevice(currentSSID);
                if (currentSSIDIsTrue) {
                    if (isAlreadyConnected) {
                        wifichange = true;
                        apSSID = currentSSID;
                        gid = sub_String(apSSID);
                        handler.sendEmptyMessage(BROADCAST_RESULT);
                    }
                }

            }
        }
    }


    /**
     * The markers are tried in order: "cctvp2p-" (8 chars), then "LID" (3), then "ednet-" (6),
     * the last two in any case, as ssidContainsDevice matches them.
     * Text is cut from index 0, so the result is the gid only when the marker starts the SSID. For
     * example, "ednet-12345" gives "12345", and an SSID with no marker comes back unchanged.
     */
    private String sub_String(String str) {
        return str.contains("cctvp2p-") ? str.substring(8, str.length()) :
                (str.toUpperCase().contains("LID") ? str.substring(3, str.length())
                        : str.toLowerCase().contains("ednet-") ? str.substring(6, str.length()) : str.substring(0, str.length()));
    }

    //筛选设备热点
    private List<ScanResult> screenWifi(List<ScanResult> list) {
        // Keeps scan order and returns a new list; an empty scan gives an empty list.
        List<ScanResult> screenList = new ArrayList<>();
        for (ScanResult li : list) {
            String ssid = li.SSID;
            if (ssidContainsDevice(ssid))
                screenList.add(li);
        }
        return screenList;
    }

    /**
     * Matches "cctvp2p-" case-sensitively anywhere in the SSID, and "LID" or "ednet-" in any case,
     * so "myLid" matches too; a null SSID throws NullPointerException.
     */
    private boolean ssidContainsDevice(String ssid) {
        return ssid.contains("cctvp2p-") || ssid.toUpperCase().contains("LID") || ssid.toLowerCase().contains("ednet-");

    }

    private Dialog ssidDialog;

    /**
     * Lists the given hotspots in a dialog whose taps go to onItemClick; it is kept in ssidDialog
     * so onItemClick can close it.
     */
    public void showSSIdDialog(List<ScanResult> scanResults) {
        ssidDialog = new Dialog(this, R.style.custom2dialog);
        View view = View.inflate(this, R.layout.dialog_listview_ap, null);
        ssidDialog.setContentView(view);
        ListView listView = view.findViewById(R.id.dialog_ap_listview);
        AdapterAddAp adapter = new AdapterAddAp(this, scanResults);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        ssidDialog.setCanceledOnTouchOutside(false);

        ssidDialog.show();
        ssidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isVisibleRefreshImg(true);
            }
        });
    }

    /**
     * 重连wifi
     */
    public void reConnect() {
        // Pre-API 26 path: if Wi-Fi is off it only turns it on; otherwise it scans for device
        // hotspots.
        if (!wifiAdmin.isWifiEnabled()) {
            openWifi();
        } else {
            scanWifi();
        }
    }


    //自定义dialog
    private Dialog Mydialog;


    private Spinner ssid_SP;
    private Button yes_BT;
    private Button no_BT;
    private EditText password_ET;

    /**
     * Shows the router dialog, a spinner of router SSIDs plus a password field, which
     * initCustomView wires up.
     */
    public void showCustomDialog(List<String> list) {
        Mydialog = new Dialog(this, R.style.custom2dialog);
        View view = View.inflate(this, R.layout.activity_dialog_for_ssid, null);
        Mydialog.setContentView(view);
        initCustomView(Mydialog, view, list);
        Mydialog.setCanceledOnTouchOutside(false);
        Mydialog.show();
        final Button button = view.findViewById(R.id.yes);

    }

    public void initCustomView(final Dialog dialog, final View view, final List<String> list) {
        ssid_SP = view.findViewById(R.id.ssid_spinner);
        yes_BT = view.findViewById(R.id.bt_ap_yes);
        no_BT = view.findViewById(R.id.bt_ap_no);
        password_ET = view.findViewById(R.id.et_password);
        password_ET.clearFocus();


        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Checks again that the phone is still on the hotspot; if it has moved, an error
                // is shown and the activity closes instead of sending.
                if (wifiAdmin != null && !wifiAdmin.getCurrentSSID(DeviceAddApActivity.this).equals(apSSID)) {
                    new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.connectwifierror), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }).showDialog();
                } else {
                    DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.send_order));
                    DialogUtil.instance().showDialog();
                    // The 80 s send timeout starts before the channel opens; SUCCESS_RESULT,
                    // FAIL_RESULT or an early disconnect removes it.
                    handler.sendEmptyMessageDelayed(SENDORDERDELAYE, 80000);
                    password = password_ET.getText().toString();
                    connectTo(gid);
                }
            }
        });
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isVisibleRefreshImg(true);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isVisibleRefreshImg(true);
            }
        });



        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, list);
        ssid_SP.setAdapter(adapter);
        ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection updates checkSSID, then searches saved networks for netSSID; with
                // no match wifiConfiguration keeps its earlier value, which is null unless an
                // earlier pick found one.
                checkSSID = list.get(position);

                List<WifiConfiguration> configuration = wifiAdmin.getConfiguration();
                for (WifiConfiguration wifiConfiguration : configuration) {
                    if (wifiConfiguration.SSID.equals(netSSID)) {
                        DeviceAddApActivity.this.wifiConfiguration = wifiConfiguration;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds the router list from the full scan, leaving out device hotspots and blank SSIDs and
     * keeping any duplicates, then moves netSSID to the top.
     */
    public void setLandSercher() {
        Log.v(TAG, "onFinish");
        List<String> list = new ArrayList<>();
        if (wifiSSIdList != null) {
            for (ScanResult ssid : wifiSSIdList) {

                if (!ssidContainsDevice(ssid.SSID) && !ssid.SSID.trim().equals("")) {
                    list.add(ssid.SSID);
                }
            }
            if (!TextUtils.isEmpty(netSSID)) {
                if (!ssidContainsDevice(netSSID)) {
                    // The first and last characters of netSSID are cut before matching, so
                    // "\"Home\"" becomes "Home". Its first occurrence is removed and it is put
                    // back at index 0, even if the scan missed it.
                    String mynetSSID = netSSID.substring(1, netSSID.length() - 1);
                    list.remove(mynetSSID);
                    if (!ssidContainsDevice(mynetSSID) && !mynetSSID.trim().equals("")) {
                        list.add(0, mynetSSID);
                    }
                } else {
                    // Here netSSID is itself a device hotspot, so the re-add test fails and it is
                    // only removed.
                    list.remove(netSSID);
                    if (!ssidContainsDevice(netSSID) && !netSSID.trim().equals("")) {
                        list.add(0, netSSID);
                    }
                }
            }
        }
        DialogUtil.dismissDialog();
        // The list is posted to the main thread as LANDSEARCH_RESULT, where showCustomDialog
        // displays it.
        Message msg = new Message();
        msg.what = LANDSEARCH_RESULT;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    /**
     * Compares gid case-insensitively with each server entry's device number; a null list or no
     * match gives false.
     */
    public boolean gidHaveAdded(String gid) {
        if (Constants.listServer != null) {
            int n = Constants.listServer.size();
            for (int i = 0; i < n; i++) {
                if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
