/*
 * Builds the encoded JSON requests sent to the server and parses its encoded replies. Each request
 * builder fills an org.json JSONObject and passes its text through the shared
 * RC4_Base64_encode_decode coder: encode for most requests, encode2 for alarm lists, and encode3
 * with a separate key for the version check. Response parsers decode the reply, read the result
 * code under "re" into a MessageInfo, and put parsed beans into its bean slots. The single
 * instance returned by getInstance keeps the token and phone type that login, logout and alarm
 * requests reuse. Parsing a login reply also updates application state and the cloud-record
 * database table.
 */
package com.pritevo.anycam.api.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.api.bean.AdList;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.InfoList;
import com.pritevo.anycam.api.bean.MediaList;
import com.pritevo.anycam.api.bean.MediaTypeList;
import com.pritevo.anycam.api.bean.MediaTypeList2;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.IRegisteredModle;
import com.pritevo.anycam.utils.PhoneInfoUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import share.login.UserInfo;

public class JsonGenerator {
    /**
     * Created on the first getInstance call and kept from then on, so the token field below is
     * shared by every caller.
     */
    private static JsonGenerator instance = null;

    /**
     * Shared coder for every message in this class: builders call encode or encode2 on the JSON
     * text, and parsers call decode or decode2 on the server reply before parsing it.
     */
    public static RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
    /**
     * Sent as "ptype" by registration, login and alarm requests; authReg and getRegisteredJson
     * take their ptype from elsewhere.
     */
    private String phoneType = "3";

    /**
     * Read from GlnkApplication.IMEI once, when the singleton is built. The login, third-party
     * login and logout2 builders replace it with getPhoneimei() if it is empty, and that
     * replacement stays for later requests.
     */
    private String token = GlnkApplication.IMEI;
    private String language = PhoneInfoUtils.getSystemLanuage();
    private static final String TAG = "JsonGenerator";

    private JsonGenerator() {
    }

    /**
     * Lazy creation on the first call; later calls return the same object and therefore the same
     * cached token.
     */
    public static JsonGenerator getInstance() {
        if (instance == null)
            instance = new JsonGenerator();
        return instance;
    }

    /**
     * 用户登录标志
     */
    public enum LoginFlag {
        /**
         * user_login and user_login_third send these as the "flag" value: LOGIN as "1", GETINFO as
         * "2" and RELOGIN as "3".
         */
        LOGIN, GETINFO, RELOGIN
    }

    /**
     * 用户分享媒体设备
     */
    public enum ShareDeciveType {
        /**
         * device_collect and device_disCollect send WechatShare as dtype "1" and Allshare as dtype
         * "2".
         */
        WechatShare, Allshare
    }

