/*
 * Turns pushed alarms from the LTAliMessageReceiver base into either a forced logout or a saved
 * and displayed alarm message. onLTAliNotification and onLTAliMessage both log the alarm, keep it
 * in meaasge and pass its original info string to showNotification; the remaining callbacks do
 * nothing. showNotification runs only while Constants.isLoginUp is false and picks a path from the
 * string's shape. A "{...}" block carries a code, while bracketed fields are parsed into name,
 * device number, type, time and logo, saved through DbUtils, then shown by broadcast, by an open
 * MessageActivity or by starting it.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.langtao.ltpushtwo.main.LTAliMessageReceiver;
import com.langtao.ltpushtwo.utils.AlarmMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Map;

public class TestLTAliMessageReceiver extends LTAliMessageReceiver{
	private AlarmMessage meaasge = null;
	private Context context;
	/**
	 * Set when the alarm's logo equals the gid that GlnkPlayActivity is playing; it switches the
	 * text to a compact layout and sends display to the showdialog broadcast.
	 */
	private boolean isPlayingVod;
	@Override
	protected void onLTAliNotification(Context context,
			AlarmMessage alarmMessage) {
		if(alarmMessage==null)
		{
			Log.i("", "meaasge is null");
		}else
		{
			// Kept so showNotification can read it while parsing the bracketed format.
			meaasge = alarmMessage;
			Log.i("", "---------收到报警--------"  );
			Log.i("", "时间："+alarmMessage.getAlarmTime()  );
			Log.i("", "通道："+alarmMessage.getChannelId()  );
			Log.i("", "名称："+alarmMessage.getDeviceName()  );
			try {
				showNotification(alarmMessage.getOrgAlarmInfo(),context);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
	@Override
	protected void onLTAliNotificationClickedWithNoAction(Context context,
			AlarmMessage alarmMessage) {
	}
	@Override
	protected void onLTAliNotificationOpened(Context context, AlarmMessage alarmMessage) {
		
	}
	@Override
	protected void onLTAliNotificationReceivedInApp(Context context,AlarmMessage alarmMessage) {
		
	}
	@Override
	protected void onLTAliNotificationRemoved(Context context, AlarmMessage alarmMessage) {
		
	}
	@Override
	protected void onLTAliMessage(Context context, AlarmMessage alarmMessage) {
		// Handles pushed messages exactly as onLTAliNotification handles notifications.
		if(alarmMessage==null)
		{
			Log.i("", "meaasge is null");
		}else
		{
			meaasge = alarmMessage;
			Log.i("", "---------收到报警--------"  );
			Log.i("", "时间："+alarmMessage.getAlarmTime()  );
			Log.i("", "通道："+alarmMessage.getChannelId()  );
			Log.i("", "名称："+alarmMessage.getDeviceName()  );
			try {
				showNotification(alarmMessage.getOrgAlarmInfo(),context);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo; any exception while reading it
	 * yields false, so the logout branch then runs as in a release build.
	 */
	public static boolean isApkInDebug(Context context) {
		  try {
		  ApplicationInfo info = context.getApplicationInfo();
		  return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		  } catch (Exception e) {
		   return false;
		  }
	}
	
	
	private void showNotification(String info,Context context) throws ArrayIndexOutOfBoundsException {			
		this.context = context;
		// All alarm handling is skipped while Constants.isLoginUp is true.
		if(!Constants.isLoginUp){
			try{
				// Example: "{x|3}" gives the text between the braces, "x|3", split on '|' into
				// CODE "x" and mcode "3". A block with a single field fails at infoServer[1], and
				// the outer catch drops it.
				if(info.contains("{")){
				    String test = info.substring(info.indexOf("{")+1,info.indexOf("}"));
					String[] infoServer = test.split("\\|");
					String CODE = infoServer[0];
					String mcode = infoServer[1];
					// Code "3" forces a logout, skipped in debuggable builds. The logout request is
					// built for the signed-in user before the local login state is cleared.
					if(mcode.equals("3")){
						if(!isApkInDebug(context)){
					        String request = JsonGenerator.getInstance().login_out_system2(Constants.userName);
							SharedPreferences sp = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("isFirstIn", true);
							editor.commit();
							Constants.USER_NAME="";
							Constants.userName = null;
						    Constants.passWord = null;
						    UserInfo.saveLastUser("", "", context);
						    GlnkApplication.HAS_LOGIN = false;
					        HttpUtil httpUtil = HttpUtil.getInstance();
				            // The callback runs for any result text: exit() runs first, then
				            // LoginActivity starts with islogout set; NEW_TASK is required because
				            // the context here is not an Activity.
				            httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), request, new HttpUtil.IGetHttpResult() {
							@Override
							public void onGetHttpResult(String result) {
								ExitApplication.getInstance().exit();
								Intent onintent = new Intent();
								onintent.setClass(context, LoginActivity.class);
				        		onintent.putExtra("islogout", true);
				        		onintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        		context.startActivity(onintent);
							}
			            });
					    }
					}
				}else{
					String date = "";
					String alarminfo;
					meaasge.getTypeCode();
					StringBuilder sb = new StringBuilder();
					// Splits on ']' and keeps each piece after its first '['; a piece with no '['
					// stays whole, since indexOf gives -1 and the start becomes 0. Example:
					// "[cam][D1][motion][t][text][G1]" becomes cam, D1, motion, t, text, G1.
					String[] content = info.split("]");
					if(content!=null&&content.length>0){
						for(int i =0;i<content.length;i++){
							content[i] = content[i].substring(content[i].indexOf("[")+1);
						}
					}
					String name="",devno="",type="",alarm_time="",logo="";
					// Bracket-only format: needs at least six fields, otherwise the array access
					// throws and the outer catch drops the alarm. Field 5 is the logo, and field 4
					// leads the message body.
					if(info.startsWith("[")){
						name = content[0];
						devno = content[1];
						alarm_time = content[3];
						logo = content[5];
						type = content[2];
						try {
							// Reformats a 14-digit time, so "12345678901234" becomes "1234-56-78
							// 90:12:34". A shorter value throws, alarm_time keeps the raw field,
							// and the error is only logged.
							alarm_time = content[3].substring(0, 4)+"-"+content[3].substring(4, 6)+"-"+content[3].substring(6, 8)+
									"  "+content[3].substring(8, 10)+":"+content[3].substring(10, 12)+":"+content[3].substring(12, 14);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sb.append(content[4]).append("\n\n").append(type).append("\n\n").append(alarm_time).append("\n\n").append("from  "+name);
					}else{
						// Prefixed format: the text before the first '[' is split on '|', and its
						// field 1 gives the logo. The bracket fields need at least four entries;
						// content[0] still starts with that prefix, and the '[' trimming above
						// leaves only the name.
						name = content[0];
						devno = content[1];
						alarm_time = content[3];
						type = content[2];
						String string = info.substring(0, info.indexOf("["));
						String[] devInfo = string.split("\\|");
						if(devInfo!=null&&devInfo.length>=6){
							date = devInfo[5];
						}
						if(devInfo!=null&&devInfo.length>=2){
							logo = devInfo[1];
						}
						try {
							alarm_time = content[3].substring(0, 4)+"-"+content[3].substring(4, 6)+"-"+content[3].substring(6, 8)+
									"  "+content[3].substring(8, 10)+":"+content[3].substring(10, 12)+":"+content[3].substring(12, 14);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(GlnkPlayActivity.isPlaying&&GlnkPlayActivity.gid.equals(logo)){
							isPlayingVod = true;
						}
						if(isPlayingVod){
							sb.append(name).append("\n").append(alarm_time).append("\n").append(type);
						}else{
							sb.append(type).append("\n\n").append(alarm_time).append("\n\n").append("from  "+name);
						}
					}		
					alarminfo = sb.toString();
				    DbUtils dbutils = DbUtils.create(context.getApplicationContext());
					// A logged-in user keeps every parsed alarm; otherwise only alarms whose logo
					// matches a stored DeviceInfo devno are kept.
					if(GlnkApplication.HAS_LOGIN){
						com.pritevo.anycam.activity.message.AlarmMessage msg = new com.pritevo.anycam.activity.message.AlarmMessage(alarminfo,name,devno,alarm_time,logo,type);
						try {
							dbutils.save(msg);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// While the matching device plays, the text goes to the showdialog
						// broadcast instead of MessageActivity.
						if(isPlayingVod){
							Intent mintent = new Intent("com.pritevo.anycam.showdialog");
							mintent.putExtra("showdialogcontent", alarminfo);
							context.sendBroadcast(mintent);
						}else{
							// An open MessageActivity receives the message through its static
							// mInstance; otherwise the activity is started with NEW_TASK, needed
							// outside an Activity context, and CLEAR_TOP.
							if(MessageActivity.showMessage){
								MessageActivity.mInstance.initMessage(msg);
							}else{
								Intent intent = new Intent(context,MessageActivity.class);
								intent.putExtra("alarmMessage", msg);
								intent.putExtra("login", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						}
					}else{
						try {
							// Reloads the saved devices into the shared Constants.listServer
							// before matching against the logo.
							Constants.listServer= dbutils.findAll(DeviceInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						List<DeviceInfo> list = Constants.listServer;
						boolean inAlbum = false;
						for(DeviceInfo devin:list){
							if(devin.getDevno().equals(logo)){
								inAlbum = true;
							}
						}
						Map<String, String> map = null;
						// map is null here, so inAlbum alone decides.
						if(inAlbum ||(map!=null&&map.containsKey(logo))){
							com.pritevo.anycam.activity.message.AlarmMessage msg = new  com.pritevo.anycam.activity.message.AlarmMessage(alarminfo,name,devno,alarm_time,logo,type);
								try {
									dbutils.save(msg);
								} catch (DbException e) {
									e.printStackTrace();
								}
								if(isPlayingVod){
									Intent mintent = new Intent("com.pritevo.anycam.showdialog");
									mintent.putExtra("showdialogcontent", alarminfo);
									context.sendBroadcast(mintent);
								}else{
									if(MessageActivity.showMessage){
										MessageActivity.mInstance.initMessage(msg);
									}else{
										// A failed start shows a toast instead of propagating out
										// of the receiver.
										try {
											Intent intent = new Intent(context,MessageActivity.class);
											intent.putExtra("alarmMessage", msg);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);
										} catch (Exception e) {
											Toast.makeText(context, "MessageActivity fail", Toast.LENGTH_LONG).show();
										}
									}
								}
						}
					}
				 }
				
				
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	
}
