/*
 * Lets the user start adding a camera, and for the "20" type runs a hotspot flow: it finds camera
 * hotspots by SSID pattern, joins one, and opens DeviceAddActivity with the id cut from that SSID.
 * Scanning, connecting and polling the current SSID run on MyThreadPool threads, which report back
 * only by posting message codes to the main-thread handler. The flags isAlreadyConnected and
 * wifichange are shared by those threads, the handler and the Wi-Fi broadcast receiver. The first
 * decides whether a detected camera hotspot may open the next screen, and the second stops the
 * polling loop. A 40-second delayed message ends a connection attempt that never reports success.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.RegAutoPresenter;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ChoosetoAddActivity extends BaseActivity implements View.OnClickListener, PresnenterCallBack {
    /**
     * Read from the "isFirstIn" extra on each onCreate, and false when the extra is absent;
     * because it is static it holds the value from the most recently created instance.
     */
    public static boolean isFirstIn = false;
    private RegAutoPresenter presenter;
    private TextView tvRegshow;
    TitleBarView titlebar;
    //wifi广播
    private wifiBroadcast broadcat;
    //设备gid
    private String gid;
    //wifi管理类
    private WifiAdmin wifiAdmin;
    //搜索到的wif
    private List<ScanResult> wifiList;
    //展示到的wifi
    private Dialog ssidDialog;
    //wifi变化标志
    private boolean wifichange;
    /**
     * 判断是否用2.0
     */
    public static String type;
    // 搜索不到设备副线程超时警告
    final int SEARCH_NOT_DEVICE = 5;
    // wifi连接
    final int WIFI_CONNECT = 3;
    // 展示wifisetting的列表信息
    final int SHOWSSID = 6;
    // 超时复位
    final int CONNECTDELAYE = 0;
    // 广播收到发包的消息
    final int BROADCAST_RESULT = 9;

    /**
     * Posted after the Android O path has scanned; the handler then sends the user to the system
     * Wi-Fi settings instead of joining a hotspot from code.
     */
    final int ANDROIDO_CONNECTED = 11;
    //连接设备热点前的wifi
    private String lastssid;

    /**
     * Delay in milliseconds, 40 seconds, before CONNECTDELAYE ends a connection attempt started by
     * connectApWiFi.
     */
    final int TIME = 40 * 1000;

    /**
     * Created on the main thread, so handleMessage runs there; pool threads use it to hand their
     * results back to the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WIFI_CONNECT:
                    String ssid = (String) msg.obj;
                    connectAPWiFiIsEncryt(ssid);
                    break;
                case SEARCH_NOT_DEVICE:
                    // A failed search cancels any pending connection timeout so its toast cannot
                    // appear over this dialog.
                    handler.removeMessages(CONNECTDELAYE);

                    new DialogAllCueUtils(ChoosetoAddActivity.this, getString(R.string.can_not_search_device), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).showDialog();
                    break;
                case CONNECTDELAYE:
                    showToast(getString(R.string.overtime_conn_device));
                    DialogUtil.dismissDialog();
                    // Setting wifichange ends the polling loop in wifichangeRun, which checks it
                    // once per second.
                    wifichange = true;
                    break;
                case SHOWSSID:
                    // 以 ssid含 cctvp2p- LID ednet- 的检测为设备 ssid
                    showSSIdDialog(wifiList);
                    break;
                case BROADCAST_RESULT:
                    // Only the first result acts. Clearing the flag makes later BROADCAST_RESULT
                    // messages from the poller or the receiver do nothing, and it also ends the
                    // polling loop. Removing CONNECTDELAYE keeps the timeout toast from firing
                    // after success.
                    if (isAlreadyConnected) {
                        handler.removeMessages(CONNECTDELAYE);
                        DialogUtil.dismissDialog();
                        isAlreadyConnected = false;
                        Intent it = new Intent(ChoosetoAddActivity.this, DeviceAddActivity.class);
                        it.putExtra("gidadd", gid);
                        it.putExtra("isApAdd", true);
                        startActivity(it);
                    }
                    break;
                case ANDROIDO_CONNECTED:
                    DialogUtil.dismissDialog();
                    showDiglogforAndroidOWifiSetting();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addadvice);
        initListener();
        // Type defaults to "1" when there is no "gidtype" extra; the static value is passed on
        // again when the adddevice button is clicked.
        type = "1";
        Intent gidtype_intent = getIntent();
        isFirstIn = gidtype_intent.getBooleanExtra("isFirstIn", false);
        if (gidtype_intent.getStringExtra("gidtype") != null) {
            type = gidtype_intent.getStringExtra("gidtype");
        }

        // Only type "20" shows the hotspot panel and creates the receiver and the WifiAdmin that
        // the bt_next flow uses.
        if (type.equals("20")) {
            findViewById(R.id.deviceadd_wifi).setVisibility(View.GONE);
            findViewById(R.id.deviceadd_ap).setVisibility(View.VISIBLE);
            registerBroadCast();
            wifiAdmin = new WifiAdmin(this);

        }

        ReturnMainPage.getInstance().addActivity(this);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_adddevice);
        titlebar.setTitleColor(getResources().getColor(R.color.text_color));
        titlebar.setTitleColorBackGroud(getResources().getColor(R.color.transparent));
        titlebar.setLeftIcon(R.drawable.back_button_1);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                // Back closes every activity tracked by ReturnMainPage, then this one.
                ReturnMainPage.getInstance().killAllActivity();
                finish();
            }
        });
    }

    /**
     * Listens for the app's connectedWifiAction; the receiver is unregistered in onDestroy.
     */
    private void registerBroadCast() {
        broadcat = new wifiBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcat, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadcat stays null unless type was "20", so this check avoids unregistering a receiver
        // that was never registered.
        if (broadcat != null) {
            unregisterReceiver(broadcat);
        }
        // Dropping all queued messages keeps a pending timeout or result from reaching the
        // finished activity, and setting wifichange stops the polling thread.
        handler.removeCallbacksAndMessages(null);
        wifichange = true;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.toAp).setOnClickListener(this);
        findViewById(R.id.toSound).setOnClickListener(this);
        findViewById(R.id.adddevice).setOnClickListener(this);
        findViewById(R.id.adddevice2).setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);

    }

    @Override
    public void onAcivityResult(Object[] result) {

    }

    //主线程调用
    private void scanWifi() {

        // Set before scanning so that a camera hotspot seen by the receiver or the poller during
        // this search can open the next screen.
        isAlreadyConnected = true;
        DialogUtil.instance().showLoadingDialog(ChoosetoAddActivity.this, getString(R.string.searching_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = screenWifi(wifiAdmin.getWifiList());
                DialogUtil.dismissDialog();
                handler.removeMessages(CONNECTDELAYE);
                // Zero matching hotspots warns the user, exactly one is joined without asking, and
                // two or more are offered in a list dialog.
                if (wifiList.size() == 0) {
                    handler.sendEmptyMessage(SEARCH_NOT_DEVICE);
                } else if (wifiList.size() == 1) {
                    String apSSID = wifiList.get(0).SSID;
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
     * 主线程调用
     */
    private void wifichangeRun() {

        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Polls the connected SSID once per second until the timeout, the receiver or
                // onDestroy sets wifichange, or until BROADCAST_RESULT clears isAlreadyConnected.
                // Every match posts BROADCAST_RESULT again, which is why the handler acts only on
                // the first.
                while (!wifichange && isAlreadyConnected) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String currentSSID = wifiAdmin.getCurrentSSID(ChoosetoAddActivity.this);
                    if (ssidContainsDevice(currentSSID)) {
                        gid = sub_String(currentSSID);
                        handler.sendEmptyMessage(BROADCAST_RESULT);
                    }


                }
            }
        });

    }

    /**
     * 设置Ap模式的SSID时调用的wifi连接，需要判断WPAPSK是否正在使用，另外启动定时器，若在约定时间内未应答则提示。
     */
    public void connectAPWiFiIsEncryt(String ssid) {
        // wifichange is reset before the poller starts, otherwise a value left true by an earlier
        // timeout would end the loop at once. lastssid keeps the network that was joined before
        // switching to the camera.
        wifichange = false;
        lastssid = wifiAdmin.getSSID();
        wifichangeRun();
        // Code 1 from isEncryt joins with an empty password. Codes 2 and 3 use the SSID minus its
        // first 8 characters, so "cctvp2p-ABC123" gives the password "ABC123", the same text that
        // sub_String returns as gid.
        if (wifiAdmin.isEncryt(ssid) == 1) {
            connectApWiFi(ssid, "", 1);
        }
        if (wifiAdmin.isEncryt(ssid) == 2 || wifiAdmin.isEncryt(ssid) == 3) {
            connectApWiFi(ssid, ssid.substring(8, ssid.length()), wifiAdmin.isEncryt(ssid));
        }

    }

    private void connectApWiFi(final String ssid, final String password, final int type) {
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.connect_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // isAlreadyConnected is set on the pool thread only after Connect returns.
                wifiAdmin.Connect(ssid, password, type);
                isAlreadyConnected = true;
            }
        });
        // Posted on the main thread right after the connect task is queued, so the 40-second
        // timeout counts from the request, not from the moment Connect finishes.
        handler.sendEmptyMessageDelayed(CONNECTDELAYE, TIME);
    }

    /**
     * 通过取字符串的方式获取gid
     */
    private String sub_String(String ssid) {
        // Patterns are tried in the order cctvp2p-, then LID in any case, then ednet- in any case.
        // Each cuts a fixed number of leading characters equal to its prefix length (8, 3 or 6),
        // so "ednet-0042" gives "0042". An SSID that matches none is returned whole. The cut goes
        // by position, so the prefix must start the SSID.
        if (ssid.contains("cctvp2p-")) {
            return ssid.substring(8, ssid.length());
        } else {
            if (ssid.toUpperCase().contains("LID")) {
                return ssid.substring(3, ssid.length());
            }
            if (ssid.toLowerCase().contains("ednet-")) {
                return ssid.substring(6, ssid.length());
            }
        }
        return ssid.substring(0, ssid.length());

    }

    /**
     * 显示选择设备ssid的dialog
     */
    public void showSSIdDialog(List<ScanResult> list) {

        // Each call builds a new dialog; the field lets the item click dismiss the one now shown.
        ssidDialog = new Dialog(this, R.style.custom2dialog);
        View view = View.inflate(this, R.layout.dialog_listview_ap, null);
        ssidDialog.setContentView(view);

        ListView listView = (ListView) view.findViewById(R.id.dialog_ap_listview);

        AdapterAddAp adapter = new AdapterAddAp(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is read from wifiList, the same list the SHOWSSID case passed to
                // the adapter, so the indices line up. The connection then goes through the
                // handler, as in the single-hotspot case in scanWifi.
                String apSSID = wifiList.get(position).SSID;
                gid = sub_String(apSSID);
                Message msg = handler.obtainMessage();
                msg.what = WIFI_CONNECT;
                msg.obj = apSSID;
                handler.sendMessage(msg);
                if (ssidDialog != null) {
                    ssidDialog.dismiss();
                }
            }
        });
        // Touching outside does not close the list, and the cancel listener is empty, so a
        // back-press only closes the dialog.
        ssidDialog.setCanceledOnTouchOutside(false);
        ssidDialog.show();
        ssidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

    }

    private List<ScanResult> screenWifi(List<ScanResult> list) {
        List<ScanResult> screenList = new ArrayList<ScanResult>();
        // The label lets a match against a known device jump straight to the next scan result
        // instead of only leaving the inner loop.
        out:
        for (ScanResult li : list) {
            String ssid = li.SSID;
            String gid = sub_String(ssid);
            // No list yet (nothing added) means no hotspot is of a camera already added.
            if (Constants.listServer != null) {
                for (DeviceInfo deviceInfo : Constants.listServer) {
                    // A hotspot is dropped when the id cut from its SSID equals the devno of any
                    // device in Constants.listServer, so cameras that are already added are never
                    // listed.
                    if (deviceInfo.getDevno().equals(gid)) {
                        continue out;
                    }
                }
            }
            if (ssidContainsDevice(ssid)) {
                screenList.add(li);
            }
        }
        return screenList;
    }

    private boolean ssidContainsDevice(String s) {
        // Uses the same three patterns as sub_String, found anywhere in the SSID: cctvp2p- is
        // case-sensitive, while LID and ednet- match in any case.
        return s.contains("cctvp2p-") || s.toUpperCase().contains("LID") || s.toLowerCase().contains("ednet-");
    }

    /**
     * On API 23 and up, onClick refuses to search while this reports GPS as off.
     */
    private boolean isGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * True while a search or connection is under way and a camera hotspot may open
     * DeviceAddActivity; it is written from pool threads, the receiver and the handler.
     */
    private boolean isAlreadyConnected = false;

    /**
     * Handles a phone that is already on a camera hotspot. Returns false when the id from the
     * current SSID belongs to a device in Constants.listServer, or when the SSID matches no camera
     * pattern. Otherwise it arms isAlreadyConnected and posts BROADCAST_RESULT from a pool thread,
     * and returns true so the caller skips scanning.
     */
    private boolean isCurrent() {
        final String currentSSID = wifiAdmin.getCurrentSSID(this);

        // 当前连接的设备热点已添加过时不处理
        if (Constants.listServer != null) {
            for (DeviceInfo deviceInfo : Constants.listServer) {
                if (sub_String(currentSSID).equals(deviceInfo.getDevno())) {
                    return false;
                }
            }
        }

        boolean is = ssidContainsDevice(currentSSID);

        if (is) {
            isAlreadyConnected = true;
            DialogUtil.instance().showLoadingDialog(ChoosetoAddActivity.this, getString(R.string.searching_device));
            DialogUtil.instance().showDialog();
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    wifiAdmin.startScan();
                    wifiList = wifiAdmin.getWifiList();
                    String apSSID = currentSSID;
                    gid = sub_String(apSSID);
                    handler.sendEmptyMessage(BROADCAST_RESULT);

                }
            });
        }
        return is;
    }

    /**
     * On Android O and up this path never calls Connect. It scans, filters, arms
     * isAlreadyConnected and asks the user to connect in system settings, and the receiver then
     * detects the camera SSID and posts BROADCAST_RESULT.
     */
    private void scanWififorAndroidO() {


        DialogUtil.instance().showLoadingDialog(ChoosetoAddActivity.this, getString(R.string.searching_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                wifiList = screenWifi(wifiList);

                isAlreadyConnected = true;

                handler.sendEmptyMessage(ANDROIDO_CONNECTED);
            }
        });


    }

    /**
     * Reacts only while isAlreadyConnected is true. It first sets wifichange to stop the poller,
     * then posts BROADCAST_RESULT if the newly joined SSID is a camera hotspot.
     */
    public class wifiBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadCastAction.connectedWifiAction)) {
                if (isAlreadyConnected) {
                    wifichange = true;
                    String currentSSID = wifiAdmin.getCurrentSSID(ChoosetoAddActivity.this);
                    if (ssidContainsDevice(currentSSID)) {
                        gid = sub_String(currentSSID);
                        handler.sendEmptyMessage(BROADCAST_RESULT);
                    }

                }
            }
        }
    }

    private void showDiglogforAndroidOWifiSetting() {

        new DialogAllCueUtils(this, getString(com.pritevo.anycam.R.string.dialog_system_tip), getString(com.pritevo.anycam.R.string.show_for_androido_wifi), new DialogAllCueUtils.onSureListener() {
            @Override
            public void showDialogSure(Dialog dialog) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // NEW_TASK opens the settings screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                dialog.dismiss();
            }
        }).showDialog();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                //判断wifi是否打开
                if (!wifiAdmin.isWifiEnabled()) {
                    showToast(R.string.wifi_no_open);
                    return;
                }
                boolean gps = isGps();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断是否打开GPS
                    if (!gps) {

                        new DialogAllCueUtils(this, getString(com.pritevo.anycam.R.string.gps_no_open), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).showDialog();

                        return;
                    }
                }

                // Cleared so that isCurrent starts from a known state; when the phone is already
                // on a new camera hotspot that path is taken and no scan runs.
                isAlreadyConnected = false;
                boolean current = isCurrent();
                if (!current) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        scanWififorAndroidO();
                    }else {
                        scanWifi();
                    }
                }
                break;
            case R.id.toAp:
                startActivity(new Intent(this, DeviceAddApActivity.class));
                // Each launch registers this activity with ReturnMainPage again.
                ReturnMainPage.getInstance().addActivity(this);
                break;
            case R.id.toSound:
                startActivity(new Intent(this, DeviceAddSoundWaveActivity.class));
                ReturnMainPage.getInstance().addActivity(this);
                break;
            case R.id.adddevice:
                nextActivity(DeviceAddActivity.class, "gidtype", type);
                ReturnMainPage.getInstance().addActivity(this);
                break;
        }

    }
}
