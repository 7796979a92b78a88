/*
 * Lets the user change either a device's login password or its unlock password, chosen by the int
 * extra "modify", where 1 selects the unlock password. config validates the three fields, arms a
 * 50-second timeout and opens a GlnkChannel to the device. Once MySettingDataSource sees
 * authorization, it sends either an unlock-password request of type 477, or asks the handler to
 * send a login-password request of type 449. Device replies arrive in onIOCtrl and become handler
 * messages, so most dialog, toast and finish work runs in MyHandler. A confirmed login-password
 * change is then saved to the local database or to the server, and the matching
 * Constants.listServer entry is updated.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean._TLV_V_RenewUserPwdRequest;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDRequest;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDResponse;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改设备登录密码或者开锁密码
 */
public class LockPasswordUpActivity extends Activity{

	
	//修改开锁密码
	public static final int CODE_CHG_LOCK_PWD=0x09;
	/**
	 * Value 10, which MyHandler handles as the case that shows the unlock result and then
	 * continues with case 5.
	 */
	public static final int CODE_RESULT_LOCK_PWD=0x0a;
 	
	private String TAG="LockPasswordUpActivity";
    /**
     * 0x1c1 is 449; onIOCtrl treats IO control type 450 as the device's success reply to this
     * request.
     */
    private static final int TLV_T_RENEW_PASSWORD_REQ = 0x1c1;//修改用户的密码 请求
 	/**
 	 * Delay in milliseconds (50 s) for the timeout message 2 that config posts; replies and error
 	 * cases remove it before it fires.
 	 */
 	private static final int OVER_TIME=50000;
 	
 	private EditText oldPass_ET, newPass_ET, configPass_ET;
     private TitleBarView titleBarView;

 	private DeviceInfo deviceInfo;
    private String gid;
 	private GlnkChannel settingChannel;
 	/**
 	 * Created during field initialization, so it dispatches on the looper of the thread building
 	 * the activity, which is the main thread.
 	 */
 	private Handler handler=new MyHandler(this);
 	
 	
 	//修改登录密码
 	public static final int CODE_CHG_PWD=0x08;
    /**
     * Receives the callbacks of settingChannel; connectTo replaces both together.
     */
    private MySettingDataSource settingSource;

 	/**
 	 * Set from the "modify" extra: 1 means unlock password, and any other value, including the
 	 * default -1, means login password.
 	 */
 	int type=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.lockpassword);
    	// The Glnk SDK is initialized before config can create any GlnkChannel.
    	SDKinitUtil.initGlnkSDK();
    	initView();
    	initData();
    }

	
