/*
 * Shows a full-screen alarm prompt: it wakes and unlocks the device, plays a sound or vibrates,
 * and walks the user through a queue of pending AlarmMessage objects. onCreate initialises the
 * SDK, registers a receiver that closes the screen on broadcast, and hands the Intent's
 * "alarmMessage" extra to init. When the main screen has not started, init first loads the device
 * lists from the database and registers the gid, then calls initMessage. addMessage pushes each
 * message to the front of the static alarList and of the application's list. The two buttons pop
 * the head of alarList, either opening live video or dismissing it, and finish once the queue is
 * empty.
 */
package com.pritevo.anycam.activity.message;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.notification.NotifiyUtils;
import com.pritevo.anycam.notification.SoundNotify;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.util.LinkedList;
import java.util.List;

public class MessageActivity extends Activity {
    private final String TAG = "MessageActivity";
    /**
     * Receives only message 0, posted 20 seconds later by wakeUpAndUnlock; anything arriving after
     * the activity is destroyed is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // the timed wake lock has expired on its own
                    isrelease = true;
                    break;
            }
        }
    };
    private ImageView img2;
    private ImageView img;
    /**
     * True from init until onDestroy.
     */
    public static boolean showMessage = false;
    /**
     * Static, so the vibrator started for one instance is still reachable from stopNotify and
     * onPause of another.
     */
    private static Vibrator vibrator;
    private static GlnkApplication mMyApplication;
    /**
     * Set to the newest instance in onCreate.
     */
    public static MessageActivity mInstance = null;
    /**
     * Newest message sits at index 0 and the buttons consume from the head, so the most recent
     * alarm is always the one displayed; addMessage caps it at 8 entries.
     */
    public static LinkedList<AlarmMessage> alarList = new LinkedList<>();
    private String filename;
    MediaPlayer alarmAudio;
    private AlarmMessage alarmMessage;
    private NotifiyUtils notifiyUtils;
    private MessageFinishReceiver receiver;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;
    /**
     * Becomes true once the 20-second timer fires; onDestroy releases wl only while this is false.
     */
    private boolean isrelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message2);
        // The SDK is initialised before init() can call GlnkClient.
        initSDK();
        findViewById(R.id.id_layout_msg).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mInstance = this;
        mMyApplication = (GlnkApplication) getApplication();
        // addMessage calls size() and add() on this list without a null check, so it must exist
        // first.
        if (mMyApplication.getAlarmMessageList() == null) {
            mMyApplication.setAlarmMessageList(new LinkedList<AlarmMessage>());
        }
        receiver = new MessageFinishReceiver();
        // Any broadcast with this action closes the prompt through MessageFinishReceiver.
        IntentFilter filter = new IntentFilter("com.pritevo.anycam.messagefinsh");
        registerReceiver(receiver, filter);
        wakeUpAndUnlock(this);
        init();

    }


    private void initSDK() {
        SDKinitUtil.initGlnkSDK();
    }


    private void init() {
        showMessage = true;
        // Without this extra no message is queued and no sound or vibration starts, though the
        // screen is still woken.
        AlarmMessage alarmMessage = (AlarmMessage) getIntent().getSerializableExtra("alarmMessage");
        if (alarmMessage != null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The "see" button looks the device up in Constants.listServer, so the lists are read
            // from the database when the main screen has not loaded them; on DbException they keep
            // their previous values and the connection is still closed in finally.
            if (!Constants.MainisStart) {
                DbUtils utils = DbUtils.create(getApplicationContext());
                try {
                    Constants.listServer = utils.findAll(DeviceInfo.class);
                    Constants.listFuntions = utils.findAll(DevFunInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    utils.close();
                }
                GlnkClient gClient = GlnkClient.getInstance();
                if (alarmMessage != null) {
                    gClient.addGID(alarmMessage.gid());
                }
            }
            initMessage(alarmMessage);
        }
    }

    /**
     * addMessage runs first so the alert starts and the message is queued before its text is
     * shown; each call replaces both button listeners.
     */
    public void initMessage(AlarmMessage alarmMessage) {
        this.alarmMessage = alarmMessage;
        addMessage(alarmMessage);
        if (alarmMessage != null) {
            String alarmInfo = alarmMessage.alarminfo();
            TextView JBInfoText = (TextView) findViewById(R.id.JBInfo2);
            JBInfoText.setText(alarmInfo);
            View seeJBButton = findViewById(R.id.seeJB);
            seeJBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmMessage alarmMessage;
                    try {
                        // An empty queue makes removeFirst throw, and the click is then ignored.
                        alarmMessage = alarList.removeFirst();
                    } catch (Exception e) {
                        return;
                    }
                    DeviceInfo info = null;
                    List<DeviceInfo> devicelist = Constants.listServer;
                    // Linear search: the first device whose number equals the message's gid wins;
                    // with no match the play screen gets only "_com_from" and "_gid".
                    for (DeviceInfo deviceInfo : devicelist) {
                        if (deviceInfo.getDevno().equals(alarmMessage.gid())) {
                            info = deviceInfo;
                            break;
                        }
                    }
                    decreaseNoSeeCount(alarmMessage.gid());
                    Intent intent = new Intent(MessageActivity.this, GlnkPlayActivity.class);
                    intent.putExtra("_com_from", "alarm");
                    intent.putExtra("_gid", alarmMessage.gid());
                    if (info != null) {
                        intent.putExtra("gid", info.getDevno());
                        intent.putExtra("user", info.getDevuser());
                        intent.putExtra("pswd", info.getDevpwd());
                        intent.putExtra("gidtype", info.getGidtype());
                        // The channel string is parsed to an integer and stored on the device
                        // object before it is put into the Intent.
                        info.setAlarmChannel(Integer.valueOf(alarmMessage.channelId()));
                        intent.putExtra("device", info);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // The alert is silenced only after the play screen has been started.
                    stopNotify();
                    if (alarList == null || alarList.size() == 0) {
                        finish();
                        return;
                    }
                    // With messages left, the prompt stays open and shows the next one.
                    MessageActivity.this.alarmMessage = alarList.getFirst();
                    JBInfoText.setText(alarList.getFirst().alarminfo());
                }
            });

            View caneJBButton = findViewById(R.id.caneJB);
            caneJBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmMessage alarmMessage;
                    try {
                        alarmMessage = alarList.removeFirst();
                    } catch (Exception e) {
                        return;
                    }
                    // Dismissing pops the same head entry as viewing, but opens nothing.
                    decreaseNoSeeCount(alarmMessage.gid());
                    stopNotify();
                    // Whatever the login and main-screen state, an empty queue ends the prompt.
                    if (alarList == null || alarList.size() == 0) {
                        if (!GlnkApplication.HAS_LOGIN) {
                            finish();
                        } else {

                            if (Constants.MainisStart) {
                                finish();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        JBInfoText.setText(alarList.getFirst().alarminfo());
                        MessageActivity.this.alarmMessage = alarList.getFirst();
                    }

                }
            });

        }
    }

    /**
     * Stops whichever alert exists; a notifier or vibrator that was never created is skipped.
     */
    private void stopNotify() {
        if (notifiyUtils != null) {
            notifiyUtils.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @SuppressWarnings("deprecation")
    public void wakeUpAndUnlock(Context context) {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (kl == null) {
            kl = km.newKeyguardLock("unLock");
        }
        kl.disableKeyguard();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wl == null) {
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.setReferenceCounted(false);
        }
        wl.acquire();
        isrelease = false;
        wl.acquire(20 * 1000);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 20 * 1000);
    }

    public void decreaseNoSeeCount(String gid) {
    }

    /**
     * Returns the instance last recorded in onCreate when one exists.
     */
    public static MessageActivity getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new MessageActivity();
            return mInstance;
        }
    }

    /**
     * Constants.isVirator picks vibration or sound. The vibration pattern waits 500 ms, vibrates
     * 110 ms, waits 500, vibrates 110, waits 500, and repeat index 0 loops it until cancel() is
     * called.
     */
    public void addMessage(AlarmMessage alarmMessage) {
        wakeUpAndUnlock(this);
        if (Constants.isVirator) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{500, 110, 500, 110, 500}, 0);
        } else {
            SoundNotify notify = SoundNotify.getInstance(getApplication(), R.raw.alarm);
            // A running notifier is stopped before being restarted so two sounds never overlap;
            // otherwise it is created once here.
            if (notifiyUtils != null) {
                stopNotify();
            } else {
                notifiyUtils = new NotifiyUtils();
            }
            notifiyUtils.setNotifyType(notify);
            notifiyUtils.startNotify();
        }


        if (alarmMessage != null) {
            if (alarList == null) {
                alarList = new LinkedList<>();
            }
            // keep only the most recent messages, newest first
            if (alarList.size() > 7)
                alarList.remove(alarList.size() - 1);
            // Example: with 8 queued, the oldest is removed to leave 7, then this insert brings it
            // back to 8.
            alarList.add(0, alarmMessage);

            // Same cap of 8 on the application's list, which the buttons never drain.
            if (mMyApplication.getAlarmMessageList().size() > 7)
                mMyApplication.getAlarmMessageList().remove(mMyApplication.getAlarmMessageList().size() - 1);
            mMyApplication.getAlarmMessageList().add(0, alarmMessage);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move both the music stream, with the on-screen slider, and the DTMF stream,
        // then still reach super.onKeyDown.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                am.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_RAISE, 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                am.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_LOWER, 0);
                break;

        }
        // Back silences the alert and closes the prompt, consuming the key, but leaves alarList
        // untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopNotify();
            MessageActivity.this.finish();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNotify();
        Log.d(TAG, "onDestroy");
        showMessage = false;
        unregisterReceiver(receiver);
        // Releasing here is skipped once the timed acquire has already lapsed.
        if (!isrelease) {
            wl.release();
        }
        if (kl != null) {
            // Restores the lock screen that wakeUpAndUnlock disabled.
            kl.reenableKeyguard();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only vibration stops when the screen is left; a playing sound keeps going until
        // stopNotify.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    class MessageFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}
