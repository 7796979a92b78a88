/*
 * Account screen. It shows the user's head image from a file on external storage; if that file
 * cannot be decoded, it fetches the user's image URL on a worker thread and downloads it. Changing
 * the picture chains three requests through onActivityResult: picking an image (1) or taking one
 * with the camera (2) leads to a square crop (3) written to head.jpg. That file is then
 * base64-encoded and uploaded, and the handler turns the upload outcome into a toast. The screen
 * also links to the reset screens, and logout posts to the server before clearing the stored
 * login.
 */
package com.pritevo.anycam.activity.user;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.DownloadFileUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.RoundImageView;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Message codes for the handler given to returnCodeResolve; each selects a toast in
     * dispatchMessage.
     */
    public static final int UPLOAD_SUC = 7;
    public static final int UPLOAD_FAIL = 8;

    TitleBarView titleBar;
    Button logout;
    TextView tView;
    RoundImageView headview;
    private BitmapUtils bitmapUtils;
    private Handler handler;
    private Bitmap head;
    private String[] items;
    private String TAG = "AccountActivity";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        /* 添加活动到activity管理集合中 */
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_account);
        View reset = findViewById(R.id.reset);
        String logintype = UserInfo.getLastSignflag(this);
        // When the stored sign flag is "1" the reset row is hidden, but it still keeps its layout
        // space.
        if (logintype.equals("1")) {
            reset.setVisibility(View.INVISIBLE);
        }
        // Called here because nothing else in this class registers the click listeners.
        initListener();
        // The order matters: index 0 (local photo) and index 1 (take photo) match the "which"
        // cases in showDialog.
        items = new String[]{this.getResources().getString(R.string.local_photo), this.getResources().getString(R.string.take_photo)};
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_account);
        // Built on the main thread, so the toasts show on the UI thread even when the message is
        // posted from a pool thread. The value 999 selects the network-failure toast.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {

                    case UPLOAD_SUC:
                        Toast.makeText(getApplicationContext(), R.string.uploadhead_success,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case UPLOAD_FAIL:
                        Toast.makeText(getApplicationContext(), R.string.uploadhead_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 999:
                        Toast.makeText(getApplicationContext(), R.string.network_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });


        // Local copy of the head image, keyed by the current user name.
        String path = Environment.getExternalStorageDirectory().toString() + "/langtao/head/" + Constants.userName + ".jpg";
        headview = (RoundImageView) findViewById(R.id.head_Image);
        // Decoding here only tests whether a usable local image exists.
        Bitmap bt = BitmapFactory.decodeFile(path);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        // Both caches are cleared so that display reads the file again instead of an older image
        // cached under the same path.
        bitmapUtils.clearDiskCache();
        bitmapUtils.clearCache();
        if (bt != null) {
            new BitmapDrawable(bt);
            bitmapUtils.display(headview, path);
        } else {
            // No local image: the user info and download run off the main thread. This code does
            // not update headview once the download finishes.
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    User user = returnCodeResolve.getuserInfo(getApplicationContext(), Constants.userName, handler);
                    String url = user.getHeadimgurl();
                    new DownloadFileUtil().saveToFile(url);
                }
            });

        }

    }


    @Override
    protected void initListener() {
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.reset_pswd).setOnClickListener(this);
        findViewById(R.id.reset_answer).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.head_Image).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile://更改用户头像
                showDialog();
                break;

            case R.id.reset_pswd:
                nextActivity(ResetPswdActivity.class);
                break;
            case R.id.reset_answer:
                nextActivity(ResetQuestionActivity.class);
                break;
            case R.id.logout://退出用户账号
                // The server response string is never inspected; once the callback runs, the local
                // session is cleared in full.
                Constants.isLoginUp = true;
                DialogUtil.instance().showLoadingDialog(this, R.string.logout);
                String logout = JsonGenerator.getInstance().login_out_system(Constants.userName);
                final HttpUtil httpUtil = HttpUtil.getInstance();
                String strUrlString = Constants.ServerURL + (String) Constants.addrMap.get(Constants.USER_LOGOUT);
                httpUtil.post(strUrlString, logout, new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String result) {
                        DialogUtil.dismissDialog();
                        SharedPreferences preferences = getSharedPreferences("first_pref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Resets the stored first-run flag and the saved credentials, so the next
                        // launch starts from the welcome flow without a remembered user.
                        editor.putBoolean("isFirstIn", true);
                        editor.commit();
                        Constants.userName = null;
                        Constants.passWord = null;
                        UserInfo.saveLastUser("", "", AccountActivity.this);

                        GlnkApplication.HAS_LOGIN = false;
                        Intent intent = new Intent();
                        intent.setClass(AccountActivity.this, WelcomeActivity.class);
                        // NEW_TASK is added because the welcome screen is opened from inside the
                        // HTTP callback.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Constants.USER_NAME = "";
                        finish();
                        // Announces the logout with this action, so any receiver registered for it
                        // can react.
                        Intent intent2 = new Intent("com.pritevo.anycam.finsh");
                        sendBroadcast(intent2);
                    }
                });
                break;

            default:
                break;
        }
    }


    /**
     * Sends a POST with a 5-second connect timeout. It returns the decoded image only on HTTP 200,
     * and null otherwise or when the stream does not decode. The stream and the connection are
     * closed in finally blocks.
     */
    public static Bitmap getBitmap(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        Bitmap bitmap = null;
        try {
            if (conn.getResponseCode() == 200) {
                Log.v("test", "responsecode=200");
                InputStream inputStream = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream); // 把流转化为bitmap对象
                } finally {
                    inputStream.close();
                }
            }
        } finally {
            conn.disconnect();
        }
        return bitmap;
    }

    public byte[] SetImageToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90; the resulting bytes are what gets base64-encoded for upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Picker result: its content URI goes straight to the crop step.
                    cropPhoto(data.getData());
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to this file, the one named as EXTRA_OUTPUT in showDialog.
                    // From API 24 it must be shared as a FileProvider URI, because file URIs may
                    // not leave the app there.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Build.VERSION.SDK_INT >= 24
                            ? FileProvider.getUriForFile(this, getString(R.string.authority), temp)
                            : Uri.fromFile(temp));
                }
                break;
            case 3:

                // The crop was told not to return data, so the image is read back from head.jpg,
                // the file named as its output. This branch still requires a non-null result
                // intent.
                if (resultCode == RESULT_OK && data != null) {
                    Uri path = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg"));
                    Bitmap rawbitmap = getBitmapFromUri(path, AccountActivity.this);


                    if (rawbitmap != null) {
                        head = rawbitmap;
                        // NO_WRAP keeps the base64 text on one line for the request body.
                        final String filedata = Base64.encodeToString(SetImageToByteArray(head), Base64.NO_WRAP);
                        // The upload runs on the pool; its outcome comes back as UPLOAD_SUC or
                        // UPLOAD_FAIL through the handler.
                        MyThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                returnCodeResolve.uploadHead(getApplicationContext(), Constants.userName, filedata, "jpg", handler);
                            }
                        });
                        savePicture.saveBitmaptoJpgLocal(head, getApplicationContext());

                        headview.setImageBitmap(head);
                        // Also updates the head image shown on the main screen through its static
                        // view.
                        MainActivity.headview.setImageBitmap(head);

                    }
                }
                break;
        }
        // Passed on for every request code, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        Bitmap bitmap = null;
        try {
            // Any failure is printed and yields null, so the caller's null check stops the upload.
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap getBitmapFromByte(byte[] temp) {
        // Returns null for null input; decodeByteArray also returns null when the bytes are not an
        // image.
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }

    }

    public void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_sethead)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(intent1, 1);

                                        break;
                                    case 1:
                                        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                                        File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            uri = FileProvider.getUriForFile(AccountActivity.this, getString(R.string.authority), file);
                                            // Only the camera app receives read access to the
                                            // output URI here.
                                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        } else {
                                            uri = Uri.fromFile(file);
                                        }
                                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent2, 2);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Any launch failure, such as no app handling the pick, camera or crop intent, is
        // swallowed; no result then arrives. Activity's two-argument calls in this class route
        // through this overload.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (Exception e) {

        }
    }

    /**
     * Asks an external crop activity for a 1:1 crop scaled to 150×150. return-data false makes it
     * write to EXTRA_OUTPUT, so the cropped image overwrites head.jpg, the same file the camera
     * writes.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);

        File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        Uri uri1;
        if (Build.VERSION.SDK_INT >= 24) {
            uri1 = FileProvider.getUriForFile(this, getString(R.string.authority), file);
            // Read and write grants let the crop app use the output URI. From API 24 the ClipData
            // carries that URI, so the grants cover it as well as the input URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri1));
        } else {
            uri1 = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        startActivityForResult(intent, 3);
    }

}