/**
 * 下面是单独的从服务器获取数据的方法
 */
    
 // 请求编辑设备信息的方法
 	private void editToSerer() {
 		// The new password field is read as the open key; on server success it is copied into the
 		// cached device entry.
 		final String openKey=newPass_ET.getText().toString().trim();
 		DeviceInfo dev=deviceInfo.clone();
 		dev.setOpenkey(openKey);
 		String deviceedit = JsonGenerator.getInstance().device_edit(
 				Constants.userName, deviceInfo);
 		Log.v(TAG, "run");
 		AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
 			protected void onPreExecute() {
 				DialogUtil.instance().showLoadingDialog(
 						LockPasswordUpActivity.this, "");
 			};

 			@Override
 			protected String doInBackground(String... params) {
 				String returnString = HttpUtil.getInstance().post(params[0],
 						params[1]);
 				return returnString;
 			}

 			@Override
 			protected void onPostExecute(String result) {
 				DialogUtil.dismissDialog();
 				MessageInfo info = JsonGenerator.getInstance()
 						.device_edit_response(result);
 				handler.sendEmptyMessage(1);
 				// A null error code is shown as a network failure; "1" means success, "2" and "4"
 				// have their own messages, and any other code falls to the default.
 				if(info.getErrCode()==null){
 					Toast.makeText(LockPasswordUpActivity.this,
							R.string.network_fail, Toast.LENGTH_SHORT).show();
 				}else{	
 				switch (info.getErrCode()) {
 				case "1":
 					Toast.makeText(LockPasswordUpActivity.this,
 							R.string.edit_device_success, Toast.LENGTH_LONG)
 							.show();
 					// Keeps the cached Constants.listServer entry for gid in step with the server
 					// before the screen closes.
 					List<DeviceInfo> devicelist = Constants.listServer;
 					for (DeviceInfo device : devicelist) {
 						if (device.getDevno().equals(gid)) {
 							device.setOpenkey(openKey);
 						}
 					}
 					finish();

 					break;
 				case "2":
 					Toast.makeText(LockPasswordUpActivity.this,
 		 					R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
 					break;
 				case "4":
 					Toast.makeText(LockPasswordUpActivity.this,
 		 					R.string.device_not_exist, Toast.LENGTH_SHORT).show();
 					break;
 				default:
 					Toast.makeText(LockPasswordUpActivity.this,
 							R.string.edit_device_fail_other, Toast.LENGTH_SHORT).show();
 					break;
 				}}
 			}
 		};
 		asyncTask.execute(Constants.ServerURL
 				+ Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);
 	}
 	/**
 	 * Returns true only for non-empty input containing at least one character from the class,
 	 * which holds ASCII and full-width punctuation; for example "abc#1" gives true, while "abc123"
 	 * and "a_b-c" give false, since underscore and ASCII hyphen are not in the class.
 	 */
 	public static boolean isMatches(String mobiles) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";     
        
		boolean result = false;
		if (TextUtils.isEmpty(mobiles))
			result=false;
		else
		{
		    Pattern p = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
		    Matcher m = p.matcher(mobiles);
			result= m.find();
		}
		return result;
	}


    private void initView(){
    	oldPass_ET=(EditText) findViewById(R.id.set_oldpass);
    	newPass_ET=(EditText) findViewById(R.id.set_newpass);
    	configPass_ET=(EditText) findViewById(R.id.set_newpass_confirm);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setRightText(getString(R.string.save_));
        // The right "save" action runs config; the left action closes the screen without changes.
        titleBarView.setTitleBarClickListener(new TitleBarHandler(){
            @Override
            public void ClickRight() {
                config();
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        
    }

    private void initData(){
        // The device comes either as a Parcelable extra or, failing that, is looked up by the
        // "gid" extra in the cached server list.
        deviceInfo = getIntent().getParcelableExtra("device");
        if (deviceInfo == null) {
            gid = getIntent().getStringExtra("gid");
            // This title is replaced below by the type-based title, so it only shows if later code
            // throws.
            titleBarView.setTitle(gid);
            List<DeviceInfo> devicelist = Constants.listServer;
            // If several entries share the gid, the last one wins; if none match, deviceInfo stays
            // null and config stops after validation without connecting.
            for (DeviceInfo device : devicelist) {
                if (device.getDevno().equals(gid)) {
                    deviceInfo = device;
                }
            }

        }else{
            gid = deviceInfo.getDevno();
        }
        type = getIntent().getIntExtra("modify", -1);
        if(type==1){
        	titleBarView.setTitle(R.string.title_chg_unlockpassword);//门铃修改锁密码

        }else{
        	titleBarView.setTitle(R.string.modify_devicepassword);//设备登录密码

        }
 
    }

    /**
     * Checks run in order and stop at the first failure: old password empty, forbidden characters
     * in the new one, new one empty, confirmation mismatch, then length.
     */
    public void config(){
        String oldPass = oldPass_ET.getText().toString();
        String newPass = newPass_ET.getText().toString();
        String newPass_confirm = configPass_ET.getText().toString();
        if (oldPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.oldpass_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if(isMatches(newPass.trim())){
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_error), Toast.LENGTH_SHORT).show();
            return;
        }else if (newPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (!newPass.equals(newPass_confirm)) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_diff), Toast.LENGTH_SHORT)
                    .show();
            return;
        }else if(oldPass.length()>12||newPass.length()>12){
        	  Toast.makeText(getApplicationContext(),
                      getResources().getText(R.string.devicepswlength16), Toast.LENGTH_SHORT)
                      .show();
        	  return;
        }
        if (deviceInfo != null) {
            // The timeout must be posted before connecting so that any callback which removes
            // message 2 finds it already queued.
            handler.sendEmptyMessageDelayed(2,OVER_TIME);
            DialogUtil.instance().showLoadingDialog(this,getString(R.string.config_device_ing));//设置设备中
        	 // For the login password the old one is the channel credential: a wrong old password
        	 // shows up as an onDisconnected error. The unlock password travels in request 477.
        	 connectTo(gid, deviceInfo.getDevuser(), type == 1 ? deviceInfo.getDevpwd() : oldPass);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class MySettingDataSource extends DataSourceListener2{
    	
        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            // -20 leads to the wrong-password dialog, which keeps the screen open; any other code
            // leads to the status dialog, which closes it.
            if(errcode==-20){
               handler.sendEmptyMessage(20);
            }else{
               handler.sendEmptyMessage(21);
            }
        }

        @Override
        public void onPermision(int errcode) {
        }

        public void onRecvDevRecVersion(int recordtype, int version) {
        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            // Only result 1 starts a request; any other result sends nothing, and the pending
            // timeout message ends the attempt.
            if (result == 1) {
            	if(LockPasswordUpActivity.this.type==1){
            		  _GLNK_V_RenewUnlockPWDRequest lock=new _GLNK_V_RenewUnlockPWDRequest();
                      lock.setOldpwd(oldPass_ET.getText().toString());
                      lock.setNewpwd(newPass_ET.getText().toString());
                      // The old and new unlock passwords are serialized into the request; the
                      // reply comes back as type 478.
                      settingChannel.sendData(477, lock.serialize());
                      
            	}else{//普通设备的修改以前的方式
            	// Message 8 makes MyHandler build and send the login-password request over the
            	// same channel.
            	handler.sendEmptyMessage(CODE_CHG_PWD); // 修改登录密码
            	}

            }
        }
        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            Log.v(TAG, "type="+type);
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            Log.v(TAG, "sucessfun="+type);
            // The 450 reply needs no payload parsing; message 5 saves the new password.
            if(type ==450){//修改用户名和设备密码

            	handler.sendEmptyMessage(5);
            	
            } else if(type==478){//修改开锁密码的回复
            	final _GLNK_V_RenewUnlockPWDResponse response=new _GLNK_V_RenewUnlockPWDResponse();
            	response.deserilize(data);
            	// The result is shown through runOnUiThread rather than the handler, and the
            	// screen closes on success or failure alike.
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Cancels the 50-second timeout so that it cannot report a failure after
						// this result.
						handler.removeMessages(2);
						DialogUtil.dismissDialog();
	            		Toast.makeText(LockPasswordUpActivity.this, response.result==1?R.string.result_chg_unlock_suc:R.string.result_chg_unlock_failed, Toast.LENGTH_SHORT).show();
	            	    finish();
					}
				});
            	
            	
            }
        }
    }

    private void showToast(String content){
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
    /**
     * Any earlier channel is stopped first, so at most one channel and data source are active; the
     * credentials given here are what the device checks before onAuthorized.
     */
    private void connectTo(String gid, String user, String passwd) {
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
        settingChannel.start();
    }


    /**
     * Stops and then releases the channel, then clears the field so repeated calls do nothing. It
     * is called before each new connection, on timeout, on success and from onDestroy.
     */
    private void stop() {
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }
    private void updateForLocal() {
        DbUtils utils = DbUtils.create(getApplicationContext());
        try {
                // The in-memory deviceInfo is changed first so that the update of the devpwd
                // column writes the new value.
                deviceInfo.setDevpwd(newPass_ET.getText().toString());
                utils.update(deviceInfo, "devpwd");
                // Message 3 is queued on the same handler that runs this method, so it is handled
                // only after the list update below finishes.
                handler.sendEmptyMessage(3);
                List<DeviceInfo> devicelist = Constants.listServer;
                for (DeviceInfo device : devicelist) {
                    if (device.getDevno().equals(gid)) {
                        device.setDevuser(deviceInfo.getDevuser());
                        if(type==1){
                        	  device.setOpenkey(newPass_ET.getText().toString());
                        }else{
                        device.setDevpwd(newPass_ET.getText().toString());
                        }
                    }
                }
        } catch (DbException e) {
            // On a database error message 3 is never sent, so the loading dialog stays until the
            // timeout message reports failure.
            e.printStackTrace();
        } finally {
            utils.close();
        }

    }

    private void updateForService() {
        // The edit request carries the current device fields with only the password replaced by
        // the new one.
        String deviceedit = JsonGenerator.getInstance().device_edit(Constants.userName, deviceInfo.getDid(),
                deviceInfo.getDevname(), deviceInfo.getDevuser(),
                newPass_ET.getText().toString(), deviceInfo.getChanums(),
                deviceInfo.getPushflag(), deviceInfo.getShareflag(),
                deviceInfo.getTalkflag(), deviceInfo.getVoiceflag(), deviceInfo.getRecflag(),deviceInfo.getGwflag());
        // Posts the JSON to the server's device-edit address; the reply is parsed on the main
        // thread in onPostExecute.
        com.stripe.android.compat.AsyncTask<String, Integer, String> asyncTask = new com.stripe.android.compat.AsyncTask<String, Integer, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
            };

            @Override
            protected String doInBackground(String... params) {
                String returnString = HttpUtil.getInstance().post(params[0], params[1]);
                return returnString;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                MessageInfo info = JsonGenerator.getInstance().device_edit_response(s);
                Log.v(TAG, "code="+info.getErrCode());
                // The constant-first comparison turns a null error code into failure (message 4)
                // instead of an exception.
                if ("1".equals(info.getErrCode())) {
                    List<DeviceInfo> devicelist = Constants.listServer;
                    for (DeviceInfo device : devicelist) {
                        if (device.getDevno().equals(gid)) {
                            device.setDevuser(deviceInfo.getDevuser());
                            if(type==1){
                            	  device.setOpenkey(newPass_ET.getText().toString());
                            }else{
                            device.setDevpwd(newPass_ET.getText().toString());
                            }
                        }
                    }
                    handler.sendEmptyMessage(3);

                } else{
                    handler.sendEmptyMessage(4);
                }
            }
        };
        asyncTask.execute(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);

    }
    
    private class MyHandler extends Handler{
        private LockPasswordUpActivity activity;


        public MyHandler(LockPasswordUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strjson;
            switch (msg.what) {
                // Timeout: the device did not answer in time, so the channel is released and
                // failure is reported.
                case 2:
                    DialogUtil.dismissDialog();
                    activity.handler.removeMessages(2);
                    activity.stop();
                    activity.showToast(activity.getString(R.string.modify_password_fail));
                    break;
                // Sets RESULT_OK for the caller, then clears the timeout and releases the channel.
                case 3:
                	 LockPasswordUpActivity.this.setResult(RESULT_OK);
                    activity.showToast(activity.getString(R.string.modify_password_success));
                    DialogUtil.dismissDialog();
                    activity.finish();
                    removeMessages(2);
                    activity.stop();
                    break;
                // Reports a failed server or database save; the screen stays open so the user can
                // retry.
                case 4:
                    activity.showToast(activity.getString(R.string.modify_password_fail));
                    DialogUtil.dismissDialog();
                    removeMessages(2);
                    
                    break;
                // For the unlock password the screen just closes; a login password is saved
                // locally when Constants.NoLogin is set, otherwise on the server.
                case 5://5修改设备名和密码成功
                	//更新到本地或者服务器数据库
                	if(type==1){
                		activity.finish();
                	}else{
                	  if (Constants.NoLogin) {
                          activity.updateForLocal();
                      } else {
                          activity.updateForService();
                      }
                	}
                  break;
                case 8:
                	strjson= _TLV_V_RenewUserPwdRequest.packetData(deviceInfo.getDevuser(), oldPass_ET.getText().toString(),
                            newPass_ET.getText().toString());
                	 // The JSON string is sent with a trailing NUL byte added to its bytes.
                	 int resultCode=settingChannel.sendData(TLV_T_RENEW_PASSWORD_REQ, (strjson + "\0").getBytes());
                	 Log.v(TAG, "resultCode="+resultCode);
                	break;
                // Shows the unlock result from arg1 (1 means success), then reuses case 5 to
                // finish.
                case 10:
                	Toast.makeText(LockPasswordUpActivity.this, msg.arg1==1?R.string.result_chg_unlock_suc:R.string.result_chg_unlock_failed, Toast.LENGTH_SHORT).show();
                	sendEmptyMessage(5);
                    break;
                // The wrong-password case clears the old password field and keeps the screen open
                // for another try.
                case 20:
                    removeMessages(2);
                    oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dUtils=new DialogAllCueUtils(LockPasswordUpActivity.this,
                    		LockPasswordUpActivity.this.getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {
						
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
							
						}
					});
                    dUtils.setContentTextCenter();
                    dUtils.setCancelable(false);
                    dUtils.setCanceledOnTouchOutside(false);
                    dUtils.showDialog();
                    break;
                // Any other disconnect shows a status dialog that closes the activity once
                // confirmed.
                case 21:
                    removeMessages(2);
                    oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(
                    		LockPasswordUpActivity.this,
                    		LockPasswordUpActivity.this.getString(R.string.status_zero),
                            new DialogAllCueUtils.onSureListener() {

                                @Override
                                public void showDialogSure(Dialog dialog) {
                                    dialog.dismiss();
                                    LockPasswordUpActivity.this.finish();
                                }
                            });
                    dialogAllCueUtils.setContentTextCenter();
                    dialogAllCueUtils.setCancelable(false);
                    dialogAllCueUtils.setCanceledOnTouchOutside(false);
                    dialogAllCueUtils.showDialog();
                    break;
                default:
                    break;
            }
        }

    }
}
