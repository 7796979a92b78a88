/*
 * Checks a server for a newer build of the app, asks the user whether to update, downloads the
 * package with a multi-threaded Downloader while a progress dialog tracks it, and starts the
 * system installer once the package's signatures match the installed app. CheckVerson must run
 * first: it records isMain and the download URL, then shows a dialog whose Yes button calls
 * downLoadApk. downLoadApk creates the progress dialog before startDownload, because the worker
 * threads and mHandler write to it. The Downloader reports back through mHandler: progress
 * messages fill the bar and trigger installApk when full, and retry messages resume via
 * continueDown.
 */
package com.pritevo.anycam.presenter.impl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IUpDateApkPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.Downloader;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.LoadInfo;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDateApkPresenter implements IUpDateApkPresenter {
    private PresnenterCallBack callback;
    /**
     * Read once in the constructor from the package manager; getApkVersonCode reads its
     * versionCode.
     */
    private PackageInfo packInfo;
    /**
     * Created only in downLoadApk; showProgress and the handler dereference it, so downloads must
     * be started through downLoadApk.
     */
    private ProgressDialog pd;
    /**
     * Taken from the "durl" field of the most recent check response.
     */
    private String downUrl;
    private Context mContext;
    /**
     * True when the check came from the main screen: the progress dialog then gets a Cancel
     * button, and answering No sends no callback.
     */
    private boolean isMain;
    private Downloader downloader;
    private File file;
    private String localfile;
    /**
     * True from downLoadApk until installApk runs.
     */
    public boolean isDown;
    private static final String SD_PATH = "/langtao/down/";
    /**
     * Set once installApk has acted for the current download, so later progress messages reaching
     * the maximum do not install twice; each check and each prompt clears it.
     */
    private boolean isTosIns;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds this
     * presenter; Downloader threads post to it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String id = (String) msg.obj;// 获取下载文件的id
                // arg1 is added to the bar as the newly finished amount; e.g. max 1000, progress
                // 990, arg1 10 gives 1000 and starts installation.
                int i = msg.arg1;
                if (pd != null) {
                    pd.incrementProgressBy(i);
                    if (pd.getProgress() == pd.getMax()) {
                        installApk(file);
                    }
                }
            } else if (msg.what == 2) {
                // Message 2 resumes the download after a delay.
                continueDown();
            }
        }
    };

    public UpDateApkPresenter(Context context, PresnenterCallBack callback) {
        PackageManager packManager = context.getPackageManager();
        try {
            packInfo = packManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpDateApkPresenter",e.toString());
        }
        this.mContext = context;
        this.callback = callback;
        isDown = false;
    }

    @Override
    public String getApkVersonCode() {
        // Concatenation turns the int into text, e.g. 37 becomes "37".
        return packInfo.versionCode+"";
    }

    @Override
    public String getApkVersonName() {
        // Fixed string sent as the version name in the check request, independent of the package's
        // own versionName.
        return "v12";
    }

    @Override
    public void downLoadApk() {
        isDown = true;
        pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(mContext.getString(R.string.downlord_updata_));
        // Neither back nor an outside touch closes the dialog; it ends through the Cancel button
        // or installApk.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        if(isMain) {
            // Cancel pauses rather than discards, so the Downloader keeps what it has fetched.
            pd.setButton(DialogInterface.BUTTON_POSITIVE,mContext.getString(R.string.device_433_leanr_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloader != null) {
                        downloader.pause();
                    }
                    pd.dismiss();
                }
            });
        }
        pd.show();

        // Runs after the dialog exists because the download thread immediately sets its max and
        // progress.
        startDownload(downUrl);
    }

    /**
     * Optional prompt; clearing isTosIns lets the coming download install.
     */
    protected void showUpdataDialog() {
        this.isTosIns = false;
        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setTitle(mContext.getString(R.string.version_upgrade));
        builer.setMessage(mContext.getString(R.string.please_upgrade));

        builer.setPositiveButton(mContext.getString(R.string.yes), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadApk();
                    }
                });
        builer.setNegativeButton(mContext.getString(R.string.no), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Outside the main screen, declining tells the caller no update follows so
                        // it can carry on.
                        if(!isMain){
                            callback.onAcivityResult(NOUPDATERESULT);
                        }
                    }
                });
        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //显示弹出对话框
        if(mContext!=null) {
            dialog.show();
        }
    }
    /**
     * Forced variant: without a No button, Yes is the only way out.
     */
    protected void showUpdataDialogNoCancel() {
        this.isTosIns = false;
        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setTitle(mContext.getString(R.string.version_upgrade));
        builer.setMessage(mContext.getString(R.string.please_upgrade));

        builer.setPositiveButton(mContext.getString(R.string.yes), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadApk();
                    }
                });
        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //显示弹出对话框
        if(mContext!=null) {
            dialog.show();
        }
    }

    /**
     * Single-connection download into updata.apk at the external storage root, returning null when
     * storage is not mounted; the bar's max comes from the content length, which is -1 when the
     * server omits it.
     */
    public static File getFileFromServer(String path, ProgressDialog pd)
            throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            File file = new File(
                    Environment.getExternalStorageDirectory(),
                    "updata.apk");
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Reads 1 KB at a time and sets progress to the running total, e.g. 3072 after
                // three full reads.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // 获取当前下载量
                    pd.setProgress(total);
                }
                return file;
            } finally {
                // Runs after try-with-resources has closed both streams.
                conn.disconnect();
            }
        } else {
            return null;
        }
    }


    public void startDownload(String urlstr) {

        // Creates the download directory first, then reuses the variable for the file inside it.
        file = new File(Environment.getExternalStorageDirectory() + SD_PATH);
        file.mkdirs();
        file = new File(Environment.getExternalStorageDirectory() + SD_PATH, "updata.apk");
        this.localfile = file.getAbsolutePath();// 设置下载之后文件的路径
        int theadcount = 4;
        downloader = new Downloader(urlstr, localfile, theadcount, mContext, mHandler);
        // If the Downloader reports it is already downloading, no second thread starts.
        if (downloader.isdownloading())// 正在下载时不再重复开启下载
            return;
        new Thread() {// 重新开启一个子线程
            @Override
            public void run() {
                super.run();
                // Loads the stored size and completed amount so the bar starts where an earlier
                // partial download stopped.
                LoadInfo loadInfo = downloader.getDownloaderInfors();
                showProgress(loadInfo);
                downloader.download();// 调用该方法进行下载
            }
        }.start();
    }

    public void pauseDown() {
        if (downloader != null) {
            downloader.pause();
        }
    }

    /**
     * Waits 5 seconds on a new thread, then restores the bar and restarts the Downloader with its
     * stored state.
     */
    public void continueDown() {
        if (downloader != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LoadInfo loadInfo = downloader.getDownloaderInfors();
                    showProgress(loadInfo);
                    downloader.download();// 调用该方法进行下载
                }
            }.start();
        }
    }

    /**
     * Called from worker threads; sets the bar's maximum to the file size and its value to the
     * completed amount.
     */
    private void showProgress(LoadInfo loadInfo) {
        pd.setMax(loadInfo.getFileSize());
        pd.setProgress(loadInfo.getComplete());
    }

    @Override
    public void installApk(File file) {
        if(!isTosIns) {
            isDown = false;
            isTosIns = true;
            // 安装应用程序
            if (file == null) {
                // A null file shows the SD card message and returns with isTosIns already set, so
                // no further install attempt happens for this download.
                Toast.makeText(mContext, R.string.insert_Sdcard, Toast.LENGTH_SHORT).show();
                return;
            }
            pd.cancel();
            // The Downloader's record for this URL is cleared before verification, so a rejected
            // package is not resumed later.
            downloader.delete(downUrl);
            downloader.reset();
            // A package that fails the signature check is deleted and never offered to the
            // installer.
            if (!isSignedLikeThisApp(file)) {
                Log.e("UpDateApkPresenter", "downloaded package does not match the installed application");
                file.delete();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(mContext, mContext.getString(R.string.authority), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }
            // Needed because mContext may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive parses, names this app's package, and carries exactly the
     * same set of signatures as the installed app; comparing sets ignores order and duplicates,
     * e.g. installed {A} against archive {A, B} gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpDateApkPresenter", e.toString());
            return false;
        }
    }

    /**
     * Response codes: "1" offers an optional update and "5" a forced one with no No button. "2"
     * means no update and reports NOUPDATERESULT. Any other value, or unparsable JSON, produces no callback.
     */
    @Override
    public void CheckVerson(boolean isMain) {
        this.isMain = isMain;
        this.isTosIns = false;
        String vername = getApkVersonName();
        // Fixed client id sent with every check.
        String clientid = "3";
        String versionCode = getApkVersonCode();
        String msg = JsonGenerator.getInstance().checkVerson(vername, clientid, versionCode);
        // The request body comes from JsonGenerator and goes to the address registered under
        // GET_VERSON.
        HttpUtil.getInstance().post(Constants.addrMap.get(Constants.GET_VERSON), msg, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String result) {
                // Closes a loading dialog shown elsewhere before the result is handled.
                DialogUtil.dismissDialog();
                // An empty or blank reply is treated as no update.
                if (TextUtils.isEmpty(result.trim())) {
                    callback.onAcivityResult(NOUPDATERESULT);
                    return;
                }
                // The reply is decoded with decode4 before it is parsed as JSON.
                String jsonstr = new RC4_Base64_encode_decode().decode4(result.trim());
                try {
                    JSONObject jsonObject = new JSONObject(jsonstr);
                    String re = jsonObject.optString("re");
                    // The branches test distinct values, so at most one runs; both update cases
                    // notify the caller before storing durl and prompting.
                    if (re.equals("1")){
                        callback.onAcivityResult(CALLBACKRESULT);
                        downUrl = jsonObject.optString("durl");
                        showUpdataDialog();
                    }
                    if (re.equals("5")){
                        callback.onAcivityResult(CALLBACKRESULT);
                        downUrl = jsonObject.optString("durl");
                        showUpdataDialogNoCancel();
                    }
                    if (re.equals("2")){
                        callback.onAcivityResult(NOUPDATERESULT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
