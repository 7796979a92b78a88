/*
 * Lets the user view and edit one device's stored settings: name, user, password, one-key unlock
 * flag, unlock delay and unlock key. Saves go to the local database, and also to the server when
 * GlnkApplication.HAS_LOGIN is set. initView resolves the device from the intent's "device" extra,
 * or by matching gid against Constants.listServer, then fills the inputs and wires the buttons.
 * The push-alarm row reuses editToSerer with editToSererFlag false, so the server reply only
 * changes the alarm state. A separate device channel, once authorized, asks for the storage cards
 * and lists them; each row's format button sends a request that a 30-second timeout message on the
 * shared handler guards.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.GLNK_DeviceStorageResponset;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the edit, setting, firmware, password and 433 buttons all go
 * to one onClick, which branches on the view id; any id it does not name falls through to the save
 * path.
 */
public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "DeviceEditActivity";
    /**
     * Both request codes are passed to startActivityForResult, and onActivityResult reloads only
     * the password text from Constants.listServer when either one returns RESULT_OK.
     */
    public static final int REQUEST_CODE_CHANGE_PASS = 203;
    public static final int REQUEST_CODE_SETTING = 204;
    EditText et_name, et_devicepswd, et_deviceuser;
    String name;
    /**
     * Device number of the edited device; initView overwrites it from the "gid" intent extra and
     * later uses it to match listServer entries and as the key into the "status" and "comid"
     * preferences.
     */
    String gid = "";
    /**
     * The device being edited; initView replaces it with the intent extra or the first listServer
     * entry whose devno equals gid, and it stays this empty instance when neither is found.
     */
    DeviceInfo dinfo = new DeviceInfo();
    TitleBarView titlebar;
    /**
     * Starts true to match setEnable(true) in initView; each right title-bar click flips it, and a
     * flip to false locks the inputs and starts a save.
     */
    boolean editting = true;
    private boolean alarmOpen = true;
    /**
     * True for a full edit, false when the push row calls editToSerer; onPostExecute reads it to
     * pick either the edit-result or the alarm-result branch.
     */
    private boolean editToSererFlag = true;
    private RelativeLayout remberLayout;
    String devicepswd;
    Dialog mCustomDialog;
    String deviceuser;
    /**
     * -1 until initView sets it: forced to 1 for gidtype "6", otherwise read from the "status"
     * preferences under gid with -1 as the default; initListener hides the firmware and setting
     * buttons when it is 0 or less.
     */
    int status = -1;
    String passwd;
    String user;
    private int authorized = -1;
    /**
     * Set true only after initView finishes; onAuthorized clears it so the storage query is sent
     * on the first successful authorization and not on later ones.
     */
    private boolean isinit;

    // 开门密码
    private ToggleButton tgBtnUnlock;
    private EditText edtLockDelay;
    private EditText edtLockPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_editdevice);
        // The SDK is initialised before initView, so the views and the later channel use start
        // from an initialised SDK.
        SDKinitUtil.initGlnkSDK();
        initView();
        isinit=true;

    }

    /**
     * At most one channel is held; startConnect stops and releases any earlier one before making a
     * new one.
     */
    private GlnkChannel mChannel;
    private void startConnect() {
        if (mChannel != null) {
            stopConnect();
        }
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        // Connects with dinfo's devno, user and password, so dinfo must already be resolved by
        // initView before this runs.
        mChannel.setMetaData(dinfo.getDevno(), dinfo.getDevuser(), dinfo.getDevpwd(), 0,
                3, 0);
        mChannel.start();
    }

    /**
     * Stops, releases and then nulls the channel, so a second call finds null and does nothing.
     */
    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    private void initView() {
        Lv_SD = (MyListView) findViewById(R.id.lv_sd);
        et_name = (EditText) findViewById(R.id.et_name);

        et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
        et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);

        tgBtnUnlock = (ToggleButton) findViewById(R.id.tgbtn_unlock_onkey);

        edtLockDelay = (EditText) findViewById(R.id.edt_unlock_delay);
        edtLockPwd = (EditText) findViewById(R.id.edt_device_unlock_pswd);

        // The unlock password field is editable only while the unlock toggle is on; setEnable
        // applies the same rule when the whole form is enabled.
        tgBtnUnlock.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtLockPwd.setEnabled(isChecked);
            }
        });
        titlebar.setRightText(getString(R.string.save_));
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

                // Flipping to false disables the form and saves with editToSererFlag true, so the
                // full-edit result branch handles the reply; flipping back to true only re-enables
                // the inputs.
                editting = !editting;
                if (editting) {
                    setEnable(true);
                    if (dinfo.getOwnerflag().equals("1")) {

                    }
                } else {
                    setEnable(false);// 禁用编辑状态
                    editToSererFlag = true;
                    editToSerer();
                }
            }

            @Override
            public void ClickLeft() {
                DeviceEditActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        DeviceInfo device = intent.getParcelableExtra("device");
        titlebar.setTitle(getString(R.string.modify_device_name));
        // With no device extra, the device is looked up by devno in listServer; if that list is
        // null, initView returns here, leaving the inputs empty and no listeners set.
        if (device == null) {
            if (Constants.listServer == null) {
                return;
            }
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        } else {
            dinfo = device;
        }
        // Any exception while filling the inputs is swallowed, which stops the remaining setText
        // calls but lets the rest of initView run.
        try {
            et_name.setText(dinfo.getDevname());
            et_devicepswd.setText(dinfo.getDevpwd());
            et_deviceuser.setText(dinfo.getDevuser());
            // A missing delay is shown as "0"; the flag check uses "1".equals so a null openflag
            // leaves the toggle off.
            edtLockDelay.setText(dinfo.getOpenDelay() == null ? "0" : dinfo.getOpenDelay());
            tgBtnUnlock.setChecked("1".equals(dinfo.getOpenflag()));
            String openKey = dinfo.getOpenkey();
            // Both a real null and the text "null" (any case) become an empty string, so the field
            // never shows the word null.
            if (openKey != null && openKey.equalsIgnoreCase("null")) {
                openKey = "";
            } else if (openKey == null) {
                openKey = "";
            }
            edtLockPwd.setText(openKey);

        } catch (Exception e) {
        }

        // 字段pushflag决定是否开启推送
        String pushflag = dinfo.getPushflag();
        remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
        // Only the exact value "1" means push is on; null, "0" or any other value gives the off
        // state.
        if (pushflag != null && pushflag.equals("1")) {
            // 如果为1则开启
            alarmOpen = isAlarmOpen(true);
        } else {
            // 如果为0则关闭
            alarmOpen = isAlarmOpen(false);
        }

        remberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message 0 shows the "commiting" loading dialog; message 1, sent by localLogin or
                // by onPostExecute, dismisses it.
                handler.sendEmptyMessage(0);
                // 每次点击修改推送状态都修改这个字段
                if (alarmOpen) {
                    // 如果已开启则关闭
                    dinfo.setPushflag("0");
                } else {
                    // 如果已关闭则开启
                    dinfo.setPushflag("1");
                }

                // When logged in, the server reply decides the new alarmOpen value, which changes
                // only on errCode "1"; in local mode the database is updated and alarmOpen is
                // flipped at once.
                if (GlnkApplication.HAS_LOGIN) {
                    editToSererFlag = false;
                    editToSerer();
                } else {
                    // 本地登陆
                    localLogin();
                    alarmOpen = isAlarmOpen(!alarmOpen);
                }
            }
        });

        setEnable(true);
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("status", Context.MODE_APPEND);
        // Gidtype "6" shows the setting and firmware buttons by forcing status 1 and hides the
        // unlock password field; other types use the status saved for this gid.
        if (dinfo.getGidtype().equals("6")) {
            status = 1;
            edtLockPwd.setVisibility(View.GONE);
        } else {
            status = preferences.getInt(gid, -1);
        }
        // Must run after status is set, because initListener reads status to decide which buttons
        // to show.
        initListener();

        // Hidden after initListener, so the firmware button stays hidden even when status is above
        // 0 and its listener is set.
        findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);

        // Snapshots of the initial password and user, taken after the inputs are filled.
        passwd = et_devicepswd.getText().toString().trim();
        user = et_deviceuser.getText().toString().trim();
        if (!GlnkApplication.HAS_LOGIN) {
            findViewById(R.id.bt_list433).setVisibility(View.GONE);
        }

        if (dinfo != null && dinfo.getDevno() != null) {
            controlViewByGidType(dinfo.getGidtype());

            // Only device numbers starting with "gw", in any case, get the 433 list listener;
            // others hide the button. When not logged in the button was already hidden above, and
            // setting the listener does not show it again.
            if (dinfo.getDevno().toLowerCase().startsWith("gw")) {

                findViewById(R.id.bt_list433).setOnClickListener(this);
            } else {
                findViewById(R.id.bt_list433).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides the one-key unlock and unlock delay rows for every type; the "6" case hides the same
     * two rows.
     */
    private void controlViewByGidType(String type) {
        findViewById(R.id.rela_onekey_unlock).setVisibility(View.GONE);
        findViewById(R.id.rela_unlock_delay).setVisibility(View.GONE);

        switch (type) {
            case "6":
                findViewById(R.id.rela_onekey_unlock).setVisibility(View.GONE);
                findViewById(R.id.rela_unlock_delay).setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The unlock password is enabled only when state is true and the unlock toggle is checked; in
     * every other case it is disabled.
     */
    private void setEnable(boolean state) {
        et_name.setEnabled(state);
        et_devicepswd.setEnabled(state);
        et_deviceuser.setEnabled(state);
        edtLockDelay.setEnabled(state);
        tgBtnUnlock.setEnabled(state);
        if (tgBtnUnlock.isChecked() && state) {
            edtLockPwd.setEnabled(true);
        } else {
            edtLockPwd.setEnabled(false);
        }

    }

    /**
     * 根据当前状态判断是否显示为报警状态
     *
     * @param pushFlag true:为开 false:为关
     */
    private boolean isAlarmOpen(boolean pushFlag) {
        // Returns pushFlag unchanged; both branches hide right_layout and left_layout, and callers
        // store the returned value in alarmOpen.
        boolean isOpen = true;
        if (pushFlag) {
            // 开启的样式
            RelativeLayout right = (RelativeLayout) findViewById(R.id.right_layout);
            right.setVisibility(View.GONE);
            RelativeLayout left = (RelativeLayout) findViewById(R.id.left_layout);
            left.setVisibility(View.GONE);
            isOpen = true;
        } else {
            RelativeLayout left = (RelativeLayout) findViewById(R.id.left_layout);
            left.setVisibility(View.GONE);
            RelativeLayout right = (RelativeLayout) findViewById(R.id.right_layout);
            right.setVisibility(View.GONE);
            // 关闭的样式
            isOpen = false;
        }
        return isOpen;
    }

    @Override
    protected void initListener() {

        findViewById(R.id.bt_edit).setOnClickListener(this);
        // The default status of -1, used when no value is saved for this gid, falls in this branch
        // and hides both buttons.
        if (status <= 0) {
            findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
            findViewById(R.id.bt_setting).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_updatefirmware).setOnClickListener(this);
            findViewById(R.id.bt_setting).setOnClickListener(this);
        }

        findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The loop checks every entry, so if several share this devno, the last one's password
        // wins.
        if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
            List<DeviceInfo> devicelist = Constants.listServer;
            for (DeviceInfo deviceInfo : devicelist) {
                if (deviceInfo.getDevno().equals(gid)) {
                    et_devicepswd.setText(deviceInfo.getDevpwd());
                }
            }
        }

        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
            List<DeviceInfo> devicelist = Constants.listServer;
            for (DeviceInfo deviceInfo : devicelist) {
                if (deviceInfo.getDevno().equals(gid)) {
                    et_devicepswd.setText(deviceInfo.getDevpwd());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first copies the trimmed name, password and user into fields; the
        // password-change launch passes name, and both save paths read all three.
        name = et_name.getText().toString().trim();
        devicepswd = et_devicepswd.getText().toString().trim();
        deviceuser = et_deviceuser.getText().toString().trim();

        if (v.getId() == R.id.bt_list433) {

            Intent intent = new Intent(this, DeviceList433Activity.class);
            intent.putExtra("gid", gid);
            startActivity(intent);

        } else if (v.getId() == R.id.bt_add433) {

            Intent intent = new Intent(this,
                    Device433LearnActivity.class);
            intent.putExtra("gid", gid);
            startActivity(intent);

        } else if (v.getId() == R.id.bt_setting) {

            Intent intent = new Intent(this, DeviceSettingActivity.class);
            intent.putExtra("gid", gid);

            intent.putExtra("device", dinfo);

            startActivityForResult(intent, REQUEST_CODE_SETTING);
        } else if (v.getId() == R.id.bt_updatefirmware) {
            Intent intent = new Intent(this, UpdateFirmwareActivity2.class);
            intent.putExtra("gid", gid);
            startActivity(intent);

        } else if (v.getId() == R.id.bt_editdevicepw) {

            // The current device name is passed under "current" together with gid, and the result
            // comes back under REQUEST_CODE_CHANGE_PASS.
            Intent intent = new Intent(this, LockPasswordUpActivity.class);
            intent.putExtra("current", name);
            intent.putExtra("gid", gid);
            startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
        } else {
            // Logged in: a name already used by a device with a different devno stops the save.
            // Otherwise returnCodeResolve.deviceedit runs on the shared thread pool with this
            // activity's handler, and it reads the name fields when it runs.
            if (GlnkApplication.HAS_LOGIN) {

                if (Constants.listServer != null && Constants.listServer.size() > 0) {
                    for (int i = 0; i < Constants.listServer.size(); i++) {
                        if (Constants.listServer.get(i).getDevname().equals(name)
                                && !Constants.listServer.get(i).getDevno().equals(gid)) {
                            Toast.makeText(DeviceEditActivity.this,
                                    R.string.device_name_same, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                }
                MyThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        returnCodeResolve.deviceedit(DeviceEditActivity.this, dinfo, name,
                                devicepswd, deviceuser, handler);
                    }
                });

            } else {

                // Local mode: the first database row with the same devname blocks the save only if
                // its devno differs from gid. Then only the devname, devuser and devpwd columns of
                // dinfo are updated.
                DbUtils utils = DbUtils.create(getApplicationContext(),
                        GlnkApplication.upgradeListener);
                try {
                    DeviceInfo info_name = utils.findFirst(Selector.from(DeviceInfo.class)
                            .where("devname", "=", name));
                    if (info_name != null) {
                        if (!info_name.getDevno().equals(gid)) {
                            Toast.makeText(DeviceEditActivity.this,
                                    R.string.device_name_same, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    dinfo.setDevname(name);
                    dinfo.setDevuser(deviceuser);
                    dinfo.setDevpwd(devicepswd);
                    utils.update(dinfo, new String[]{"devname", "devuser", "devpwd"});
                } catch (DbException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.edit_device_fail,
                            Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    utils.close();
                }
                Toast.makeText(getApplicationContext(), R.string.edit_device_success,
                        Toast.LENGTH_SHORT).show();

                // After a local save, MainActivity is started; this activity is not finished here.
                startActivity(new Intent(this, MainActivity.class));

            }

        }
    }

    /**
     * Built on the thread that creates the activity, so handleMessage runs there. Codes: 0 shows
     * the loading dialog, 1 dismisses it, 2 is the format timeout posted 30 s after a format click
     * and removed when the reply arrives, and 999 shows the network failure toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this,
                            R.string.commiting);
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;

                case 2:
                    showToast(R.string.operatetimeout);
                    break;
                case 999:
                    Toast.makeText(DeviceEditActivity.this.getApplicationContext(),
                            R.string.network_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Saves the devname, devuser, devpwd and pushflag columns of dinfo. A database error is only
     * printed, and message 1 is sent either way, so the loading dialog from the push row always
     * closes.
     */
    void localLogin() {
        // 序列化存储
        DbUtils utils = DbUtils.create(getApplicationContext(), GlnkApplication.upgradeListener);
        try {
            DeviceInfo info = utils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=",
                    name));
            utils.update(dinfo, new String[]{"devname", "devuser", "devpwd", "pushflag"});
        } catch (DbException e1) {
            e1.printStackTrace();
        } finally {
            utils.close();
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Local mode needs a comid, taken from dinfo or else from the "comid" preferences under gid;
     * if both are empty, a toast shows and false is returned before any request. A found comid is
     * stored on dinfo.
     */
    public boolean setAlarmOpenOrNot(String alarmOpen) {
        boolean result = false;
        // 以下设备告警信息推送控制代码
        if (!GlnkApplication.HAS_LOGIN) {
            // 本地登陆需要获取comid
            String comid = dinfo.getComid();
            if (comid == null || comid.equals("")) {
                //从SharedPreferences中获取comid
                comid = getApplicationContext().getSharedPreferences("comid",
                        Context.MODE_APPEND).getString(gid, "");
            }

            if (comid == null || comid.equals("")) {
                // 本地登陆且无法获取comid,无法推送显示
                Toast.makeText(this, R.string.localneedoperate, Toast.LENGTH_LONG).show();
                return result;
            } else {
                dinfo.setComid(comid);
            }
        }
        StringBuilder sb = new StringBuilder();
        // "open" builds eight pipe-separated fields: comid, devno, devname, IMEI, "3", language
        // code, "1" and an empty last field. Any other value, including null, builds four: comid,
        // devno, IMEI, "0".
        if (alarmOpen != null && alarmOpen.equals("open")) {
            sb.append(dinfo.getComid()).append("|").append(dinfo.getDevno()).append("|")
                    .append(dinfo.getDevname()).append("|").append(GlnkApplication.IMEI)
                    .append("|").append("3").append("|").append(getLanguageType(this)).append("|")
                    .append("1").append("|").append("");
        } else {
            sb.append(dinfo.getComid()).append("|").append(dinfo.getDevno()).append("|")
                    .append(GlnkApplication.IMEI).append("|").append("0");
        }

        // 加密处理
        String plain = new String(sb);
        String url = "http://push.example/pd.php";
        // The trimmed text's bytes are RC4-encrypted and Base64-encoded, then sent as the "c"
        // query parameter of a GET; the reply goes back through Base64 decode and RC4 with the
        // same key.
        String postChar = new String(Base64.encode(RC4Test.RC4(plain.toString().trim().getBytes(),
                "YOUR_PUSH_RC4_KEY")));
        // merge the url
        postChar = "c=" + postChar;
        url = url + "?" + postChar;
        System.out.println(url);
        String returnString = HttpUtil.getInstance().get(url);
        String dstChar = new String(RC4Test.RC4(Base64.decode(returnString.getBytes()),
                "YOUR_PUSH_RC4_KEY"));
        System.out.println(dstChar);
        // Success is any "2" or "4" anywhere in the decoded reply; for example, a reply of "12"
        // counts as true because it contains "2".
        if (dstChar.indexOf("2") != -1 || dstChar.indexOf("4") != -1) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Maps the locale to a language code. Language zh with country TW gives "3"; zh otherwise, or
     * a language of "CN", gives "1"; "TW" gives "3"; "RU" gives "4"; every other language gives
     * "2". For example, ru_RU gives "4" and fr_FR gives "2".
     */
    public static String getLanguageType(Context context) {
        String languageType = null;
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getLanguage();
        if (country == null) {
            return null;
        } else {
            country = country.toUpperCase();
            if (country.equals("ZH") && "TW".equalsIgnoreCase(locale.getCountry()))
                languageType = "3";
            else if (country.equals("CN") || country.equals("ZH"))
                languageType = "1";
            else if (country.equals("TW"))
                languageType = "3";
            else if (country.equals("RU"))
                languageType = "4";

            else
                // 默认为英文
                languageType = "2";
        }
        return languageType;
    }

    public void editToSerer() {
        // Runs only in no-login mode or when a user name is set; otherwise it shows please_login,
        // or please_login_fail when Constants.loginFail is set.
        if (Constants.NoLogin || !TextUtils.isEmpty(Constants.userName)) {
            Log.v(TAG, "url=" + Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT));
            // The inputs are read again here because the push-row path reaches this method without
            // going through onClick.
            name = et_name.getText().toString().trim();
            devicepswd = et_devicepswd.getText().toString().trim();
            deviceuser = et_deviceuser.getText().toString().trim();
            Log.v(TAG, "pushflag=" + dinfo.getPushflag());
            // 检查重复及大尺寸
            if (!TextUtils.isEmpty(name)) {
                boolean isNameRepeat = false;
                // Rejects a name already used by a listServer entry with a different devno, and
                // re-enables the form so the user can change it.
                for (DeviceInfo deviceInfo : Constants.listServer) {
                    if (deviceInfo.getDevname().equals(name) && !deviceInfo.getDevno().equals(gid)) {
                        isNameRepeat = true;
                        break;
                    }
                }
                if (isNameRepeat) {
                    showToast(R.string.device_name_same);
                    setEnable(true);
                } else {
                    // Names of 20 or more characters are rejected, so 19 is the longest accepted;
                    // the form is re-enabled before returning.
                    if (name.length() >= 20) {
                        Toast.makeText(getApplicationContext(), R.string.name_limt_toast,
                                Toast.LENGTH_SHORT).show();
                        setEnable(true);
                        return;
                    }
                    String openflag;
                    if (tgBtnUnlock.isChecked()) {
                        openflag = "1";
                    } else {
                        openflag = "0";
                    }
                    // Declared final so the AsyncTask below can read them when it updates
                    // listServer.
                    final String lockDelay = edtLockDelay.getText().toString().trim();
                    final String openKey = edtLockPwd.getText().toString().trim();

                    // The new values are set on the object returned by dinfo.clone(); that object
                    // is saved locally and serialised for the server.
                    DeviceInfo deviceInfo = dinfo.clone();
                    deviceInfo.setDevname(name);
                    deviceInfo.setDevpwd(devicepswd);
                    deviceInfo.setDevuser(deviceuser);
                    deviceInfo.setOpenflag(openflag);
                    deviceInfo.setOpenDelay(lockDelay);
                    deviceInfo.setOpenkey(openKey);
                    // 本地序列化保存
                    DbUtils utils = DbUtils.create(getApplicationContext(),
                            GlnkApplication.upgradeListener);
                    try {
                        // No-login mode keeps devices as DeviceInfo2 rows: the row for this devno
                        // is deleted, updated, saved again, and the lists are rebuilt. If no row
                        // exists, nothing is saved. Otherwise the DeviceInfo row is replaced and
                        // listServer is reloaded from the database.
                        if (Constants.NoLogin) {
                            DeviceInfo2 deviceInfo2 = utils.findFirst(Selector.from(DeviceInfo2.class).where(
                                    "devno", "=", dinfo.getDevno()));
                            if (deviceInfo2 != null) {
                                utils.delete(deviceInfo2);
                                deviceInfo2.setDevname(name);
                                deviceInfo2.setDevpwd(devicepswd);
                                deviceInfo2.setDevuser(deviceuser);
                                deviceInfo2.setOpenflag(openflag);
                                deviceInfo2.setOpenDelay(lockDelay);
                                deviceInfo2.setOpenkey(openKey);
                                utils.save(deviceInfo2);
                                Constants.getListInInfo2(this);
                            }
                        } else {
                            utils.replace(deviceInfo);
                            Constants.listServer = utils.findAll(DeviceInfo.class);
                        }

                    } catch (DbException e1) {
                        e1.printStackTrace();
                        // A database error stops the save only when not logged in; when logged in,
                        // it is printed and the server save still runs.
                        if (!GlnkApplication.HAS_LOGIN) {
                            showToast(R.string.edit_device_fail);
                            setEnable(true);
                            return;
                        }
                    } finally {
                        utils.close();
                    }

                    // 本地登陆直接返回
                    if (!GlnkApplication.HAS_LOGIN) {
                        Toast.makeText(this, R.string.edit_device_success, Toast.LENGTH_LONG)
                                .show();
                        this.finish();
                        return;
                    }

                    // 服务器保存
                    String deviceedit = JsonGenerator.getInstance().device_edit(Constants.userName,
                            deviceInfo);
                    Log.v(TAG, "run");
                    // A final copy of openflag for the task to write into listServer on success.
                    final String openFlagValue = openflag;
                    new AsyncTask<String, Integer, String>() {

                        @Override
                        protected void onPreExecute() {
                            DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, "");
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            String returnString = HttpUtil.getInstance().post(params[0], params[1]);
                            return returnString;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // The dialog is dismissed here and message 1 dismisses again, covering
                            // both the task's dialog and the one the push row shows.
                            DialogUtil.dismissDialog();
                            MessageInfo info = JsonGenerator.getInstance().device_edit_response(
                                    result);

                            handler.sendEmptyMessage(1);
                            // A reply with no error code shows the network failure toast for both
                            // the full-edit and the alarm-only cases.
                            if (info.getErrCode() == null) {
                                Toast.makeText(DeviceEditActivity.this, R.string.network_fail,
                                        Toast.LENGTH_SHORT).show();
                            } else if (editToSererFlag) {
                                // Only "1" updates the matching listServer entry in memory, sets
                                // RESULT_OK and finishes. "2", "4" and other codes just toast,
                                // leaving the form disabled until the next right title-bar click
                                // flips editting back.
                                switch (info.getErrCode()) {
                                    case "1": {

                                        Toast.makeText(DeviceEditActivity.this,
                                                R.string.edit_device_success, Toast.LENGTH_LONG)
                                                .show();
                                        // 修改列表中的内容
                                        for (DeviceInfo deviceInfo : Constants.listServer) {
                                            if (deviceInfo.getDevno().equals(gid)) {
                                                // 修改列表
                                                deviceInfo.setDevname(name);
                                                deviceInfo.setDevuser(deviceuser);
                                                deviceInfo.setDevpwd(devicepswd);
                                                deviceInfo.setOpenflag(openFlagValue);
                                                deviceInfo.setOpenkey(openKey);
                                                deviceInfo.setOpenDelay(lockDelay);
                                            }
                                        }
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    break;
                                    case "2": {
                                        Toast.makeText(DeviceEditActivity.this,
                                                R.string.edit_device_fail, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                    case "4": {
                                        Toast.makeText(DeviceEditActivity.this,
                                                R.string.device_not_exist, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                    default: {
                                        Toast.makeText(DeviceEditActivity.this,
                                                R.string.edit_device_fail_other, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                }
                            } else {
                                // 仅修改告警信息
                                switch (info.getErrCode()) {
                                    case "1": {
                                        // 以下设备告警信息推送控制代码
                                        Log.v(TAG, "alarmOpen=" + alarmOpen);
                                        if (alarmOpen == true) {
                                            // 原来是已经开启:操作改为关闭推送并修改推送图标的状态
                                            alarmOpen = isAlarmOpen(false);
                                            Toast.makeText(DeviceEditActivity.this,
                                                    getString(R.string.offalasucc),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 原来是未开启:操作改为开启推送并修改推送图标的状态
                                            alarmOpen = isAlarmOpen(true);
                                            Toast.makeText(DeviceEditActivity.this,
                                                    getString(R.string.enalasucc),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    break;

                                    default: {
                                        // 设备回复操作错误

                                        if (alarmOpen == true) {
                                            // 原来是已经开启:关闭推送失败
                                            Toast.makeText(DeviceEditActivity.this,
                                                    getString(R.string.offalafail),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 原来是未开启:开启推送失败
                                            Toast.makeText(DeviceEditActivity.this,
                                                    getString(R.string.enalafail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }

                            }
                        }

                    }.execute(Constants.ServerURL
                            + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.name_null_toast,
                        Toast.LENGTH_SHORT).show();
                setEnable(true);
            }
        } else {
            if (!Constants.loginFail) {
                showToastLong(R.string.please_login);
            } else {
                showToastLong(R.string.please_login_fail);
            }
        }
    }

    /**
     * 自定义dialog弹窗
     *
     * @param msg
     */
    public void showCustomDialog(String msg, Activity context) {
        // The dialog shows the custom_dialog layout with msg and cannot be closed by touching
        // outside it. The reference is kept in mCustomDialog so dismissCustomDialog can close it;
        // a second call replaces that reference.
        View view = View.inflate(context, R.layout.custom_dialog, null);
        TextView textview = (TextView) view.findViewById(R.id.textview);
        textview.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        mCustomDialog = new Dialog(context, R.style.customdialog);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        // 显示dialog
        mCustomDialog.show();

    }

    /**
     * 隐藏dialog
     */
    public void dismissCustomDialog() {
        // Does nothing if no custom dialog has been shown yet.
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    private MyListView Lv_SD;
    /**
     * Filled by the storage response in onIOCtrl and shared by the adapter and the format reply,
     * which updates an entry in place.
     */
    private List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;
    private SDCardAdapter adapter;
    /**
     * Request types go out through mChannel.sendData; the matching response types are switched on
     * in onIOCtrl.
     */
    private final int TLV_T_GETDEVICESTORAGE_REQ = 1222;
    private final int TLV_T_GETDEVICESTORAGE_RSP = 1223;
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 1224;
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 1225;

    /**
     * Stores itself as the row view's tag, so getView can fetch it again when the row is recycled.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        Button bt_format;
        ProgressBar progressBar;

        public ViewHolder(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_SD_title);
            tv_content = (TextView) convertView.findViewById(R.id.tv_SD_capacity);
            bt_format = (Button) convertView.findViewById(R.id.bt_SD);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(this);
        }

    }

    /**
     * Adapts the storage list to rows; getItemId is just the position.
     */
    class SDCardAdapter extends BaseAdapter {
        List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;

        Context context;

        public SDCardAdapter(List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> deviceStorageList, Context context) {
            super();
            this.DeviceStorageList = deviceStorageList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return DeviceStorageList.size();
        }

        @Override
        public Object getItem(int position) {
            return DeviceStorageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder vh = null;
            // New rows are inflated with a fresh holder; recycled rows reuse the holder kept in
            // their tag.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_sd, null);
                vh = new ViewHolder(view);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            final GLNK_DeviceStorageResponset.GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
            vh.tv_title.setText(context.getString(R.string.SDcard) + deviceStorage.StorageID);
            // Shows remaining and total capacity in Mb using the SD_capacity format string.
            vh.tv_content.setText(getString(R.string.SD_capacity, deviceStorage.StorageCapRemain + "Mb", deviceStorage.StorageCap + "") + "Mb");
            // Used percentage, truncated; for example, a capacity of 1000 with 250 remaining gives
            // (750 / 1000.0) * 100 = 75. With a capacity of 0 and 0 remaining, the double division
            // gives NaN and the int cast yields 0.
            int progress = (int) ((deviceStorage.StorageCap - deviceStorage.StorageCapRemain) * 1.0 / deviceStorage.StorageCap * 100);

            vh.progressBar.setProgress(progress);
            vh.bt_format.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the loading dialog, then sends a format request for this card's
                    // StorageID. The row is saved in the activity's position field so the reply
                    // updates the right entry, and timeout message 2 is posted for 30 s later.
                    DialogUtil.instance().showLoadingDialog(context, "");
                    TLV_V_FormatStorage_Req req = new TLV_V_FormatStorage_Req();
                    req.StorageID = deviceStorage.StorageID;

                    DeviceEditActivity.this.position = position;
                    mChannel.sendData(TLV_T_FORMATDEVICESTORAGE_REQ, req.seriealize());
                    handler.sendEmptyMessageDelayed(2, 30 * 1000);
                }
            });
            return view;
        }

    }

    /**
     * Receives channel callbacks; work that touches views in onIOCtrl is posted with
     * runOnUiThread.
     */
    class MyGlnkDataSource extends DataSourceListener2 {

        @Override
        public void onPermision(int permision) {

        }

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
        }

        @Override
        public void onAuthorized(int result) {
            // The keep-alive loop is started with the current channel on every authorization
            // callback, whatever the result value is.
            alive.setChannels(mChannel);
            alive.setAliveFalg(true);
            alive.keepAlive();
            // 首次授权成功后查询存储信息
            if (result == 1 && isinit) {
                isinit = false;
                // Sends the storage query once, after the first authorization with result 1, using
                // a single zero byte as the payload.
                mChannel.sendData(TLV_T_GETDEVICESTORAGE_REQ, "\0".getBytes());
            }
        }


        @Override
        public void onIOCtrl(int type, byte[] data) {
            switch (type) {
                case TLV_T_GETDEVICESTORAGE_RSP:
                    GLNK_DeviceStorageResponset responset = new GLNK_DeviceStorageResponset();
                    responset.deserilize(data);
                    DeviceStorageList = responset.DeviceStorageList;
                    // A null or empty card list returns without building an adapter, so the list
                    // view keeps what it showed before.
                    if (DeviceStorageList == null || DeviceStorageList.size() <= 0) {
                        return;
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter = new SDCardAdapter(DeviceStorageList, DeviceEditActivity.this);
                            Lv_SD.setAdapter(adapter);

                        }
                    });
                    break;
                case TLV_T_FORMATDEVICESTORAGE_RSP:
                    final TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                    rsp.deserialize(data);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The 30 s timeout is removed first so the timeout toast does not
                            // follow a reply. Result 1 marks the formatted card as fully free and
                            // redraws it; 0 shows format_failed; any other value shows
                            // no_permission.
                            handler.removeMessages(2);
                            DialogUtil.dismissDialog();
                            if (rsp.resuslt == 1) {
                                GLNK_DeviceStorageResponset.GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
                                deviceStorage.StorageCapRemain = deviceStorage.StorageCap;
                                adapter.notifyDataSetChanged();
                            } else if (rsp.resuslt == 0) {
                                showToast(R.string.format_failed);
                            } else {
                                showToast(R.string.no_permission);
                            }

                        }
                    });

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Row index of the last format click; it is shared between the click and its reply, so only
     * the latest click's row is updated.
     */
    int position;

    /**
     * Holds the channel and the flag that the keep-alive loop checks.
     */
    class ChannelAlive {
        private boolean aliveFlag;
        private GlnkChannel channels;

        public boolean isAliveFalg() {
            return aliveFlag;
        }

        public void setAliveFalg(boolean aliveFalg) {
            this.aliveFlag = aliveFalg;
        }

        public GlnkChannel getChannels() {
            return channels;
        }

        public void setChannels(GlnkChannel channels) {
            this.channels = channels;
        }

        public ChannelAlive() {
        }

        public void keepAlive() {
            // Each call starts another loop on the thread pool. Every 10 s it sends a keep-alive
            // request. It ends when the flag is false, when the channel is null, or on any
            // exception; an exception also closes the dialog and removes the format timeout.
            // Clearing the flag stops the loop only at its next check, up to 10 s later.
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            if (!aliveFlag) {
                                break;
                            }
                            Thread.sleep(10 * 1000);
                            if (channels != null) {
                                channels.keepliveReq();
                            } else {
                                break;
                            }

                        } catch (Exception e) {
                            aliveFlag = false;
                            DialogUtil.dismissDialog();
                            handler.removeMessages(2);
                            break;
                        }
                    }

                }
            });
        }
    }

    /**
     * Keep-alive helper that onAuthorized uses to set the channel, set the flag and start the
     * loop.
     */
    private ChannelAlive alive;

}
