/*
 * Shows three scene choices (home, outside, custom) and keeps the active one in step with the
 * server, the preferences and the hosting MainActivity. onCreateView seeds homeMode from
 * preferences, wires the tap handlers and asks the server which scene is active. The reply is
 * routed through init0/init1/init2 into the handler. Confirming a switch in the dialog runs
 * yesWhat on a pool thread, and it also reports back through the handler. Handler messages 1, 3
 * and 4 repaint the views, save the mode and update MainActivity, while 0 shows a loading dialog
 * and 2 shows an error toast.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends Fragment {

	/**
	 * Holds "home", "outside" or "custom". It is read by the tap handlers to skip reselecting the
	 * current scene, and rewritten by handler messages 1, 3 and 4.
	 */
	String homeMode = "home";
	
	ImageView homebg;
	ImageView outsidebg;
	private ImageView custombg;
	private Context context;
	
	private String TAG = "SceneFragment";
	private static final String EXTRA_TITLE = "title";
	
	private TextView homeenable;
	private TextView outsideenable;
	private TextView customenable;
	
	View homelayout;
	View outsidelayout;
	private View customlayout;
	
	public SceneFragment() {
	}

	/**
	 * The content argument is handed to the two-argument constructor, which keeps only the
	 * context.
	 */
	public final static SceneFragment newInstance(String content,Context context) {
		SceneFragment fragment = new SceneFragment(content, context);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, content);
		return fragment;
	}

	@SuppressLint("ValidFragment")
	public SceneFragment(String content, Context context) {
		this.context = context;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * JSON keys read by pushServer: SDLIST names the object in the reply that holds the device
	 * array under DLIST.
	 */
	public final String SLIST = "slist";
	public final String DTYPE = "dtype";
	public final String DLIST = "dlist";
	public final String SDLIST = "sdlist";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sceneview_, container, false);
		homelayout = (View) view.findViewById(R.id.homelayout);
		
		outsidelayout = (View) view.findViewById(R.id.outsidelayout);
		customlayout = (View) view.findViewById(R.id.customlayout);
		
		homebg = (ImageView) view.findViewById(R.id.homebg);
		outsidebg = (ImageView) view.findViewById(R.id.outsidebg);
		custombg = (ImageView) view.findViewById (R.id.custombg);
		
		// The listeners, the preference read and the status request all sit behind this check, so
		// a layout without homebg gets none of them.
		if(homebg != null)			
		{
			homebg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only a scene other than the current one asks for confirmation; the last
					// argument 0 becomes srid "1" in showCustomDialog.
					if(!homeMode.equals("home"))
					{
						String title = getActivity().getResources().getString(R.string.scenechange);
						String msg = getActivity().getResources().getString(R.string.scenechangehome);
						showCustomDialog(title,msg,getActivity(),0);
					}
				}
			});
			
			outsidebg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!homeMode.equals("outside"))
					{
						String title = getActivity().getResources().getString(R.string.scenechange);
						String msg = getActivity().getResources().getString(R.string.scenechangeoutside);
						showCustomDialog(title,msg,getActivity(),1);
						
					}
				}
			});		
			
			custombg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!homeMode.equals("custom"))
					{
						String title = getActivity().getResources().getString(R.string.scenechange);
						String msg = getActivity().getResources().getString(R.string.scenechangecustom);
						showCustomDialog(title,msg,getActivity(),2);
					}
				}
			});			
			
			homeenable = (TextView) view.findViewById(R.id.homeenable);
			outsideenable = (TextView) view.findViewById(R.id.outsideenable);
			customenable = (TextView) view.findViewById(R.id.customenable);
					
			
			// Mode saved per user under "homemodes" plus the user name, defaulting to "home". It
			// stays in force if the server reply below is too short or has no active entry.
			homeMode = getActivity().getApplicationContext()
					.getSharedPreferences("first_pref", Context.MODE_APPEND).getString("homemodes" + Constants.userName, "home");			
			
			// An empty listener makes the row clickable and absorbs the tap without doing
			// anything.
			this.homelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			this.outsidelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

			// Tapping the custom row opens SceneActivity with mode "custom", whatever scene is
			// active.
			this.customlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SceneActivity.class);
					intent.putExtra("mode", "custom");
					startActivity(intent);
				}
			});
			
			
	
			// Status request: the JSON {"ua": user} is encoded before being posted, and the reply
			// arrives in the callback.
			String url = Constants.ServerURL + "/scene_status.php";

			
			String keys[] = { "ua" };
			String value[] = { Constants.USER_NAME };
			JSONObject json = JsonGenerator.getInstance().create(keys, value);
			 String postChar = new String(JsonGenerator.encode_decode
	                    .encode(json.toString().trim()));
			HttpUtil.getInstance().post(url,  postChar, new HttpUtil.IGetHttpResult() {

				@Override
				public void onGetHttpResult(String jsonContent) {
					// Replies shorter than five characters are ignored, so the views keep their
					// layout defaults and no init method runs.
					if (jsonContent.length() >= 5) {						
						String jsonStr = JsonGenerator.getInstance().getString(jsonContent, "scenelist");
						if (jsonStr != null && jsonStr.length() >= 5) {
							JSONArray array;
							try {
								array = new JSONArray(jsonStr);
								if(array != null && array.length() >0 ) {									
									
									// Every entry is scanned, so when several have status "1" the
									// last one decides the mode.
									for(int i=0; i<array.length(); i++) {
										JSONObject obj = (JSONObject) array.opt(i);
										String status = (String) obj.opt("status");
										if(status != null && status.equals("1")) {
											String srid = (String) obj.opt("srid");
											// Mapping of srid to mode: "1" gives home, "2" gives
											// outside, and any other value, null included, gives
											// custom.
											if(srid != null && srid.equals("1")) {
												//use home
												homeMode = "home";
											}else if(srid != null && srid.equals("2")) {
												//use outside
												homeMode = "outside";
											}else {
												//use custom
												homeMode = "custom";
											}
										}
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
														
							// This runs even when parsing threw, using whatever homeMode then
							// holds. For example, a preference of "outside" plus a malformed array
							// still leads to init1 and message 3.
							if(homeMode.equals("home")) {
								init0();
							}else if(homeMode.equals("outside")) {
								init1();
							}else {
								init2();
							}
						}
						
					}
				}
			});
	
		}
		return view;
	}
	

	
	/**
	 * Casts the host to MainActivity, so the fragment must be attached to one.
	 */
	private void setTitleColorAtMain(int color) {
		((MainActivity) getActivity()).getModName();  

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	
	
	/**
	 * Written by yesWhat on a pool thread and by pushServer, then read by handler message 2.
	 */
	MessageInfo info = null;
	

	/**
	 * Asks the server for the scene's device list (flag "2") and sends a manual alarm request
	 * built from that list. The outcome is reported as handler message 1 or 3 on success and 2
	 * otherwise. The server calls return their replies directly.
	 */
	public void pushServer(String srid) {
		
		String s = Constants.ServerURL + "/scene_info.php";
		String[] keys2 = { "flag", "ua", "srid" };
		String[] values2 = { "2", Constants.USER_NAME, srid };
	
		String result = returnCodeResolve.getPostServerResponse(getActivity(), Constants.CAMERA_SCENE_INFO, keys2, values2);
		info = JsonGenerator.getInstance().device_edit_response(result);

		try {
			final String sdlist = JsonGenerator.getInstance()
					.getString(result, SDLIST);
			// 把json转换成json对象
			JSONObject wholelistObj = new JSONObject(sdlist);
			JSONArray cameralist = null;
			// A missing dlist leaves cameralist null, which leads to message 2.
			if (!wholelistObj.isNull(DLIST)) {
				cameralist = JsonGenerator.getInstance().getArrayTarget(
						wholelistObj, DLIST);

			}
			
			if(cameralist != null && cameralist.length() >0 ) {
			
				// Language code sent with the alarm request; "2" is used when none is saved.
				String plang = getActivity().getSharedPreferences(
						"share_file", 0).getString("language",
						"2");
				String openclose_alarm = JsonGenerator.getInstance()
						.patch_manual_alarm(cameralist, plang);
	
				String url = Constants.ServerURL + "/pda_mao.php";
	
				result = HttpUtil.getInstance().post(url, openclose_alarm);
				info = JsonGenerator.getInstance()
						.openorclose_warning_response(result);
	
				// On error code "1" the login info is fetched again. After that, srid "1" shows
				// home and every other srid shows outside.
				if ("1".equals(info.getErrCode())) {
	
					// 成功了就要去请求服务器取得布撤防状态的设置
	
					returnCodeResolve.login_getInfo(Constants.userName,
							Constants.passWord, JsonGenerator.LoginFlag.GETINFO, !Constants.isFirstIn,getActivity());
					
					if(srid.equals("1")) {
						handler.sendEmptyMessage(1);
						return;
					}
					handler.sendEmptyMessage(3);
					return;
				}else {
					handler.sendEmptyMessage(2);
					return;
				}
			}else {
				handler.sendEmptyMessage(2);
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when the sdlist JSON fails to parse, because every other path has already
		// returned.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * These map the modes to handler messages: init0 posts 1 (home), init1 posts 3 (outside) and
	 * init2 posts 4 (custom).
	 */
	public void init0() {
		handler.sendEmptyMessage(1);
	}
	public void init2() {
		handler.sendEmptyMessage(4);
	}
	public void init1() {
		handler.sendEmptyMessage(3);
	}
	
	
	
    /**
     * Message codes: 0 shows the loading dialog, 1/3/4 apply home/outside/custom, and 2 reports
     * failure. Workers post here so that view changes happen on the handler's thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the activity is gone are dropped, because every case
            // touches the activity or its views.
            if(getActivity()==null||getActivity().isDestroyed()){
                return;
            }

            switch(msg.what){
                case 0:
                    DialogUtil.instance().showLoadingDialog(getActivity(), R.string.commiting);
                    DialogUtil.instance().showDialog();
                    break;

                // Home becomes red and "enabled" while the other two turn black and "disabled".
                // The same mode is then written to the field, to MainActivity and to the
                // preferences.
                case 1:{
                    DialogUtil.dismissDialog();
                    homebg.setImageResource (R.drawable.athome1);
					outsidebg.setImageResource (R.drawable.outside2);
					custombg.setImageResource(R.drawable.custom2);
					homeenable.setTextColor(Color.RED);
					outsideenable.setTextColor(Color.BLACK);
					customenable.setTextColor(Color.BLACK);
					homeenable.setText(R.string.isenabled);
					outsideenable.setText(R.string.isenabled_false);
					customenable.setText(R.string.isenabled_false);
					
					homeMode = "home";
					
					((MainActivity)getActivity()).homeMode = homeMode;

					// The query timer is restarted only when the app reports a login.
					if(GlnkApplication.HAS_LOGIN){
							((MainActivity)getActivity()).startQueryTimer();
					 	}						
					// commit() writes synchronously, so the next onCreateView reads this mode as
					// its starting value.
					getActivity().getApplicationContext()
							.getSharedPreferences("first_pref", Context.MODE_APPEND)
							.edit().putString("homemodes" + Constants.userName, "home").commit();
    
                    setTitleColor();
                    break;
                }
                case 2:
                    DialogUtil.dismissDialog();
                    // No error code, or one containing "null", is read as no usable server reply, so
                    // the user sees a network message rather than a server error. This relies on info
                    // having been set before message 2 is posted.
                    if(info.getErrCode() == null || info.getErrCode().contains("null")){
                        Toast.makeText(getActivity(), R.string.network_fail_try, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), R.string.err_result_faild, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Mirror of case 1 with outside as the active scene.
                case 3:{
                    DialogUtil.dismissDialog();
                    homebg.setImageResource(R.drawable.athome2);
					outsidebg.setImageResource (R.drawable.outside1);
					custombg.setImageResource (R.drawable.custom2);
					homeenable.setTextColor(Color.BLACK);
					outsideenable.setTextColor(Color.RED);
					customenable.setTextColor(Color.BLACK);					
					homeenable.setText(R.string.isenabled_false);
					outsideenable.setText(R.string.isenabled);
					customenable.setText(R.string.isenabled_false);
					
					homeMode = "outside";
					
					((MainActivity)getActivity()).homeMode = homeMode;

					if(GlnkApplication.HAS_LOGIN){
							((MainActivity)getActivity()).startQueryTimer();
					 	}						
					getActivity().getApplicationContext()
							.getSharedPreferences("first_pref", Context.MODE_APPEND)
							.edit().putString("homemodes" + Constants.userName, "outside").commit();
    
                    setTitleColor();
                    break;
                }
                
                // Mirror of case 1 with custom as the active scene.
                case 4:{
                    DialogUtil.dismissDialog();
                    homebg.setImageResource(R.drawable.athome2);
					outsidebg.setImageResource (R.drawable.outside2);
					custombg.setImageResource (R.drawable.custom1);
					homeenable.setTextColor(Color.BLACK);
					outsideenable.setTextColor(Color.BLACK);
					customenable.setTextColor(Color.RED);					
					homeenable.setText(R.string.isenabled_false);
					outsideenable.setText(R.string.isenabled_false);
					customenable.setText(R.string.isenabled);
					
					homeMode = "custom";
					
					((MainActivity)getActivity()).homeMode = homeMode;

					if(GlnkApplication.HAS_LOGIN){
							((MainActivity)getActivity()).startQueryTimer();
					 	}						
					getActivity().getApplicationContext()
							.getSharedPreferences("first_pref", Context.MODE_APPEND)
							.edit().putString("homemodes" + Constants.userName, "custom").commit();
    
                    setTitleColor();
                    break;
                }
                
                default:
                    break;

            }

        }
    };
    
    /**
     * Posts message 0 first so the loading dialog is up before the request starts. It then sends
     * the switch on a pool thread with the user, the scene name and the srid.
     */
    private void yesWhat(final String sname,final String srid) {
        handler.sendEmptyMessage(0);
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {				
				
				String[] keys = { "ua", "sname", "srid" };
				String[] values = { Constants.USER_NAME, sname, srid };
				String result = returnCodeResolve.getPostServerResponse(getActivity(),  Constants.CAMERA_SCENE_SWITCH, keys, values);
				info = JsonGenerator.getInstance().device_edit_response(result);
				// Only error code "1" counts as success. A successful reply with an srid other
				// than "1", "2" or "3" posts nothing, so the loading dialog stays open.
				if ("1".equals(info.getErrCode())) {
					switch(srid) {
						case "1":
							handler.sendEmptyMessage(1);
						break;
						case "2":
							handler.sendEmptyMessage(3);
						break;
						case "3":
							handler.sendEmptyMessage(4);
						break;
						default:
						break;
					}
					
				}else {
					handler.sendEmptyMessage(2);
				}
			
			}
		});
    }
	
    
	/**
	 * @param title 标题
	 * @param msg 内容
	 */
	public void showCustomDialog(String title,String msg,Activity activity,final int what){
        // Confirmation dialog. Positive starts the switch for the chosen scene, and both buttons
        // dismiss it.
        DialogAllCueUtils dialog = new DialogAllCueUtils(activity, title,msg, new DialogAllCueUtils.onPositiveListener() {
            @Override
			public void showDialogPositive(Dialog dialog) {
				// The what values 0, 1 and 2 map to srid "1", "2" and "3", each sent with its
				// scene name.
				if(what == 0) {
					yesWhat("在家","1");
				}
				if(what == 1) {
					yesWhat("离家","2");
				}
				if(what == 2) {
					yesWhat("自定义","3");
				}
                dialog.dismiss();
			}
		}, new DialogAllCueUtils.onNegativeListener() {
			
			@Override
			public void showDialogNegative(Dialog dialog) {
		    	dialog.dismiss();
			}
		});
        
        // The dialog can only close through its buttons, not by a tap outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDialog();
        
	}
	
	/**
	 * Picks indicator1, 2 or 3 for home, outside or custom and passes it to setTitleColorAtMain;
	 * any other mode does nothing.
	 */
	private void setTitleColor(){
		switch (homeMode)
		{
		case "home":{
			int color = getResources().getColor(R.color.indicator1);
			setTitleColorAtMain(color);
		}
			break;
		
		case "outside":{
			int color = getResources().getColor(R.color.indicator2);
			setTitleColorAtMain(color);
		}
			break;

		case "custom":{
			int color = getResources().getColor(R.color.indicator3);
			setTitleColorAtMain(color);
		}
			break;
		}
	}
}
