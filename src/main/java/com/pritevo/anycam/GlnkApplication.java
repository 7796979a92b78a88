/*
 * Sets up process-wide state when the app starts: it records itself as a static singleton, reads
 * device identifiers when the permissions allow, and stores a language code in the "share_file"
 * preferences. It then sets up crash handling, the push SDK, the image loaders and a Wi-Fi change
 * receiver. getLanguageType writes the "language" value that initAliSDK reads, so their order in
 * onCreate matters. The class also holds the xUtils database upgrade listener, which backs up the
 * DeviceInfo2 rows, drops the device tables and hands the re-save to a static Handler. Static
 * fields such as IMEI, PHONEID, HAS_LOGIN and the login token are shared with the rest of the app.
 */
package com.pritevo.anycam;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.topnewgrid.db.SQLHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.utils.WifiChangeReceiver;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import glnk.client.AppClient;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class GlnkApplication extends AppClient {

    /**
     * Set by getPhoneimei to the telephony device id, or to ANDROID_ID when there is none, always
     * with a "v12/" prefix. It stays null when onCreate lacks the permissions.
     */
    public static String IMEI;
    /**
     * Raw telephony device id from getPhoneID, with no prefix and no fallback.
     */
    public static String PHONEID;
    /**
     * 当前用户登录的Token
     */
    private static String loginToken = "";

    /**
     * Source of the random numeric suffix that getLoginToken appends to the user name.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * 已经登录过
     */
    public static boolean HAS_LOGIN = false;

    private static final String TAG = GlnkApplication.class.getSimpleName();

    /**
     * 单例模式
     */
    private static GlnkApplication glnkApplication;

    //数据库升级时暂存的设备信息
    private static List<DeviceInfo2> deviceInfos2;


    //升级数据库的版本
    private static int newVersion;
    //修改数据库的时候的监听事件
    public static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {

        // Called by xUtils when the stored schema version differs from the requested one. The
        // DeviceInfo2 backup must be read before the drops, because DeviceInfo2 is one of the
        // dropped tables.
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // 备份设备信息 --》丢弃旧表 --》在新库中重新保存备份的设备信息
            try {
                // Kept in a static field so that the Handler can still reach the rows after this
                // method has returned.
                deviceInfos2 = db.findAll(DeviceInfo2.class);
                if (db.tableIsExist(DeviceInfo.class)) {
                    db.dropTable(DeviceInfo.class);
                }
                if (db.tableIsExist(DevFunInfo.class)) {
                    db.dropTable(DevFunInfo.class);
                }
                if (db.tableIsExist(DeviceInfo2.class)) {
                    db.dropTable(DeviceInfo2.class);
                }
                // Built only on the first upgrade and reused after that. It binds to the looper of
                // the thread that runs this upgrade.
                if (handler == null) {
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            try {
                                // Opens the database again with the same listener and writes the
                                // backed-up rows. Nothing is saved when the backup is null or
                                // empty.
                                DbUtils db = DbUtils.create(glnkApplication, upgradeListener);
                                if (deviceInfos2 != null && deviceInfos2.size() > 0) {
                                    db.saveAll(deviceInfos2);
                                }
                            } catch (DbException e) {
                                // On failure another message is queued at once, so the save is
                                // attempted again.
                                handler.sendEmptyMessageDelayed(1000, 0);
                                e.printStackTrace();
                            }
                        }
                    };
                }
                // The save is queued rather than run here, so it happens after onUpgrade has
                // returned and the version has been set.
                handler.sendEmptyMessage(0);
                // Records the new schema version in SQLite, so the next open does not trigger this
                // upgrade again.
                db.database.setVersion(newVersion);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared across all upgrades and created lazily inside onUpgrade.
     */
    static Handler handler = null;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in the secondary dex files can load
        // before onCreate runs any other code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so that getApp, getSQLHelper and the upgrade Handler all
        // have a context.
        glnkApplication = this;
        // Device ids are read only when every permission in perms is already granted.
        // If not, IMEI and PHONEID stay null. The language needs no permission and is always read.
        if (EasyPermissions.hasPermissions(glnkApplication, perms)) {
            //保证权限更新后 才能为后续的SDK使用
            getPhoneimei();
            getPhoneID();
        }
        // Must run before initAliSDK, which reads the "language" value that this call stores.
        getLanguageType();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // CrashHandler becomes the default handler for uncaught exceptions on every thread of the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initAliSDK();
        // Bugly crash reporting, started with its debug flag set to true.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        initImageLoarder();
        Constants.getVirator(this);
        Fresco.initialize(this);

        // Loads the saved full-screen choice into Constants.isFullView before any screen reads it.
        getfullView();
        // Registered on the application, so the receiver lives as long as the process. The
        // receiver supplies its own filter.
        registerReceiver(new WifiChangeReceiver(), WifiChangeReceiver.filter());

        new IntentFilter("com.goolink.service.GPushServices");

    }

    /**
     * 云推送初始化
     */
    private void initAliSDK() {

        // Passes the push SDK the stored language code (default "2") and the app ids and keys from
        // string resources. The callback reports the outcome asynchronously.
        LTAliPushServices AliPush = LTAliPushServices.getSingleton();
        AliPush.setDebugMode(getApplicationContext(), true);//设置是否是调试模式
        SharedPreferences sharef = getSharedPreferences("share_file", Context.MODE_PRIVATE);
        String plang = sharef.getString("language", "2");

        Resources resources = this.getResources();
        AliPush.initLTPush(getApplicationContext(), plang, null,
                resources.getString(R.string.XIAOMI_APP_ID), resources.getString(R.string.XIAOMI_APP_KEY), resources.getString(R.string.FCM_PROJECT_NUMBER), resources.getString(R.string.FCM_MOBILE_SDK_APP_ID), new LTCallbackAliPushServicesDelegate() {
            @Override
            public void callbackExcute_failed(String errorcode, String errorinfo) {
                Log.w(TAG, "initLTPush onFailure code:" + errorcode + "   msg:" + errorinfo);
            }

            @Override
            public void callbackExcute_succeed(String code, String result) {
                LTAliPushServices AliPush = LTAliPushServices.getSingleton();
                // On success the push device id becomes Constants.AliTOKEN. It is saved as
                // "share_alitoken" only when it is non-empty.
                Constants.AliTOKEN = AliPush.getDeviceId();
                if (!TextUtils.isEmpty(Constants.AliTOKEN)) {
                    SharedPreferences sharef = GlnkApplication.this.getSharedPreferences("share_file", Context.MODE_APPEND);
                    sharef.edit().putString("share_alitoken", Constants.AliTOKEN).commit();
                    Log.d(TAG, "initLTPush onSucceed code:" + code + "   result:" + result + " Constants.AliTOKEN:" + Constants.AliTOKEN);
                }
            }
        });

    }

    /**
     * @return void
     * @Title: initImageLoarder
     * @Description:  初始化ImageLoarder
     */
    private void initImageLoarder() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private SQLHelper sqlHelper;

    /**
     * 获取数据库帮助类，首次调用时创建
     */
    public SQLHelper getSQLHelper() {
        // Created on first use from the application instance. Every later call returns the same
        // helper.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(glnkApplication);
        }
        return sqlHelper;
    }

    /**
     * @return GlnkApplication
     * @Title: getApp
     * @Description: 获取ApplicationContext
     */
    public static GlnkApplication getApp() {
        // Returns null until onCreate has run.
        return glnkApplication;
    }

    /**
     * 获取当前设备的IMEI号
     *
     * @return 包含版本号的IMEI号
     */
    public String getPhoneimei() {
        // Falls back to ANDROID_ID when there is no telephony service or no device id, then adds
        // the prefix. For example, an id of 123 becomes "v12/123". Each call overwrites IMEI.
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mTelephony != null && mTelephony.getDeviceId() != null) {
            IMEI = mTelephony.getDeviceId();
        } else {
            IMEI = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        IMEI = "v12" + "/" + IMEI;
        return IMEI;
    }

    /**
     * 获取当前设备的PHOEID
     *
     * @return 返回当前设备的PHONEID
     */
    public String getPhoneID() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getPhoneimei, this has no fallback, so PHONEID can be null.
        PHONEID = telephonyManager.getDeviceId();
        return PHONEID;
    }


    /**
     * 读取单监控是否全屏的设置
     */
    public void getfullView() {
        SharedPreferences sharef = getSharedPreferences("share_file", Context.MODE_APPEND);
        // Defaults to false (not full screen) when the value was never saved.
        Constants.isFullView = sharef.getBoolean("SingleviewIsFull", false);
    }

    /**
     * 获取当前用户的toKen
     *
     * @param UserName 当前用户的名字
     */
    public static String getLoginToken(String UserName) {
        // The token is made once per process. The first call stores the user name plus a random
        // long with its sign bit cleared, so "user" with a draw of 42 gives "user42". Later calls
        // return that stored value whatever name is passed in.
        if (loginToken == "") {
            //随机生成个Token
            loginToken = UserName + (TOKEN_RANDOM.nextLong() & Long.MAX_VALUE);
        }
        return loginToken;
    }

    /**
     * 硬件告警消息
     */
    private LinkedList<AlarmMessage> AlarmMessageList;

    /**
     * Null until setAlarmMessageList is called, and the list is shared by reference.
     */
    public LinkedList<AlarmMessage> getAlarmMessageList() {
        return AlarmMessageList;
    }

    public void setAlarmMessageList(LinkedList<AlarmMessage> alarmMessageList) {
        AlarmMessageList = alarmMessageList;
    }

    /**
     * 传感类型
     */
    private String types433;

    public String getTypes433() {
        return types433;
    }

    public void setTypes433(String types433) {
        this.types433 = types433;
    }

    private String mLanguage = "2";

    /**
     * 通过判断当前手机的语言环境来适配当前的应用环境
     */
    public void getLanguageType() {
        // The upper-cased language code is matched, with the country telling Traditional Chinese
        // apart. Any code not listed maps to "2".
        Locale locale = getResources().getConfiguration().locale;
        // Holds the locale's language code despite its name. For example, "zh" becomes "ZH" below.
        String country = locale.getLanguage();
        String language = "2";
        // Worked cases: zh with country TW fails the first test and matches ZH in the second,
        // giving "3". zh with country CN gives "1". fr matches nothing, giving "2".
        if (country != null) {
            country = country.toUpperCase();
            /// Chinese=1 / TW=3/Russian=4/Polish=5/Italian=6/Dutch=7/Croatian=8/BR=9
            /// 10 日语 JA  11 伊朗 IR  12 以色列 IL  13 越南 VN  14 土耳其 TR  其他=2
            if ((country.equals("CN") || country.equals("ZH")) && !"TW".equals(locale.getCountry()))
                language = "1";
            else if (country.equals("TW") || country.equals("ZH"))
                language = "3";
            else if (country.equals("RU"))
                language = "4";
            else if (country.equals("PL"))
                language = "5";
            else if (country.equals("IT"))
                language = "6";
            else if (country.equals("NL"))
                language = "7";
            else if (country.equals("HR"))
                language = "8";
            else if (country.equals("BR") || country.equals("PT"))
                language = "9";
            else if (country.equals("JA"))
                language = "10";
            else if (country.equals("IR") || country.equals("FA"))
                language = "11";
            else if (country.equals("IL") || country.equals("HE") || country.equals("IW"))
                language = "12";
            else if (country.equals("VN") || country.equals("VI"))
                language = "13";
            else if (country.equals("TR"))
                language = "14";
            else
                language = "2";
        }

        // Written on every start, replacing the value saved by earlier runs.
        SharedPreferences sharef = getSharedPreferences("share_file", Context.MODE_APPEND);
        sharef.edit().putString("language", language).commit();
    }

    /**
     * Every entry must be granted, as checked in onCreate, before IMEI and PHONEID are read.
     */
    String perms[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO};


    @Override
    public void onLowMemory() {

        com.pritevo.anycam.utils.Log.e("Application", "onLowMemory");
        // Runs the Glnk SDK initialisation again before the default low-memory handling.
        SDKinitUtil.initGlnkSDK();
        super.onLowMemory();
    }

}
