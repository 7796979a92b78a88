/*
 * Static client for the camera account server. Each method builds a request with JsonGenerator or
 * a JSONObject and posts it through HttpUtil to Constants.ServerURL or Constants.AlarmUrl plus a
 * path looked up in Constants.addrMap. The reply becomes Handler messages, toasts, activity
 * changes, Constants fields, or rows in the DeviceInfo, cloud and smart-device tables through
 * xUtils DbUtils. Most account and device methods parse into the shared static info and
 * returnString, which the next call overwrites. The cloud-record and storage queries use
 * RC4Test.RC4 under RC4KEY with Base64, the alarm history calls go through
 * RC4_Base64_encode_decode, and the picture URL call uses RC4 under RC4KEY_ALARM alone. UI work
 * goes through runOnUiThread or an AsyncTask, so the posting methods can run on a worker thread.
 */
package com.pritevo.anycam.api.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;
import com.stripe.android.compat.AsyncTask;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class returnCodeResolve {
    /**
     * Keys of the cloud-record request JSON. ua carries Constants.userName and wtoken carries
     * System.currentTimeMillis(), so the same user sends a different token on each call.
     */
    private static final String JSON_UA = "ua";
    private static final String JSON_WTOKEN = "wtoken";
    /**
     * Key for the cloud-record and storage queries. The request JSON is RC4-encrypted with it and
     * then Base64-encoded, and the reply is Base64-decoded and then decrypted with the same key.
     */
    private static final String RC4KEY = "RC4_KEY_PLACEHOLDER";
    /**
     * Key for getHistoryCloudPicUrl only. That call sends and receives raw RC4 bytes with no
     * Base64 layer.
     */
    private static final String RC4KEY_ALARM = "RC4_KEY_PLACEHOLDER";
    /**
     * Parsed result of the most recent request, shared by all static methods. Runnables that read
     * it later on the UI thread, as in deviceadd and userReg, see whichever call wrote it last.
     */
    static MessageInfo info;
    /**
     * Set by login and loginfast from the connectivity check just before they post. It does not
     * stop the request: the post runs either way, and the empty reply path handles the outcome.
     */
    public static boolean isNetError;

    /**
     * One generator and one HttpUtil serve every method. A few methods also take local
     * HttpUtil.getInstance() references that shadow this field.
     */
    static JsonGenerator generator = JsonGenerator.getInstance();
    static HttpUtil httpUtil = HttpUtil.getInstance();
    /**
     * Raw reply text of the latest post through the shared field. addSmartWifiDevice reads it back
     * in onPostExecute instead of using the task result.
     */
    static String returnString;
    static String TAG = "returnCodeResolve";
    JSONObject stripObject;

    public static void deviceEdit() {

    }

    public static void openclose_alarm(Context context, ArrayList<String> comid,
            ArrayList<String> devno, ArrayList<String> devname, ArrayList<String> flag,
            Handler handler) {
        String openclose_alarm = generator.open_close_alarm(comid, devno, devname, flag);
        // The switch request goes to the fixed /pda_mao.php path on ServerURL, not to a path from
        // Constants.addrMap like the other calls.
        returnString = httpUtil.post(Constants.ServerURL + "/pda_mao.php", openclose_alarm);
        info = generator.openorclose_warning_response(returnString);
        // Only a missing error code is reported, as message 999, matching uploadHead,
        // resetPassword, getuserInfo, deviceedit and deviceadd. Any parsed code, success or
        // failure, sends nothing.
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        }
    }

    /**
     * Uploads the user's head image data with its file extension. Replies map to handler messages:
     * 7 for code 1, 8 for any other code, 999 when no code was parsed.
     */
    public static void uploadHead(Context context, String userid, String filedata, String fileext,
            Handler handler) {
        String uploadhead = generator.upload_head(userid, filedata, fileext);

        // The path is Constants.addrMap's entry for UPLOAD_HEAD appended to ServerURL. By Java
        // string concatenation, a missing entry would append the text null.
        returnString = httpUtil.post(Constants.ServerURL
                + Constants.addrMap.get(Constants.UPLOAD_HEAD), uploadhead);
        info = generator.response_upload_head(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            // A switch on a String calls hashCode, so a null code would throw
            // NullPointerException. That is why the null case is tested before the switch here and
            // in the other methods.
            switch (info.getErrCode()) {
                case "1":
                    handler.obtainMessage(7).sendToTarget();
                    break;
                default:
                    handler.obtainMessage(8).sendToTarget();
                    break;
            }
        }
    }

    public static void resetPassword(Context context, String old_password, String newPassword,
            String openid, String nickname, String sex, String province, String city,
            String Country, String headimageUrl, User user, Handler handler, final String userId) {
        // The stored password from user goes in next to newPassword, together with the profile
        // fields from user. ifNull turns missing text fields into empty strings, and ifNull2 sends
        // "0" for a missing sex.
        String edituserPswd = generator.modify_userinfo(userId, user.getUserpwd(), newPassword,
                ifNull(user.getOpenid()), ifNull(user.getNickname()), ifNull2(user.getSex()),
                ifNull(user.getProvince()), ifNull(user.getCity()), ifNull(user.getCountry()),
                ifNull(user.getHeadimgurl()));
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_INFO_POST),
                edituserPswd);
        info = generator.edit_userinfo_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            switch (info.getErrCode()) {
                // On code 1 handler gets message 2, and the saved login is rewritten as
                // Constants.userName with an empty password. setGuide_yes then puts isFirstIn back
                // to true in first_pref. Any other code sends message 3.
                case "1":
                    handler.obtainMessage(2).sendToTarget();
                    UserInfo.saveLastUser(Constants.userName, "", context);
                    setGuide_yes(context);
                    break;
                default:
                    handler.obtainMessage(3).sendToTarget();
                    break;
            }
        }
    }

    public static String ifNull(String str) {
        // Lets optional profile fields reach the generator as empty strings. For example a null
        // city is sent as "" and "Paris" passes unchanged.
        return (str == null) ? "" : str;
    }

    public static String ifNull2(String str) {
        // Same as ifNull but with "0" as the fallback. resetPassword uses it for the sex field, so
        // a user with no sex set sends "0".
        return str == null ? "0" : str;
    }

    /**
     * Returns the server's User only when the code is 1. A missing code (which also sends message
     * 999) and any other code return a User made of ten empty strings, so those callers receive an
     * object rather than null.
     */
    public static User getuserInfo(Context context, String username, Handler handler) {
        String getuserInfo = generator.user_info(username);
        User user;
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_INFO), getuserInfo);
        info = generator.get_userInfo_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
            user = new User("", "", "", "", "", "", "", "", "", "");
        } else {
            switch (info.getErrCode()) {
                case "1":
                    // The User comes out of the parse result's first bean slot.
                    // get_userInfo_response is relied on to put a User there for code 1, since the
                    // cast fails otherwise.
                    user = (User) info.getBean1();
                    break;
                default:
                    user = new User("", "", "", "", "", "", "", "", "", "");
                    break;
            }
        }
        return user;
    }

    public static void deviceedit(Activity activity, DeviceInfo dinfo, String deviceName,
            String devicepswd, String deviceuser, Handler handler) {
        // Only the name, user and password change. Channel count and the push, share, talk, voice,
        // rec and gw flags are copied from dinfo, so the server keeps them. device_edit receives
        // deviceuser before devicepswd, unlike this method's parameter order.
        String deviceedit = generator.device_edit(Constants.userName,
                dinfo.getDid(), deviceName, deviceuser, devicepswd, dinfo.getChanums(),
                dinfo.getPushflag(), dinfo.getShareflag(), dinfo.getTalkflag(),
                dinfo.getVoiceflag(), dinfo.getRecflag(), dinfo.getGwflag());
        returnString = httpUtil.post(Constants.ServerURL
                + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);
        info = generator.device_edit_response(returnString);

        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();

        } else {
            // From here a toast is always shown. resId picks the text: 1 success, 2 failure, 4
            // device not found, any other code a generic failure.
            Logger.v("--errcode-->" + info.getErrCode());
            int resId;
            switch (info.getErrCode()) {
                case "1":
                    resId = R.string.edit_device_success;
                    // After a successful edit the device list is refreshed on the thread pool
                    // through the five-argument login_getInfo with the saved Constants
                    // credentials. MainActivity starts right away without waiting for that refresh
                    // to reach Constants.listServer and the table.
                    MyThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            login_getInfo(Constants.userName, Constants.passWord,
                                    JsonGenerator.LoginFlag.GETINFO,
                                    !Constants.isFirstIn, activity);
                        }
                    });
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                case "2":
                    resId = R.string.edit_device_fail;
                    break;
                case "4":
                    resId = R.string.device_not_exist;
                    break;
                default:
                    resId = R.string.edit_device_fail_other;
                    break;
            }
            // Copied into a final local because the anonymous Runnable can capture only
            // effectively final variables, and resId is assigned in several branches.
            final int resIdtmp = resId;
            // Toast has to run on a thread with a Looper, so it goes to the activity's UI thread.
            // The post above ran on the caller's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, resIdtmp, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Leaves interpretation to the caller. It sends one Message whose what is the caller's flag
     * and whose obj is a map with errocode, the parsed code and possibly null, and gid, the devid
     * that was deleted. The same handler can then serve several delete sources.
     */
    public static void devicedelete(Activity activity, String userid, String devid,
            String devicetype,
            Handler handler, int flag) {
        String devicedelete = generator.device_del(userid, devid, devicetype);

        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_DEL),
                devicedelete);
        info = generator.device_del_response(returnString);
        // Built with new Message() instead of obtainMessage. sendMessage sets the target, so the
        // result is the same.
        Message msg = new Message();
        Map<String, String> map = new HashMap<String, String>();
        map.put("errocode", info.getErrCode());
        map.put("gid", devid);
        msg.obj = map;
        msg.what = flag;

        handler.sendMessage(msg);
    }

    public static void deviceadd(final BaseActivity activity, String userid, String gid,
            String deviceName, String deviceAccount, String devicePswd,String gidtype, Handler handler) {

        // Any gid containing gw, ignoring case, is added with flag "1", and all others with "0".
        // For example GW0012 gives "1" and AB0012 gives "0".
        String flag = "0";
        if (gid.toLowerCase().contains("gw")) {
            flag = "1";
        }
        // The fixed "1" and "0" arguments and gidtype are passed through to device_add as they
        // are.
        String deviceadd = generator.device_add(userid, gid, deviceName, deviceAccount,
                devicePswd, "1", flag, "0",gidtype);

        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD),
                deviceadd);
        info = generator.device_add_response(returnString);

        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            // The gid is handed to GlnkClient.addGID for every parsed code, before the switch
            // looks at it. Failures such as code 6 register it too.
            GlnkClient.getInstance().addGID(gid);
            int resId;
            switch (info.getErrCode()) {
                case "1":
                    resId = R.string.add_device_success;
                    // Code 1 also sends message 3 with the whole MessageInfo as obj. The handler
                    // can then read the server's reply beyond the code itself.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = info;
                    handler.sendMessage(msg);
                    break;
                case "2":
                    resId = R.string.add_device_fail;
                    break;
                case "4":
                    resId = R.string.device_not_exist;
                    break;
                case "6":
                    resId = R.string.already_add;
                    break;
                default:
                    resId = R.string.add_device_fail_other;
                    break;
            }
            final int resIdtmp = resId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, resIdtmp, Toast.LENGTH_SHORT).show();
                    // After success the progress dialog is left open, and only the failure codes
                    // dismiss it here. The code is read from the shared info when the runnable
                    // runs, not when it was posted.
                    if (!info.getErrCode().equals("1")) {
                        DialogUtil.dismissDialog();
                    }
                }
            });

        }
    }

    /**
     * Sends the logout request, then clears the session whatever the reply: first_pref isFirstIn
     * becomes true, Constants.listServer is replaced with a new empty list, and Constants.userName
     * and passWord become null. WelcomeActivity then opens.
     */
    public static void logout(String userid, Context context) {
        String logout = generator.login_out_system(userid);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT),
                logout);
        info = generator.login_out_response(returnString);
        if (info.getErrCode() != null) {
            if (info.getErrCode().equals("1")) {

                SharedPreferences setting_default = context.getSharedPreferences(
                        "share_file",
                        context.MODE_PRIVATE);

                String num = setting_default.getString(
                        "language",
                        "2");
            }
        }
        setGuide_yes(context);

        // Reset to a new empty list, not null. Code that reads its size after logout gets 0
        // instead of an exception.
        Constants.listServer = new ArrayList<DeviceInfo>();
        Constants.userName = null;
        Constants.passWord = null;
        Intent logoutIntent = new Intent();
        logoutIntent.setClass(context, WelcomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required whenever startActivity is called on a Context that is
        // not an Activity, and context here may be any Context.
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(logoutIntent);
    }

    /**
     * Marks the first-run guide as done. commit writes synchronously, so a read of first_pref
     * right after this returns false.
     */
    protected static void setGuide_no(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("first_pref",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    /**
     * Counterpart of setGuide_no that writes true. resetPassword on code 1, logout, and the
     * wrong-password branch of login call it.
     */
    protected static void setGuide_yes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("first_pref",
                context.MODE_PRIVATE);
        Logger.v("----in the setGuide_yes-->");
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("isFirstIn", true);
        editor.commit();
    }

    /**
     * Refreshes the device list with the GETINFO login flag whatever flag is passed. It replaces
     * Constants.listServer and the DeviceInfo table with the list from the first bean, then sends
     * handlerFlag to handler with the raw error code as obj, which may be null.
     */
    public static void login_getInfo(String userName, String pw, JsonGenerator.LoginFlag flag, boolean remenber,
            Activity a, Handler handler, int handlerFlag) {
        SharedPreferences setting_default = a.getSharedPreferences(
                "share_file",
                a.MODE_PRIVATE);

        // Language code saved under language in share_file, defaulting to "2" when none was
        // stored. It travels with every login request in this class.
        String plang = setting_default.getString(
                "language",
                "2");
        String user_login = generator.user_login(userName, pw, JsonGenerator.LoginFlag.GETINFO, plang);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
                user_login);
        info = generator.user_login_response(returnString);
        // The cast assumes user_login_response stores the device list as an ArrayList of
        // DeviceInfo in the first bean.
        List<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
        Constants.listServer = list1;

        DbUtils utils = DbUtils.create(a.getApplicationContext(),
                GlnkApplication.upgradeListener);
        // deleteAll then saveAll replaces the whole cached table with the server's list. A
        // DbException is only printed, and a delete that already happened is not undone.
        try {
            utils.deleteAll(DeviceInfo.class);
            utils.saveAll(list1);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The raw error code travels as obj so the caller can branch on it. what is the caller's
        // handlerFlag, letting one handler tell several refreshes apart.
        Message msg = new Message();
        msg.obj = info.getErrCode();
        msg.what = handlerFlag;
        handler.sendMessage(msg);
    }

    /**
     * get info From server
     */
    public static void login_getInfo(String userName, String passWord, JsonGenerator.LoginFlag flag,
            boolean remember,
            final Activity a) {
        // Used by deviceedit's background refresh. It sends the same GETINFO request as the
        // Handler overload but reports nothing. When the reply has no parse result or no code it
        // only logs, and Constants.listServer and the table stay as they were.
        SharedPreferences setting_default = a.getSharedPreferences(
                "share_file",
                a.MODE_PRIVATE);
        String plang = setting_default.getString(
                "language",
                "2");
        String user_login = generator.user_login(userName, passWord, JsonGenerator.LoginFlag.GETINFO,
                plang);

        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
                user_login);
        info = generator.user_login_response(returnString);
        // info is tested for null before its code, so an unparsable reply logs instead of failing.
        if (info == null || info.getErrCode() == null) {
            Logger.v("--errcode--> null");
        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            Logger.v("-bean1-->" + info.getBean1());
            Logger.v("-bean2-->" + info.getBean2());

            // The same replace as the Handler overload: listServer takes the server list and the
            // DeviceInfo table is cleared and refilled from it.
            List<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
            Constants.listServer = list1;
            DbUtils utils = DbUtils.create(a.getApplicationContext(),
                    GlnkApplication.upgradeListener);
            try {
                utils.deleteAll(DeviceInfo.class);
                utils.saveAll(list1);
            } catch (DbException e) {
                e.printStackTrace();
            }

            Logger.v("----Constant.listServer------>" + Constants.listServer);
        }

    }

    /**
     * get info only From server
     */
    public static void login_getInfofast(JsonGenerator.LoginFlag flag, final Context context, Handler handler,
            final share.login.UserInfo userinfo, String userName) {
        // The refresh for accounts logged in through share.login.UserInfo. user_login_third builds
        // the request from userName and userinfo with the RELOGIN flag. On any parsed code it
        // replaces listServer and the DeviceInfo table like login_getInfo.
        SharedPreferences setting_default = context.getSharedPreferences(
                "share_file",
                context.MODE_PRIVATE);
        String plang = setting_default.getString(

                "language",
                "2");

        String user_login = generator.user_login_third(userName, userinfo, JsonGenerator.LoginFlag.RELOGIN,
                plang, context);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
                user_login);
        info = generator.user_login_response(returnString);
        // A null parse or a missing code only logs here. The cached list and table keep their
        // previous contents.
        if (info == null || info.getErrCode() == null) {

            Logger.v("--errcode--> null");

        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            Logger.v("-bean1-->" + info.getBean1());
            Logger.v("-bean2-->" + info.getBean2());
            List<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
            Constants.listServer = list1;

            DbUtils utils = DbUtils.create(context.getApplicationContext(),
                    GlnkApplication.upgradeListener);
            try {
                utils.deleteAll(DeviceInfo.class);
                utils.saveAll(list1);
            } catch (DbException e) {
                e.printStackTrace();
            }

            Logger.v("----Constant.listServer------>" + Constants.listServer);
        }
    }

    public static void login(String userName, String pw, JsonGenerator.LoginFlag flag, boolean remenber,
            BaseActivity activity, String plang) {
        // Delegates with a null handler. login tests handler for null before each message, so this
        // overload just runs without progress messages.
        login(userName, pw, flag, remenber, activity, null, plang);
    }

    /**
     * Logs in with a share.login.UserInfo account and routes the app by the server code. Codes 1,
     * 4 and 5 store the device list and open MainActivity. Code 2 and the others toast a failure
     * and may open LoginActivity. An empty or unparsable reply only toasts.
     */
    public static void loginfast(JsonGenerator.LoginFlag flag, final Context context,
            Handler handler, String plang, final share.login.UserInfo userinfo, String username) {
        // Reset on every attempt so that only this attempt's success branch can set it true.
        Constants.LoginisEmpty = false;
        // The cast throws ClassCastException unless context is a BaseActivity.
        final BaseActivity activity = (BaseActivity) context;
        // A missing network only shows a toast and sets isNetError. The request below still runs,
        // and its empty reply is handled by the final else branch.
        if (!NetWorkUtils.isNetwordConnected(activity)) {
            activity.showToast(R.string.err_not_network);
            isNetError = true;
        } else {
            isNetError = false;
        }

        String user_login = generator.user_login_third(username, userinfo, JsonGenerator.LoginFlag.RELOGIN,
                plang, activity);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
                user_login);
        info = generator.user_login_response(returnString);
        // TextUtils.isEmpty also returns true for null, so this test admits only a non-empty reply
        // that parsed. Anything else falls to the failure toast at the end.
        if (returnString != null && !TextUtils.isEmpty(returnString) && info != null) {
            // A parsed reply without a code is handled only when the local class name equals
            // activity.welcome.SplashActivity, which moves to LoginActivity. From any other screen
            // nothing happens and the dialog stays.
            if (info.getErrCode() == null) {
                if (activity.getLocalClassName().equals("activity.welcome.SplashActivity")) {
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent1);
                    DialogUtil.dismissDialog();
                }
            } else {
                // A null list keeps the previous Constants.listServer, but list1 is still the
                // value handed to saveAll in the success branches below.
                List<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
                if (list1 != null) {
                    Constants.listServer = list1;
                }
                // The database handle is created for every parsed code but used only by the
                // success codes 1, 4 and 5.
                DbUtils utils = DbUtils.create(activity.getApplicationContext(),
                        GlnkApplication.upgradeListener);

                // Message 1 goes out for every parsed code before the branch. Message 3 follows
                // only from the success runnables.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                Log.v(TAG, info.getErrCode());
                switch (info.getErrCode()) {
                    // Success: clears loginFail and isFailLogining, dismisses the dialog, and
                    // replaces the cached DeviceInfo table with the server list.
                    case "1":
                        Constants.loginFail = false;
                        Constants.isFailLogining = false;
                        DialogUtil.dismissDialog();
                        try {
                            utils.deleteAll(DeviceInfo.class);
                            utils.saveAll(list1);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // When the local class name is not the MainActivity string, a broadcast
                        // with action com.pritevo.anycam.finsh goes out. Intent actions match
                        // exactly, so the string must stay as spelled.
                        if (!activity.getLocalClassName().equals(
                                "com.pritevo.anycam.activity.main.MainActivity")) {
                            Intent intent2 = new Intent("com.pritevo.anycam.finsh");
                            activity.sendBroadcast(intent2);

                        }
                        // LoginisEmpty is set only when the account's list is null or empty and
                        // the local class name is not the MainActivity string. It was cleared at
                        // the start of the call.
                        if (!activity.getLocalClassName().equals(
                                "com.pritevo.anycam.activity.main.MainActivity"))
                            if (Constants.listServer == null
                                    || Constants.listServer.size() == 0) {
                                Constants.LoginisEmpty = true;
                            }

                        // Pauses this worker thread for 500 ms before posting the UI step. An
                        // interrupt only prints its trace and the login carries on.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // save the user-info
                                UserInfo.saveLastSignflag("1", activity);
                                // Sign flag "1" marks this login kind, while login stores "0". The
                                // user name is kept with an empty password because this path has
                                // no password.
                                UserInfo.saveLastUser(username, "",
                                        activity);
                                Intent intent = new Intent();
                                Log.v(TAG, "rune alarm");
                                AlarmMessage alarmMessage;
                                // An alarmMessage extra on the intent that started this screen is
                                // forwarded to MainActivity with _com_from set to alarm, the
                                // alarm's gid, and gidtype when present.
                                if ((alarmMessage = (AlarmMessage) activity.getIntent()
                                        .getSerializableExtra("alarmMessage")) != null) {
                                    intent.putExtra("alarmMessage", alarmMessage);
                                    intent.putExtra("_com_from", "alarm");
                                    intent.putExtra("_gid", alarmMessage.gid());
                                    String gidtype = activity.getIntent().getStringExtra(
                                            "gidtype");
                                    if (gidtype != null) {
                                        intent.putExtra("gidtype", gidtype);
                                    }
                                }
                                // CLEAR_TOP with SINGLE_TOP makes an existing MainActivity in the
                                // task receive the intent, with activities above it cleared,
                                // instead of a second copy being created.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setClass(activity, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (handler != null) {
                                    handler.sendEmptyMessage(3);
                                }
                                SharedPreferences preferences = activity
                                        .getSharedPreferences(
                                                "first_pref",
                                                Context.MODE_PRIVATE);
                                // isFirstIn and back are committed as two separate edits.
                                // Constants.isFirstIn is set to match, so code reading the field
                                // sees the same value as the preference.
                                preferences.edit().putBoolean("isFirstIn", false)
                                        .commit();
                                Constants.isFirstIn = false;
                                preferences.edit().putBoolean("back", false).commit();
                                Constants.userName = username;
                                // HAS_LOGIN and Constants.userName are set on the UI thread inside
                                // the runnable, so they change after message 1 has already been
                                // sent.
                                GlnkApplication.HAS_LOGIN = true;
                                // The current screen is finished after MainActivity starts, so
                                // Back does not return to it. If the local class name equals the
                                // MainActivity string, no new screen is started.
                                if (!activity.getLocalClassName().equals(
                                        "com.pritevo.anycam.activity.main.MainActivity")) {
                                    activity.startActivity(intent);
                                    activity.finish();
                                }

                            }
                        });
                        break;
                    // Code 4 succeeds like 1 and also marks the guide done through setGuide_no. It
                    // sends no finish broadcast, makes no empty-list check, forwards no alarm
                    // extras and writes no back flag.
                    case "4":

                        DialogUtil.dismissDialog();

                        Constants.loginFail = false;
                        Constants.isFailLogining = false;
                        try {
                            utils.deleteAll(DeviceInfo.class);
                            utils.saveAll(list1);

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserInfo.saveLastSignflag("1", activity);
                                UserInfo.saveLastUser(username, "",
                                        activity);
                                // setGuide_no commits isFirstIn false, and the runnable commits
                                // the same value again a few steps later.
                                setGuide_no(activity);

                                Intent reintent = new Intent();
                                reintent.setClass(activity, MainActivity.class);
                                if (handler != null) {
                                    handler.sendEmptyMessage(3);
                                }
                                reintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferences preferences = activity
                                        .getSharedPreferences(
                                                "first_pref",
                                                Context.MODE_PRIVATE);
                                preferences.edit().putBoolean("isFirstIn", false)
                                        .commit();
                                Constants.isFirstIn = false;
                                Constants.userName = username;
                                GlnkApplication.HAS_LOGIN = true;
                                if (!activity.getLocalClassName().equals(
                                        "com.pritevo.anycam.activity.main.MainActivity")) {
                                    activity.startActivity(reintent);
                                    activity.finish();
                                }

                            }
                        });

                        break;

                    // Code 5 succeeds like 4 but saves an empty user name instead of username and
                    // does not call setGuide_no. Constants.userName still takes username.
                    case "5":
                        DialogUtil.dismissDialog();
                        Constants.loginFail = false;
                        Constants.isFailLogining = false;
                        try {
                            utils.deleteAll(DeviceInfo.class);
                            utils.saveAll(list1);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserInfo.saveLastSignflag("1",
                                        activity);
                                UserInfo.saveLastUser("",
                                        "", activity);
                                Intent difftoken = new Intent();
                                difftoken.setClass(activity, MainActivity.class);
                                difftoken.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (handler != null) {
                                    handler.sendEmptyMessage(3);
                                }

                                SharedPreferences preferences = activity
                                        .getSharedPreferences(
                                                "first_pref",
                                                Context.MODE_PRIVATE);
                                preferences.edit().putBoolean("isFirstIn", false)
                                        .commit();
                                Constants.isFirstIn = false;
                                Constants.userName = username;
                                GlnkApplication.HAS_LOGIN = true;
                                if (!activity.getLocalClassName().equals(
                                        "com.pritevo.anycam.activity.main.MainActivity")) {
                                    activity.startActivity(difftoken);
                                    activity.finish();
                                }
                            }
                        });
                        break;
                    // Code 2 dismisses the dialog, sets loginFail and shows login_fail_psw_fail.
                    // When the local class name is not the MainActivity string, it saves the user
                    // name and opens LoginActivity with it as the username extra.
                    case "2":
                        DialogUtil.dismissDialog();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constants.loginFail = true;
                                Toast.makeText(activity, R.string.login_fail_psw_fail,
                                        Toast.LENGTH_SHORT).show();

                                if (!activity.getLocalClassName().equals(
                                        "com.pritevo.anycam.activity.main.MainActivity")) {
                                    Intent login_fail = new Intent();
                                    login_fail.setClass(activity, LoginActivity.class);
                                    UserInfo.saveLastSignflag("1", activity);
                                    UserInfo.saveLastUser(username, "",
                                            activity);
                                    login_fail.putExtra("username", username);
                                    login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        activity.startActivity(login_fail);
                                        activity.finish();
                                    }
                                }

                            }
                        });

                        break;
                    // Any other code: when the local class name equals the MainActivity string,
                    // Constants.ifloginfail takes over. Otherwise the user name is saved and
                    // LoginActivity opens with it as an extra.
                    default:
                        DialogUtil.dismissDialog();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constants.loginFail = true;
                                Toast.makeText(activity, R.string.login_fail,
                                        Toast.LENGTH_SHORT).show();

                                if (activity.getLocalClassName().equals(
                                        "com.pritevo.anycam.activity.main.MainActivity")) {
                                    Constants.ifloginfail(activity);
                                } else {
                                    Intent login_fail = new Intent();
                                    login_fail.setClass(activity, LoginActivity.class);
                                    UserInfo.saveLastSignflag("1", activity);
                                    UserInfo.saveLastUser(username, "",
                                            activity);
                                    login_fail.putExtra("username", username);
                                    login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        activity.startActivity(login_fail);
                                        activity.finish();
                                    }
                                }
                            }
                        });

                        break;
                }
            }
        } else {
            // Reached for an empty reply or a null parse result. No list, database or user data
            // changes, only the failure state and toast.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Constants.loginFail = true;
                    Toast.makeText(activity, R.string.login_fail,
                            Toast.LENGTH_SHORT).show();
                    if (activity.getLocalClassName().equals(
                            "com.pritevo.anycam.activity.main.MainActivity")) {
                        Constants.ifloginfail(activity);
                    } else {
                        DialogUtil.dismissDialog();
                    }
                }
            });
        }
    }

    /**
     * Password login. It follows loginfast but uses user_login with RELOGIN, tests for an empty
     * reply before parsing, and stores sign flag "0". On any success Constants.userName and
     * passWord are set. The password is saved for later sessions only when remenber is true.
     */
    public static void login(String userName, String pw, JsonGenerator.LoginFlag flag, boolean remenber,
            BaseActivity activity, Handler handler, String plang) {
        // Cleared on each attempt, then set again only by the success branch for code 1.
        Constants.LoginisEmpty = false;
        // As in loginfast, no network only toasts and flags isNetError. The post below is still
        // attempted.
        if (!NetWorkUtils.isNetwordConnected(activity)) {
            activity.showToast(R.string.err_not_network);
            isNetError = true;
        } else {
            isNetError = false;
        }
        // The flag parameter is overridden: the request always carries RELOGIN together with the
        // caller's language code plang.
        String user_login = generator.user_login(userName, pw, JsonGenerator.LoginFlag.RELOGIN, plang);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
                user_login);

        // An empty reply is turned into a failure toast before any parsing. When the local class
        // name equals the MainActivity string, Constants.ifloginfail decides what follows.
        if (returnString == null || TextUtils.isEmpty(returnString)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDialog();
                    Constants.loginFail = true;
                    Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT)
                            .show();
                    if (activity.getLocalClassName().equals(
                            "com.pritevo.anycam.activity.main.MainActivity")) {
                        Constants.ifloginfail(activity);
                    } else {
                        DialogUtil.dismissDialog();
                    }
                }
            });

        } else {
            info = generator.user_login_response(returnString);

            if (info == null) {

                // A reply that could not be parsed at all gets the same failure handling as an
                // empty reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        Constants.loginFail = true;
                        Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT)
                                .show();

                        if (activity.getLocalClassName().equals(
                                "com.pritevo.anycam.activity.main.MainActivity")) {
                            Constants.ifloginfail(activity);
                        } else {
                            DialogUtil.dismissDialog();
                        }
                    }
                });
            } else {
                // A parsed reply without a code dismisses the dialog. It moves to LoginActivity
                // only when the local class name equals activity.welcome.SplashActivity.
                if (info.getErrCode() == null) {
                    DialogUtil.dismissDialog();
                    if (activity.getLocalClassName().equals(
                            "activity.welcome.SplashActivity")) {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, LoginActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent1);
                    }
                } else {

                    List<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
                    if (list1 != null) {
                        Constants.listServer = list1;
                    }

                    // As in loginfast, the handle is created for every parsed code and used only
                    // by codes 1, 4 and 5.
                    DbUtils utils = DbUtils.create(activity.getApplicationContext(),
                            GlnkApplication.upgradeListener);

                    // Message 1 signals that a coded reply arrived, before any branch. Message 3
                    // is sent later only on success.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    Log.v(TAG, info.getErrCode());
                    switch (info.getErrCode()) {
                        // Success: clears the failure flags and stores the device table. Unlike
                        // loginfast, this branch does not dismiss the dialog itself.
                        case "1":
                            Constants.loginFail = false;
                            Constants.isFailLogining = false;

                            try {
                                utils.deleteAll(DeviceInfo.class);
                                utils.saveAll(list1);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // a list screen may have read the phone's older copy meanwhile: the server's list stands
                            if (list1 != null) {
                                Constants.listServer = list1;
                            }
                            if (!activity.getLocalClassName().equals(
                                    "com.pritevo.anycam.activity.main.MainActivity")) {
                                Intent intent2 = new Intent("com.pritevo.anycam.finsh");
                                activity.sendBroadcast(intent2);
                                // Besides the finish broadcast, ReturnMainPage.killAllActivity is
                                // called here, which loginfast does not do.
                                ReturnMainPage.getInstance().killAllActivity();
                            }
                            if (!activity.getLocalClassName().equals(
                                    "com.pritevo.anycam.activity.main.MainActivity"))
                                if (Constants.listServer == null
                                        || Constants.listServer.size() == 0) {
                                    Constants.LoginisEmpty = true;
                                }

                            // The 500 ms pause delays the UI step after the database write. An
                            // interrupt is printed and ignored.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // save the user-info
                                    UserInfo.saveLastSignflag("0", activity);
                                    // remenber decides whether the name and password are saved for
                                    // the next start. setGuide_no also runs only then, so a login
                                    // that is not remembered leaves first_pref isFirstIn to the
                                    // later commit.
                                    if (remenber) {
                                        UserInfo.saveLastUser(userName, pw,
                                                activity);
                                        setGuide_no(activity);
                                    }
                                    // The intent carries the alarm extras and the CLEAR_TOP and
                                    // SINGLE_TOP flags exactly as in loginfast.
                                    Intent intent = new Intent();
                                    Log.v(TAG, "rune alarm");
                                    AlarmMessage alarmMessage;
                                    if ((alarmMessage = (AlarmMessage) activity.getIntent()
                                            .getSerializableExtra("alarmMessage")) != null) {
                                        intent.putExtra("alarmMessage", alarmMessage);
                                        intent.putExtra("_com_from", "alarm");
                                        intent.putExtra("_gid", alarmMessage.gid());
                                        String gidtype = activity.getIntent()
                                                .getStringExtra("gidtype");
                                        if (gidtype != null) {
                                            intent.putExtra("gidtype", gidtype);
                                        }
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setClass(activity, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    if (handler != null) {
                                        handler.sendEmptyMessage(3);
                                    }

                                    SharedPreferences preferences = activity
                                            .getSharedPreferences(
                                                    "first_pref",
                                                    Context.MODE_PRIVATE);
                                    preferences.edit().putBoolean("isFirstIn", false)
                                            .commit();
                                    Constants.isFirstIn = false;
                                    // back is written false only on code 1. Codes 4 and 5 leave
                                    // its stored value alone.
                                    preferences.edit().putBoolean("back", false).commit();
                                    Constants.userName = userName;
                                    // The password is kept in memory on every success, remembered
                                    // or not. deviceedit's background refresh sends these
                                    // Constants credentials.
                                    Constants.passWord = pw;
                                    GlnkApplication.HAS_LOGIN = true;
                                    if (!activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }

                                }
                            });
                            break;
                        // Code 4 takes the code 1 path without the broadcast, activity clearing,
                        // empty-list check, alarm extras or back flag.
                        case "4":
                            Constants.loginFail = false;
                            Constants.isFailLogining = false;
                            try {
                                utils.deleteAll(DeviceInfo.class);
                                utils.saveAll(list1);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserInfo.saveLastSignflag("0", activity);
                                    if (remenber) {
                                        UserInfo.saveLastUser(userName, pw,
                                                activity);
                                        setGuide_no(activity);
                                    }
                                    Intent reintent = new Intent();
                                    reintent.setClass(activity, MainActivity.class);
                                    if (handler != null) {
                                        handler.sendEmptyMessage(3);
                                    }
                                    reintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferences preferences = activity
                                            .getSharedPreferences(
                                                    "first_pref",
                                                    Context.MODE_PRIVATE);
                                    preferences.edit().putBoolean("isFirstIn", false)
                                            .commit();
                                    Constants.isFirstIn = false;
                                    Constants.userName = userName;
                                    Constants.passWord = pw;
                                    GlnkApplication.HAS_LOGIN = true;
                                    if (!activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        activity.startActivity(reintent);
                                        activity.finish();
                                    }

                                }
                            });

                            break;

                        // Code 5 is code 4 without setGuide_no. The remembered credentials are
                        // still saved when remenber is true.
                        case "5":
                            Constants.loginFail = false;
                            Constants.isFailLogining = false;
                            try {
                                utils.deleteAll(DeviceInfo.class);
                                utils.saveAll(list1);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserInfo.saveLastSignflag("0",
                                            activity);
                                    if (remenber) {
                                        UserInfo.saveLastUser(userName, pw,
                                                activity);
                                    }
                                    Intent difftoken = new Intent();
                                    difftoken.setClass(activity, MainActivity.class);
                                    difftoken.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (handler != null) {
                                        handler.sendEmptyMessage(3);
                                    }

                                    SharedPreferences preferences = activity
                                            .getSharedPreferences(
                                                    "first_pref",
                                                    Context.MODE_PRIVATE);
                                    preferences.edit().putBoolean("isFirstIn", false)
                                            .commit();
                                    Constants.isFirstIn = false;
                                    Constants.userName = userName;
                                    Constants.passWord = pw;
                                    GlnkApplication.HAS_LOGIN = true;
                                    if (!activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        activity.startActivity(difftoken);
                                        activity.finish();
                                    }
                                }
                            });
                            break;
                        // Wrong password. The saved user is cleared and setGuide_yes puts
                        // isFirstIn back to true. LoginActivity opens only when the local class
                        // name equals the MainActivity string, which is the reverse of loginfast's
                        // test.
                        case "2":
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                    Constants.loginFail = true;
                                    Toast.makeText(activity, R.string.login_fail_psw_fail,
                                            Toast.LENGTH_SHORT).show();

                                    UserInfo.saveLastUser("", "", activity);
                                    setGuide_yes(activity);
                                    if (activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        Intent login_fail = new Intent();
                                        login_fail.setClass(activity, LoginActivity.class);
                                        UserInfo.saveLastSignflag("0", activity);
                                        if (remenber) {
                                            // The user name is passed to LoginActivity only for a
                                            // remembered login.
                                            login_fail.putExtra("username", userName);
                                        }

                                        login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(login_fail);
                                        activity.finish();
                                    }

                                }
                            });

                            break;
                        // Any other code: on the MainActivity name Constants.ifloginfail handles
                        // it. Elsewhere LoginActivity opens, and for a remembered login it
                        // receives the name and password as extras.
                        default:
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                    Constants.loginFail = true;
                                    Toast.makeText(activity, R.string.login_fail,
                                            Toast.LENGTH_SHORT).show();

                                    if (activity.getLocalClassName().equals(
                                            "com.pritevo.anycam.activity.main.MainActivity")) {
                                        Constants.ifloginfail(activity);
                                    } else {
                                        Intent login_fail = new Intent();
                                        login_fail.setClass(activity, LoginActivity.class);
                                        UserInfo.saveLastSignflag("0", activity);
                                        if (remenber) {
                                            login_fail.putExtra("username", userName);
                                            login_fail.putExtra("password", pw);
                                        }
                                        login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (!activity.getLocalClassName().equals(
                                                "com.pritevo.anycam.activity.main.MainActivity")) {
                                            activity.startActivity(login_fail);
                                            activity.finish();
                                        }
                                    }
                                }
                            });

                            break;
                    }
                }
            }
        }
    }

    /**
     * Registers userName with pw. After the reply is parsed it waits four seconds, sends message
     * 1, then on the UI thread reads the shared info: code 5 saves the credentials into UserInfo
     * and Constants and opens MainActivity, 4 reports an existing user, anything else a failure.
     */
    public static void userReg(String userName, String pw, final Activity activity,
            Handler handler) {
        String user_reg = generator.user_register(userName, pw);

        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER),
                user_reg);
        info = generator.response_base(returnString);
        try {
            // The four-second pause runs on the calling thread after parsing, so message 1 and the
            // result toast both arrive at least four seconds after the reply.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No code means no usable reply, shown as network_fail. Registration treats 5 as
                // success, where most calls here use 1.
                if (info.getErrCode() == null) {
                    Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    switch (info.getErrCode()) {
                        case "5":
                            Toast.makeText(activity, R.string.reg_success, Toast.LENGTH_SHORT)
                                    .show();
                            UserInfo.saveLastUser(userName, pw, activity);
                            Intent intent = new Intent();
                            intent.putExtra("username", userName);
                            intent.putExtra("password", pw);
                            intent.setClass(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Constants.userName = userName;
                            // Both Constants.userName and Constants.USER_NAME take the new name.
                            Constants.USER_NAME = userName;
                            Constants.passWord = pw;
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case "4":
                            Toast.makeText(activity, R.string.reg_user_exist, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            Toast.makeText(activity, R.string.reg_fail, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }

                }

            }
        });

    }

    /**
     * Loads the cloud plans for the current user and stores them. The request is ua plus a wtoken
     * time value, RC4-encrypted under RC4KEY and Base64-encoded. On re "1" the plans are saved and
     * the server's key pair is copied into Constants.
     */
    public static void getCloudRecordInfo() {
        JSONObject object = new JSONObject();

        try {
            object.put(JSON_WTOKEN, System.currentTimeMillis());
            object.put(JSON_UA, Constants.userName);
        } catch (JSONException e1) {
            // A JSONException from put is only printed. The request is then sent with whatever
            // keys were added.
            e1.printStackTrace();
        }
        String cloudInfos = null;
        HttpUtil httpUtil = HttpUtil.getInstance();
        cloudInfos = httpUtil.post(Constants.ServerURL
                        + Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
                new String(Base64
                        .encode(RC4Test.RC4(object.toString().getBytes(), RC4KEY))));
        // Reverses the request encoding: Base64 first, then RC4 with the same key. RC4 encryption
        // and decryption are the same operation.
        cloudInfos = new String(RC4Test.RC4(Base64.decode(cloudInfos.getBytes()), RC4KEY));
        try {
            JSONObject jsonObject = new JSONObject(cloudInfos);

            // optString returns "" for a missing re, so a reply without it counts as failure and
            // nothing is stored.
            if (jsonObject.optString("re").equals("1")) {

                saveIntoDb(jsonObject);

                // strPub and strScr go into Constants.publicKey and secKey only on success.
                // Otherwise the previous keys stay.
                Constants.publicKey = jsonObject.optString("strPub");
                Constants.secKey = jsonObject.optString("strScr");

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // The decrypted reply text is kept in Constants.stripObject whatever re was, even when the
        // JSON parse failed.
        Constants.stripObject = cloudInfos;

    }

    /**
     * Stores only the plan list. Device cloud records are stored by queryDeviceCloudStorageInfo
     * through saveCloudRecordDeviceInfo.
     */
    private static void saveIntoDb(JSONObject cloudInfos) {

        saveCloudCombos(cloudInfos);

    }

    /**
     * Upserts the device records parsed by getCloudRecordDeviceInfoList. Unlike the plan tables,
     * existing rows are not deleted first, and a null or empty result writes nothing.
     */
    private static void saveCloudRecordDeviceInfo(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp()
                .getApplicationContext(), GlnkApplication.upgradeListener);
        try {
            ArrayList<CloudRecordDevice> devices = generator
                    .getCloudRecordDeviceInfoList(jsonObject);
            if (devices != null && !devices.isEmpty()) {
                dbUtils.saveOrUpdateAll(devices);
            }
        } catch (DbException e) {

            e.printStackTrace();
        } finally {
            // The handle is closed in finally, so it is released on a DbException too.
            dbUtils.close();
        }

    }

    /**
     * Rebuilds the plan and rent tables from the stoservices array. Both tables are cleared only
     * when the array has at least one entry, so an empty array keeps the old rows. A missing array
     * is printed as a JSONException and an empty list is upserted.
     */
    public static void saveCloudCombos(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp()
                .getApplicationContext(), GlnkApplication.upgradeListener);
        try {
            ArrayList<CloudCombo> lst = new ArrayList<CloudCombo>();

            try {
                JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
                int n = jsonArray.length();
                if (n > 0) {
                    // Rents are cleared together with plans because each rent row is saved below
                    // under its plan.
                    dbUtils.deleteAll(CloudRentInfo.class);
                    dbUtils.deleteAll(CloudCombo.class);
                }

                for (int i = 0; i < n; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CloudCombo device = new CloudCombo();
                    device.setRid(object.optString("rid"));
                    device.setName(object.optString("name"));
                    device.setDmaxSize(object.optString("dmaxsize"));
                    device.setRecordDays(object.optString("recorddays"));
                    device.setDescription(object.optString("description"));

                    lst.add(device);

                    // The infos list is filled in parallel, but each rent row is written to the
                    // table directly with save as it is parsed.
                    ArrayList<CloudRentInfo> infos = new ArrayList<CloudRentInfo>();
                    try {
                        JSONArray jsonArray2 = object.getJSONArray("storents");
                        int z = jsonArray2.length();

                        for (int j = 0; j < z; j++) {
                            JSONObject object2 = jsonArray2.getJSONObject(j);
                            CloudRentInfo device2 = new CloudRentInfo();
                            device2.setRid(object2.optString("rid"));
                            device2.setName(object2.optString("name"));

                            device2.setStoragerid(object2.optString("storagerid"));
                            device2.setRent(object2.optString("rent"));
                            device2.setRenttype(object2.optString("renttype"));
                            device2.setDescription(object2.optString("description"));
                            infos.add(device2);
                            dbUtils.save(device2);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e1) {

                e1.printStackTrace();
            }
            // Plans are upserted after the loop, so their rent rows reach the table first. A
            // JSONException during the loop still stores the plans parsed before it.
            dbUtils.saveOrUpdateAll(lst);

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }

    }

    /**
     * Replaces the rent table with the list from getCloudRentInfos, saving row by row. A null or
     * empty result keeps the old rows, since the delete runs only when there is something to save.
     */
    public static void saveCloudRentInfos(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp()
                .getApplicationContext(), GlnkApplication.upgradeListener);
        try {
            ArrayList<CloudRentInfo> infos = generator
                    .getCloudRentInfos(jsonObject);
            if (infos != null && !infos.isEmpty()) {
                int n = infos.size();
                if (n > 0) {
                    dbUtils.deleteAll(CloudRentInfo.class);
                }
                for (int i = 0; i < n; i++) {
                    dbUtils.saveOrUpdate(infos.get(i));
                }
            }

        } catch (DbException e) {

            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    /**
     * Like getCloudRecordInfo but for one device, passed as devno, and it returns the plans
     * instead of storing them. Each plan gets its targettype and its rents through setRentInfos.
     * On re "6" the result holds one combo with rid xxx and no other fields. Other codes and
     * failures return an empty list.
     */
    public static ArrayList<CloudCombo> getCloudCombos(String devno) {

        ArrayList<CloudCombo> lst = new ArrayList<CloudCombo>();


        String cloudInfos = null;
        try {

            JSONObject request = new JSONObject();
            try {
                request.put(JSON_WTOKEN, System.currentTimeMillis());
                request.put(JSON_UA, Constants.userName);
                request.put("devno", devno);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpUtil httpUtil = HttpUtil.getInstance();

            // Same RC4KEY and Base64 wrapping and the same CLOUD_RECORD_INFO path as
            // getCloudRecordInfo. Only the devno key differs in the request.
            cloudInfos = httpUtil.post(Constants.ServerURL +
                            Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
                    new String(Base64.encode(RC4Test.RC4(request.toString().getBytes(),
                            RC4KEY))));
            cloudInfos = new String(RC4Test.RC4(Base64.decode(cloudInfos.getBytes()), RC4KEY));
            try {
                JSONObject jsonObject = new JSONObject(cloudInfos);

                String re = jsonObject.optString("re");

                if (re.equals("1")) {

                    // Only the public key is refreshed here. Constants.secKey is set by
                    // getCloudRecordInfo alone.
                    Constants.publicKey = jsonObject.optString("strPub");


                    JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
                    int n = jsonArray.length();
                    lst.ensureCapacity(n);

                    for (int i = 0; i < n; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CloudCombo device = new CloudCombo();
                        device.setRid(object.optString("rid"));
                        device.setName(object.optString("name"));
                        device.setDmaxSize(object.optString("dmaxsize"));
                        device.setRecordDays(object.optString("recorddays"));
                        device.setDescription(object.optString("description"));
                        device.setTargettype(object.optString("targettype"));

                        ArrayList<CloudRentInfo> infos = new ArrayList<CloudRentInfo>();
                        try {
                            // A plan without storents, or with a bad entry, gets the rents parsed
                            // so far, possibly none, because the catch is local to this plan.
                            JSONArray jsonArray2 = object
                                    .getJSONArray("storents");
                            int z = jsonArray2.length();
                            infos.ensureCapacity(z);

                            for (int j = 0; j < z; j++) {
                                JSONObject object2 = jsonArray2.getJSONObject(j);
                                CloudRentInfo device2 = new CloudRentInfo();
                                device2.setRid(object2.optString("rid"));
                                device2.setName(object2.optString("name"));

                                device2.setStoragerid(object2.optString("storagerid"));
                                device2.setRent(object2.optString("rent"));
                                device2.setRenttype(object2.optString("renttype"));
                                device2.setDescription(object2.optString("description"));
                                infos.add(device2);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        device.setRentInfos(infos);

                        lst.add(device);

                    }

                } else if (re.equals("6")) {
                    CloudCombo device = new CloudCombo();
                    device.setRid("xxx");
                    lst.add(device);

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        return lst;
    }

    /**
     * Asks for one device's cloud storage state with ua and devno. Only re "1" stores anything,
     * through saveCloudRecordDeviceInfo. Nothing is returned.
     */
    public static void queryDeviceCloudStorageInfo(String gid) {
        // create is given string arrays, so both values go into the JSON as strings.
        JSONObject queryJson = JsonGenerator.getInstance().create(
                new String[]{"ua", "devno"}, new String[]{Constants.userName,
                        gid});

        HttpUtil httpUtil = HttpUtil.getInstance();
        String result = httpUtil.post(Constants.ServerURL
                        + Constants.addrMap.get(Constants.QUERY_STORAGE),
                new String(Base64.encode(RC4Test.RC4(queryJson.toString().getBytes(),
                        RC4KEY))));
        // An empty reply is skipped before Base64 and RC4 decoding, and the stored records stay
        // unchanged.
        if (!result.equals("")) {
            result = new String(RC4Test.RC4(
                    Base64.decode(result.getBytes()), RC4KEY));

            try {
                JSONObject jsonObject = new JSONObject(result);

                String re = jsonObject.optString("re");

                if (re != null && !re.equals("")) {
                    if (re.equals("1")) {
                        saveCloudRecordDeviceInfo(jsonObject);
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * smartwifi 智能开关
     */
    public static void getSmartDevicelists(Context context, String userName) {

        // The request carries Constants.userName and goes to the SMART_INFO path.
        String getuserInfo = generator.user_info(Constants.userName);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.SMART_INFO),
                getuserInfo);

        // One fixed reply text with re "-7" is compared literally and skipped. Any other reply,
        // including other errors, is parsed and replaces the smart-device table and
        // Constants.smartDeviceList.
        if (!("{\"re\":\"-7\",\"msg\":\"\u8bf7\u6c42\u8d85\u65f6,\u8bf7\u68c0\u67e5\u7f51\u7edc\"}"
                .equals(returnString))) {
            List<SmartSwithWifiDevice> smartdevices = generator
                    .get_smartdevice_info(returnString);

            DbUtils utils = DbUtils.create(context.getApplicationContext(),
                    GlnkApplication.upgradeListener);
            try {
                // Delete then save replaces every stored smart device with the parsed list. A
                // DbException is printed, but Constants.smartDeviceList is still updated.
                utils.deleteAll(SmartSwithWifiDevice.class);
                utils.saveAll(smartdevices);
            } catch (DbException e) {
                e.printStackTrace();
            }
            Constants.smartDeviceList = smartdevices;

        }
    }

    // 猫眼情景联动相关接口.
    public static String getCameraScenelists(Context context, String[] keys,
            String[] values) {
        // keys and values are parallel arrays handed to gen_jsonobject_bykeys. The raw reply from
        // CAMERA_SCENE_INFO is returned unparsed.
        String getuserInfo = generator.gen_jsonobject_bykeys(keys,
                values);
        String result = httpUtil.post(Constants.ServerURL
                + Constants.addrMap.get(Constants.CAMERA_SCENE_INFO), getuserInfo);
        return result;
    }

    public static String getPostServerResponse(Context context, int url_index,
            String[] keys, String[] values) {
        // General form of the scene calls: url_index picks the path from Constants.addrMap, and
        // the reply text is returned as is.
        String jsonstr = generator.gen_jsonobject_bykeys(keys, values);
        String result = httpUtil.post(Constants.ServerURL
                + Constants.addrMap.get(url_index), jsonstr);
        return result;
    }

    public static String editCameraScene(Context context, String[] keys,
            String[] values) {
        // Same as getCameraScenelists but posts to the CAMERA_SCENE_EDIT path.
        String getuserInfo = generator.gen_jsonobject_bykeys(keys, values);
        String result = httpUtil.post(Constants.ServerURL
                        + Constants.addrMap.get(Constants.CAMERA_SCENE_EDIT),
                getuserInfo);
        return result;
    }

    public static void deleteSmartDevice(Activity activity, String userId,
            String gid) {
        // Removes a smart device. The reply is parsed with device_del_response like a camera
        // delete, and the toasts are made directly rather than through runOnUiThread, so the
        // calling thread needs a Looper.
        String devicedelete = generator.smart_device_del(userId, gid);
        returnString = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.SMART_DEL),
                devicedelete);
        info = generator.device_del_response(returnString);
        if (info.getErrCode() == null) {
            Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_SHORT).show();
        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            // Codes follow deviceedit's scheme: 1 success, 4 not found, 2 failure, anything else a
            // generic failure.
            switch (info.getErrCode()) {
                case "1":
                    Toast.makeText(activity, R.string.delete_device_success, Toast.LENGTH_SHORT)
                            .show();
                    MyThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                case "4":
                    Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case "2":
                    Toast.makeText(activity, R.string.delete_device_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    Toast.makeText(activity, R.string.delete_device_fail_other,
                                    Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public static void addSmartWifiDevice(final BaseActivity activity,
            String userid, String devno, String dev_name, String ipc_gid,
            String ipc_pwd, String adapter_pwd, String name) {
        // The request body is built on the calling thread and passed to the task as its only
        // parameter.
        String deviceadd = generator.device_add_smart_wifi(userid, devno,
                dev_name, ipc_gid, ipc_pwd, adapter_pwd, name);

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The post runs in doInBackground. Its reply is stored in the shared returnString
                // and also returned.
                returnString = httpUtil.post(
                                Constants.ServerURL + Constants.addrMap.get(Constants.SMART_ADD),
                                (String) params[0]);
                return returnString;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, so its toasts need no runOnUiThread. It
                // parses the shared returnString, not the parameter s.
                info = generator
                        .device_add_response(returnString);

                if (info.getErrCode() == null) {
                    Toast.makeText(activity, R.string.network_fail_try, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Logger.v("--errcode-->" + info.getErrCode());
                    switch (info.getErrCode()) {
                        // On code 1 the screen finishes and the smart device list is reloaded on
                        // the thread pool, so the table and Constants.smartDeviceList include the
                        // new device.
                        case "1":
                            activity.finish();
                            Toast.makeText(activity, R.string.add_device_success, Toast.LENGTH_SHORT)
                                    .show();
                            MyThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    getSmartDevicelists(
                                            activity.getApplicationContext(),
                                            Constants.userName);
                                }
                            });
                            break;
                        case "4":
                            Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "2":
                            Toast.makeText(activity, R.string.add_device_fail, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "6":
                            Toast.makeText(activity, R.string.already_add, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            Toast.makeText(activity, R.string.add_device_fail_other,
                                           Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }.execute(deviceadd);

    }

    /**
     * Asks for free cloud storage for gid with a request built by gen_jsonobject_bykeys, not
     * RC4-wrapped here. Returns "-1" for a blank reply, otherwise the re field. On "1" it
     * refreshes the device's storage records before returning.
     */
    public static String submitFreeTrialCloud(final String gid) {
        if (gid == null) {
            // A null gid is rejected up front with IllegalArgumentException, before any network
            // work.
            throw new IllegalArgumentException("gid cannot be null");
        }
        String[] keys = {JSON_UA, "devno"};
        String[] values = {Constants.userName, gid};
        String data = JsonGenerator.getInstance().gen_jsonobject_bykeys(keys, values);

        String url = Constants.ServerURL
                + Constants.addrMap.get(Constants.FREE_STORAGE);
        HttpUtil httpUtil = HttpUtil.getInstance();
        String result = httpUtil.post(url, data);
        // trim() makes a reply of only spaces count as blank. For example "  " returns "-1".
        if (result.trim().length() < 1) {
            result = "-1";
        } else {
            result = JsonGenerator.getInstance().getString(result,
                    "re");
            if (result.equals("1")) {
                // The records are refreshed synchronously, so the caller sees "1" only after
                // queryDeviceCloudStorageInfo finishes.
                queryDeviceCloudStorageInfo(gid);
            }
        }
        return result;
    }

    /**
     * Counts alarms for devId between starttime and endtime. The request, with numeric id, is
     * encoded by RC4_Base64_encode_decode and posted as bytes to the ALARM_COUNT path on
     * Constants.AlarmUrl. Returns the count field, or -1 when no usable reply arrives.
     */
    public static int getHistoryAlarmCount(int id, String devId, String starttime, String endtime, BaseActivity activity) {
        String[] keys = {"devId", "startTime", "endTime"};
        String[] values = {devId, starttime, endtime};
        JSONObject jsonObj = JsonGenerator.getInstance()
                .create(keys, values);
        try {
            // create takes string values, so id is added with put afterwards to stay a JSON
            // number.
            jsonObj.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();
        String jsonstr = encode.encode(jsonObj.toString());

        String url = Constants.AlarmUrl
                + Constants.addrMap.get(Constants.ALARM_COUNT);
        HttpUtil httpUtil = HttpUtil.getInstance();
        byte[] result = httpUtil.post(url, jsonstr.getBytes());
        // Replies shorter than 2 bytes are treated as empty. For example a one-byte reply returns
        // -1 without decoding.
        if (result.length < 2) {
            return -1;
        } else {
            jsonstr = encode.decode(new String(result));
            if (jsonstr.isEmpty()) {
                return -1;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonstr);
                // optInt returns 0 when count is absent. A parsed reply without it therefore reads
                // as zero alarms, not -1.
                return jsonObject.optInt("count");

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Pages through alarm records: startIndex and len, taken from limit, select the slice. Returns
     * null for a short, empty or unparsable reply. Otherwise it returns one AlarmInfo per
     * alarmInfoList entry with alarmId, devid and alarmTime.
     */
    public static ArrayList<AlarmInfo> getHistoryAlarmInfos(int id, String devId, String startTime, String endTime, int startIndex, int limit) {
        String[] keys = new String[3];
        keys[0] = "devId";
        keys[1] = "startTime";
        keys[2] = "endTime";
        String[] values = new String[3];
        values[0] = devId;
        values[1] = startTime;
        values[2] = endTime;
        JSONObject jsonObj = JsonGenerator.getInstance()
                .create(keys, values);
        try {
            jsonObj.put("id", id);
            jsonObj.put("startIndex", startIndex);
            jsonObj.put("len", limit);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();
        String jsonstr = encode.encode(jsonObj.toString());
        // Uses the shared httpUtil field and the same AlarmUrl-based addressing as
        // getHistoryAlarmCount, with the ALARM_INFO path.
        byte[] returnByte = httpUtil.post(Constants.AlarmUrl
                + Constants.addrMap.get(Constants.ALARM_INFO), jsonstr.getBytes());
        if (returnByte.length < 2) {
            return null;
        } else {
            jsonstr = encode.decode(new String(returnByte));
            if (jsonstr.isEmpty()) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonstr);
                jsonObj.getInt("id");

                // A reply without alarmInfoList throws JSONException, which is printed, and the
                // method returns null rather than an empty list.
                JSONArray jsonArray = jsonObject.getJSONArray("alarmInfoList");
                ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
                list.ensureCapacity(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    AlarmInfo alarm = new AlarmInfo();
                    JSONObject item = jsonArray.getJSONObject(i);
                    // optLong and optString give 0 and "" for missing fields, so each entry still
                    // produces an AlarmInfo.
                    alarm.setAlarmId(item.optLong("alarmId"));
                    alarm.setDevRid(item.optString("devid"));
                    alarm.setAlarmTime(item.optString("alarmTime"));
                    list.add(alarm);
                }
                return list;
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fetches the files of the given alarms. The reply's fileInfoList entries each hold a file
     * field that is a JSON array written as a string. One FileInfo is made per file, and each
     * copies its entry's alarmId, triggerType, channelNo, bucket and location.
     */
    public static ArrayList<FileInfo> getHistoryAlarmFiles(int id, ArrayList<Long> alarmIds) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            // The alarm ids are sent in list order as JSON numbers under alarmIdList.
            for (int i=0; i<alarmIds.size(); i++) {
                ja.put(alarmIds.get(i));
            }
            jsonObj.put("alarmIdList", ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();

        String jsonstr = encode.encode(jsonObj.toString());
        byte[] returnByte = httpUtil.post(Constants.AlarmUrl
                + Constants.addrMap.get(Constants.ALARM_FILE), jsonstr.getBytes());
        // A reply shorter than 2 bytes returns null, as in the other alarm calls.
        if (returnByte.length < 2) {
            return null;
        } else {
            jsonstr = encode.decode(new String(returnByte));

            try {
                Log.d("getAlarmFiles", jsonstr);
                JSONObject resultObject = new JSONObject(jsonstr);
                JSONArray jsonArray = resultObject.getJSONArray("fileInfoList");
                ArrayList<FileInfo> list = new ArrayList<FileInfo>();
                list.ensureCapacity(resultObject.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObjt = jsonArray.getJSONObject(i);
                    String files = itemObjt.optString("file");
                    // An empty file string means the entry has no files and adds nothing. For
                    // example an entry whose file holds two objects yields two FileInfo with the
                    // same alarmId.
                    JSONArray jsonfiles = files.isEmpty() ? null : new JSONArray(files);
                    if (jsonfiles != null) {
                        for (int j = 0; j < jsonfiles.length(); j++) {
                            FileInfo file = new FileInfo();
                            file.setAlarmId(itemObjt.optLong("alarmId"));
                            file.setTriggerType(itemObjt.optInt("triggerType"));
                            file.setChannelNo(itemObjt.optInt("channelNo"));
                            file.setBucket(itemObjt.optString("bucket"));
                            file.setLocation(itemObjt.optInt("location"));
                            JSONObject fileObj = jsonfiles.getJSONObject(j);
                            file.setFileName(fileObj.optString("fileName"));
                            file.setFileType(fileObj.optInt("fileType"));
                            list.add(file);
                        }
                    }
                }
                return list;
            } catch (JSONException e) {

                // Any JSONException, including a malformed file string in one entry, discards the
                // whole result and returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Encrypts the caller's JSON text with RC4KEY_ALARM as raw bytes without Base64, posts it to
     * the GET_CLOUD_URL path, and returns the decrypted reply text. The reply is not parsed here.
     */
    public static String getHistoryCloudPicUrl(String jsonobj) {
        byte[] sendData = RC4Test.RC4(jsonobj.getBytes(), RC4KEY_ALARM);

        byte [] returnByte = httpUtil.post(Constants.AlarmUrl
                + Constants.addrMap.get(Constants.GET_CLOUD_URL), sendData);

        // Fewer than 2 bytes back means no reply and gives null. Anything longer is decrypted with
        // the same key, since RC4 uses one operation both ways.
        if (returnByte.length < 2) {
            return null;
        } else {
            String jsonstr = new String(RC4Test.RC4(returnByte, RC4KEY_ALARM));
            return jsonstr;
        }
    }

}
