/*
 * Device settings screen for the device whose gid came in the intent. Each row opens a sub-screen
 * and passes it the device id plus the user and password from dinfo, or the whole record; most use
 * startActivityForResult so that onActivityResult can reload dinfo from Constants.listServer. Time
 * sync is done here. The confirm dialog opens a GlnkChannel through connectTo, and once
 * MySettingDataSource reports authorization it serializes a time-sync request and sends it. Device
 * replies and connection events are turned into messages for the single Handler, which shows
 * dialogs and toasts and clears pending timeouts. Deleting a device either calls the server on a
 * thread pool, with the reply arriving as handler message 91, or, in no-login mode, removes only
 * the local database row.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_DeviceRestartRequest;
import com.pritevo.protocol.TLV_V_DeviceRestartResponse;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 设备设置
 *
 */
public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used by every startActivityForResult call here; onActivityResult reloads dinfo
     * only when a result with this code comes back RESULT_OK.
     */
    public static final int REQUEST_CODE_CHANGE_PASS = 0xcb;
    /**
     * Set once a lock-password screen has been opened; both the title bar's left button and the
     * Back key then return RESULT_OK to the caller.
     */
    boolean changeLockPassword;
    String name;
    TitleBarView titlebar;
    /**
     * Device id from the intent; it is matched against devno to find dinfo, and a "gw" prefix
     * hides rows 2 and 3 with their dividers.
     */
    String gid = "";
    /**
     * Starts as an empty DeviceInfo and is replaced by the intent's parcelable or by the
     * Constants.listServer entry whose devno equals gid; if neither is found, its getters return
     * whatever an empty record holds.
     */
    DeviceInfo dinfo = new DeviceInfo();
    /**
     * Channel and listener for the current connection; connectTo replaces both, and stop releases
     * the channel and nulls it.
     */
    private GlnkChannel settingChannel = null;
    private MySettingDataSource settingSource = null;
    /**
     * Last value given to onAuthorized; -1 until the first authorization callback.
     */
    private int authorized = -1;
    /**
     * Message types for the time-sync request sent in setSystime and for the reply matched in
     * onIOCtrl.
     */
    final int TLV_T_TIMESYNREQ = 1007;
    final int TLV_T_TIMESYNRSP_ID = 1008;
    /**
     * Chooses what onAuthorized sends: MODE_CONFIG_TIME sends a time sync, MODE_CONFIG_REBOOT a
     * restart request, and any other value nothing; connectTo sets it before starting the channel.
     */
    private int mode_config = 0;
    private final int MODE_CONFIG_TIME = 1;
    private final int MODE_CONFIG_REBOOT = 2;
    /**
     * Handler message codes. SYNC shows the syncing dialog and queues SYNC_FAIL after 20 s, and
     * that queued message is removed by SYNC_SUC, SYNC_FAIL or 0x14.
     */
    private final int SYNC_SUC = 27;
    private final int SYNC_FAIL = 28;
    private final int SYNC = 29;
    Dialog mCustomDialog;//自定义dialog
    /**
     * Handler message code, not a duration; the delay used with it is 40000 ms, set in
     * onAuthorized.
     */
    public final int TIMEOUT = 10;
    String deviceuser;
    String devicepswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_settingdevice);
        SDKinitUtil.initGlnkSDK();
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
            }

            @Override
            public void ClickLeft() {
                // The caller gets RESULT_OK only after a lock-password screen was opened;
                // otherwise it gets the default result.
                if (changeLockPassword) {
                    setResult(RESULT_OK);
                }
                finish();

            }
        });
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        // The intent must carry a gid of at least two characters, since substring(0, 2) throws on
        // null or shorter text. For example, "gw1234" hides layout2, layout3, v2 and v3.
        if (gid.substring(0, 2).equals("gw")) {
            findViewById(R.id.layout2).setVisibility(View.GONE);
            findViewById(R.id.layout3).setVisibility(View.GONE);
            findViewById(R.id.v2).setVisibility(View.GONE);
            findViewById(R.id.v3).setVisibility(View.GONE);
        }
        titlebar.setTitle(getString(R.string.gid_) + "  " + gid);
        // The intent's device wins. Otherwise the first listServer entry with the same devno is
        // used. When listServer is null the method returns here, so no click listeners are
        // attached and the gid-type layout is not applied.
        DeviceInfo device = intent.getParcelableExtra("device");
        if (device == null) {
            if (Constants.listServer == null) return;
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        } else {
            dinfo = device;
        }
        // Listeners are attached before controlBtnByGidType runs; that method only changes
        // visibility, so hidden rows keep their listeners.
        initListener();
        //modify_lockPassword_deliver 区分显示布局
        controlBtnByGidType(dinfo.getGidtype());
    }

    /**
     * First resets the layout: layout1 shown, the lock-password row and its divider hidden. For
     * gidtype "6" it then shows the lock-password row and hides rows 2, 3, 5 and dividers v3 and
     * v5; any other type keeps the reset state. A null gidtype throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    private void controlBtnByGidType(String gidtype) {
        findViewById(R.id.layout1).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_modify_lockpwd).setVisibility(View.GONE);
        findViewById(R.id.v_deliver).setVisibility(View.GONE);
        switch (gidtype) {
        case "6": {
            findViewById(R.id.layout_modify_lockpwd).setVisibility(View.VISIBLE);
            findViewById(R.id.v_deliver).setVisibility(View.GONE);
            findViewById(R.id.v3).setVisibility(View.GONE);
            findViewById(R.id.v5).setVisibility(View.GONE);
            findViewById(R.id.layout2).setVisibility(View.GONE);
            findViewById(R.id.layout3).setVisibility(View.GONE);
            findViewById(R.id.layout5).setVisibility(View.GONE);
        }
        break;
        default:
            break;
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout5).setOnClickListener(this);
        findViewById(R.id.layout6).setOnClickListener(this);
        findViewById(R.id.layout7).setOnClickListener(this);
        findViewById(R.id.layout8).setOnClickListener(this);
        findViewById(R.id.layout_modify_lockpwd).setOnClickListener(this);
        findViewById(R.id.delete_device).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads dinfo by gid after a child screen reports RESULT_OK, so later rows use the
        // updated credentials and name. Constants.listServer must be non-null here. Any other
        // result leaves dinfo unchanged.
        if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        } else {
            return;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout1) {//修改密码
            // Needs no-login mode or an active login. Otherwise a toast asks the user to log in,
            // with a different text when Constants.loginFail is set. changeLockPassword is set
            // before launching so that Back later returns RESULT_OK.
            if (Constants.NoLogin || GlnkApplication.HAS_LOGIN) {
                changeLockPassword = true;
                Intent intent = new Intent(this, LockPasswordUpActivity.class);
                intent.putExtra("current", name);
                intent.putExtra("gid", gid);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

            } else {
                if (!Constants.loginFail) {
                    showToastLong(R.string.please_login);
                } else {
                    showToastLong(R.string.please_login_fail);
                }
            }

        } else if (v.getId() == R.id.layout2) {//motion_detec 移动侦测
            // Motion detection, scheduled recording, video settings and device init each get gid
            // plus the device user and password from dinfo; only the video screen is started
            // without expecting a result.
            Intent intent = new Intent(this, DeviceMotion_detecUpActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

        } else if (v.getId() == R.id.layout3) {//planed_recorde 定时录像
            Intent intent = new Intent(this, DevicePlaned_recordUpActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
        } else if (v.getId() == R.id.layout4) {//time_sync　系统时间同步
            // Tapping this row does not connect yet; it only asks for confirmation, and the Yes
            // button starts the connection that performs the sync.
            showCustomDialog(getResources().getString(R.string.dialog_system_tip),
                    getResources().getString(R.string.dialog_sync_time),
                    DeviceSettingActivity.this);
        } else if (v.getId() == R.id.layout5) {//Vodeo_Set视频属性设置
            Intent intent = new Intent(this, DeviceVideoSetActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivity(intent);

        } else if (v.getId() == R.id.layout6) {//device_init　设备初始化
            Intent intent = new Intent(this, DeviceInitSetActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
        } else if (v.getId() == R.id.layout7) {//sd_card　SD卡
            Intent intent = new Intent(this, SDcardActivity.class);
            // The SD card and edit screens receive the whole DeviceInfo as a parcelable extra
            // instead of separate credentials.
            intent.putExtra("device", dinfo);
            intent.putExtra("gid", gid);
            startActivity(intent);

        } else if (v.getId() == R.id.layout8) {//编辑设备
            if (Constants.NoLogin || GlnkApplication.HAS_LOGIN) {
                Intent intent = new Intent(this, DeviceEditActivity.class);
                intent.putExtra("device", dinfo);
                intent.putExtra("gid", gid);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
            } else {
                if (!Constants.loginFail) {
                    showToastLong(R.string.please_login);
                } else {
                    showToastLong(R.string.please_login_fail);
                }
            }

        } else if (v.getId() == R.id.layout_modify_lockpwd) {//门锁密码修改

            // Unlike layout1, this entry has no login check and sends modify=1 with the whole
            // device instead of gid and "current".
            changeLockPassword = true;
            Intent intent = new Intent(this, LockPasswordUpActivity.class);
            intent.putExtra("modify", 1);
            intent.putExtra("device", dinfo);
            startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

        } else if (v.getId() == R.id.delete_device) {//删除设备
            showdialog(gid);

        }
    }

    /**
     * Builds a two-button confirm dialog from custom2_dialog; the title view is shown only when
     * title is non-null. Yes connects in MODE_CONFIG_TIME with dinfo's credentials, so the sync
     * itself runs later from onAuthorized. The dialog is kept in mCustomDialog so that
     * dismissCustomDialog can close it.
     */
    public void showCustomDialog(String title, String msg, Activity act) {
        View diaolog = View.inflate(act, R.layout.custom2_dialog, null);
        TextView textview = (TextView) diaolog.findViewById(R.id.textview);
        textview.setText(msg);
        if (title != null) {
            TextView des = (TextView) diaolog.findViewById(R.id.title);
            des.setText(title);
            diaolog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder db = new AlertDialog.Builder(act);
        db.setView(diaolog);
        mCustomDialog = new Dialog(act, R.style.custom2dialog);
        mCustomDialog.setContentView(diaolog);
        // Touches outside do not close it, so the user must pick Yes or No.
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
        View yes = diaolog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd(), MODE_CONFIG_TIME);
                mCustomDialog.dismiss();
            }
        });
        View no = diaolog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
    }

    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * Fills a time-sync request from the phone's clock and settings, serializes it and sends it as
     * type 1007 on settingChannel. The channel must already be connected, which is why the normal
     * path calls this from onAuthorized.
     */
    private void setSystime() {

        // 创建同步时间请求结构体
        _TLV_V_TIMESYNREQ timeset = new _TLV_V_TIMESYNREQ();
        // 获取ContentResolver
        getContentResolver();
        // 获得系统时间24小时制／12小时制
        boolean isSystem24 = DateFormat.is24HourFormat(getApplicationContext());
        // istwelve is 0 for the 24-hour format and 1 for the 12-hour format.
        if (isSystem24) {
            timeset.istwelve = 0;
        } else {
            timeset.istwelve = 1;
        }
        // 获取当前时区偏移值,转换为秒
        Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving. For UTC+8 it is
        // 28800000, so zone becomes 28800 seconds.
        int zoneOffset = mCalendar.get(java.util.Calendar.ZONE_OFFSET);
        timeset.zone = zoneOffset / 1000;
        // 获取夏令时偏移值,转换为秒
        TimeZone tz = TimeZone.getDefault();
        boolean daylight = tz.inDaylightTime(new Date(System.currentTimeMillis()));
        // dst is set only while daylight saving is in effect. A one-hour saving gives 3600000 ms,
        // so dst is 3600; otherwise the field keeps the value the request object starts with.
        if (daylight) {
            int dstOffset = tz.getDSTSavings();
            timeset.dst = dstOffset / 1000;
        }
        // 获取系统时间
        long nowMillis = System.currentTimeMillis();
        // Splits the epoch time into whole seconds and the millisecond remainder. For example,
        // nowMillis 1700000000123 gives sec 1700000000 and usec 123, so usec is always in 0..999.
        // The seconds must fit in an int, since parseInt throws above 2147483647.
        timeset.sec = Integer.parseInt("" + nowMillis / 1000L);
        timeset.usec = Integer.parseInt("" + nowMillis % 1000L);

        byte[] result = null;
        try {
            result = timeset.serialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On success, SYNC shows the syncing dialog and queues the 20 s SYNC_FAIL fallback. When
        // serialization failed, failure is reported at once.
        if (null != result) {
            settingChannel.sendData(TLV_T_TIMESYNREQ, result);
            handler.sendEmptyMessage(SYNC);
        } else {
            handler.sendEmptyMessage(SYNC_FAIL);
        }
    }

    /**
     * Listener for the settings channel. It turns connection events and device replies into
     * handler messages, or into a toast posted with runOnUiThread.
     */
    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onConnecting() {
            // The loading dialog shown here is closed by the disconnect, sync-reply and timeout
            // paths, each of which calls DialogUtil.dismissDialog.
            DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.obtain_data);
            DialogUtil.instance().showDialog();
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            String status = "\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port;

        }

        @Override
        public void onDisconnected(int errno) {
            String status = "\nonDisconnected" + " (" + errno + ")";
            // Nothing is posted once the activity is destroyed. Error -20 maps to message 0x14,
            // the wrong user or password toast; every other error maps to message 1.
            if (!isDestroyed()) {
                if (errno == -20) {
                    handler.sendEmptyMessage(0x14);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }

        public void onRecvDevRecVersion(int type, int version) {
        }

        @Override
        public void onPermision(int permision) {
        }

        @Override
        public void onAuthorized(int result) {
            // The request chosen by mode_config goes out as soon as this callback arrives, and the
            // 40 s timeout below is queued after it.
            authorized = result;
            System.out.println("authorized:" + authorized);
            if (mode_config == MODE_CONFIG_TIME) {
                setSystime();
            } else if (mode_config == MODE_CONFIG_REBOOT) {
                sendRebootCommand();
            }
            // Arms the 40 s TIMEOUT message. Any later handler message removes it, because
            // handleMessage clears TIMEOUT first.
            handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            super.onIOCtrlByManu(data);
            String send_binary = Arrays.toString(data);
        }

        @Override
        public void onIOCtrl(int caseNo, byte[] data) {
            // Every payload is logged before dispatch on caseNo; types other than 1008 and 466
            // only reach the superclass call at the end.
            Log.d("result ", Arrays.toString(data));
            switch (caseNo) {
                case TLV_T_TIMESYNRSP_ID:
                    // 同步时间响应
                    TLV_T_TIMESYNRSP time_data = null;
                    try {
                        // The reply is parsed from offset 0. The dialog is dismissed in every
                        // outcome: a parse failure or any result other than 1 posts SYNC_FAIL, and
                        // result 1 posts SYNC_SUC.
                        time_data = TLV_T_TIMESYNRSP.deserialize(data, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DialogUtil.dismissDialog();
                    if (time_data == null) {
                        handler.sendEmptyMessage(SYNC_FAIL);
                        break;
                    }
                    switch (time_data.result) {
                        case 1:
                            handler.sendEmptyMessage(SYNC_SUC);
                            break;
                        default:
                            handler.sendEmptyMessage(SYNC_FAIL);
                            break;

                    }
                    Log.v("test", "i am the sync result:" + time_data.result);
                    break;
                // Reply to the restart request. A toast appears only when reserve is 0x01; other
                // values and parse errors show nothing. runOnUiThread makes the Toast on the main
                // thread whichever thread delivers this callback.
                case 466:
                    try {
                        TLV_V_DeviceRestartResponse response = TLV_V_DeviceRestartResponse.deserialize(data, 0);
                        if (response.reserve == 0x01) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Reboot succeed !", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // Every case, including unknown ones, still reaches the superclass handler after the
            // local handling.
            super.onIOCtrl(caseNo, data);
        }

    }

    /**
     * Tears down any previous channel, then builds a new listener and channel for gid with the
     * given credentials. mode_config is set before start() so that onAuthorized, which runs after
     * the connection is authorized, sees the right mode.
     */
    private void connectTo(String gid, String user, String pswd, int mode) {
        System.out.println("connect: " + gid);
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, pswd, 0, 3, 0);
        mode_config = mode;
        settingChannel.start();
    }


    /**
     * A call with no channel does nothing, and repeated calls are harmless because the field is
     * nulled; settingSource is left in place.
     */
    private void stop() {

        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * Sends a restart request as type 0x1d1 on the open channel; the device's reply is handled in
     * onIOCtrl as case 466. settingChannel must be non-null.
     */
    private void sendRebootCommand() {
        int REBOOT_CMD = 0x1d1;
        TLV_V_DeviceRestartRequest restart_request = new TLV_V_DeviceRestartRequest();
        byte[] result = null;
        result = restart_request.serialize();
        settingChannel.sendData(REBOOT_CMD, result);
    }

    /**
     * In login mode with an active login, the confirm dialog calls delete(gid), which asks the
     * server. In login mode without a login, a toast is shown. In no-login mode, a plain dialog
     * deletes only the local database row and then finishes.
     */
    public void showdialog(String gid) {
        if (!Constants.NoLogin) {
            if (GlnkApplication.HAS_LOGIN) {
                DialogAllCueUtils mDialog = new DialogAllCueUtils(this,
                        getString(R.string.dialog_system_tip),
                        getString(R.string.dialog_delete_device),
                        new DialogAllCueUtils.onPositiveListener() {
                            @Override
                            public void showDialogPositive(Dialog dialog) {
                                delete(gid);
                                dialog.dismiss();
                            }
                        }, new DialogAllCueUtils.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed by Back or an outside touch, so only its two
                // buttons close it.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                mDialog.showDialog();
            } else {
                if (!Constants.loginFail) {
                    showToastLong(R.string.please_login);
                } else {
                    showToastLong(R.string.please_login_fail);
                }
            }
        } else {
            // 免登录模式下只删除本地记录
            new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_device).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DbUtils mdb = DbUtils.create(getApplicationContext(), GlnkApplication.upgradeListener);
                    try {
                        // In no-login mode, devices are DeviceInfo2 rows. The first row whose
                        // devno matches dinfo is deleted and the list is reloaded through
                        // Constants.getListInInfo2; if no row matches, nothing is deleted.
                        if (Constants.NoLogin) {
                            DeviceInfo2 info_name = mdb.findFirst(Selector.from(DeviceInfo2.class)
                                    .where("devno", "=", dinfo.getDevno()));
                            if (info_name != null) {
                                mdb.delete(info_name);
                                Constants.getListInInfo2(DeviceSettingActivity.this);
                            }
                        } else {
                            mdb.delete(dinfo);
                            Constants.listServer = mdb.findAll(DeviceInfo.class);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    } finally {
                        // The database is closed in finally, so it is released even when the query
                        // or delete throws.
                        mdb.close();
                    }
                    // The screen finishes whether or not a row was found or the database call
                    // failed.
                    finish();
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }

    }

    /**
     * Shows a loading dialog and runs the server delete on MyThreadPool.
     * returnCodeResolve.devicedelete receives the handler and what=91, and handler case 91 reads
     * its reply as a map with keys gid and errocode.
     */
    private void delete(final String devno) {
        DialogUtil.instance().showLoadingDialog(this, "");
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                returnCodeResolve.devicedelete(
                        DeviceSettingActivity.this,
                        Constants.userName,
                        devno,
                        "1",
                        handler,
                        91);

            }
        });

    }

    /**
     * Sends the fixed 8-byte payload as type 0x42b and logs the value sendData returns. It is
     * reached through handler message 0x12, and settingChannel must be non-null then.
     */
    private void send433Data() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(1);
            dos.writeInt(0);
            byte[] data = {1, 0, 0, 0, 0, 0, 0, 0};
            Log.d("DeviceSettingActivity", Arrays.toString(data));
            int i = 0x42b;
            int re = settingChannel.sendData(i, data);
            Log.d("DeviceSettingActivity", "re = " + re);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirms and then calls setSystime directly, without connecting first; settingChannel must
     * already be open.
     */
    public void showdialog() {

        new android.app.AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_sync_time).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSystime();
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Every channel callback and the server delete reply end up here as UI work. Built with the
     * no-argument constructor, it is bound to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.removeMessages(TIMEOUT);
            switch (msg.what) {
                // Runs only if no other message is handled within 40 s of the delay being queued
                // in onAuthorized.
                case TIMEOUT:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.operatetimeout, Toast.LENGTH_LONG).show();
                    break;
                case 1:

                    // Any disconnect other than error -20 ends here; the loading dialog is closed
                    // and a status toast is shown.
                    showToast(R.string.status_zero);
                    handler.removeMessages(TIMEOUT);
                    DialogUtil.dismissDialog();
                    break;

                // Removes the 20 s SYNC_FAIL fallback so no failure toast follows a success. The
                // loading dialog was already closed in onIOCtrl.
                case SYNC_SUC:
                    handler.removeMessages(SYNC_FAIL);
                    Toast.makeText(getApplicationContext(), R.string.sync_success, Toast.LENGTH_SHORT).show();
                    break;

                // Also serves as the delayed fallback queued by SYNC, and clears any other queued
                // SYNC_FAIL so only one failure toast appears.
                case SYNC_FAIL:
                    handler.removeMessages(SYNC_FAIL);
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.sync_fail, Toast.LENGTH_SHORT).show();
                    break;
                case SYNC:
                    DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.syncing);
                    DialogUtil.instance().showDialog();
                    // For example, SYNC handled at t=0 queues SYNC_FAIL for t=20 s. A success
                    // reply at t=3 s removes it; with no reply, the failure toast appears at t=20
                    // s.
                    handler.sendEmptyMessageDelayed(SYNC_FAIL, 20000);
                    break;
                // Wrong-credential disconnect: removes the sync fallback so only this toast
                // appears.
                case 0x14:
                    handler.removeMessages(SYNC_FAIL);
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
                    break;
                case 0x12:
                    send433Data();
                    break;
                // msg.obj must be a Map<String, String>. A missing errocode is shown as a network
                // failure, and its break skips the picture cleanup below.
                case 91:
                    DialogUtil.instance().dismissDialog();
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    String devno = map.get("gid");
                    String erro = map.get("errocode");
                    if (null == erro) {
                        Toast.makeText(DeviceSettingActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    switch (erro) {
                        // "1" means the server deleted the device. The local row is removed, the
                        // list is reloaded and the restart broadcast is sent. The caller then gets
                        // result GlnkPlayActivity.RESULT_FINSH.
                        case "1":
                            DbUtils mdb = DbUtils.create(getApplicationContext());
                            try {
                                mdb.delete(DeviceInfo.class, WhereBuilder.b("devno", "=", gid));
                                Constants.listServer = mdb.findAll(DeviceInfo.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            } finally {
                                mdb.close();
                            }
                            Toast.makeText(DeviceSettingActivity.this, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("com.pritevo.anycam.restartsevice");
                            sendBroadcast(intent);
                            setResult(GlnkPlayActivity.RESULT_FINSH);
                            finish();
                            break;
                        // For "4", "2" and other codes only a toast is shown and the screen stays
                        // open.
                        case "4":
                            Toast.makeText(DeviceSettingActivity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                            break;
                        case "2":
                            Toast.makeText(DeviceSettingActivity.this, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(DeviceSettingActivity.this, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Runs after every error code, including "1", because finish() does not return
                    // from this method. When external storage is mounted, the saved picture named
                    // after the map's gid is removed from both caches; the database delete in case
                    // "1" instead matches this activity's gid.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String namePath = Environment.getExternalStorageDirectory() + "/" + "langtao" + "/lastpicture";
                        File mfiles = new File(namePath);
                        if (mfiles != null && mfiles.exists() && mfiles.isDirectory()) {
                            if (mfiles.isDirectory()) {
                                File[] files = mfiles.listFiles();
                                if (files != null && files.length > 0) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].getName().equals(devno + ".jpg")) {
                                            BitMapLruCacheHelper cacheHelper = BitMapLruCacheHelper.getInstance();
                                            // Cache keys are the file path with every non-word
                                            // character stripped. For example,
                                            // "/x/langtao/lastpicture/ab12.jpg" becomes
                                            // "xlangtaolastpictureab12jpg", and the same key is
                                            // used for the memory and SD-card caches.
                                            cacheHelper.removeBitmapFromMenCache((files[i]).getPath().replaceAll("[^\\w]", ""));
                                            FileCacheUtils fileCacheUtils = new FileCacheUtils(DeviceSettingActivity.this);
                                            fileCacheUtils.removeFromSDCard(files[i].getPath().replaceAll("[^\\w]", ""));

                                        }
                                    }
                                }
                            }
                        }

                    }
                    break;

            }

        }
    };


    @Override
    protected void onDestroy() {
        // All queued messages are cleared first, so a pending TIMEOUT or SYNC_FAIL cannot show a
        // toast after destruction; only then is the channel released.
        handler.removeCallbacksAndMessages(null);
        stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware Back reports RESULT_OK in the same case as the title bar's left button, then
        // passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && changeLockPassword) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

}
