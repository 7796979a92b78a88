/*
 * Launch screen that first checks device support and runtime permissions, then sends the user to
 * the guide or the main screen. Once all permissions are held, it stores device identifiers and a
 * language code, starts an update check through UpDateApkPresenter and queues a delayed
 * NoVersonResult message as a fallback. init() runs when the presenter reports NOUPDATERESULT
 * through onAcivityResult or when the fallback fires; CALLBACKRESULT only cancels the fallback.
 * The initStarted flag lets init() run at most once. init() chooses GO_GUIDE or GO_MAIN by whether
 * a last user is stored, and mHandler performs that navigation after a further delay.
 */
package com.pritevo.anycam.activity.welcome;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.presenter.IUpDateApkPresenter;
import com.pritevo.anycam.presenter.impl.UpDateApkPresenter;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 欢迎界面
 */
public class SplashActivity extends AppCompatActivity implements PresnenterCallBack, EasyPermissions.PermissionCallbacks {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Time between init() choosing a destination and the navigation message being handled.
     */
    private static final long SPLASH_DELAY_MILLIS = 2000;

    //第一次进入软件时先等待timer
    public static final int NoVersonResult = 1003;
    /**
     * Fallback wait for the update check. If no presenter result cancels the NoVersonResult
     * message within 2000 ms, init() runs anyway.
     */
    private static final long NoVersonResult_DELAY_MILLIS = 2000;
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_MAIN = 1002;

    private SharedPreferences preferences;
    /**
     * Created only after permissions are held; its results arrive in onAcivityResult.
     */
    private UpDateApkPresenter presenter;
    private DialogAllCueUtils dialogAllCueUtils;
    /**
     * Set on the first entry into init(). It keeps the fallback timer and NOUPDATERESULT from both
     * starting navigation.
     */
    private boolean initStarted;

