/*
 * Shows the sign-in screen. It checks the typed user name and password, then runs the login
 * request on a shared thread pool while a loading dialog is shown. Updates from that background
 * work arrive as messages on MyHandler, which holds the activity only weakly so a late reply does
 * not keep a finished screen alive. The screen also opens registration and password recovery and
 * starts third-party login through LoginApi. It logs in by itself when launched with an alarmFlag
 * extra of 1. The remember flag, toggled by the check button, is passed into the login request.
 */
package com.pritevo.anycam.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import share.login.LoginApi;
import share.login.OnLoginListener;
import share.login.UserInfo;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView titleBar;
    EditText username;
    EditText pswd;
    /**
     * These hold the same strings as the extra keys init reads, so callers can use them to prefill
     * the form.
     */
    public static final String USER = "username";
    public static final String PSW = "password";
    private static String TAG = "LoginActivity";
    private Button check2remember;
    /**
     * Defaults to true and is passed to returnCodeResolve.login. Unchecking also writes
     * isFirstIn=true to first_pref, while checking again leaves that preference as it is.
     */
    boolean remember = true;

    /**
     * Built at field initialization so it exists before init may call Login, which sends it a
     * message straight away.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any loading dialog still showing when the screen returns to the foreground.
        DialogUtil.dismissDialog();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ExitApplication.getInstance().add(LoginActivity.this);
        setContentView(R.layout.layout_login);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(this.getResources().getString(R.string.login));
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                LoginActivity.this.finish();
            }
        });
        initListener();
        // init binds the fields Login reads and may call Login itself, so it has to run after
        // setContentView.
        init();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.forgot).setOnClickListener(this);
        findViewById(R.id.userlogin).setOnClickListener(this);
        findViewById(R.id.checktoremember).setOnClickListener(this);

        findViewById(R.id.iv_login_wechat).setOnClickListener(this);
        findViewById(R.id.iv_login_facebook).setOnClickListener(this);
        findViewById(R.id.sign).setOnClickListener(this);
    }

    public void init() {
        username = (EditText) findViewById(R.id.username);
        pswd = (EditText) findViewById(R.id.password);
        String userName = getIntent().getStringExtra("username");
        String passWord = getIntent().getStringExtra("password");
        check2remember = (Button) findViewById(R.id.checktoremember);


        if (userName != null)
            username.setText(userName);
        if (passWord != null)
            pswd.setText(passWord);
        // remember is already true by default; this mainly makes the check button show as checked
        // when a user name was passed in.
        if (!TextUtils.isEmpty(userName)) {
            remember = true;
            check2remember.setBackgroundResource(R.drawable.check_button_checked);
        }
        int alarmFlag = getIntent().getIntExtra("alarmFlag", 0);
        Log.v(TAG, "alarmFlag=" + alarmFlag);
        // With alarmFlag 1 the login starts without a click and without the network check that the
        // login button does first.
        if (alarmFlag == 1) {
            Login();
        }
    }

    /**
     * Back always finishes this activity and skips the default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    private void Login() {
        if (Constants.MainisStart)
            WelcomeActivity.init = true;
        final String un = username.getText().toString().trim();
        final String pw = pswd.getText().toString().trim();
        // un comes from trim(), so it is never null. The check rejects only an empty or
        // all-whitespace name: for example "  " becomes "" and triggers the email_blank toast.
        if (un == null || un.trim().length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.email_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean is_pw = RE.isProperPswd(pw, getApplicationContext());
        // A rejected password returns here without showing the dialog or starting a request.
        if (is_pw) {
            // Message 0 makes MyHandler show the loading dialog before the background request
            // begins.
            handler.sendEmptyMessage(0);
            SharedPreferences share = getSharedPreferences("share_file", MODE_PRIVATE);
            // The language setting from share_file (default "2") is read on the UI thread and
            // captured as final for the background task.
            final String plang = share.getString("language", "2");
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on a pool thread, and the handler is passed along so results can be
                    // posted back to the UI thread. Constants.USER_NAME is set only after this
                    // call returns.
                    returnCodeResolve.login(un, pw, JsonGenerator.LoginFlag.LOGIN, remember, LoginActivity.this, handler, plang);
                    Constants.USER_NAME = un;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.checktoremember:
                if (remember) {
                    remember = false;
                    check2remember.setBackgroundResource(R.drawable.check_button_unchecked);
                    SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
                    preferences.edit().putBoolean("isFirstIn", true).commit();
                } else {
                    remember = true;
                    check2remember.setBackgroundResource(R.drawable.check_button_checked);
                }
                break;
            case R.id.userlogin:
                if (NetWorkUtils.isNetworkAvailableCue(this)) {
                    Login();
                }
                break;
            case R.id.sign:
                startActivity(new Intent(this, GetVerifyCodeActivity.class));
                break;
            case R.id.forgot:
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                // The request code lets onActivityResult recognise when password recovery
                // finished.
                startActivityForResult(intent, REQUEST_GET_USER_PSW);
                break;
            case R.id.iv_login_wechat:
                login(Wechat.NAME);
                break;
            case R.id.iv_login_facebook:
                login(Facebook.NAME);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // ShareSDK is stopped before the base class tears the activity down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    public static final int REQUEST_GET_USER_PSW = 100;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ForgotPasswordActivity returns RESULT_OK once it hands off to ResetPswdActivity, so the
        // form is cleared of any old credentials.
        if (requestCode == REQUEST_GET_USER_PSW && resultCode == RESULT_OK) {
            username.setText("");
            pswd.setText("");
        }
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages for it are still
         * queued.
         */
        WeakReference<LoginActivity> mActivity = null;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity outer = mActivity.get();
            // If the activity has already been collected, the message is dropped.
            if (outer != null) {
                switch (msg.what) {
                    case 0:
                        DialogUtil.instance().showLoadingDialog(outer, R.string.commiting);
                        DialogUtil.instance().showDialog();
                        break;
                    case 1:
                        DialogUtil.dismissDialog();
                        break;
                    // Message 3 sets RESULT_OK for the caller and clears Constants.isLoginUp, but
                    // does not finish the activity.
                    case 3:
                        outer.setResult(RESULT_OK);
                        Constants.isLoginUp = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The listener accepts every callback by returning true from both onLogin and onRegister; the
     * returned data and UserInfo are not used here.
     */
    private void login(String platform) {
        LoginApi api = new LoginApi();
        //设置登录的平台后，执行登录的方法
        api.setPlatform(platform);
        api.setOnLoginListener(new OnLoginListener() {
            public boolean onLogin(String platform, HashMap<String, Object> res) {
                return true;
            }

            public boolean onRegister(UserInfo info) {
                return true;
            }
        });
        api.login(this);
    }
}
