/*
 * Registers a camera from a typed, scanned or LAN-found gid with a name and login, then connects
 * to it and decides where the user goes next. toAdd validates the form and calls postServer. In
 * no-login mode postServer saves a DeviceInfo2 to the local database. When logged in it posts to
 * the server on a pool thread, and the reply comes back through handler case 3 to addDeivce. Both
 * paths call startConnect, which opens a GlnkChannel and asks the device for its info; the reply
 * or a 5 s timeout triggers handler case 8, which routes the user. LAN search runs in list mode or
 * online-check mode, chosen by isSanGid. The shared volatile isDestroyed flag stops the background
 * server ping.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import voice.decoder.VoiceRecognizer;

/**
 * 设备添加页面
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {

    /**
     * Record used for the logged-in add; it is assigned only in postServer's logged-in branch. Its
     * devno is read later by handler case 8, toPlayView and the online check in onSearchFinish.
     */
    private DeviceInfo deviceInfo;
    private EditText device_gid;
    private EditText device_username;
    private EditText device_passwd;
    EditText devicename;
    private TitleBarView titleBar;


    /**
     * Created in onCreate, stopped in onStop, and released then nulled in onDestroy. It reports
     * results through onSearched2 and onSearchFinish.
     */
    private LanSearchIndep lanSearcher = null;
    private HashMap<String, Object> dev = null;
    /**
     * Filled by toAdd from the trimmed form fields, with gid also lowercased. addDeivce and the
     * device-info reply in onIOCtrl read them later, after the form may have changed.
     */
    private String user;
    private String pwd;
    private String gid;
    private TextView tvAddTos;

    private String TAG = "DeviceAddActivity";

    private final static int TLV_T_GETDEVICEINFO_REQ = 0x000004D5;    //获取设备厂商，硬件型号，软件编译号
    private final static int TLV_T_GETDEVICEINFO_RSP = 0x000004D6;    //返回设备厂商，硬件型号，软件编译号
    /**
     * Set from the launching intent. It shows the hint text, hides the lingid section, and makes
     * handler case 8 simply finish.
     */
    private boolean isApAdd;
    private View chooseView;
    private DialogAllCueUtils suredialog;
    private DialogAllCueUtils faildialog;
    /**
     * Voice-configured adds hide the lingid section. Handler case 8 then runs a LAN online check
     * before playing, and toPlayView marks the play intent with isconfig.
     */
    private boolean isVoiceAdd;
    /**
     * Volatile because the ping loop reads it on a pool thread while onDestroy sets it on the main
     * thread. The dialog helpers also check it so they never show on a dead screen.
     */
    private volatile boolean isDestroyed;

    /**
     * Static, so it outlives this instance. Handler case 4 sets it to "ok", btn_voiceAdd reads it,
     * and onDestroy resets it to an empty string.
     */
    public static String voiceResult;
    private VoiceRecognizer recognizer;


    /**
     * Messages with this code carry a String in obj, expected to be "ok", "fail" or "timeo".
     */
    private static final int MSG_VOICE_STATE = 4;
    /**
     * Set when the user taps voice add before a voice result exists, so a later "ok" result calls
     * toAdd by itself.
     */
    private boolean is2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        ReturnMainPage.getInstance().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_device_add);
        // Initialises the SDK before the LAN searcher and channels from the same library are
        // created further down.
        SDKinitUtil.initGlnkSDK();

        ExitApplication.getInstance().add(this);
        ReturnMainPage.getInstance().addActivity(this);

        initListener();
        // The two boolean extras select the voice or AP flow. Both default to false, which means
        // the plain manual add.
        final Intent extra = getIntent();
        isVoiceAdd = extra.getBooleanExtra("isVoiceAdd", false);
        isApAdd = extra.getBooleanExtra("isApAdd", false);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        tvAddTos = (TextView) findViewById(R.id.tv_addtos);
        titleBar.setTitle(R.string.title_adddevice);

        if (isApAdd) {
            tvAddTos.setVisibility(View.VISIBLE);
        }

        // In no-login mode the save goes to the local database, so the save label is shown at once
        // without waiting for the server.
        if (Constants.NoLogin) {
            titleBar.setRightText(getString(R.string.save_));
            tvAddTos.setVisibility(View.GONE);
        } else {
            // The ping is network I/O, so it runs on the pool thread. Every view change is posted
            // back with runOnUiThread.
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Pings the server once a second. While it fails, the hint text is shown. The
                    // loop ends when a ping succeeds, and only then is the save label set. It also
                    // ends once the screen is destroyed.
                    while (!isDestroyed) {
                        if (!Constants.ping(Constants.URL)) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvAddTos.setVisibility(View.VISIBLE);
                                    }
                                });
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                    // Reached when the loop ended because the screen was destroyed, not because a
                    // ping succeeded. It skips touching views that are gone.
                    if (isDestroyed) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleBar.setRightText(getString(R.string.save_));
                            tvAddTos.setVisibility(View.GONE);
                        }
                    });

                }
            });
        }

        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
                toAdd();
            }

            @Override
            public void ClickLeft() {
                // A non-empty gid counts as unsaved input, so leaving asks for confirmation. An
                // empty form closes at once.
                if (!(TextUtils.isEmpty(device_gid.getText()))) {
                    DialogAllCueUtils utils = new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.suretoaddfinsh), new DialogAllCueUtils.onPositiveListener() {
                        @Override
                        public void showDialogPositive(Dialog dialog) {
                            finish();
                            dialog.dismiss();
                        }
                    }, new DialogAllCueUtils.onNegativeListener() {
                        @Override
                        public void showDialogNegative(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    utils.showDialog();
                } else {
                    finish();
                }
            }
        });
        device_gid = (EditText) findViewById(R.id.device_gid);
        chooseView = findViewById(R.id.choosedeviceView);
        device_gid.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        device_username = (EditText) findViewById(R.id.device_username);
        device_passwd = (EditText) findViewById(R.id.device_passwd);
        devicename = (EditText) findViewById(R.id.device_name);
        //设置默认账号密码

        device_username.setText("admin");
        device_passwd.setText("123456");

        // Starts from the type chosen on the previous screen. toAdd replaces it with choosetype
        // when the chooser view is visible.
        type = ChoosetoAddActivity.type;

        final String gidadd = extra.getStringExtra("gidadd");
        device_gid.setText(gidadd);
        devicename.setText(getString(R.string.cam) + 1);

        // Picks the next free number for the default name. With the cam prefix shown as P, names
        // P3 and P7 give 8 in either order: P3 lifts conut to 4, then P7 lifts it to 8. A name
        // whose text after the prefix length is not an integer throws and is skipped.
        int conut = 1;
        if (Constants.listServer != null) {
            for (DeviceInfo dev : Constants.listServer) {         //新设备名序号为已有最大序号加1
                String devname = dev.getDevname();
                if (devname.contains(getString(R.string.cam))) {
                    try {
                        int conutteam = Integer.valueOf(devname.substring(getString(R.string.cam).length()));
                        if (conutteam >= conut) {
                            conut = conutteam + 1;
                        }
                    } catch (Exception e) {

                    }

                }
            }
        }

        devicename.setText(getString(R.string.cam) + conut);
        // The activity is itself the search listener, so results arrive in onSearched2 and
        // onSearchFinish.
        lanSearcher = new LanSearchIndep(this, (OnLanSearchListener) this);
        findViewById(R.id.Copy).setOnClickListener(this);
        rb1 = (ImageView) findViewById(R.id.rb1);
        rb2 = (ImageView) findViewById(R.id.rb2);
        rb1.setOnClickListener(onClickListener);
        rb2.setOnClickListener(onClickListener);
        // The voice and AP flows already know the device, so the lingid section is hidden.
        if (isVoiceAdd || isApAdd) {
            findViewById(R.id.lingid).setVisibility(View.GONE);
        }


    }

    /**
     * Asks the user to confirm that configuration is done. Yes dismisses the dialog before calling
     * toAdd, so only the save flow's loading dialog stays on screen.
     */
    private void suredialog() {
        if (!isDestroyed) {
            suredialog = new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.cue_dialog), getString(R.string.sure_config), new DialogAllCueUtils.onPositiveListener() {
                @Override
                public void showDialogPositive(Dialog dialog) {
                    suredialog.dissDialog();
                    toAdd();
                }
            }, new DialogAllCueUtils.onNegativeListener() {
                @Override
                public void showDialogNegative(Dialog dialog) {
                    suredialog.dissDialog();
                }
            });
            suredialog.showDialog();
        }
    }

    /**
     * Shown when voice configuration fails or times out. It first dismisses any confirm dialog so
     * the two don't stack. Reconfig finishes this screen and opens the sound-wave add screen;
     * cancel just closes.
     */
    private void faildialog() {
        if (!isDestroyed) {
            if (suredialog != null) {
                suredialog.dissDialog();
            }

            faildialog = new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.cue_dialog), getString(R.string.config_fail), new DialogAllCueUtils.onPositiveListener() {
                @Override
                public void showDialogPositive(Dialog dialog) {
                    finish();
                    startActivity(new Intent(DeviceAddActivity.this, DeviceAddSoundWaveActivity.class));
                }
            }, new DialogAllCueUtils.onNegativeListener() {
                @Override
                public void showDialogNegative(Dialog dialog) {
                    faildialog.dissDialog();
                    finish();
                }
            }, getString(R.string.reconfig), getString(R.string.dialog_cancel));
            faildialog.showDialog();
        }

    }

    ImageView rb1;
    ImageView rb2;

    /**
     * The two images act as one radio group. setNoCheck resets both to the unpressed drawables,
     * then the tapped one is shown pressed. rb1 gives choosetype "12" and rb2 gives "13". Case 8
     * and toPlayView treat those same values as types that skip the play screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNoCheck();
            switch (v.getId()) {
                case R.id.rb1:
                    rb1.setImageResource(R.drawable.wall_presee);
                    choosetype = "12";
                    break;
                case R.id.rb2:
                    rb2.setImageResource(R.drawable.ceiling_presee);
                    choosetype = "13";
                    break;
            }
        }
    };

    /**
     * Stays null until one of the two images is tapped.
     */
    private String choosetype;

    void setNoCheck() {
        rb1.setImageResource(R.drawable.wall);
        rb2.setImageResource(R.drawable.ceiling);

    }

    /**
     * Both child screens return the gid in a string extra, which fills the gid field. Results with
     * other codes or a non-OK result leave the field alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
            String str = data.getStringExtra("scanresult");
            device_gid.setText("" + str);
        }
        if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
            String str = data.getStringExtra("lansearchresult");
            device_gid.setText("" + str);
        }
    }

    /**
     * The receiver is registered here and unregistered in onStop, so status broadcasts are handled
     * only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.langtao.DeviceStatusManager.OnChanged.CALL");
        filter.addAction("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL");
        registerReceiver(deviceStatusListener, filter);
    }

    @Override
    protected void onStop() {
        // Stops any running LAN search while the screen is not visible.
        lanSearcher.stop();

        try {
            unregisterReceiver(deviceStatusListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Releases the searcher and marks the screen destroyed so the ping loop and dialog helpers
     * stop. It dismisses open dialogs, removes pending handler messages so a delayed case 1 or 8
     * cannot run afterwards, and stops the channel.
     */
    @Override
    protected void onDestroy() {
        lanSearcher.release();//释放资源
        lanSearcher = null;
        voiceResult = "";
        isDestroyed = true;
        if (recognizer != null) {
            recognizer.stop();
        }
        if (suredialog != null) {
            suredialog.dissDialog();
        }
        if (faildialog != null) {
            faildialog.dissDialog();
        }
        handler.removeCallbacksAndMessages(null);
        stopConnect();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first down event of BACK, so holding the key can't stack several
        // confirm dialogs. It mirrors ClickLeft and returns true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (!(TextUtils.isEmpty(device_gid.getText()))) {
                DialogAllCueUtils utils = new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.suretoaddfinsh), new DialogAllCueUtils.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        finish();
                        dialog.dismiss();
                    }
                }, new DialogAllCueUtils.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                utils.showDialog();

            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.QRcode).setOnClickListener(this);
        findViewById(R.id.ok_to_add).setOnClickListener(this);
        findViewById(R.id.lan_search).setOnClickListener(this);
        findViewById(R.id.btn_voiceAdd).setOnClickListener(this);
        findViewById(R.id.sureVoice).setOnClickListener(this);
    }

    /**
     * Request codes matched in onActivityResult: 99 for the QR scan and 98 for the LAN device
     * list.
     */
    public final int SCANQR_REQUEST = 99;
    public final int SEARCH_REQUEST = 98;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.sureVoice:
                suredialog();
                break;
            // List mode: isSanGid false makes onSearchFinish open the device list. Search needs
            // Wi-Fi, so with Wi-Fi off only a toast is shown. Message 1 after 30 s dismisses the
            // loading dialog if the search never finishes, and onSearchFinish removes that message
            // when it does.
            case R.id.lan_search:
                isSanGid = false;
                wifiAdmin = new WifiAdmin(DeviceAddActivity.this);
                if (!wifiAdmin.isWifiEnabled()) {
                    Toast.makeText(this, getResources().getString(R.string.wifi_no_open), Toast.LENGTH_SHORT).show();
                    break;
                }
                list1.clear();//清除
                list.clear();//清除
                lanSearcher.start();
                DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, R.string.searching);
                DialogUtil.instance().showDialog();

                handler.sendEmptyMessageDelayed(1, 30000);
                break;
            case R.id.QRcode:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ScanQRCode.class);
                startActivityForResult(intent, SCANQR_REQUEST);
                break;
            case R.id.Copy:
                devicename.setText("" + device_gid.getText().toString());
                break;
            // If voice configuration already reported ok, it saves at once. Otherwise it swaps to
            // the voice listener panel and sets is2, so a later ok saves on its own.
            case R.id.btn_voiceAdd:
                if ("ok".equals(voiceResult)) {
                    toAdd();
                } else {
                    is2 = true;
                    findViewById(R.id.voiceListener).setVisibility(View.VISIBLE);
                    findViewById(R.id.deviceAdd).setVisibility(View.GONE);
                }
                break;
            case R.id.ok_to_add:
                toAdd();
                break;
        }
    }

    /**
     * Validates in a fixed order and shows one toast for the first failure: empty name, name of 20
     * or more characters, blank gid, blank user or password, gid pattern, duplicate in the server
     * list. Only input passing all of these reaches postServer.
     */
    public void toAdd() {
        gid = device_gid.getText().toString().trim().toLowerCase();
        user = device_username.getText().toString().trim();
        pwd = device_passwd.getText().toString().trim();

        // When the wall/ceiling chooser is shown, the tapped choice overrides the type passed in
        // from the previous screen.
        if (chooseView.getVisibility() == View.VISIBLE) {
            type = choosetype;
        }
        String name = devicename.getText().toString();
        if (name == null || name.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
        } else if (name.length() >= 20) {
            Toast.makeText(getApplicationContext(), R.string.name_limt_toast, Toast.LENGTH_SHORT).show();
        } else if (gid == null || "".equals(gid.trim())) {
            Toast.makeText(getApplicationContext(), R.string.gid_blank, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), R.string.ac_pswd_blank, Toast.LENGTH_SHORT).show();
        } else {
            // The gid passes only if it contains "80", "ch" or "as". For example "xx80yy" goes on
            // to postServer, while "abcdef" shows the gidIllegal toast.
            boolean gidIllegal = false;
            if (gid.toLowerCase().contains("80") || gid.toLowerCase().contains("ch") || gid.toLowerCase().contains("as")) {
                gidIllegal = true;
            }
            if (!gidIllegal) {
                Toast.makeText(getApplicationContext(), R.string.gidIllegal, Toast.LENGTH_SHORT).show();
            } else {
                // Compares against the cached server list using the lowercased gid. The first
                // match stops the add.
                if (Constants.listServer != null && (Constants.listServer.size() > 0)) {
                    for (int i = 0; i < Constants.listServer.size(); i++) {
                        if (Constants.listServer.get(i).getDevno().equals(gid)) {
                            Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                postServer(gid, user, pwd);
            }
        }
    }

    /**
     * Default type, replaced in onCreate by ChoosetoAddActivity.type.
     */
    String type = "1";

    /**
     * 保存设备信息（未登录时存本地，已登录时上传服务器）
     *
     * @param deviceaccount 设备用户名 默认：admin
     * @param devicepswd    设备密码 默认：123456
     */
    public void postServer(final String gid, final String deviceaccount, final String devicepswd) {
        // Only no-login mode or a logged-in session may save. Otherwise the toast tells apart a
        // login that never happened from one that failed.
        if (Constants.NoLogin || GlnkApplication.HAS_LOGIN) {
        } else {
            if (!Constants.loginFail) {
                showToastLong(R.string.please_login);
            } else {
                showToastLong(R.string.please_login_fail);
            }
            return;
        }
        final String name = devicename.getText().toString();
        // In the local branch this database handle is closed on each return and in the finally
        // block. The logged-in branch closes it at once.
        DbUtils dbpush = DbUtils.create(getApplicationContext(), GlnkApplication.upgradeListener);
        if (Constants.NoLogin) {
            try {
                // The name is checked before the gid, so a form duplicating both reports the name.
                // A DbException in either lookup is printed and the save still goes ahead.
                DeviceInfo2 info_name = dbpush.findFirst(Selector.from(DeviceInfo2.class).where("devname", "=", name));
                if (info_name != null) {
                    Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                    dbpush.close();
                    return;
                }
                DeviceInfo2 info = dbpush.findFirst(Selector.from(DeviceInfo2.class).where("devno", "=", gid));
                if (info != null) {
                    Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
                    dbpush.close();
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            DeviceInfo2 deviceInfo = new DeviceInfo2();
            deviceInfo.setDevno(gid);
            deviceInfo.setDevname(name);
            deviceInfo.setDevuser(deviceaccount);
            deviceInfo.setDevpwd(devicepswd);
            // A gid containing "gw" is flagged as a gateway with "1"; any other gid gets "0".
            String gateWayFlag = "0";
            if (gid.toLowerCase().contains("gw")) {
                gateWayFlag = "1";
            }
            deviceInfo.setGwflag(gateWayFlag);

            deviceInfo.setOwnerflag("0");
            deviceInfo.setChanums("1");
            deviceInfo.setPushflag("0");

            deviceInfo.setOpenflag("0");
            deviceInfo.setGidtype(type);
            // The loading dialog opened here is closed by handler case 8. Case 8 runs 5 s after
            // startConnect, or sooner when the device answers the info request.
            DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, "");
            startConnect(deviceInfo);
            // After saving, the device lists are reloaded and the gid is registered with the
            // client. The main screen is told through a broadcast only when it has started.
            try {
                dbpush.save(deviceInfo);
                Constants.getListInInfo2(this);
                GlnkClient gClient = GlnkClient.getInstance();
                gClient.addGID(gid);
                if (Constants.MainisStart) {
                    final Intent intent = new Intent("com.pritevo.anycam.addvice");
                    intent.putExtra("gid", gid);
                    sendBroadcast(intent);
                }
            } catch (DbException e) {
                // A failed save is retried once. The retry skips the broadcast to the main screen.
                try {
                    dbpush.save(deviceInfo);
                    Constants.getListInInfo2(this);
                    GlnkClient gClient = GlnkClient.getInstance();
                    gClient.addGID(gid);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
            } finally {
                dbpush.close();
            }
        } else {
            // Logged-in branch: it needs a network and checks the cached server list. Name clashes
            // are reported before gid clashes, even if both match.
            dbpush.close();
            if (!NetWorkUtils.isNetwordConnected(this)) {
                showToast(R.string.err_not_network);
                return;
            }
            boolean nameexist = false;
            boolean gidexist = false;
            if (Constants.listServer != null) {
                for (DeviceInfo info : Constants.listServer) {
                    if (info.getDevname().equals(name)) {
                        nameexist = true;
                    }
                    if (info.getDevno().equals(gid)) {
                        gidexist = true;
                    }
                }
            }
            if (nameexist) {
                Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                return;
            }
            if (gidexist) {
                Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // Builds the record into the field and shows the committing dialog through message 0. The
        // server call runs on the pool thread with handler passed in, so its reply comes back on
        // the main thread. Case 3 expects a MessageInfo for success, and case 999 shows the
        // network failure toast.
        if (GlnkApplication.HAS_LOGIN && !Constants.NoLogin) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setDevno(gid);
            deviceInfo.setDevname(name);
            deviceInfo.setDevuser(deviceaccount);
            deviceInfo.setDevpwd(devicepswd);
            handler.sendEmptyMessage(0);
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    returnCodeResolve.deviceadd(DeviceAddActivity.this, Constants.userName, gid, name, deviceaccount, devicepswd, type, handler);
                }
            });
        }
    }

    /**
     * Builds the stored record from the values toAdd captured. It takes the name from the field as
     * it is now, and did and comid from the server reply's bean1 and bean2. It saves the record,
     * appends it to listServer (creating the list if null), registers the gid and notifies the
     * main screen. It then connects the same way the local path does.
     */
    private void addDeivce(MessageInfo info) {
        DbUtils db = DbUtils.create(getApplicationContext(), GlnkApplication.upgradeListener);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevno(gid);
        String name = devicename.getText().toString();
        deviceInfo.setDevname(name);
        deviceInfo.setDevuser(user);
        deviceInfo.setDevpwd(pwd);
        String gateWayFlag = "0";
        if (gid.toLowerCase().contains("gw")) {
            gateWayFlag = "1";
        }
        deviceInfo.setGwflag(gateWayFlag);

        deviceInfo.setOwnerflag("0");
        deviceInfo.setChanums("1");
        deviceInfo.setPushflag("0");


        deviceInfo.setOpenflag("0");
        deviceInfo.setGidtype(type);

        deviceInfo.setDid((String) info.getBean1());
        deviceInfo.setComid((String) info.getBean2());
        try {
            db.save(deviceInfo);
            GlnkClient gClient = GlnkClient.getInstance();
            gClient.addGID(gid);
            if (Constants.listServer == null) {
                Constants.listServer = new ArrayList<DeviceInfo>();
            }
            Constants.listServer.add(deviceInfo);
            if (Constants.MainisStart) {
                final Intent intent = new Intent("com.pritevo.anycam.addvice");
                intent.putExtra("gid", gid);
                sendBroadcast(intent);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, "");
        startConnect(deviceInfo);
    }

    //局域网搜索到的设备序列号
    Set<String> list1 = new HashSet<String>();
    //列表数据
    ArrayList<String> list = new ArrayList<String>();

    /*
     * 局域网搜索结束：普通搜索时显示设备列表，添加后搜索时检查新设备是否在线
     */
    @Override
    public void onSearchFinish() {
        // List mode: it cancels the 30 s timeout, stops the search, copies the set into the list
        // and opens the picker for a result. Check mode, the else branch, verifies that the new
        // device is online after voice configuration.
        if (!isSanGid) {
            handler.removeMessages(1);
            lanSearcher.stop();
            DialogUtil.dismissDialog();
            Iterator<String> iterator = list1.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next().toString());
            }
            Intent devicelist = new Intent();
            devicelist.setClass(getApplicationContext(), DeviceListActivity.class);
            devicelist.putExtra("devicelist", list);
            devicelist.putExtra("whichfrom", false);
            startActivityForResult(devicelist, SEARCH_REQUEST);
        } else {
            // The check counts only if the phone is still on the SSID recorded in case 8. If the
            // network changed, the user goes back to the main pages.
            String searchFinishSSid = wifiAdmin.getSSID();
            if (searchFinishSSid.equals(connectSSid)) {
                lanSearcher.stop();
                boolean gidisOnline = false;
                for (String t : list1) {
                    if (t.equals(deviceInfo.getDevno())) {
                        gidisOnline = true;
                        break;
                    }
                }

                if (gidisOnline) {
                    // Posted through the main-thread handler so the dialog work and toPlayView run
                    // on the UI thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            toPlayView();
                        }
                    }, 0);

                } else {
                    // searchCount is incremented in lanSearcher and reset to 0 in case 8. A miss
                    // on the first search asks the user (5). Misses at counts 2 to 19 search again
                    // silently (6). Count 20 or more shows the timeout dialog (7). After the user
                    // retries from case 5, the next miss has count 2.
                    if (searchCount == 1) {
                        handler.sendEmptyMessage(5);
                    } else if (searchCount >= 20) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(6);
                    }

                }
            } else {
                ReturnMainPage.getInstance().killAllActivity();
                finish();

            }


        }
    }

    @Override
    public void onSearched2(String gid, String arg1) {
        // Only this callback collects results; onSearched ignores its reports.
        list1.add(gid);
    }

    @Override
    public void onSearched(String gid, String arg1) {

    }

    /**
     * Shows a plain message dialog that touches outside cannot cancel. It is kept in mCustomDialog
     * so dismissCustomDialog can close it later.
     */
    public void showCustomDialog(String msg, Activity context) {
        View view = View.inflate(context, R.layout.custom_dialog, null);
        TextView textview = (TextView) view.findViewById(R.id.textview);
        textview.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        mCustomDialog = new Dialog(context, R.style.customdialog);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    Dialog mCustomDialog;

    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * Built on the main thread when the field is set up, so messages from pool threads and channel
     * callbacks are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            String result = null;
            int code = -1;
            switch (msg.what) {
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, R.string.commiting);
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;

                case 999:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.network_fail_try, Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    MessageInfo info = (MessageInfo) msg.obj;
                    addDeivce(info);
                    break;


                // Maps the voice result text to a code. Any other string leaves the code at -1 and
                // nothing happens. Both "fail" and "timeo" open the failure dialog.
                case MSG_VOICE_STATE:
                    result = (String) msg.obj;
                    switch (result) {
                        case "ok":
                            result = "ok";
                            code = 0;
                            break;
                        case "fail":
                            result = "fail";
                            code = 1;
                            break;
                        case "timeo":
                            result = "timeo";
                            code = 2;
                            break;
                    }
                    switch (code) {
                        case 0://ok
                            // If the user already pressed voice add, an ok result saves at once.
                            // Either way the result is kept in voiceResult for the next press.
                            if (is2) {
                                toAdd();
                            }
                            voiceResult = result;
                            break;
                        case 1://fail
                            faildialog();
                            break;
                        case 2://timeout
                            faildialog();
                            break;
                    }
                    break;
                // First failed online check: Yes runs another search and shows the searching
                // dialog again. Cancel returns to the main pages.
                case 5: //设备未搜索到，询问是否重新搜索
                    DialogUtil.dismissDialog();
                    new DialogAllCueUtils(DeviceAddActivity.this, getResources().getString(R.string.seachgidsure), new DialogAllCueUtils.onPositiveListener() {
                        @Override
                        public void showDialogPositive(Dialog dialog) {
                            lanSearcher();
                            dialog.dismiss();
                            DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, getString(R.string.seachgid));
                        }
                    }, new DialogAllCueUtils.onNegativeListener() {
                        @Override
                        public void showDialogNegative(Dialog dialog) {
                            dialog.dismiss();
                            ReturnMainPage.getInstance().killAllActivity();
                        }
                    }, getResources().getString(R.string.sure), getResources().getString(R.string.dialog_cancel)).showDialog();
                    break;
                case 6:
                    // Silent retry while the count is between 2 and 19.
                    lanSearcher();
                    break;
                case 7:
                    // Gives up after 20 searches and returns to the main pages when the user
                    // confirms.
                    DialogUtil.dismissDialog();
                    new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.seachgidovertime), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            ReturnMainPage.getInstance().killAllActivity();
                        }
                    }).showDialog();
                    break;
                case 8:
                    // Runs once per connect: either from the 5 s fallback, or earlier from
                    // onIOCtrl, which removes the pending copy first. It routes by mode: no-login,
                    // first run, voice, AP, then a manual add by password state.
                    DialogUtil.dismissDialog();
                    if (Constants.NoLogin) {
                        ReturnMainPage.getInstance().killAllActivity();
                        finish();
                    } else {
                        String pwd = device_passwd.getText().toString().trim();
                        // On the first run the whole stack is cleared and the main screen opened.
                        // The saved auth user is blanked.
                        if (ChoosetoAddActivity.isFirstIn) {
                            ReturnMainPage.getInstance().killAllActivity();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            startActivity(new Intent(DeviceAddActivity.this, MainActivity.class));
                            UserInfo.saveLastAuthRegUser("", "", DeviceAddActivity.this);
                        } else {
                            if (isVoiceAdd) {
                                // Voice flow: the gid is registered on a pool thread. With Wi-Fi
                                // off it goes straight to the play prompt. Otherwise it records
                                // the SSID and starts online-check searches from count 0.
                                MyThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlnkClient gClient = GlnkClient.getInstance();
                                        gClient.addGID(deviceInfo.getDevno());
                                    }
                                });
                                isSanGid = true;
                                wifiAdmin = new WifiAdmin(DeviceAddActivity.this);
                                if (!wifiAdmin.isWifiEnabled()) {
                                    toPlayView();
                                } else {
                                    connectSSid = wifiAdmin.getSSID();
                                    DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, getString(R.string.seachgid));
                                    searchCount = 0;
                                    lanSearcher();
                                }
                            } else {
                                DialogUtil.dismissDialog();
                                if (isApAdd) {
                                    finish();
                                } else {
                                    // A password still at the prefilled default leads to
                                    // toPlayView, which offers to change it.
                                    if (pwd.equals("123456")) {
                                        toPlayView();
                                        return;
                                    }
                                    ReturnMainPage.getInstance().killAllActivity();
                                    // Otherwise it finds the new device in the sorted list. It
                                    // opens playback only for types other than "12" and "13"; for
                                    // those, and when the device is not found, it just clears the
                                    // stack.
                                    List<DeviceInfo> listdevice = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, type);
                                    DeviceInfo device = findDeviceFromGid(deviceInfo.getDevno(), listdevice);
                                    if (device != null) {
                                        if (!type.equals("12") && !type.equals("13")) {
                                            Intent intent_tour = new Intent(DeviceAddActivity.this, GlnkPlayActivity.class);
                                            intent_tour.putExtra("gid", device.getDevno());
                                            intent_tour.putExtra("user", device.getDevuser());
                                            intent_tour.putExtra("pswd", device.getDevpwd());
                                            intent_tour.putExtra("gidtype", type);
                                            ReturnMainPage.getInstance().killAllActivity();
                                            startActivity(intent_tour);
                                        } else {
                                            ReturnMainPage.getInstance().killAllActivity();
                                        }
                                    } else {
                                        ReturnMainPage.getInstance().killAllActivity();

                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

    };

    private WifiAdmin wifiAdmin;
    private String connectSSid;

    private boolean isSanGid;
    private int searchCount;

    /**
     * Each call clears the previous results, starts a new search and raises searchCount, which
     * onSearchFinish uses to choose a retry or a give-up.
     */
    private void lanSearcher() {
        list1.clear();//清除
        list.clear();//清除
        lanSearcher.start();
        searchCount++;
    }

    /**
     * Offers a password change for the new device. Going by the label order, the positive button
     * is "not now": it opens playback, or only clears the stack for types "12" and "13" or a
     * missing device. The negative button, "change now", opens LockPasswordUpActivity for the gid.
     */
    private void toPlayView() {
        new DialogAllCueUtils(DeviceAddActivity.this, getResources().getString(R.string.change_default_pass_work), new DialogAllCueUtils.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {

                List<DeviceInfo> listdevice = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, type);
                DeviceInfo device = findDeviceFromGid(deviceInfo.getDevno(), listdevice);
                if (device != null) {
                    if (!type.equals("12") && !type.equals("13")) {
                        Intent intent_tour = new Intent(DeviceAddActivity.this, GlnkPlayActivity.class);
                        intent_tour.putExtra("gid", device.getDevno());
                        intent_tour.putExtra("user", device.getDevuser());
                        intent_tour.putExtra("pswd", device.getDevpwd());
                        intent_tour.putExtra("gidtype", type);
                        if (isVoiceAdd) {
                            intent_tour.putExtra("isconfig", true);
                        }
                        startActivity(intent_tour);
                        ReturnMainPage.getInstance().killAllActivity();

                    } else {
                        ReturnMainPage.getInstance().killAllActivity();
                    }
                } else {
                    ReturnMainPage.getInstance().killAllActivity();
                }
            }
        }, new DialogAllCueUtils.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                List<DeviceInfo> listdevice = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, type);
                DeviceInfo device = findDeviceFromGid(deviceInfo.getDevno(), listdevice);
                if (device != null) {
                    ReturnMainPage.getInstance().killAllActivity();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    Intent intent = new Intent(DeviceAddActivity.this, LockPasswordUpActivity.class);
                    intent.putExtra("gid", device.getDevno());
                    startActivity(intent);
                    ReturnMainPage.getInstance().killAllActivity();
                } else {
                    ReturnMainPage.getInstance().killAllActivity();
                }
            }
        }, getResources().getString(R.string.not_now), getResources().getString(R.string.change_now)).showDialog();
    }

    /**
     * Linear search by devno. It returns the first match, or null when the list is null, empty or
     * has no match.
     */
    private DeviceInfo findDeviceFromGid(String devno, List<DeviceInfo> listdevice) {
        if (listdevice != null && listdevice.size() != 0) {
            for (DeviceInfo info : listdevice) {
                String devno_in_list = info.getDevno();
                if (devno.equals(devno_in_list)) {
                    return info;
                }
            }
        }
        return null;
    }


    private DeviceStatusListener deviceStatusListener = new DeviceStatusListener();

    /**
     * Handles two status actions. Each looks up devId in the shared status map and ignores ids
     * that are not in the map.
     */
    public class DeviceStatusListener extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL")) {
                String devId = (String) intent.getExtras().get("devId");

                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
                if (statusMap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
                    onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
                }
            } else if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.OnChanged.CALL")) {
                String devId = (String) intent.getExtras().get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
                if (statusMap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
                    onChanged(devId, deviceStatus.getDevStatus());
                }
            }
        }
    }

    /**
     * Stores the latest status of each device in the "status" preferences under its devId. commit
     * writes it synchronously.
     */
    public void onChanged(String devId, int status) {
        SharedPreferences tempSP = getSharedPreferences("status", MODE_APPEND);
        SharedPreferences.Editor ed = tempSP.edit();
        ed.putInt(devId, status);
        ed.commit();
    }

    public void onPushSvrInfo(String devId, String arg1, int arg2) {

    }

    /**
     * Any previous channel is stopped first, so only one is open at a time. The channel is given
     * just the gid, with empty user and password strings. The delayed message 8 makes sure routing
     * happens even if the device never replies.
     */
    private void startConnect(DeviceInfo dinfo) {
        if (mChannel != null) {
            stopConnect();
        }

        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(dinfo.getDevno(), "", "", 0, 3, 0);
        mChannel.setAuthMode(0);
        mChannel.start();
        handler.sendEmptyMessageDelayed(8, 5000);
    }

    /**
     * Stops, releases and nulls the channel. It does nothing when no channel is open, so onDestroy
     * can call it at any time.
     */
    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    private GlnkChannel mChannel;

    class MyGlnkDataSource extends DataSourceListener2 {
        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
        }

        public void onRecvDevRecVersion(int i, int i1) {

        }

        @Override
        public void onAuthorized(int ret) {

        }

        /**
         * Once connected, it asks for device info with a payload of one NUL byte. The reply
         * arrives in onIOCtrl.
         */
        @Override
        public void onConnected(int mode, String ip, int port) {
            if (mChannel != null) {
                //获取设备信息
                mChannel.sendData(TLV_T_GETDEVICEINFO_REQ, "\0".getBytes());
            }
        }

        /**
         * Parses the JSON reply into DevFunInfo and tags it with the gid captured by toAdd. It
         * adds it to the in-memory list and replaces or saves its database row. It then fires case
         * 8 at once. If parsing throws, case 8 is not sent here and the 5 s fallback still routes
         * the user.
         */
        @Override
        public void onIOCtrl(int tag, byte[] value) {
            switch (tag) {
                case TLV_T_GETDEVICEINFO_RSP://接收设备厂商，硬件型号，软件编译号
                    String sDevFunInfo = new String(value).toString();
                    Log.e(TAG, "sDevFunInfo=========" + sDevFunInfo + "connectGid" + gid);
                    Gson gson = new Gson();
                    DbUtils db = DbUtils.create(getApplicationContext());
                    try {
                        DevFunInfo devFunInfo = gson.fromJson(sDevFunInfo, DevFunInfo.class);
                        if (gid != null) {
                            devFunInfo.setDevno(gid);
                            Constants.addFuntions(devFunInfo);//加到列表
                            DevFunInfo devFunInfo_to_db = db.findFirst(Selector.from(DevFunInfo.class).where("devno", "=", devFunInfo.getDevno()));
                            if (devFunInfo_to_db != null) {
                                db.replace(devFunInfo);
                            } else {
                                db.save(devFunInfo);
                            }
                        }
                        handler.removeMessages(8);
                        handler.sendEmptyMessage(8);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    } finally {
                        db.close();
                    }
                    break;
            }
        }

        @Override
        public void onPermision(int perimision) {

        }
    }

}