    // Handler:跳转到不同界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_GUIDE:
                    goGuide();
                    break;
                case GO_MAIN:
                    goMain();
                    break;
                // Fallback path, taken when the update check gave no result in time.
                case NoVersonResult:
                    init();
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message first means a queued GO_GUIDE, GO_MAIN or NoVersonResult
        // cannot start another screen after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏设置
        Window window = getWindow();
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_splash);

        // When the launcher starts the app again while its task already exists, this extra splash
        // instance closes itself. The existing task then comes forward instead of the startup flow
        // running twice.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // On an unsupported phone only a toast appears. No timer is queued and no navigation
        // follows, so the splash stays on screen.
        if (!GlnkClient.supported()) {
            Toast.makeText(SplashActivity.this, R.string.unsupported_phone, Toast.LENGTH_SHORT).show();
        } else {
            //验证权限是否开启
            if (EasyPermissions.hasPermissions(SplashActivity.this, perms)) {
                Log.e(TAG, "已获取权限");
                // getPhoneimei and getPhoneID read telephony ids, which need READ_PHONE_STATE, so
                // they run only after the permission check.
                getPhoneimei();
                getPhoneID();
                getLanguageType();
                presenter = new UpDateApkPresenter(SplashActivity.this, SplashActivity.this);
                mHandler.sendEmptyMessageDelayed(NoVersonResult, NoVersonResult_DELAY_MILLIS);
                presenter.CheckVerson(false);
            } else {
                // Request code 0. The outcome comes back through onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, getString(R.string.need_permissions), 0, perms);
            }
        }
    }


    //权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this object,
        // as the last argument says.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //传递给自定义的权限请求库并设置当前的监听类
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //开启权限监听
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // This callback can fire with only part of the list granted, so the whole set is checked
        // again. If anything is still missing, the settings dialog appears instead of the startup
        // sequence.
        if (EasyPermissions.hasPermissions(SplashActivity.this, perms)) {
            getPhoneimei();
            getPhoneID();
            getLanguageType();
            presenter = new UpDateApkPresenter(SplashActivity.this, SplashActivity.this);
            mHandler.sendEmptyMessageDelayed(NoVersonResult, NoVersonResult_DELAY_MILLIS);
            presenter.CheckVerson(false);
        } else {
            showDialogPermissions();
        }
    }

    //请求所需要的权限
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Closes any open dialog before showing a new one. The positive listener finishes the splash.
     * The negative listener opens this app's system details page and then finishes the splash.
     */
    public void showDialogPermissions() {
        if (dialogAllCueUtils != null)
            dialogAllCueUtils.dissDialog();
        dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.permission_request), new DialogAllCueUtils.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                SplashActivity.this.finish();
                dialog.dismiss();
            }
        }, new DialogAllCueUtils.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                Intent intent = new Intent();
                // The settings page opens with NEW_TASK. The splash finishes right after, so the
                // permission check runs again only on the next launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        }, getString(R.string.dialog_cancel), getString(R.string.to_setting));
        dialogAllCueUtils.showDialog();
    }


    /**
     * 是否要重新启动程序
     *
     * @param isVirator
     */
    public void setToRestat(boolean isVirator) {
        // Kept in first_pref next to isFirstIn; commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toRestat", isVirator);
        editor.commit();
    }


    /**
     * Returns false when the key was never written.
     */
    protected boolean getToRestat() {
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        return preferences.getBoolean("toRestat", false);
    }

    //权限关闭监听
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // The dialog appears only if the full set is still incomplete when the denial arrives.
        if (!EasyPermissions.hasPermissions(SplashActivity.this, perms))
            showDialogPermissions();
    }


    /**
     * Turns the current locale into a numeric language code string and saves it under "language"
     * in share_file. Example: "zh_CN" becomes "ZH_CN", which contains "ZH" and not "TW", so the
     * first branch gives "1". "de_DE" passes every earlier test and gives "16".
     */
    public void getLanguageType(){
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.toString(); //其中包括 语言和国家  例：zh_CN
        String languagetype = "2";

        if (language != null) { //根据不同的语言和国家 给出不同的语言类型
            language = language.toUpperCase();
            // Tests run in order and the first hit wins. The country part counts too, so "zh_TW"
            // yields "3" and "en_IT" yields "6". Anything unmatched, such as "en_US", yields "2".
            if ((language.contains("CN") || language.contains("ZH")) && !language.contains("TW")) {
                languagetype = "1";
            } else if (language.contains("TW")) {
                languagetype = "3";
            } else if (language.contains("RU")) {
                languagetype = "4";
            } else if (language.contains("PL")) {
                languagetype = "5";
            } else if (language.contains("IT")) {
                languagetype = "6";
            } else if (language.contains("NL")) {
                languagetype = "7";
            } else if (language.contains("HR")) {
                languagetype = "8";
            } else if (language.contains("PT")) {
                languagetype = "9";
            } else if (language.contains("JA")) {
                languagetype = "10";
            } else if (language.contains("FA")) {
                languagetype = "11";
            } else if (language.contains("HE") || language.contains("IW")) {
                languagetype = "12";
            } else if (language.contains("VI")) {
                languagetype = "13";
            } else if (language.contains("KO")) {
                languagetype = "14";
            } else if (language.contains("ES")) {
                languagetype = "15";
            } else if (language.contains("DE")) {
                languagetype = "16";
            } else if (language.contains("FR")) {
                languagetype = "17";
            } else if (language.contains("TR")) {
                languagetype = "18";
            } else {
                languagetype = "2";
            }
        }

        //注意上述代码只显示当前手机语言下 语言拿取
        SharedPreferences sharedPreferences = getSharedPreferences("share_file", MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The code is saved as a String, not an int, and commit writes it synchronously.
        editor.putString("language", languagetype).commit();
    }

    /**
     * Stores an identifier in GlnkApplication.IMEI: the telephony device id when it is non-null,
     * otherwise ANDROID_ID. "v12/" is prefixed in both cases, and the result is also returned.
     */
    public  String getPhoneimei() {
        String IMEI = null;
        TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephony.getDeviceId() != null) {
            IMEI = mTelephony.getDeviceId() ;// Requires READ_PHONE_STATE
        } else {
            IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
       IMEI = "v12/"+IMEI;
        GlnkApplication.IMEI = IMEI;
        return IMEI;
    }


    /**
     * Unlike getPhoneimei, there is no fallback and no prefix, so PHONEID is null whenever the
     * telephony id is null.
     */
    public String getPhoneID() {
        TelephonyManager telephonyManager = (TelephonyManager)
                SplashActivity.this.getSystemService(SplashActivity.this.TELEPHONY_SERVICE);
        String PHONEID = telephonyManager.getDeviceId();
        GlnkApplication.PHONEID = PHONEID;
        return PHONEID;
    }

    /**
     * Reached either from the fallback timer or directly from result code NOUPDATERESULT.
     */
    private void init() {
        // Returns at once on a second call or while the activity is finishing, so only the first
        // trigger continues.
        if (initStarted || isFinishing()) {
            return;
        }
        initStarted = true;
        // Closes a permission dialog left open before moving on.
        if(dialogAllCueUtils!=null){
            dialogAllCueUtils.dissDialog();
        }

        // The restart flag is only reset here; this method does not otherwise act on it.
        if (getToRestat()) {
            setToRestat(false);
        }

        // goGuide and goMain send this same broadcast again just before navigating.
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
        // Opens the device database with the application's upgrade listener and reads all
        // DeviceInfo rows. A DbException is printed and startup continues; the finally block
        // closes DbUtils in both cases.
        DbUtils dbUtils = DbUtils.create(getApplicationContext(),
                GlnkApplication.upgradeListener);
        try {
            dbUtils.findAll(DeviceInfo.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        } finally {
            dbUtils.close();
        }

        // Clears any pending fallback.
        mHandler.removeMessages(NoVersonResult);

        // isFirstIn defaults to true when never stored. The value is copied into Constants and
        // plays no part in the choice of screen below.
        preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        // 判断是否是第一次开启应用
        Constants.isFirstIn = preferences.getBoolean("isFirstIn", true);

        //获取到所有的账号判断是否有用户登录 显示不同的界面
        ArrayList userArrayList = UserInfo.getLastUser(this);
        // getLastUser must return a list with at least one element, whose first element is a
        // String. TextUtils.isEmpty treats both null and "" as having no saved user.
        String username = (String) userArrayList.get(0);
        // 没有上次登录的用户则跳转到引导界面，否则跳转到主界面
        if (TextUtils.isEmpty(username)) {
            // Both branches wait SPLASH_DELAY_MILLIS. If the fallback fires, the splash lasts
            // about 2000 + 2000 = 4000 ms in total. If NOUPDATERESULT arrives at t ms, navigation
            // happens at about t + 2000 ms.
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
        }
    }


    /**
     * Path for when no user is saved. finish() follows the start, so Back from WelcomeActivity
     * does not return to the splash.
     */
    private void goGuide() {
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
        nextActivity(WelcomeActivity.class);
        finish();
    }


    /**
     * Starts the target with no extras or flags; both callers finish the splash afterwards.
     */
    protected void nextActivity(Class clazz) {
        Log.d("nextActivity", "startActivity " + clazz.toString());
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


    private void goMain() {
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
        // Clears the login flag before MainActivity starts.
        GlnkApplication.HAS_LOGIN=false;
        nextActivity(MainActivity.class);
        finish();
    }


    @Override
    public void onAcivityResult(Object[] object) {
        // object[0] must be an Integer, since this unboxing cast throws otherwise. Codes other
        // than CALLBACKRESULT and NOUPDATERESULT are ignored.
        int resultcode=(int) object[0];
        switch (resultcode){
            // CALLBACKRESULT only cancels the fallback, so this method schedules no navigation for it.
            case IUpDateApkPresenter.CALLBACKRESULT:
                //如果与服务器版本更新不同，干掉等待的handle
                mHandler.removeMessages(NoVersonResult);
                break;
            // NOUPDATERESULT cancels the fallback, then runs init() immediately instead of waiting.
            case IUpDateApkPresenter.NOUPDATERESULT:
                mHandler.removeMessages(NoVersonResult);
                init();
                break;
        }
    }
}
