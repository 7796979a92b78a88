/*
 * Settings screen for alarm notifications, vibration, the full-screen single view and the local
 * alarm cache. Turning the notify toggle saves the choice through SettingPresenter, rebuilds four
 * parallel lists from Constants.listServer with flag "1" or "0", and sends copies of them to
 * returnCodeResolve.openclose_alarm on the thread pool. A network failure comes back as what=999
 * on the handler and is shown as a toast. Clearing the cache deletes the AlarmInfo and FileInfo
 * rows and the per-user alarm folder on external storage. The ISettingView methods keep the notify
 * choice in the "notifyType" preferences, keyed by user name.
 */
package com.pritevo.anycam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.model.impl.SettingModel;
import com.pritevo.anycam.presenter.ISettingPresenter;
import com.pritevo.anycam.presenter.impl.SettingPresenter;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.utilforSize;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ISettingView {

    TextView tv_cache_amount;
    /**
     * Static so that the static delete method can clear cached bitmaps. Each onCreate replaces it,
     * and delete needs it set before use.
     */
    static BitmapUtils bitmapUtils;

    TitleBarView titleBar;
    private Handler handler;
    ToggleButton tb;
    /**
     * Parallel lists where index i in each one describes the same device. They are rebuilt by
     * clear followed by open or close.
     */
    ArrayList<String> comid = new ArrayList<String>();
    ArrayList<String> devno = new ArrayList<String>();
    ArrayList<String> devname = new ArrayList<String>();
    ArrayList<String> flag = new ArrayList<String>();
    /**
     * 振动开关
     */
    private ToggleButton btnVirator;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_settings);

        bitmapUtils = new BitmapUtils(getApplicationContext());

        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        // Receives results posted by openclose_alarm from the worker thread. Only what=999 is
        // handled, and it shows a network failure toast.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 999:
                        Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        tb = (ToggleButton) findViewById(R.id.togglebutton);
        /*将设备告警断开变成对消息机制的设置*/
        final ISettingPresenter settingPresenter = new SettingPresenter(this, Constants.userName);
        // Called before the listener below is attached, so any check change it makes does not send
        // an alarm update.
        settingPresenter.initNotifyView();
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tb.setChecked(isChecked);
                // A fresh presenter saves the new notify mode under the current user name.
                new SettingPresenter(SettingActivity.this, Constants.userName).saveNotifyNode(isChecked);
                // The lists are emptied first, so repeated toggles do not pile up duplicate device
                // entries.
                clear();
                if (isChecked) {
                    open();
                    // Snapshots go to the worker, so a later toggle that clears the lists on the
                    // UI thread cannot change what this request sends.
                    final ArrayList<String> comidCopy = new ArrayList<String>(comid);
                    final ArrayList<String> devnoCopy = new ArrayList<String>(devno);
                    final ArrayList<String> devnameCopy = new ArrayList<String>(devname);
                    final ArrayList<String> flagCopy = new ArrayList<String>(flag);
                    MyThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            returnCodeResolve.openclose_alarm(getApplicationContext(), comidCopy, devnoCopy, devnameCopy, flagCopy, handler);
                        }
                    });
                } else {

                    close();
                    final ArrayList<String> comidCopy = new ArrayList<String>(comid);
                    final ArrayList<String> devnoCopy = new ArrayList<String>(devno);
                    final ArrayList<String> devnameCopy = new ArrayList<String>(devname);
                    final ArrayList<String> flagCopy = new ArrayList<String>(flag);
                    MyThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            returnCodeResolve.openclose_alarm(getApplicationContext(), comidCopy, devnoCopy, devnameCopy, flagCopy, handler);
                        }
                    });
                }
            }
        });

        tv_cache_amount = (TextView) findViewById(R.id.tv_cache_amount);

        // The cache size is shown only when external storage is mounted. Otherwise the label keeps
        // its layout text.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            String filePath = Environment.getExternalStorageDirectory() + "/langtao/testalarm/"
                    + Constants.userName;
            File alarmDir = new File(filePath);
            if (!alarmDir.exists()) {
                // Creates the per-user folder if it is missing, so the size reading and a later
                // deleteDir both find it.
                alarmDir.mkdirs();
            }
            tv_cache_amount.setText(utilforSize.getFormatSize(utilforSize.getFolderSize(alarmDir)));
        }

        btnVirator = (ToggleButton) findViewById(R.id.tgbtn_notify_type);
        // Set before the listener is attached, so this initial state is not saved again.
        btnVirator.setChecked(Constants.isVirator);
        btnVirator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the in-memory flag and also persists it through Constants.setVirator.
                Constants.isVirator = isChecked;
                Constants.setVirator(SettingActivity.this, isChecked);
            }
        });

        /**
         * 单监控是否全屏
         */
        final ToggleButton btnIsFullView = (ToggleButton) findViewById(R.id.tgbtn_isfull);
        btnIsFullView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //全屏为true ,非全屏为false
                Constants.isFullView = isChecked;

                SharedPreferences sharef = getSharedPreferences("share_file", Context.MODE_APPEND);
                //立即存储全屏属性
                sharef.edit().putBoolean("SingleviewIsFull", isChecked).commit();
            }
        });
        // Unlike the vibration toggle, this is set after the listener is attached. A saved true
        // value therefore fires the listener, which stores the same value again.
        btnIsFullView.setChecked(Constants.isFullView);

        //设置监听
        initListener();

    }

    @Override
    protected void initListener() {
        findViewById(R.id.clear_layout).setOnClickListener(this);
    }

    private void clear() {
        comid.clear();
        devno.clear();
        devname.clear();
        flag.clear();
    }

    /**
     * When not logged in, the device list is first loaded from the local DeviceInfo table. Each
     * device then adds one entry to every list with flag "1", so three devices give four lists of
     * three.
     */
    private void open() {
        if (!GlnkApplication.HAS_LOGIN) {
            loadDevice();
        }
        if (Constants.listServer != null) {
            int n = Constants.listServer.size();
            for (int i = 0; i < n; i++) {
                comid.add(Constants.listServer.get(i).getComid());
                devname.add(Constants.listServer.get(i).getDevname());
                devno.add(Constants.listServer.get(i).getDevno());
                flag.add("1");
            }
        }
    }

    /**
     * Same as open, except each device gets flag "0", which asks openclose_alarm to turn its alarm
     * off.
     */
    private void close() {
        if (!GlnkApplication.HAS_LOGIN) {
            loadDevice();
        }
        if (Constants.listServer != null) {
            int n = Constants.listServer.size();
            for (int i = 0; i < n; i++) {
                comid.add(Constants.listServer.get(i).getComid());
                devname.add(Constants.listServer.get(i).getDevname());
                devno.add(Constants.listServer.get(i).getDevno());
                flag.add("0");
            }
        }
    }


    /**
     * Replaces Constants.listServer with every stored DeviceInfo row. On a DbException the
     * previous list stays, and the DbUtils instance is closed either way.
     */
    private void loadDevice() {
        DbUtils dbUtils = DbUtils.create(getApplicationContext());
        try {
            Constants.listServer = dbUtils.findAll(DeviceInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirming deletes all AlarmInfo rows, then all FileInfo rows, then the folder. If a
            // database call throws, the remaining steps, including the folder removal, are
            // skipped.
            case R.id.clear_layout:
                //这里控制警告框的显示样式

                new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip)
                        .setMessage(R.string.dialog_delete_cache)
                        .setPositiveButton(R.string.dialog_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //确定的话 就删除数据库中的告警信息以及文件夹信息

                                        DbUtils dbUtils = DbUtils.create(
                                                getApplicationContext().getApplicationContext());
                                        List<FileInfo> list;
                                        try {
                                            List<AlarmInfo> list1 = dbUtils.findAll(
                                                    Selector.from(AlarmInfo.class));
                                            dbUtils.deleteAll(list1);
                                            list = dbUtils.findAll(Selector.from(FileInfo.class));
                                            dbUtils.deleteAll(list);

                                            deleteDir();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        } finally {
                                            dbUtils.close();
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                ).show();


                break;
        }


    }

    /**
     * Uses the same per-user path as onCreate. The label is reset to "0MB" only when that folder
     * existed and delete has run on it.
     */
    public void deleteDir() {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            String filePath = Environment.getExternalStorageDirectory() + "/langtao/testalarm/"
                    + Constants.userName;
            File alarmDir = new File(filePath);
            if (alarmDir != null && alarmDir.exists() && alarmDir.isDirectory()) {
                delete(alarmDir);
                tv_cache_amount.setText("0MB");
            }
        }

    }

    /**
     * Removes depth-first: files are dropped from the BitmapUtils cache and from disk, and a
     * folder is emptied before it is removed. For dir holding a.jpg and sub/b.jpg, the order is
     * a.jpg, b.jpg, sub, dir. A null listFiles result is handled like an empty folder.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            bitmapUtils.clearCache(file.getPath().toString());
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    @Override
    public ISetttingModel loadSettings() {
        // The notify mode defaults to false when nothing is stored for this user name.
        SharedPreferences sharedPreferences = getSharedPreferences("notifyType", Context.MODE_PRIVATE);
        SettingModel iSetttingModel = new SettingModel(Constants.userName);
        iSetttingModel.setNotifyMode(sharedPreferences.getBoolean(Constants.userName, false));
        return iSetttingModel;
    }

    @Override
    public void saveNotifyMode(ISetttingModel iSetttingModel) {
        // Writes to the same "notifyType" file and user-name key that loadSettings reads.
        SharedPreferences notifyType = getSharedPreferences("notifyType", Context.MODE_PRIVATE);
        notifyType.edit().putBoolean(iSetttingModel.getUserName(), iSetttingModel.getNotifyMode()).commit();
    }

    @Override
    public void updateNotigyView(boolean isNotify) {
        // If this changes tb's state, its listener fires, which saves the mode and sends the alarm
        // update for every device.
        tb.setChecked(isNotify);
    }
}
