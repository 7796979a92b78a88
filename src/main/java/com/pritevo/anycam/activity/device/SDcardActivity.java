/*
 * Shows the storage cards of one camera and lets the user format a card. onCreate finds the device
 * record, either from the intent or by matching the gid against Constants.listServer, and then
 * opens a GlnkChannel. After authorization a keep-alive loop starts and a storage query is sent.
 * Replies arrive in onIOCtrl off the UI thread and fill the list adapter, and each row's button
 * sends a format request for its card. A Handler turns timeouts and failures into UI changes:
 * message 3 for a connection timeout or a drop, 20 for disconnect reason -20, and 2 for a format
 * that gets no reply.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.GLNK_DeviceStorageResponset;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;

public class SDcardActivity extends BaseActivity {
    /*************************protocol Start*************************/
    private final int TLV_T_GETDEVICESTORAGE_REQ = 0x04C6;
    private final int TLV_T_GETDEVICESTORAGE_RSP = 0x04C7;
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04C8;
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04C9;
    private ChannelAlive alive;

    private String gid;
    private DeviceInfo dinfo;
    private  List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;
    private TitleBarView titlebar;
    private TextView TVnosdcare;
    private ListView Lv_SD;
    private GlnkChannel mChannel;//与设备的连接通道
    private SDCardAdapter adapter;
    /**
     * Index of the row whose format button was pressed last. The format reply reads it to know
     * which entry to update, so only one pending format is tracked at a time.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.SDcard);
        TVnosdcare = (TextView)findViewById(R.id.tv_no_sdcare);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        DeviceInfo device = intent.getParcelableExtra("device");
        // With no DeviceInfo in the intent, the gid is matched against the shared server list. If
        // that list is null, onCreate returns before the list view and channel are set up, and if
        // no entry matches, dinfo stays null.
        if(device == null){
            if (Constants.listServer == null) {
                return;
            }
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        }else {
            dinfo = device;
        }

        Lv_SD = (ListView)findViewById(R.id.lv_sd);
        // Must exist before startConnect, because onAuthorized hands it the channel and starts its
        // loop.
        alive = new ChannelAlive();
        startConnect();
    }

    @Override
    protected void initListener() {

    }

    private void startConnect() {
        // Any earlier channel is stopped and released before a new one replaces it, so at most one
        // channel is held.
        if (mChannel != null) {
            stopConnect();
        }
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(dinfo.getDevno(), dinfo.getDevuser(), dinfo.getDevpwd(), 0, 3, 0);
        mChannel.start();
        DialogUtil.instance().showLoadingDialog(SDcardActivity.this,"");
        // Message 3 in 30 seconds acts as a connection timeout. onAuthorized and onDisconnected
        // remove it, and if it fires while no storage list is loaded, the loading dialog closes
        // and the no-card text is shown.
        handler.sendEmptyMessageDelayed(3,30*1000);
    }

    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    class MyGlnkDataSource extends DataSourceListener2 {
        @Override
        public void onPermision(int permission) {
        }

        public void onRecvDevRecVersion(int dataSize, int iframe) {
        }

        @Override
        public void onConnected(int types, String nodeId, int channelId) {
            super.onConnected(types, nodeId, channelId);
        }

        @Override
        public void onDisconnected(int reason) {
            super.onDisconnected(reason);
            // The code marks reason -20 as a wrong password and posts message 20, which ends in a
            // dialog that finishes the activity. Any other reason posts message 3 at once instead
            // of waiting for the timeout.
            if(reason == -20){//密码错误
                handler.removeMessages(3);
                handler.sendEmptyMessage(20);
            }else {
                handler.removeMessages(3);
                handler.sendEmptyMessage(3);
            }


        }

        @Override
        public void onAuthorized(int authInfo) {
            // Keep-alive starts on every authorization callback, before authInfo is checked.
            alive.setChannels(mChannel);
            alive.setAliveFalg(true);
            alive.keepAlive();
            handler.removeMessages(3);
            // Only authInfo 1 sends the storage query, whose payload is the bytes of a
            // one-character string holding a NUL. Any other value goes straight to message 3.
            if (authInfo == 1) {
                byte[] data = "\0".getBytes();
                mChannel.sendData(TLV_T_GETDEVICESTORAGE_REQ,data);
            } else {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onIOCtrl(int btType, byte[] rcvInfo) {
            // Runs on the SDK callback thread, which is why every view change below is posted with
            // runOnUiThread.
            switch(btType){
                case TLV_T_GETDEVICESTORAGE_RSP:
                    DialogUtil.dismissDialog();
                    GLNK_DeviceStorageResponset responset = new GLNK_DeviceStorageResponset();
                    responset.deserilize(rcvInfo);
                    DeviceStorageList = responset.DeviceStorageList;

                    if (DeviceStorageList != null && DeviceStorageList.size() > 0) {
                        // Only the first entry is checked: if both its capacity and its remaining
                        // space are 0, the whole screen shows no card, even when later entries
                        // exist.
                        if(DeviceStorageList.get(0).StorageCapRemain == 0 && DeviceStorageList.get(0).StorageCap == 0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
                                    showToast(R.string.device_no_SDcard);
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tv_no_sdcare).setVisibility(View.GONE);
                                    adapter = new SDCardAdapter(DeviceStorageList,SDcardActivity.this);
                                    Lv_SD.setAdapter(adapter);
                                }
                            });
                        }
                    }else {
                        if (DeviceStorageList == null || DeviceStorageList.size()==0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
                                    showToast(R.string.device_no_SDcard);
                                }
                            });
                        }
                    }
                    break;
                case TLV_T_FORMATDEVICESTORAGE_RSP:
                    DialogUtil.dismissDialog();
                    TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                    rsp.deserialize(rcvInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the 45-second format timeout set when the button was
                            // pressed.
                            handler.removeMessages(2);
                            DialogUtil.dismissDialog();
                            // Result 1 counts as success, and the row's free space is set to its
                            // full capacity locally without a new query. Result 0 is a failure,
                            // and any other value is shown as missing permission.
                            if(rsp.resuslt==1){
                                GLNK_DeviceStorageResponset.GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
                                deviceStorage.StorageCapRemain = deviceStorage.StorageCap;
                                showToast(R.string.SD_format_success);
                                adapter.notifyDataSetChanged();
                            }else if(rsp.resuslt==0){
                                showToast(R.string.format_failed);
                            }else {
                                showToast(R.string.no_permission);
                            }
                            // Every format reply closes the channel and stops the keep-alive.
                            // After that mChannel is null, so further format buttons on this
                            // screen do nothing.
                            stopConnect();
                            alive.setAliveFalg(false);
                            alive.setChannels(null);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Binds each storage entry to an item_sd row with a title, capacity text, usage bar and format
     * button. It reads the same list object the activity holds, so in-place edits show after
     * notifyDataSetChanged.
     */
    class SDCardAdapter extends BaseAdapter{
        List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;
        Context context;

        public SDCardAdapter(List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList, Context context) {
               this.DeviceStorageList=DeviceStorageList;
               this.context=context;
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
            ViewHolder vh;
            // The ViewHolder constructor stores itself as the view's tag, which is how recycled
            // views get it back through getTag.
            if(convertView == null){
             convertView = View.inflate(context, R.layout.item_sd,null);
             vh=new ViewHolder(convertView);
            }else {
            vh=(ViewHolder) convertView.getTag();
            }
            final GLNK_DeviceStorageResponset.GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
            vh.tv_title.setText(context.getString(R.string.SDcard)+deviceStorage.StorageID);
            vh.tv_content.setText(getString(R.string.SD_capacity,deviceStorage.StorageCapRemain+"Mb",deviceStorage.StorageCap+"")+"Mb");
            // Used space as a truncated percentage. For example, capacity 32000 and remaining 8000
            // give (24000/32000)*100 = 75.
            int i =(int)(((double)(deviceStorage.StorageCap - deviceStorage.StorageCapRemain)/(double)deviceStorage.StorageCap)*100);
            vh.progressBar.setProgress(i);

            vh.bt_format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only acts while a channel exists.
                    if (mChannel != null) {
                        DialogUtil.instance().showLoadingDialog(SDCardAdapter.this.context, "");
                        TLV_V_FormatStorage_Req req = new TLV_V_FormatStorage_Req();
                        req.StorageID = deviceStorage.StorageID;
                        // The row index is saved before sending so the reply handler can find the
                        // entry to update.
                        SDcardActivity.this.position = position;
                        mChannel.sendData(TLV_T_FORMATDEVICESTORAGE_REQ, req.seriealize());
                        // Message 2 fires after 45 seconds and shows a timeout toast unless the
                        // format reply removes it first.
                        SDcardActivity.this.handler.sendEmptyMessageDelayed(2,45 * 1000);
                    }
                }
                });
                return convertView;
            }

            class ViewHolder{
                TextView tv_title;
                TextView tv_content;
                ProgressBar progressBar ;
                Button  bt_format;
                public ViewHolder(View convertView) {
                    this.tv_title=(TextView) convertView.findViewById(R.id.tv_SD_title);
                    this.tv_content=(TextView) convertView.findViewById(R.id.tv_SD_capacity);
                    this.bt_format= (Button)convertView.findViewById(R.id.bt_SD);
                    this.progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar);
                    convertView.setTag(this);
                }
            }
        }

        /**
         * Holds the channel and a flag shared between the UI thread, which sets them, and a pool
         * thread, which reads them in keepAlive.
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

            /**
             * Each pass sleeps 10 seconds and then calls keepliveReq. The loop ends when the flag
             * is false, checked only after waking, or when no channel is set. Any exception clears
             * the flag, closes the loading dialog and cancels a pending format timeout.
             */
            public void keepAlive() {
                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (aliveFlag) {
                                Thread.sleep(10 * 1000);
                                if (channels != null) {
                                    channels.keepliveReq();
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            aliveFlag = false;
                            DialogUtil.dismissDialog();
                            handler.removeMessages(2);
                        }
                    }
                });
            }

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Releases the channel and clears the flag, so the keep-alive loop exits at its next
            // wake.
            stopConnect();
            if(alive!=null)
            alive.setAliveFalg(false);
        }

        /**
         * Created without a Looper argument during activity construction, so it runs on the main
         * thread. That is why views can be touched here directly.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        DialogUtil.dismissDialog();
                        showToast(R.string.operatetimeout);
                        break;
                    case 3:
                        // Acts only when nothing is loaded, so a late timeout or disconnect after
                        // a successful query leaves the list alone.
                        if (DeviceStorageList==null||DeviceStorageList.size()==0) {
                            DialogUtil.dismissDialog();
                            findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
                        }
                        break;
                    case 20:
                        if(DeviceStorageList==null||DeviceStorageList.size()==0) {
                            DialogUtil.dismissDialog();
                            findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
                            // Replaces the no-card text with the wrong-password message and shows
                            // a dialog whose confirm button closes the screen.
                            TVnosdcare.setText(R.string.user_pswd_wrong);
                            new DialogAllCueUtils(SDcardActivity.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {
                                @Override
                                public void showDialogSure(Dialog dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).showDialog();
                        }
                        break;

                }
            }
        };
    }