    /**
     * Decodes the reply and copies "re" into the error code. If the decoded text is not JSON or
     * has no "re", the exception is printed and the MessageInfo is returned with its error code
     * unset.
     */
    public MessageInfo response_upload_head(String jsonStr) {
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();
        try {
            info.setErrCode(new JSONObject(s).getString("re"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Builds the head image upload request; the extension is always sent as "jpg".
     *
     * @param username
     * @param filedata
     * @param fileext
     * @return
     */
    public String upload_head(String username, String filedata, String fileext) {
        // The fileext argument has no effect on the request. The file data goes into the JSON as
        // given, and the encoded text is also written to the verbose log.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", username);
            jsonObj.put("filedata", filedata);
            jsonObj.put("fileext", "jpg");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = encode_decode.encode(jsonObj.toString());
        Log.v("test", str);
        return str;

    }

    /**
     * Registration sends the cached token, a fixed plang of "1" and the class phone type, along
     * with the account name and password.
     */
    public String user_register(String userName, String password) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("up", password);
            jsonObj.put("token", token);
            jsonObj.put("plang", "1");
            jsonObj.put("ptype", phoneType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * stoken is read per user from GlnkApplication before the device token check, so it does not
     * depend on whether the token field gets refreshed.
     */
    public String user_login(String username, String password, LoginFlag flag, String plang) {
        String stoken = GlnkApplication.getLoginToken(username);
        if (TextUtils.isEmpty(token))
            token = GlnkApplication.getApp().getPhoneimei();
        JSONObject jsonObj = new JSONObject();
        // signflag "0" sets an account-password login apart from user_login_third, which sends
        // "1". ugps is always sent empty here.
        try {
            jsonObj.put("ua", username);
            jsonObj.put("up", password);
            jsonObj.put("token", token);
            jsonObj.put("plang", plang);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("stoken", stoken);
            jsonObj.put("ugps", "");
            jsonObj.put("signflag", "0");
            String mFlag = "1";
            // The switch rewrites the default "1"; for example, RELOGIN produces the request field
            // "flag":"3".
            switch (flag) {
                case LOGIN:
                    mFlag = "1";
                    break;
                case GETINFO:
                    mFlag = "2";
                    break;
                case RELOGIN:
                    mFlag = "3";
                    break;

            }
            jsonObj.put("flag", mFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    // 第三方登陆
    public String user_login_third(String username, UserInfo userInfo, LoginFlag flag,String plang,Context context) {
        // Only the username selects the stoken; the user's identity travels inside "userinfo"
        // instead of the "ua" and "up" fields used by the password login.
        if (TextUtils.isEmpty(token))
            token = GlnkApplication.getApp().getPhoneimei();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", token);
            jsonObj.put("plang", plang);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("stoken", GlnkApplication.getLoginToken(username));
            User user=new User();
            String userinfoStr;
            // With no fresh profile, the JSON text saved by the last third-party login is sent
            // again, so the first such login needs a non-null userInfo.
            if(userInfo==null){
                userinfoStr= com.pritevo.anycam.utils.UserInfo.getLastUserinfo(context);
            }else {
                user.setOpenid(username);
                // An icon of "/0" becomes null. Gson leaves null fields out by default, so
                // headimgurl is then missing from the serialized user.
                user.setHeadimgurl(userInfo.getUserIcon().equals("/0")?null:userInfo.getUserIcon());
                user.setNickname(userInfo.getUserName());
                // Only MALE maps to sex "1"; every other gender value, including an unknown one,
                // is sent as "2".
                user.setSex(userInfo.getUserGender().equals(UserInfo.Gender.MALE) ? "1" : "2");
                Gson gson = new Gson();
                userinfoStr = gson.toJson(user);
                // Saving here lets a later call with a null userInfo send the same profile again,
                // and keeps the nickname available elsewhere.
                com.pritevo.anycam.utils.UserInfo.saveLastUserinfo(userinfoStr,context);
                com.pritevo.anycam.utils.UserInfo.saveLastNickName(userInfo.getUserName(),context);
            }
            // userinfo is put as a JSON string, not a nested object, so the server gets the Gson
            // output as escaped text.
            jsonObj.put("userinfo",userinfoStr);
            jsonObj.put("signflag", "1");
            String mFlag = "1";
            switch (flag) {
                case LOGIN:
                    mFlag = "1";
                    break;
                case GETINFO:
                    mFlag = "2";
                    break;
                case RELOGIN:
                    mFlag = "3";
                    break;

            }
            jsonObj.put("flag", mFlag);
            jsonObj.put("ugps", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }


    /**
     * @param userName
     * @param deviceSN
     * @param deviceName
     * @param deviceUser
     * @param devicepasswd
     * @param gateWayFlag
     * @param pushFlag
     * @param gidtype
     * @return
     */
    public String device_add(
            String userName,
            String deviceSN,
            String deviceName,
            String deviceUser,
            String devicepasswd,
            String deviceChannlNum,
            String gateWayFlag,
            String pushFlag,
            String gidtype) {
        // Adds a device by its serial under "dev". Channel count, gateway flag, push flag and
        // gidtype are forwarded unchanged as strings.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceSN);
            jsonObj.put("dname", deviceName);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dpwd", devicepasswd);
            jsonObj.put("dchanums", deviceChannlNum);
            jsonObj.put("gwflag", gateWayFlag);
            jsonObj.put("pushflag", pushFlag);
            jsonObj.put("gidtype", gidtype);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encode_decode.encode(jsonObj.toString());


    }

    public String device_add_smart_wifi(
            String userName,
            String deviceSN,
            String deviceName,
            String deviceUser,
            String devicepasswd,
            String deviceType,
            String strSwitch
    ) {
        // Smart-switch add request. Its device type goes under "dtype" and its switch state under
        // the key "swtich", spelled as the server-side field is written here.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceSN);
            jsonObj.put("dname", deviceName);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dpwd", devicepasswd);
            jsonObj.put("dtype", deviceType);
            jsonObj.put("swtich", strSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String device_edit_smart_wifi(
            String userName,
            String deviceId,
            String deviceName,
            String deviceUser,
            String devicepasswd,
            String deviceType,
            String strSwitch) {
        // Same fields as device_add_smart_wifi, with the device id under "dev".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceId);
            jsonObj.put("dname", deviceName);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dpwd", devicepasswd);
            jsonObj.put("dtype", deviceType);
            jsonObj.put("swtich", strSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String device_delete_smart_wifi(
            String userName,
            String deviceId,
            String deviceName,
            String deviceUser,
            String devicepasswd,
            String deviceType,
            String strSwitch) {
        // Unlike the edit request, this one puts the device id under "devid".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("devid", deviceId);
            jsonObj.put("dname", deviceName);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dpwd", devicepasswd);
            jsonObj.put("dtype", deviceType);
            jsonObj.put("swtich", strSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String device_edit(
            String userName,
            String deviceId,
            String deviceName,
            String deviceUser,
            String devicepasswd,
            String deviceChanums,
            String pushFlag,
            String shareFlag,
            String talkFlag,
            String voiceFlag,
            String recFlag,
            String gatewayFlag) {
        // Field-by-field edit keyed by the device id "did". The user name is logged under the tag
        // "bb" before anything is put.
        JSONObject jsonObj = new JSONObject();
        try {
            Log.v("bb", userName);
            jsonObj.put("ua", userName);
            jsonObj.put("did", deviceId);
            jsonObj.put("dname", deviceName);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dpwd", devicepasswd);
            jsonObj.put("dchanums", deviceChanums);
            jsonObj.put("pushflag", pushFlag);
            jsonObj.put("shareflag", shareFlag);
            jsonObj.put("talkflag", talkFlag);
            jsonObj.put("voiceflag", voiceFlag);
            jsonObj.put("recflag", recFlag);
            jsonObj.put("gwflag", gatewayFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }
    public String device_edit(
            String userName,
            DeviceInfo device) {
        // Same request as the string overload, but it reads the flags from the DeviceInfo and adds
        // openflag, openkey and opendelay. user_login_response fills those three with optString,
        // so they may be empty strings.
        JSONObject jsonObj = new JSONObject();
        try {
            Log.v("bb", userName);
            jsonObj.put("ua", userName);
            jsonObj.put("did", device.getDid());
            jsonObj.put("dname", device.getDevname());
            jsonObj.put("duser", device.getDevuser());
            jsonObj.put("dpwd", device.getDevpwd());
            jsonObj.put("dchanums", device.getChanums());
            jsonObj.put("pushflag", device.getPushflag());
            jsonObj.put("shareflag", device.getShareflag());
            jsonObj.put("talkflag", device.getTalkflag());
            jsonObj.put("voiceflag", device.getVoiceflag());
            jsonObj.put("recflag", device.getRecflag());
            jsonObj.put("gwflag", device.getGwflag());
            jsonObj.put("openflag", device.getOpenflag());
            jsonObj.put("openkey", device.getOpenkey());

            jsonObj.put("opendelay", device.getOpenDelay());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }


    public String device_del(String username, String deviceSN, String deviceType) {
        // The camera delete keys the device by "devno" and sends the share or device type as
        // "dtype".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", username);
            jsonObj.put("devno", deviceSN);
            jsonObj.put("dtype", deviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 删除智能插座.
     * @param username
     * @param gid
     * @return
     */
    public String smart_device_del(String username, String gid) {
        // Only the user and the switch id under "devid" are sent; no device type is included.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", username);
            jsonObj.put("devid", gid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String device_collect(String userName, String deviceId, String deviceSN,
                                 ShareDeciveType type, String collectName) {
        // deviceId and the serial are both sent ("devid" and "dev"), along with the share channel
        // and the name to save the device under.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("devid", deviceId);
            jsonObj.put("dev", deviceSN);
            String mFlag = "1";
            switch (type) {
                case WechatShare:
                    mFlag = "1";
                    break;
                case Allshare:
                    mFlag = "2";
                    break;
            }

            jsonObj.put("dtype", mFlag);
            jsonObj.put("cname", collectName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String device_disCollect(String userName, String deviceId, String deviceSN,
                                    ShareDeciveType type) {
        // Mirror of device_collect without a collect name; the dtype mapping is the same.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("devid", deviceId);
            jsonObj.put("dev", deviceSN);
            String mFlag = "1";
            switch (type) {
                case WechatShare:
                    mFlag = "1";
                    break;
                case Allshare:
                    mFlag = "2";
                    break;
            }

            jsonObj.put("dtype", mFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String ask_for_share(
            String userName,
            String deviceSN,
            String deviceName,
            String devicedescription,
            String devicegps,
            String deviceplace,
            String devicecontact,
            String mediatypeid) {
        // Share request carrying the device description, GPS text, place, contact and media type
        // id under "devtid"; the deviceName argument is placed under "dtype".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceSN);
            jsonObj.put("dtype", deviceName);
            jsonObj.put("description", devicedescription);
            jsonObj.put("devgps", devicegps);
            jsonObj.put("devplace", deviceplace);
            jsonObj.put("contact", devicecontact);
            jsonObj.put("devtid", mediatypeid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String edit_sharedevice_info(
            String userName,
            String deviceSN,
            String deviceName,
            String devicedescription,
            String devicegps,
            String deviceplace,
            String devicecontact,
            String mediatypeid) {
        // Same field set as ask_for_share, with the name under "devname".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceSN);
            jsonObj.put("devname", deviceName);
            jsonObj.put("description", devicedescription);
            jsonObj.put("devgps", devicegps);
            jsonObj.put("devplace", deviceplace);
            jsonObj.put("contact", devicecontact);
            jsonObj.put("devtid", mediatypeid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String cancel_sharedevice(
            String userName,
            String deviceSN
    ) {
        // Cancelling needs only the user and the device serial.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("dev", deviceSN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String login_out_system(
            String userName) {
        // Logout with only the account name; the plain JSON is logged before encoding.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", "logoutStr:----------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }


    public String login_out_system2(
            String userName) {
        // Unlike login_out_system, this variant also sends the device token, refreshed from the
        // phone IMEI if empty.
        if (TextUtils.isEmpty(token))
            token = GlnkApplication.getApp().getPhoneimei();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", "logoutStr:----------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    public String firsttime_login() {
        // Reads GlnkApplication.IMEI directly rather than the cached token field, so a token
        // refreshed by the login builders is not used here.
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("token", GlnkApplication.IMEI);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String forgot_password_email(String email) {
        // The email address is sent under the same "ua" key that holds the account name in other
        // requests.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String forgot_password_securityQu(String ua) {
        // Looks up the security question for account ua; forgot_password_securityAn then sends the
        // answer for the same account.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", ua);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String forgot_password_securityAn(String ua, String securityAn) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", ua);
            jsonObj.put("securityAn", securityAn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String forgot_password_phone(String phone) {
        // Phone reset, also keyed by "ua"; forgetpawd_phone_response reads the "up" field from its
        // reply.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());


    }

    public String boolean_deviceshare_canceled(
            String deviceSN,
            String deviceUser,
            String devsharetype) {
        // Query keyed by device serial, device user and share type; no account name is sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("devno", deviceSN);
            jsonObj.put("duser", deviceUser);
            jsonObj.put("dtype", devsharetype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String is_online(String userName) {
        // Sends the account together with its stored login token, so the server can compare it
        // with the session it holds.
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("ua", userName);
            jsonObj.put("stoken", GlnkApplication.getLoginToken(userName));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * mediaType is sent as the "flag" value, and get_mediatype_response parses the reply.
     */
    public String media_type(String mediaType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("flag", mediaType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }


    /**
     * Requests media entries for type id tid; the reply is read by get_medialist_response.
     */
    public String media_list(String mediaId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tid", mediaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * The ad type also travels as "flag"; the reply is read by get_adlist_response.
     */
    public String adList(String adType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("flag", adType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Encodes an empty object "{}", because the info list request carries no parameters.
     */
    public String infoList() {
        JSONObject jsonObj = new JSONObject();
        return encode_decode.encode(jsonObj.toString());
    }

    public String publish_comment(String
                                          userName,
                                  String contentID,
                                  String commentContent,
                                  String commentType) {
        // commentType is sent under "ptype", the key that holds the phone type in login requests.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("contentid", contentID);
            jsonObj.put("content", commentContent);
            jsonObj.put("ptype", commentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String open_close_alarm(ArrayList<String> comid, ArrayList<String> devno,
                                   ArrayList<String> devname, ArrayList<String> flag) {
        // The header reuses the cached token with a fixed plang "1", and "pem" is sent empty.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", token);
            jsonObj.put("plang", "1");
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");

            JSONArray ja = new JSONArray();

            // The loop length comes from flag, so comid, devno and devname must each hold at least
            // flag.size() items. A shorter list throws inside the try, and the result is then
            // encoded without "dlist".
            for (int i = 0; i < flag.size(); i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("comid", comid.get(i));
                jsonObject.put("devno", devno.get(i));
                jsonObject.put("devname", devname.get(i));
                jsonObject.put("flag", flag.get(i));
                ja.put(jsonObject);
                // Each row is logged with its index prepended, e.g. "0{...}" for the first device.
                Log.v("test", i + jsonObject.toString());
            }

            Log.v("test", ja.toString());
            jsonObj.put("dlist", ja);

        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.v("test", jsonObj.toString());
        // Alarm lists use encode2 instead of encode, and openorclose_warning_response decodes the
        // reply with decode2.
        return encode_decode.encode2(jsonObj.toString());
    }

    public String patch_manual_alarm(
            JSONArray deviceJsonlist,
            String plang) {
        // The caller supplies the device list already built as a JSONArray; the header is the same
        // as in open_close_alarm except that plang is passed in.
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("token", token);
            jsonObj.put("plang", plang);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");
            jsonObj.put("dlist", deviceJsonlist);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode2(jsonObj.toString());
    }


    public String patch_manual_alarm(
            JSONArray deviceJsonlist, String defineToken,
            String plang) {
        // Same as the two-argument overload, but defineToken is also sent under "oldtiken". The
        // current cached token still goes under "token".
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("token", token);
            jsonObj.put("plang", plang);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");
            jsonObj.put("oldtiken", defineToken);
            jsonObj.put("dlist", deviceJsonlist);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode2(jsonObj.toString());
    }

    /**
     * Returns the "language" entry stored in the "share_file" preferences, or "2" when none has
     * been saved.
     */
    public String getLanguageType(Context context) {
        return context.getSharedPreferences("share_file", Context.MODE_PRIVATE)
                .getString("language", "2");
    }

    public String user_info(String userName) {
        // Requests the profile of one account; get_userInfo_response parses the result.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String camera_scene_info(String userName, String rid, String flag) {
        // Sends the record id as "srid" with a caller-chosen flag.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("srid", rid);
            jsonObj.put("flag", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Builds a request from parallel arrays. Null arrays or different lengths throw
     * IllegalArgumentException before any work is done; if one put fails, the loop stops and the
     * pairs already added are still encoded.
     */
    public String gen_jsonobject_bykeys(String[] keys, String[] values) {
        if (keys == null || values == null) {
            throw new IllegalArgumentException();
        }
        final int N = keys.length;
        if (N != values.length)
            throw new IllegalArgumentException();
        JSONObject jsonObj = new JSONObject();
        // For example, keys {"ua","flag"} with values {"bob","1"} give {"ua":"bob","flag":"1"}
        // before encoding.
        for (int i = 0; i < N; i++) {
            try {
                jsonObj.put(keys[i], values[i]);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        Log.v("contant", jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    public String modify_userinfo(
//ua
            String userName,
//userpwd0
            String formerPassword,
//userpwd
            String password,
            String bindingId,
            String nickname,
            String sex,
            String province,
            String city,
            String country,
            String headimageUrl) {
        // Profile update: userpwd0 carries the current password and userpwd the new one, and the
        // binding id goes under "openid".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("userpwd0", formerPassword);
            jsonObj.put("userpwd", password);
            jsonObj.put("openid", bindingId);
            jsonObj.put("nickname", nickname);
            jsonObj.put("sex", sex);
            jsonObj.put("province", province);
            jsonObj.put("city", city);
            jsonObj.put("country", country);
            jsonObj.put("headimgurl", headimageUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    // The version check is encoded with its own key.
    public String checkVerson(String appname, String appos, String buildtime) {
        // Encoded with a separate coder instance and an explicit key through encode3, not the
        // shared encode_decode, so the server must decode it with that key.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appname", appname);
            jsonObj.put("appos", appos);
            jsonObj.put("buildtime", buildtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", "--------->" + jsonObj.toString());
        return new RC4_Base64_encode_decode().encode3(jsonObj.toString(), "VERSION_CHECK_KEY_PLACEHOLDER");
    }

    public String authReg(String token, String plang, String ptype) {
        // The token parameter hides the field, so the caller's token is sent and the cached device
        // token is neither read nor changed.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", token);
            jsonObj.put("plang", plang);
            jsonObj.put("ptype", ptype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", "--------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    public String modify_userinfo(
            String userName,
            String formerPassword,
            String securityQu,
            String securityAn) {
        // Security-question overload of modify_userinfo: the current password must accompany the
        // new question and answer.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("userpwd0", formerPassword);
            jsonObj.put("securityQu", securityQu);
            jsonObj.put("securityAn", securityAn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());

    }

    // weChat share url
    public String WeChatShareUrl(String shareUrl) {
        // Wraps a share URL as {"url": shareUrl} and encodes it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("url", shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public String isRegisterPhone(String phone) {
        // Unlike most requests, the number is sent under "phone" rather than "ua".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    public MessageInfo response_base(String jsonStr) {
        // Generic result-code parser that also pretty-prints the decoded JSON through Logger. Only
        // JSONException is caught here, so any other failure reaches the caller.
        String s = encode_decode.decode(jsonStr);
        Logger.json(s);
        MessageInfo info = new MessageInfo();
        try {
            info.setErrCode(new JSONObject(s).getString("re"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Parses the login reply and stores parts of it outside the returned MessageInfo. Any
     * exception inside the outer try makes the whole method return null, unlike most parsers here,
     * which return a partly filled MessageInfo.
     */
    public MessageInfo user_login_response(String jsonStr) {
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();

        try {
            JSONObject jsonobj = new JSONObject(s);

            info.setErrCode(jsonobj.getString("re"));
            // optString yields an empty string when the server sends no "oldtoken".
            info.setOldClientToken(jsonobj.optString("oldtoken"));
            String s433type = getsonTarget(jsonobj, "stype");
            GlnkApplication.getApp().setTypes433(s433type);///save information of bindings and binded 433 equipments


            try {
                // The database step has its own try blocks, so a failure there is printed and
                // parsing of the device list continues. The finally block closes DbUtils even when
                // dropTable or saveAll fails.
                DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp().getApplicationContext(), GlnkApplication.upgradeListener);
                try {
                    ArrayList<CloudRecordDevice> devices = getCloudRecordDeviceInfoList(jsonobj);
                    // The table is dropped and rewritten only when the reply lists at least one
                    // cloud-record device; an empty or missing list keeps the previously cached
                    // rows.
                    if (devices != null && !devices.isEmpty()) {
                        dbUtils.dropTable(CloudRecordDevice.class);
                        dbUtils.saveAll(devices);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    dbUtils.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            Constants.list433s = getsonTarget(jsonobj, "slist");///save the binding equipments
            // getArrayTarget returns an empty array when "dlist" is missing, so the loop below
            // then runs zero times instead of throwing.
            JSONArray deviceArr = getArrayTarget(jsonobj, "dlist");

            // get_JsonObject never returns null; a missing "stodevlist" gives an empty object, and
            // every device below then gets status "-1".
            JSONObject cloudDevice = get_JsonObject(jsonobj, "stodevlist");

            List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();

            for (int i = 0; i < deviceArr.length(); i++) {
                DeviceInfo dinfo = new DeviceInfo();

                dinfo.setDid(deviceArr.getJSONObject(i).getString("did"));
                String gid=deviceArr.getJSONObject(i).getString("devno");
                dinfo.setDevno(gid);
                // cloud storage status of the device, "-1" when it has none
                if(cloudDevice != null) {
                    // The cloud list is keyed by the device number. For example,
                    // {"gid1":[{"status":"2"}]} gives device gid1 status "2"; a key that is
                    // present but has no status in its first entry gives "", because optString
                    // returns an empty string.
                    JSONArray cloudlist = cloudDevice.optJSONArray(gid);
                    if(cloudlist == null || cloudlist.optJSONObject(0) == null){
                        dinfo.setStatus("-1");
                    }else {
                        String status = cloudlist.optJSONObject(0).optString("status");
                        if(status != null){
                            dinfo.setStatus(status);
                        }else {
                            dinfo.setStatus("-1");
                        }
                    }
                }

                // These fields use getString, so a device entry missing any of them throws, and
                // the whole method returns null. The three open fields below use optString and may
                // be absent.
                dinfo.setDevname(deviceArr.getJSONObject(i).getString("devname"));
                dinfo.setDevuser(deviceArr.getJSONObject(i).getString("devuser"));
                dinfo.setDevpwd(deviceArr.getJSONObject(i).getString("devpwd"));
                dinfo.setChanums(deviceArr.getJSONObject(i).getString("chanums"));
                dinfo.setPushflag(deviceArr.getJSONObject(i).getString("pushflag"));
                dinfo.setShareflag(deviceArr.getJSONObject(i).getString("shareflag"));
                dinfo.setTalkflag(deviceArr.getJSONObject(i).getString("talkflag"));
                dinfo.setVoiceflag(deviceArr.getJSONObject(i).getString("voiceflag"));
                dinfo.setPubflag(deviceArr.getJSONObject(i).getString("pubflag"));
                dinfo.setRecflag(deviceArr.getJSONObject(i).getString("recflag"));
                dinfo.setComid(deviceArr.getJSONObject(i).getString("comid"));
                dinfo.setGwflag(deviceArr.getJSONObject(i).getString("gwflag"));
                dinfo.setOwnerflag(deviceArr.getJSONObject(i).getString("ownerflag"));
                dinfo.setGidtype(deviceArr.getJSONObject(i).getString("gidtype"));

                dinfo.setOpenflag(deviceArr.getJSONObject(i).optString("openflag"));
                dinfo.setOpenkey(deviceArr.getJSONObject(i).optString("openkey"));
                dinfo.setOpenDelay(deviceArr.getJSONObject(i).optString("opendelay"));

                infoList.add(dinfo);
            }

            // Only result codes "1" and "5" expose the device list. For example, "re":"3" returns
            // the MessageInfo with bean1 null, while the user bean is still filled.
            if ((info.getErrCode().equals("1")) || (info.getErrCode().equals("5")))
                info.setBean1(infoList);
            else
                info.setBean1(null);

            // Missing "uinfo" gives an empty object, so every user field becomes an empty string
            // instead of failing.
            JSONObject userInfo = get_JsonObject(jsonobj, "uinfo");

            User user = new User();
            user.setRid(getsonTarget(userInfo, "rid"));
            user.setUserId(getsonTarget(userInfo, "userid"));
            user.setUserpwd(getsonTarget(userInfo, "userpwd"));
            user.setOpenid(getsonTarget(userInfo, "openid"));
            user.setNickname(getsonTarget(userInfo, "nickname"));
            user.setSex(getsonTarget(userInfo, "sex"));
            user.setProvince(getsonTarget(userInfo, "province"));
            user.setCity(getsonTarget(userInfo, "city"));
            user.setCountry(getsonTarget(userInfo, "country"));
            user.setHeadimgurl(getsonTarget(userInfo, "headimgurl"));
            info.setBean2(user);


        } catch (Exception e) {
            info = null;
        }
        return info;
    }



    public MessageInfo user_login_third_response(String jsonStr) {

        // The third-party login reply has the same layout, so it goes through the full login
        // parse, including its database and application side effects.
        return user_login_response(jsonStr);
    }

    public MessageInfo device_add_response(String jsonStr) {
        // bean1 gets the new device id and bean2 its comid. getsonTarget turns a missing key into
        // "", so only undecodable or non-JSON text leaves the fields unset.
        String s = encode_decode.decode(jsonStr);

        MessageInfo info = new MessageInfo();
        try {
            JSONObject jsonObj = new JSONObject(s);
            info.setErrCode(getsonTarget(jsonObj, "re"));
            info.setBean1(getsonTarget(jsonObj, "devid"));
            info.setBean2(getsonTarget(jsonObj, "comid"));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return info;
    }

    public MessageInfo device_edit_response(String jsonStr) {
        // Shared result-code parser used by many response methods below. It logs the decoded text
        // and leaves the code unset if parsing fails.
        String s = encode_decode.decode(jsonStr);
        Log.v(TAG, "result=" + s);
        MessageInfo info = new MessageInfo();
        try {
            info.setErrCode(new JSONObject(s).getString("re"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public MessageInfo device_del_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo apply_sharedevice_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo edit_sharedevice_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo cancel_sharedevice_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo global_live_response(String jsonStr) {
        // Returns null without reading jsonStr, so callers must handle a null MessageInfo.
        return null;
    }

    public MessageInfo login_out_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo firsttime_login_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo forgetpawd_email_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    public MessageInfo forgetpawd_phone_response(String jsonStr) {
        // The error code is set before "up" is read, so a reply without "up" still returns its
        // result code, with bean1 unset.
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();
        try {
            JSONObject jsonObj;
            jsonObj = new JSONObject(s);
            info.setErrCode(jsonObj.getString("re"));
            info.setBean1(jsonObj.getString("up"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public MessageInfo boolean_cancelshare_response(String jsonStr) {
        return device_edit_response(jsonStr);

    }

    public MessageInfo boolean_online_response(String jsonStr) {
        return device_edit_response(jsonStr);
    }

    /**
     * bean2 gets the type with its "son" children as a MediaTypeList2, and bean1 gets the "vlist"
     * media entry. Values are set in order, so a failure partway, such as a missing "vlist", keeps
     * the code and bean2 but leaves bean1 unset.
     */
    public MessageInfo get_mediatype_response(String jsonStr) {
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();

        try {
            JSONObject jsonobj = new JSONObject(s);
            info.setErrCode(jsonobj.getString("re"));

            MediaTypeList mtypelist = new MediaTypeList();
            mtypelist.setParentid(jsonobj.getString("parentid"));
            mtypelist.setTypeid(jsonobj.getString("typeid"));
            mtypelist.setTypename(jsonobj.getString("typename"));
            mtypelist.setIcon(jsonobj.getString("icon"));

            JSONArray sonArr = jsonobj.getJSONArray("son");
            List<MediaTypeList> mtypelistList = new ArrayList<MediaTypeList>();
            for (int i = 0; i < sonArr.length(); i++) {
                MediaTypeList mtlist = new MediaTypeList();
                JSONObject sonObj = sonArr.getJSONObject(i);
                mtlist.setParentid(sonObj.getString("parentid"));
                mtlist.setTypeid(sonObj.getString("typeid"));
                mtlist.setTypename(sonObj.getString("typename"));
                mtlist.setIcon(sonObj.getString("icon"));
                mtypelistList.add(mtlist);
            }
            MediaTypeList2 mtlist2 = new MediaTypeList2();
            mtlist2.setmTlist(mtypelist);
            mtlist2.setList(mtypelistList);
            info.setBean2(mtlist2);
            JSONObject medialist = jsonobj.getJSONObject("vlist");
            MediaList mlistInfo = new MediaList();
            mlistInfo.setTypeid(medialist.getString("typeid"));
            mlistInfo.setRid(medialist.getString("rid"));
            // The device number is read from the key "denvo", and the description below from
            // "descripiton", as the reply spells them.
            mlistInfo.setDevno(medialist.getString("denvo"));
            mlistInfo.setDevname(medialist.getString("devname"));
            mlistInfo.setDevuser(medialist.getString("devuser"));
            mlistInfo.setDevpwd(medialist.getString("devpwd"));
            mlistInfo.setChanums(medialist.getString("chanums"));
            mlistInfo.setDevgps(medialist.getString("devgps"));
            mlistInfo.setDevplace(medialist.getString("devplace"));
            mlistInfo.setDescripiton(medialist.getString("descripiton"));
            mlistInfo.setActivities(medialist.getString("activities"));
            mlistInfo.setShowflag(medialist.getString("showflag"));
            mlistInfo.setImgurl(medialist.getString("imgurl"));
            mlistInfo.setContentid(medialist.getString("contentid"));
            info.setBean1(mlistInfo);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;

    }

    public MessageInfo get_medialist_response(String jsonStr) {
        // Same vlist mapping as in get_mediatype_response, without the type tree; any missing key
        // leaves bean1 unset while the result code stays set.
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();

        try {
            JSONObject jsonobj = new JSONObject(s);
            info.setErrCode(jsonobj.getString("re"));
            JSONObject medialist = jsonobj.getJSONObject("vlist");
            MediaList mlistInfo = new MediaList();
            mlistInfo.setTypeid(medialist.getString("typeid"));
            mlistInfo.setRid(medialist.getString("rid"));
            mlistInfo.setDevno(medialist.getString("denvo"));
            mlistInfo.setDevname(medialist.getString("devname"));
            mlistInfo.setDevuser(medialist.getString("devuser"));
            mlistInfo.setDevpwd(medialist.getString("devpwd"));
            mlistInfo.setChanums(medialist.getString("chanums"));
            mlistInfo.setDevgps(medialist.getString("devgps"));
            mlistInfo.setDevplace(medialist.getString("devplace"));
            mlistInfo.setDescripiton(medialist.getString("descripiton"));
            mlistInfo.setActivities(medialist.getString("activities"));
            mlistInfo.setShowflag(medialist.getString("showflag"));
            mlistInfo.setImgurl(medialist.getString("imgurl"));
            mlistInfo.setContentid(medialist.getString("contentid"));
            info.setBean1(mlistInfo);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;

    }

    public MessageInfo get_adlist_response(String jsonStr) {
        // "alist" is read as a single object, so one AdList goes into bean1; a missing field
        // leaves bean1 unset.
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();
        try {
            JSONObject jsonobj = new JSONObject(s);
            info.setErrCode(jsonobj.getString("re"));
            JSONObject adlist = jsonobj.getJSONObject("alist");
            AdList adlistInfo = new AdList();
            adlistInfo.setAdid(adlist.getString("adid"));
            adlistInfo.setTitle(adlist.getString("title"));
            adlistInfo.setContent(adlist.getString("content"));
            adlistInfo.setAdtype(adlist.getString("adtype"));
            adlistInfo.setAddtime(adlist.getString("addtime"));
            info.setBean1(adlistInfo);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;
    }

    public MessageInfo get_infolist_response(String jsonStr) {
        // Reads one "mlist" object into an InfoList in bean1, with the same all-or-nothing
        // handling of its fields.
        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();
        try {
            JSONObject jsonobj = new JSONObject(s);
            info.setErrCode(jsonobj.getString("re"));
            JSONObject mlist = jsonobj.getJSONObject("mlist");
            InfoList infolist = new InfoList();
            infolist.setMid(mlist.getString("mid"));
            infolist.setTitle(mlist.getString("title"));
            infolist.setContent(mlist.getString("content"));
            infolist.setContentid(mlist.getString("contentid"));
            infolist.setAddtime(mlist.getString("addtime"));
            info.setBean1(infolist);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return info;
    }

    /**
     * 删除报警信息.
     * @param gid
     * @return
     */
    public String delAlrmMsgByGid(String gid) {

        // Deletes alarm messages by device id, sent under "devId" and encoded with the shared
        // coder.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("devId", gid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("test", "--------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());

    }

    /**
     * 删除报警信息.
     * @param alarmId
     * @return
     */
    public String delAlrmMsgById(long alarmId) {

        // alarmId is put as a number, not a string, and the JSON text is returned as is without
        // passing through encode_decode.
        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("alarmId", alarmId);

        } catch (Exception e) {

            e.printStackTrace();

        }
        Log.v("test", "--------->" + jsonObj.toString());
        return jsonObj.toString();

    }

    public MessageInfo comment_response(String jsonStr) {

        return device_edit_response(jsonStr);
    }

    public MessageInfo openorclose_warning_response(String jsonStr) {

        // Pairs with the encode2 alarm requests, so the reply is decoded with decode2 before "re"
        // is read.
        String s = encode_decode.decode2(jsonStr);
        Log.v("test", "jsonStr:--->" + s);
        MessageInfo info = new MessageInfo();
        try {

            info.setErrCode(new JSONObject(s).getString("re"));

        } catch (Exception e) {
            e.printStackTrace();

        }
        return info;

    }

    /**
     * The error code uses optString here, so a missing "re" gives an empty code rather than
     * leaving it unset. The user goes into bean1, whereas user_login_response puts it in bean2.
     */
    public MessageInfo get_userInfo_response(String jsonStr) {

        String s = encode_decode.decode(jsonStr);
        MessageInfo info = new MessageInfo();
        try {

            JSONObject jsonobj = new JSONObject(s);
            info.setErrCode(jsonobj.optString("re"));

            JSONObject userInfo = get_JsonObject(jsonobj, "uinfo");

            User user = new User();
            user.setRid(userInfo.optString("rid"));
            user.setUserId(userInfo.optString("userid"));
            user.setUserpwd(userInfo.optString("userpwd"));
            user.setOpenid(getsonTarget(userInfo, "openid"));
            user.setNickname(getsonTarget(userInfo, "nickname"));
            user.setSex(getsonTarget(userInfo, "sex"));
            user.setProvince(getsonTarget(userInfo, "province"));
            user.setCity(getsonTarget(userInfo, "city"));
            user.setCountry(getsonTarget(userInfo, "country"));
            user.setHeadimgurl(getsonTarget(userInfo, "headimgurl"));
            info.setBean1(user);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return info;

    }

    public MessageInfo edit_userinfo_response(String jsonStr) {
        return device_edit_response(jsonStr);

    }

    public MessageInfo boolean_phoneregis_response(String jsonStr) {

        return device_edit_response(jsonStr);
    }

    /**
     * Returns "" when the key is missing, and also when jsonObject is null, because the resulting
     * exception is swallowed. Callers can rely on a non-null result.
     */
    public String getsonTarget(JSONObject jsonObject, String name) {

        String jsonStrs = "";

        try {

            jsonStrs = jsonObject.optString(name);

        } catch (Exception e) {
        }

        return jsonStrs;
    }

    /**
     * Returns an empty JSONArray when the key is missing, is not an array, or the object is null,
     * so callers can loop without a null check.
     */
    public JSONArray getArrayTarget(JSONObject jsonObject, String name) {

        JSONArray jsonStrs = new JSONArray();

        try {

            jsonStrs = jsonObject.getJSONArray(name);

        } catch (Exception e) {
        }
        return jsonStrs;
    }

    /**
     * Returns an empty JSONObject instead of null on any failure, which is why callers' null
     * checks on its result never take the null branch.
     */
    public JSONObject get_JsonObject(JSONObject jsonObject, String name) {

        JSONObject object = new JSONObject();

        try {

            object = jsonObject.getJSONObject(name);

        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Flattens "stodevlist", a map from device number to an array of records, into one list. Each
     * key is parsed separately: a value that is not an array is skipped, and a bad element keeps
     * the records read before it. The list is empty when the key is absent.
     */
    public ArrayList<CloudRecordDevice> getCloudRecordDeviceInfoList(JSONObject jsonObject) {

        ArrayList<CloudRecordDevice> lst = new ArrayList<CloudRecordDevice>();

        JSONObject firstObject = jsonObject.optJSONObject("stodevlist");
        if(firstObject != null) {
            Iterator<String> iterator = firstObject.keys();
            while (iterator.hasNext()) {
                try {
                    JSONArray jsonArray = firstObject.getJSONArray(iterator.next());
                    int n = jsonArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CloudRecordDevice device = new CloudRecordDevice();
                        device.setRid(object.optString("rid"));
                        device.setDevno(object.optString("devno"));
                        device.setStoragerid(object.optString("storagerid"));
                        device.setRentrid(object.optString("rentrid"));
                        device.setRegtime(object.optString("regtime"));
                        device.setExptimeString(object.optString("exptime"));
                        device.setDsize(object.optString("dsize"));
                        device.setStatus(object.optString("status"));
                        device.setOptype(object.optString("optype"));
                        device.setTargettype(object.optString("targettype"));
                        device.setStorageName(object.optString("storagename"));
                        device.setDays(object.optString("days"));
                        device.setMsgId(object.optString("msgid"));
                        lst.add(device);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return lst;
    }

    /**
     * Reads the "stoservices" array into CloudCombo items. If the array is missing, an empty list
     * comes back; a bad element stops the loop and keeps the items already added.
     */
    public ArrayList<CloudCombo> getCloudCombos(JSONObject jsonObject) {

        ArrayList<CloudCombo> lst = new ArrayList<CloudCombo>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
            int n = jsonArray.length();
            for(int i=0;i<n;i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                CloudCombo device = new CloudCombo();

                device.setRid(object.optString("rid"));
                device.setName(object.optString("name"));
                device.setDmaxSize(object.optString("dmaxsize"));
                device.setRecordDays(object.optString("recorddays"));
                device.setDescription(object.optString("description"));

                lst.add(device);
                // Each raw service object is also passed to returnCodeResolve.saveCloudRentInfos
                // right after its CloudCombo is added.
                returnCodeResolve.saveCloudRentInfos(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lst;
    }


    /**
     * Reads "storents" into CloudRentInfo items with the same failure handling as getCloudCombos,
     * but without the extra save call.
     */
    public ArrayList<CloudRentInfo> getCloudRentInfos(JSONObject jsonObject) {

        ArrayList<CloudRentInfo> lst = new ArrayList<CloudRentInfo>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("storents");
            int n = jsonArray.length();
            lst.ensureCapacity(n);
            for(int i=0;i<n;i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                CloudRentInfo device = new CloudRentInfo();

                device.setRid(object.optString("rid"));
                device.setName(object.optString("name"));
                device.setStoragerid(object.optString("storagerid"));
                device.setRent(object.optString("rent"));
                device.setRenttype(object.optString("renttype"));
                device.setDescription(object.optString("description"));

                lst.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lst;
    }


    // 解析 smartlist 中的智能开关设备
    public List<SmartSwithWifiDevice> get_smartdevice_info(String jsonStr){
        // Decodes the reply and reads "smartlist". A missing or JSON-null list returns an empty
        // list; a parse error keeps the devices read before it.
        List<SmartSwithWifiDevice> devices = new ArrayList<>();

        String s = encode_decode.decode(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if(!jsonObject.isNull("smartlist")) {
                JSONArray jsonArray = jsonObject.getJSONArray("smartlist");
                int N = jsonArray.length();
                for (int i = 0; i < N; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    SmartSwithWifiDevice device = new SmartSwithWifiDevice();
                    device.setDevname(object.optString("devname"));
                    device.setDid(object.optString("did"));
                    device.setDevno(object.optString("devno"));
                    device.setStrDtype(object.optString("dtype"));
                    device.setStrSwitch(object.optString("switch"));
                    // The reply's "duser" and "dpwd" keys fill the bean's device user and
                    // password.
                    device.setDevuser(object.optString("duser"));
                    device.setDevpwd(object.optString("dpwd"));

                    devices.add(device);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devices;
    }


    /**
     * 将两个数组组合为json对象
     * @param keys
     * @param values
     * @return JSONObject
     */
    public JSONObject create(String[] keys, String[] values) {
        // Returns null when either array is null and throws IllegalArgumentException on a length
        // mismatch. Unlike gen_jsonobject_bykeys, it returns the plain JSONObject without encoding
        // it.
        JSONObject json = null;
        if (keys != null && values != null) {

            if (keys.length != values.length) {
                throw new IllegalArgumentException("check keys and values length !");
            }

            json = new JSONObject();
            try {
                int len = keys.length;
                for (int i = 0; i < len; i++) {
                    json.put(keys[i], values[i]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return json;
    }

    /**
     * string类型转换成json
     * @param str String
     * @return JSONObject
     */
    public static JSONObject castStringToJson(String str) {
        // Static helper that returns null when the text is not valid JSON, after printing the
        // exception.
        JSONObject jo = null;
        try {
            jo = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;

    }

    /**
     * 获取指定value
     * @param jsonStr String
     * @param key String
     * @return String
     */
    public String getString(String jsonStr, String key) {


        // Returns null when decoding or parsing fails, and "" when the JSON is valid but has no
        // such key, so callers can tell the two cases apart.
        String s = encode_decode.decode(jsonStr);
        String info = null;
        try {

            JSONObject jsonObj = new JSONObject(s);
            info = jsonObj.optString(key);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return info;
    }


    /**
     * 得到解密的字符串
     * @param raw String
     * @return String
     */
    public String getDecodeString(String raw)
    {
        // Exposes the shared coder's decode, for callers that need the plain reply text, such as
        // decodeArroundDevices, which expects already decoded JSON.
        return encode_decode.decode(raw);
    }

    /**
     * 获取验证码Json
     * @param model IRegistCodeModel
     * @return String
     */
    public String getVerifyCodeJson(IRegistCodeModel model) {


        // The verify-code value is sent as a string through String.valueOf; null is returned only
        // if building the JSON throws.
        String s = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ua" ,model.getUserName());
            jsonObject.put("plang", model.getLanguageType());
            jsonObject.put("flag", String.valueOf(model.getVerifyCode()));
            s = encode_decode.encode(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * 获取注册api Json
     * @param model IRegisteredModle
     * @return String
     */
    public String getRegisteredJson(IRegisteredModle model) {
        // All registration fields come from the model, including its own token and phone type
        // rather than this class's cached values; null is returned if building the JSON fails.
        String s = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ua", model.getUser());
            jsonObject.put("up", model.getPwd());
            jsonObject.put("token", model.getToken());
            jsonObject.put("ptype", model.getPhoneType());
            jsonObject.put("plang", model.getlanguageType());
            jsonObject.put("securityQu",model.getSecurityQu());
            jsonObject.put("securityAn", model.getSecurityAn());
            s = encode_decode.encode(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    public String getAroundJSONData(){
        // Sends a fixed type id "9999"; null is returned only if the put fails.
        String s = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tid","9999");
            s = encode_decode.encode(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Parses text that must already be plain JSON, because no decode step runs here. It returns
     * null, not an empty list, when "vlist" is missing or empty, and a bad element returns the
     * devices added before it.
     */
    public ArrayList<AroundDeviceInfo> decodeArroundDevices(String result){
        ArrayList<AroundDeviceInfo> deviceInfos = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("vlist");
            if(jsonArray != null && jsonArray.length() > 0){

                deviceInfos = new ArrayList<AroundDeviceInfo>();
                deviceInfos.ensureCapacity(jsonArray.length());
                for(int i=0,len = jsonArray.length();i<len;i++){
                    AroundDeviceInfo device = new AroundDeviceInfo();
                    // The outer jsonObject variable is reused for each array element after "vlist"
                    // has been read from it.
                    jsonObject = jsonArray.getJSONObject(i);
                    device.setTypeId(jsonObject.optString("typeid"));
                    device.setRid(jsonObject.optString("rid"));
                    device.setDevno(jsonObject.optString("devno"));
                    device.setDevname(jsonObject.optString("devname"));
                    device.setDevuser(jsonObject.optString("devuser"));
                    device.setDevpwd(jsonObject.optString("devpwd"));
                    device.setChanums(jsonObject.optString("chanums"));
                    device.setDevgps(jsonObject.optString("devgps"));
                    device.setDevPlace(jsonObject.optString("devplace"));
                    device.setActivities(jsonObject.optString("activities"));
                    device.setShowFlag(jsonObject.optString("showflag"));
                    device.setImgUrl(jsonObject.optString("imgurl"));
                    device.setContentid(jsonObject.optString("contentid"));
                    deviceInfos.add(device);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfos;
    }

}
