/*
 * Lets a user set a new password, either while logged in (checking the current password against
 * the cached `Constants.passWord`) or in forgot-password mode, which is entered when the launching
 * intent carries a non-empty "old_psw" extra and hides the current-password field. On Done,
 * `onClick` validates the three fields and then, on a pool thread, looks the user up and requests
 * the change through `returnCodeResolve`, passing `handler`. The handler turns result codes into
 * toasts. On success in logged-in mode it also posts a logout request, clears the stored
 * credentials, sends the registered devices to the push service with alerts switched off and
 * returns to `LoginActivity`. The Done button is enabled only while all three fields hold text.
 */
package com.pritevo.anycam.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.SensorDeviceModel;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.TitleBarView;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.langtao.ltpushtwo.net.BeanCollections;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPswdActivity extends BaseActivity implements View.OnClickListener {
    EditText cur_pswd;
    EditText new_pswd;
    EditText confirm_pswd;
    Button done;
    /**
     * Written by the background runnables in `onClick` from the `getuserInfo` lookup, and passed
     * on to `resetPassword`.
     */
    User user=null;
    private String username;
    /**
     * Value 1. This is the same code the runnables post via `obtainMessage(1)` when the lookup
     * returns no user id, so it shows the reset-failure toast.
     */
    private final static int RESET_FAIL = 0x0001;
    /**
     * Public result codes handled by `handler`, so they are visible to code outside this class.
     */
    public final static int EDIT_PSWD_SUC = 0x0002;
    public final static int EDIT_PSWD_FAIL = 0x0003;
    TitleBarView titleBar;
    /**
     * Set once in `onCreate` and never changed afterwards. It selects the title, the back
     * behaviour, whether the current-password row is hidden, and which `onClick` branch runs.
     */
    private boolean isForgotIn = false;
    /**
     * The password from the intent. In forgot mode it is both the hidden current-password text and
     * the old password sent to `resetPassword`.
     */
    private String oldpsw;
    /**
     * Assigned at the end of `onCreate`, before any Done click can start a runnable that uses it.
     */
    private Handler    handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_resetpswd);
        // A missing or empty "old_psw" extra keeps the normal mode, and `username` then stays
        // null.
        oldpsw = getIntent().getStringExtra("old_psw");
        if (!TextUtils.isEmpty(oldpsw)) {
            username = getIntent().getStringExtra("username");
            isForgotIn = true;
        }
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        if (isForgotIn) {
            titleBar.setTitle(getResources().getString(R.string.forgotpassword));
        } else {
            titleBar.setTitle(R.string.title_reset_pswd);
        }

        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                // In forgot mode, leaving goes through a confirmation dialog instead of finishing
                // at once.
                if (isForgotIn) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        init();
        // This must run after `init()`, because the text change fires the watcher and the watcher
        // reads `done`, which `init()` assigns. In forgot mode it fills the hidden field, so that
        // field counts as non-empty.
        cur_pswd.setText(isForgotIn ? oldpsw : "");
        initListener();
         // `super.dispatchMessage` runs first, then the switch handles `msg.what`. Codes not
         // listed below are ignored.
         handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case EDIT_PSWD_SUC:
                        // In forgot mode, success only closes the screen. In logged-in mode, the
                        // session is also ended on the server and locally.
                        if (isForgotIn) {
                            finish();
                            Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                    R.string.edit_pswd_success, Toast.LENGTH_SHORT).show();

                        } else {
                            Constants.isLoginUp = true;
                            DialogUtil.instance().showLoadingDialog(
                                    ResetPswdActivity.this,
                                    R.string.logout);
                            String logout = JsonGenerator.getInstance().login_out_system(Constants.userName);
                            HttpUtil httpUtil = HttpUtil.getInstance();
                            // The logout request goes to the server address plus the path mapped
                            // to `USER_LOGOUT`. Every step below runs only once the callback
                            // delivers a result.
                            httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), logout,
                                    new HttpUtil.IGetHttpResult() {
                                        @Override
                                        public void onGetHttpResult(String result) {
                                            DialogUtil.dismissDialog();
                                            Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                                    R.string.edit_pswd_success, Toast.LENGTH_SHORT).show();
                                            JsonGenerator.getInstance().login_out_response(result);

                                            // Setting "isFirstIn" to true in "first_pref" marks
                                            // the app as freshly started for any code that reads
                                            // that flag.
                                            SharedPreferences mRegister = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = mRegister.edit();
                                            editor.putBoolean("isFirstIn", true);
                                            editor.commit();
                                            logout();
                                            Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                                    R.string.edit_pswd_success, Toast.LENGTH_SHORT).show();
                                            // Clears the cached credentials, the saved last user
                                            // and the login flag, so the next screen starts logged
                                            // out.
                                            Constants.userName = null;
                                            Constants.passWord = null;
                                            UserInfo.saveLastUser("", "",ResetPswdActivity.this);
                                            GlnkApplication.HAS_LOGIN = false;
                                            Intent intent = new Intent();
                                            intent.setClass(ResetPswdActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            Constants.USER_NAME = "";
                                            setResult(RESULT_OK);
                                            finish();
                                            // Broadcast with the "com.pritevo.anycam.finsh"
                                            // action, for any receivers registered for it, after
                                            // this screen has finished.
                                            Intent intent1 = new Intent("com.pritevo.anycam.finsh");
                                            sendBroadcast(intent1);
                                        }
                                    });
                            break;
                        }

                        break;
                    case EDIT_PSWD_FAIL:
                        Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                R.string.edit_pswd_fail, Toast.LENGTH_SHORT).show();
                        break;
                    // Code 999 shows the network-failure text.
                    case 999:
                        Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case RESET_FAIL:
                        Toast.makeText(ResetPswdActivity.this.getApplicationContext(),
                                R.string.resetpswd_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Builds one `DeviceBean` per entry of `Constants.listServer` and `Constants.list433Devices`,
     * skipping a list that is null, with `alarm_type` and `switch_state` both set to "0". It hands
     * the result to the push service and ignores both callback outcomes. If both lists are null,
     * an empty list is still sent.
     */
    public void logout() {
        ArrayList<BeanCollections.DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
        if (Constants.listServer != null) {
            for (DeviceInfo info : Constants.listServer) {
                BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
                device.gid = info.getDevno();
                device.company_id = info.getComid();
                device.gid_name =info.getDevname();
                device.alarm_type = "0";
                device.switch_state = "0";
                devices.add(device);
            }
        }
        if (Constants.list433Devices != null) {
            for (SensorDeviceModel info : Constants.list433Devices) {
                BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
                // Sensor entries fill `company_id` from `getComname()`, whereas camera entries
                // above use `getComid()`.
                device.gid = info.getSenid();
                device.gid_name = info.getSenname();
                device.company_id = info.getComname();
                device.alarm_type = "0";
                device.switch_state = "0";
                devices.add(device);
            }
        }
        LTAliPushServices AliPush = LTAliPushServices.getSingleton();
        AliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {

            @Override
            public void callbackExcute_failed(String code, String msg) {

            }

            @Override
            public void callbackExcute_succeed(String code, String result) {
            }
        });
    }

    /**
     * The positive listener dismisses the dialog and finishes the activity. The negative listener
     * only dismisses it, so the user stays on the screen.
     */
    private void showDialog() {
        DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.pswisforgot), new DialogAllCueUtils.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        }, new DialogAllCueUtils.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }, getString(R.string.exit), getString(R.string.iknow));
        dialogAllCueUtils.showDialog();
    }

    public void init() {
        cur_pswd = (EditText) findViewById(R.id.cur_pswd);
        // In forgot mode the current password is already known, so its row is hidden instead of
        // being asked for.
        if (isForgotIn) {
            findViewById(R.id.ll_cur_pswd).setVisibility(View.GONE);
        }
        new_pswd = (EditText) findViewById(R.id.new_pswd);
        confirm_pswd = (EditText) findViewById(R.id.confirm_pswd);
        addTextWatcher(cur_pswd, new_pswd, confirm_pswd);
        done = (Button) findViewById(R.id.done);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.done).setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the title bar's left button and is always consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isForgotIn) {
                showDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the text contains at least one of the listed ASCII or full-width
     * punctuation characters. For example, "abc#123" gives true and "abc123" gives false. Null or
     * empty input gives false.
     */
    public static boolean isMatches(String mobiles) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        if (TextUtils.isEmpty(mobiles))
            return false;
        // `find()` looks for a single matching character anywhere in the string, not for a match
        // of the whole text.
        Pattern p = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mobiles);
        return m.find();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                final String curpswd = cur_pswd.getText().toString().trim();
                // Each check below gates the next, and a failed `isProperPswd` check stops this
                // method without a toast of its own.
                final boolean is_pw = RE.isProperPswd(curpswd, getApplicationContext());
                if (is_pw) {
                    final String newpswd = new_pswd.getText().toString().trim();
                    final String confirmpswd = confirm_pswd.getText().toString().trim();
                    // Lengths are measured after trimming and must fall between 6 and 12 inclusive
                    // for both fields. For example, "abc12" has length 5, so it shows the
                    // `error_psw` toast and returns.
                    int pswlength = new_pswd.getText().toString().trim().length();
                    int psw2length = confirm_pswd.getText().toString().trim().length();
                    // Only the new password is scanned for punctuation. The confirmation field is
                    // checked only against it, by equality, further down.
                    boolean m = isMatches(new_pswd.getText().toString().trim());
                    if (m || pswlength < 6 || pswlength > 12 || psw2length < 6 || psw2length > 12) {
                        Toast.makeText(this, getString(R.string.error_psw), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean is_pw2 = RE.isProperPswd(newpswd, getApplicationContext());
                    if (is_pw2) {
                        boolean is_pw3 = RE.isProperPswd(confirmpswd, getApplicationContext());
                        if (is_pw3) {
                            if (isForgotIn) {
                                if (newpswd.equals(confirmpswd)) {
                                    // The network calls run off the UI thread, and their results
                                    // come back only as messages to `handler`.
                                    MyThreadPool.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            user = returnCodeResolve.getuserInfo(getApplicationContext(),username,handler);
                                            // A null or empty user id from the lookup skips
                                            // `resetPassword` and posts code 1 (`RESET_FAIL`)
                                            // instead.
                                            if (user.getUserId() != null && !user.getUserId().equals("")) {
                                                returnCodeResolve.resetPassword(getApplicationContext(),oldpsw,newpswd,"","","","","","","",user,handler,username);
                                            }else{
                                                handler.obtainMessage(1).sendToTarget();
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(),R.string.resetpswd_bethesame, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // In logged-in mode the typed current password must equal the
                                // cached `Constants.passWord`. Otherwise the `correct_pswd` toast
                                // is shown and nothing is sent.
                                if(curpswd.equals(Constants.passWord)){
                                    if(newpswd.equals(confirmpswd)){
                                        MyThreadPool.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Uses the logged-in `Constants.userName` here,
                                                // whereas the forgot branch uses the `username`
                                                // extra.
                                                user = returnCodeResolve.getuserInfo(getApplicationContext(),Constants.userName,handler);
                                                if (user.getUserId() != null && !user.getUserId().equals("")) {
                                                    returnCodeResolve.resetPassword(getApplicationContext(),curpswd, newpswd,"","", "", "","","","",user,handler,Constants.userName);
                                                }else{
                                                    handler.obtainMessage(1).sendToTarget();
                                                }

                                            }
                                        });
                                    }else{
                                        Toast.makeText(getApplicationContext(),R.string.resetpswd_bethesame, Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(),R.string.correct_pswd, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shared by all three fields. After any edit it re-enables Done only when none of them is
     * empty.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (checkTextisEmpty(cur_pswd, new_pswd, confirm_pswd)) {
                done.setEnabled(false);
            } else {
                done.setEnabled(true);
            }
        }
    };

    private void addTextWatcher(EditText... text) {
        for (EditText editText : text) {
            editText.addTextChangedListener(watcher);
        }
    }

    /**
     * The text is checked untrimmed, so a field holding only spaces counts as filled. The loop
     * stops at the first empty field.
     */
    private boolean checkTextisEmpty(EditText... text) {
        boolean isEmpty = false;
        for (EditText editText : text) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

}
