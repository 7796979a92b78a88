/*
 * Plays back camera recordings, either one local file or the recordings a remote device holds for
 * a chosen day and channel. For a remote device, CONNECT opens a search channel whose listener
 * collects one string per recording, and VODFILE parses them into sorted TVideoFile entries that
 * drive the ScalePanel timeline. Dragging the timeline or reaching a file's end goes through
 * filechange and REPLAY to reConnectPlay and play(), which opens a new playback source.
 * Authorizing that source posts VOD_PLAY, which requests the file and seeks, and starTimer then
 * keeps the timeline in step with the player every 4 seconds. SDK callbacks hand work to the main
 * thread through MyHandler, and the static nVersion chooses between two request styles: by file
 * name with percent seeks (0) or by absolute time (1).
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import glnk.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the screen, the activity is the listener for the playback GlnkDataSource
 * (onAuthorized, onRemoteFileEOF, the local-file callbacks). It is also the click handler for the
 * portrait icons and the formatter and listener for the date NumberPicker.
 */
public class GlnkVodSearchActivity extends BaseActivity implements
        VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
        View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter,
        NumberPicker.OnScrollListener {

    private RelativeLayout layout = null;
    private LinearLayout lin = null;
    private Rect rect = new Rect();
    /**
     * Scratch list for VODFILE: each search string is wrapped in a map with keys fileName and gid,
     * handed to TestSplit for parsing, and the list is then cleared so the next VODFILE starts
     * empty.
     */
    private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
    String dname;
    /**
     * Set to true once a search has produced at least one parsed recording.
     */
    boolean haveDate = false;
    Bitmap bitmap_capture = null;
    boolean volume = false;

    /**
     * Record toggle state shared by the landscape control bar, the portrait ima_2 icon and
     * onPause, which forces it back to false.
     */
    boolean recording = false;

    /**
     * Video surface in the layout video_window1; reConnectPlay replaces it with a new instance,
     * and stop() or stopPlayLocal leave it null.
     */
    private VideoWindow vwin;
    /**
     * Playback source for the selected recording or local file; play() and playLocal create it
     * when it is null.
     */
    GlnkDataSource source;
    private GlnkPlayer player;
    /**
     * Channel used only to list recordings, kept apart from the playback source's channel; it is
     * released by CLOSE and once VODFILE has parsed a list.
     */
    private GlnkChannel vodChannel;
    private MyGlnkVodSearchDataSource vodSource;
    private final String TAG = GlnkVodSearchActivity.class.getSimpleName();
    /**
     * Name most recently passed to playRemoteFile; onAuthorized compares it with fileName to tell
     * a replay of the same file from a new selection.
     */
    private String mCurrentPlayFile = null;

    /**
     * Holds only a weak reference to this activity, so messages still queued after the activity is
     * destroyed are dropped.
     */
    private MyHandler handler = new MyHandler(this);
    private SeekBar seekbar;

    /**
     * Becomes true when remoteFileRequest returns 0 and false when reConnectPlay tears playback
     * down; onDisconnected uses it to choose between replaying and moving to the next file.
     */
    private boolean isPlayingCurFile = false;//param true: playing false:stop
    /**
     * filechange goes ahead only when this is true or the user is touching the timeline; SEARCH,
     * onRemoteFileEOF and onEndOfFileCtrl set it to true.
     */
    private boolean isEnd;//param true:play end false:playing

    /**
     * Name of the recording chosen on the timeline; filechange ignores a request for the same
     * name.
     */
    private String fileName = "";//play current file's name
    private String localpath;
    /**
     * Taken from the intent extra "lordinglocal"; when true, the screen plays localpath with a
     * seek bar and never searches a device.
     */
    private boolean lordingLocal;

    /**
     * Read by the search channel's onAuthorized: when true SEARCH is posted after 10 ms, otherwise
     * the playback version is requested first and SEARCH follows after 3 s. SEARCH sets it back to
     * true.
     */
    private boolean isGetVersion = true;

    public View progressBar;

    private int screenWidth;
    private int screenHeight;

    /**
     * True from ACTION_DOWN on the timeline until TOUCH_CANCLE (3 s after ACTION_UP) or filechange
     * clears it. While it is true, starTimer does not move the timeline, and onValueChangeEnd
     * reacts only while it is true.
     */
    private boolean isTouching = false;

    /**
     * Wall-clock start of the recording being played; the version 0 timer adds the player position
     * to it to find the timeline position.
     */
    private Calendar startCalendar = Calendar.getInstance();
    /**
     * Seek target as a percentage of the current file; only values from 0 to 100 are sent to the
     * device.
     */
    private int needseek;
    /**
     * True after a new date or search, which makes playRemoteFile start from the file's beginning
     * and lets timeline file-name callbacks trigger filechange.
     */
    private boolean isinit = true;
    private int channelCount;
    /**
     * Time in millis that the user dragged to or that playback was requested at; the progress
     * timer does not move the timeline until playback reaches it.
     */
    private long orientateTime;
    /**
     * Direction of the last drag relative to the playing position; the timer uses it to decide
     * when a reported position counts as having arrived.
     */
    private boolean isForward = true;
    String endTime;
    TextView time;
    NumberPicker datepicker;

    ImageView v1, v2, v3, v4;
    private boolean change;
    /**
     * Last local playing stamp shown in milliseconds; only larger stamps update the progress
     * views, and a user seek sets it directly.
     */
    private int curstamp;
    private String totalminandsec;
    private TextView tvProgress1, tvProgress2;
    /**
     * Periodic task from starTimer that moves the timeline while playing; it is cancelled on file
     * changes, date changes, EOF and destroy.
     */
    private Timer timer;
    /**
     * Polling timer for one search; TimertoRun posts partial results from it every 3 s until all
     * items arrive.
     */
    private Timer timer2;
    private boolean isSetTime;
    /**
     * Date of the version 1 playback start, saved by playRemoteFile and onValueChangeEnd; the
     * version 1 timer joins it with the player position to get a wall-clock time.
     */
    private Integer nStartYear;
    private Integer nStartMonth;
    private Integer nStartDay;
    TitleBarView titlebar;
    FourIconView fourIconView;
    /**
     * Version 1 start time in millis chosen by onAuthorized and turned into the date and time
     * fields of remoteFileRequest2.
     */
    private long mPlayStartime;
    /**
     * Local file duration in milliseconds from onLocalFileOpenResp; seek bar percentages are
     * scaled by it.
     */
    private int totaltime;
    ScalePanel mScalePanel;
    TextView tv_connect_status;
    /**
     * Orientation flag: 1 means landscape and 2 means portrait, set by changeLayout and read by
     * the layout and back-key code.
     */
    int h = 1;
    /**
     * Raw search items added on the SDK callback thread; the adders and the copy in TimertoRun
     * lock on the list object, and SEARCH replaces it with a new list.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Running counter used as the name of each version 1 search item, because those items carry no
     * file name; it is reset by onRemoteFileSearchResp2 and after the last item.
     */
    private int Count;
    /**
     * Number of items the device reported for the current search; reaching it in list ends the
     * search.
     */
    private int fileCount = 0;
    /**
     * Set to true by onRemoteFileEOF and false by onRemoteFileResp; while playing, a disconnect
     * then moves on to the next file.
     */
    private boolean hasRemoteEoF;
    private TVideoFile playFile;
    /**
     * Recordings of the searched day in ascending order, as set by VODFILE; timeline lookups and
     * next-file logic rely on that order.
     */
    private ArrayList<TVideoFile> mVideoFiles;
    boolean isPause = false;
    /**
     * Reset at each stage (connect, list ready, first frame, file change) so that the logs show
     * elapsed milliseconds between stages.
     */
    private Calendar mCalendar;
    /**
     * Channel picked in the dialog, counted from 0; -1 means none was picked, which searches with
     * mask 0xff and connects to channel 0.
     */
    int selectChannel = -1;
    /**
     * Static, so it is shared by all instances and survives between visits; onDevRecVersion sets
     * it from the device.
     */
    private static int nVersion = 0;
    /**
     * In version 1, lets only the first filechange after a search go through; SEARCH resets it.
     */
    private boolean ifFristPlay;
    String deviceaccount, devicepswd, devicegid;
    boolean isSend = false;
    static int timeListSize = 0;
    /**
     * Static result of the last remote file request; 0 means success, and it starts at -99.
     */
    static int result_vodfile_request = -99;
    boolean haveNext;
    int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call runs before the window features below are requested.
        super.onCreate(savedInstanceState);
        // Registers the activity with ExitApplication's list.
        ExitApplication.getInstance().add(this);
        mCalendar = Calendar.getInstance();

        // requestWindowFeature has to come before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        super.isTitleNoEnable = true;
        setContentView(R.layout.layout_history);
        // The SDK is initialised before any GlnkDataSource or GlnkChannel below uses
        // GlnkClient.getInstance().
        SDKinitUtil.initGlnkSDK();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);


        fourIconView = (FourIconView) findViewById(R.id.four_icon);
        fourIconView.setSomeUnEnable();
        // Callbacks of the landscape control bar; each mirrors one portrait icon case in onClick,
        // and most first cancel the pending auto-hide.
        fourIconView.setFourIconClickListener(new FourIconHandler() {
            @Override
            public void takephoto() {
                handler.removeMessages(handler.DIMISS_CTRL_ICON);

                // The frame is read from the window; if there is no window or no frame, the else
                // branch shows a failure toast.
                bitmap_capture = vwin == null ? null : vwin.getFrame();
                if (bitmap_capture != null) {
                    if (Constants.NoLogin) {
                        saveBitmaptoPng.save(getApplication(),
                                bitmap_capture, dname, "log@localby.hy762458");
                    } else
                        saveBitmaptoPng.save(getApplication(),
                                bitmap_capture, dname, Constants.userName);


                    // The bitmap is recycled only after save has written it, and the field is
                    // cleared so no recycled bitmap is kept.
                    if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                        bitmap_capture.recycle();
                    }
                    bitmap_capture = null;
                } else {

                    Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void record() {
                handler.removeMessages(handler.DIMISS_CTRL_ICON);

                // The icon and the flag flip before vwin and source are checked, so the toggle
                // shows even when there is nothing to record.
                if (recording) {

                    fourIconView.setrecordImage(R.drawable.video_small_grey);
                    ((ImageView) findViewById(R.id.ima_2))
                            .setImageResource(R.drawable.video_small_grey);
                    Toast.makeText(getApplicationContext(), R.string.stop_record,
                            Toast.LENGTH_SHORT).show();
                    recording = false;
                } else {
                    fourIconView.setrecordImage(R.drawable.video_small_grey_off);
                    ((ImageView) findViewById(R.id.ima_2))
                            .setImageResource(R.drawable.video_small_grey_off);
                    Toast.makeText(getApplicationContext(), R.string.start_record,
                            Toast.LENGTH_SHORT).show();
                    recording = true;
                }
                if (vwin == null || source == null) {
                    return;
                }
                if (recording) {
                    // The local bitmap shadows the field; a snapshot is stored as .ngp under the
                    // same base name as the stream.
                    Bitmap bitmap_capture = vwin.getFrame();
                    String filename = saveBitmaptoPng.getName(
                            getApplicationContext(), dname, Constants.userName);

                    if (bitmap_capture != null) {
                        if (Constants.NoLogin) {
                            saveBitmaptoPng.save(bitmap_capture, filename, ".ngp");
                        } else {
                            saveBitmaptoPng.save(bitmap_capture, filename, ".ngp");
                        }
                        if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                            bitmap_capture.recycle();
                        }
                    }
                    if (filename != "") {
                        // The stream goes to the snapshot's base name with .BareStream appended,
                        // and the source is given mode 3.
                        source.startRecordVideo(3, filename + ".BareStream");
                    }
                } else {
                    source.stopRecordVideo();
                }
            }

            @Override
            public void listen() {
                handler.removeMessages(handler.DIMISS_CTRL_ICON);

                if (source != null) {

                    // Flips the speaker icon and the flag first, then applies it: on starts
                    // tracking unless the source reports talking, off stops tracking.
                    if (volume) {
                        fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
                        ((ImageView) findViewById(R.id.ima_3))
                                .setImageResource(R.drawable.volume_small_grey_off);
                        volume = false;
                    } else {
                        fourIconView.setlistenImage(R.drawable.volume_small_grey_on_preesed);
                        ((ImageView) findViewById(R.id.ima_3))
                                .setImageResource(R.drawable.volume_small_grey_on_preesed);
                        volume = true;
                    }
                    if (volume) {
                        if (source.isTalking()) {
                            System.out.println("tracking or talking");
                        } else {
                            int rs = source.startTracking();
                            System.out.println("startTracking: " + rs);
                        }
                    } else {
                        source.stopTracking();
                    }

                }
            }

            @Override
            public void fullscreen() {
                // The bar's fullscreen button returns to portrait; SHOW_SENOR restores sensor
                // rotation 5 s later, so the device cannot turn straight back.
                handler.removeMessages(handler.SHOW_SENOR);

                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE | getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                handler.sendEmptyMessageDelayed(handler.SHOW_SENOR, 5000);
            }
        });
        titlebar  = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.device_record);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
            }
            @Override
            public void ClickLeft() {
                // Releases the window, source and search channel before finishing, so no SDK
                // connection stays open after leaving.
                stop();
                if (vodChannel != null) {
                    vodChannel.stop();
                    vodChannel.release();
                }

                finish();
            }
        });

        // The timeline has to be found before changeLayout, because relocateTimeScale changes its
        // visibility; the title bar and control bar are found above for the same reason.
        initTimeScaleTable();
        // changeLayout posts LAYOUT_INIT, which runs only after onCreate returns, by which time
        // vwin below exists for sizing.
        changeLayout(getResources().getConfiguration());
        lin = (LinearLayout) findViewById(R.id.linall);
        layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
        vwin = new VideoWindow(this, 0, layout, 2);
        vwin.setOnVideoSizeChangedListener(this);
        // The first playback source is built here; play() and playLocal reuse it while it is not
        // null.
        source = new GlnkDataSource(GlnkClient.getInstance());
        Intent extra = getIntent();
        devicegid = extra.getStringExtra("gid");
        lordingLocal = extra.getBooleanExtra("lordinglocal", false);
        deviceaccount = extra.getStringExtra("user");
        devicepswd = extra.getStringExtra("pswd");
        localpath = extra.getStringExtra("localpath");
        v1 = (ImageView) findViewById(R.id.ima_1);
        v3 = (ImageView) findViewById(R.id.ima_3);
        v4 = (ImageView) findViewById(R.id.ima_4);
        v2 = (ImageView) findViewById(R.id.ima_2);

        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tvProgress1 = (TextView) findViewById(R.id.tv_progress1);
        tvProgress2 = (TextView) findViewById(R.id.tv_progress2);

        if (!lordingLocal) {
            findViewById(R.id.recordfatherView).setVisibility(View.VISIBLE);
            // Without a server device list the method returns here, so the date views, icon
            // listeners and the first CONNECT are all skipped.
            if (Constants.listServer == null) {
                dname = "";
                return;
            }
            // Looks up the device name by gid; if several entries match, the last one wins, and
            // none leaves dname null.
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (devicegid.equals(Constants.listServer.get(i).getDevno()))
                    dname = Constants.listServer.get(i).getDevname();
            }
            Date d = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            // The search date defaults to today, formatted yyyy-MM-dd, which is the format SEARCH
            // parses back.
            String dateNowStr = sdf.format(d);
            datepicker = (NumberPicker) findViewById(R.id.datepicker);
            endTime = dateNowStr.toString();
            time = (TextView) findViewById(R.id.textviewtime);
            time.setText(endTime);
            // Read once here; it decides below whether the channel dialog appears at start-up and
            // in the date click handler.
            channelCount = getDeviceChannelCount(devicegid);

            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Devices with more than two channels reopen the combined channel and date
                    // dialog; others get a plain date picker that starts a new search as soon as a
                    // date is set.
                    if (channelCount > 2) {
                        showSelectOptionDialog();
                    } else {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                          int dayOfMonth) {

                                        // A new date resets the search state: start-of-file
                                        // playback, empty raw and parsed lists, and no progress
                                        // timer.
                                        isinit = true;
                                        isSetTime = false;
                                        list.clear();
                                        Calendar ca = Calendar.getInstance();

                                        ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                        endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ca.getTime());
                                        // 刷新ui
                                        try {
                                            time.setText(endTime);
                                        } catch (Exception e) {
                                            Log.v(TAG, "timeisnull");
                                        }

                                        Log.v("test", "endTime:------------->" + endTime);
                                        list0.clear();
                                        if (mVideoFiles != null) {
                                            mVideoFiles.clear();
                                        }
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                        // CLOSE releases the old search channel before CONNECT
                                        // opens a new one; both go through the same queue, so they
                                        // run in that order.
                                        handler.sendEmptyMessage(handler.CLOSE);
                                        Message m = handler.obtainMessage(handler.CONNECT);
                                        handler.sendMessage(m);

                                        // The timeline is placed at midnight of the previous day;
                                        // Calendar is lenient by default, so day 1 rolls back to
                                        // the last day of the previous month.
                                        ca.set(year, monthOfYear, dayOfMonth - 1, 0, 0, 0);
                                        mScalePanel.setCalendar(ca);
                                    }
                                }, Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH),
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                    }

                }
            });

            //Add a cover for avoiding unnecessary operation
            v1.setEnabled(false);
            v3.setEnabled(false);
            v4.setEnabled(false);
            v2.setEnabled(false);
        } else {
            findViewById(R.id.recordfatherView).setVisibility(View.GONE);

            // The device name comes from the part of the file name before the first underscore, so
            // "cam_001.mp4" gives "cam"; a name without "_" gives "local".
            String filename = localpath.substring(localpath.lastIndexOf("/") + 1);
            if (filename.contains("_")) {
                dname = filename.split("_")[0];
            } else
                dname = "local";
            // Local mode hides the timeline and the record icon; the seek bar shows only after
            // onLocalFileOpenResp.
            mScalePanel.setVisibility(View.GONE);
            seekbar.setVisibility(View.GONE);
            findViewById(R.id.ima_2).setVisibility(View.GONE);
            fourIconView.setLocal();
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (fromUser == true) {
                        // Turns the bar percentage into milliseconds: progress 25 with totaltime
                        // 200000 gives 50000. curstamp is set first so that older playing stamps
                        // cannot pull the bar back.
                        int seekto = (int) ((float) progress / 100 * totaltime);
                        curstamp = seekto;
                        String timeString1 = getTimeString(seekto);
                        tvProgress1.setText(timeString1);
                        tvProgress2.setText("-"
                                + getTimeString(totaltime - seekto));
                        player.seekTo(seekto);
                    }
                }
            });

        }

        // Sizes the video window once layout is done; the progress spinner is added at that point
        // too.
        handler.sendEmptyMessage(handler.LAYOUT_INIT);
        list0.clear();
        initListener();

        // Devices with several channels wait for the dialog's Search button to send CONNECT; all
        // others connect at once.
        if (channelCount > 1) {
            showSelectOptionDialog();
        } else {
            handler.sendMessage(handler.obtainMessage(handler.CONNECT));
        }    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any recording and resets both record icons, so a resumed screen
        // never shows a stale recording state.
        if (recording) {

            fourIconView.setrecordImage(R.drawable.video_small_grey);
            ((ImageView) findViewById(R.id.ima_2))
                    .setImageResource(R.drawable.video_small_grey);
            recording = false;
            if (source != null) {
                source.stopRecordVideo();
            }
        }
    }

    private void AddProgressBar() {
        // The spinner is centred in the video area; VOD_PLAY, VOD_COUNT_ZERO and the search
        // channel's disconnect hide it.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewParams.leftMargin = 0;
        viewParams.topMargin = 0;
        progressBar = new ProgressBar(this);
        layout.addView(progressBar, viewParams);
    }

    private void initTimeScaleTable() {
        mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
        // The touch listener only tracks isTouching and returns false, so the ScalePanel still
        // handles the drag itself.
        mScalePanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 触碰按下

                        handler.removeMessages(handler.TOUCH_CANCLE);
                        isTouching = true;
                        break;

                    // On release, isTouching stays true for 3 more seconds, so the timeline
                    // callbacks that follow still count as user input; a new touch cancels that
                    // reset.
                    case MotionEvent.ACTION_UP:

                        //拖动抬起
                        handler.removeMessages(handler.TOUCH_CANCLE);
                        //3秒后取消触碰
                        handler.sendEmptyMessageDelayed(handler.TOUCH_CANCLE, 3000);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        mScalePanel
                .setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
                    @Override
                    public void onValueChangeEnd(final Calendar mCalendar) {
                        // ONLINE
                        orientateTime = mCalendar.getTimeInMillis();
                        // Changes made while the user is not touching, such as timer updates, are
                        // ignored here.
                        if (mVideoFiles == null
                                || mVideoFiles.size() == 0 || !isTouching)
                            return;

                        boolean isInTiem = false;
                        long timeInMillis = mCalendar.getTimeInMillis();
                        TVideoFile nowFile = null;
                        // Walks the sorted files: the first one containing the time is the target,
                        // and a time in a gap before a file snaps to that file's start.
                        for (final TVideoFile mVideoFile : mVideoFiles) {
                            if (mVideoFile.getStartTimeInMills() <= timeInMillis
                                    && timeInMillis <= mVideoFile
                                    .getEndTimeTnMills()) {
                                nowFile = mVideoFile;
                                if (nowFile != null) {
                                    // A different file than the one playing goes through
                                    // filechange, which recomputes the seek and restarts playback.
                                    if (playFile != null && !nowFile.getFileName().equals
                                            (playFile.getFileName())) {
                                        filechange(nowFile.getFileName());
                                        return;
                                    }
                                }
                                isInTiem = true;
                                break;
                            }

                            // The time falls before this file and no earlier file contained it, so
                            // the timeline is moved to the file's start 500 ms later, after the
                            // panel's own drag handling.
                            if (timeInMillis < mVideoFile.getStartTimeInMills()) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScalePanel.setCalendar(mVideoFile.getStartTimeInMills());
                                    }
                                }, 500);

                                mCalendar.setTimeInMillis(mVideoFile
                                        .getStartTimeInMills());
                                if (!mVideoFile.getFileName().equals(fileName)) {
                                    filechange(mVideoFile.getFileName());
                                    return;
                                }
                                isInTiem = true;
                                break;
                            }
                        }
                        if (isInTiem) {
                            Log.d(TAG,
                                    "mCalendar.getTimeInMillis()"
                                            + mCalendar.getTimeInMillis());
                            if (nVersion == 0) {
                                if (nowFile != null) {
                                    if (playFile != null) {
                                        if (!playFile.getFileName().equals
                                                (nowFile.getFileName())) {
                                            return;
                                        }
                                        // Version 0 seeks in percent of the file: a file from
                                        // 10:00:00 to 10:10:00 is 600000 ms long, and a drag to
                                        // 10:02:30 gives playtime 150000 and needseek 25.
                                        long totaltime = nowFile
                                                .getEndTimeTnMills()
                                                - nowFile.getStartTimeInMills();
                                        long playtime = totaltime
                                                - (nowFile
                                                .getEndTimeTnMills() - timeInMillis);
                                        needseek = (int) ((double) playtime
                                                / totaltime * 100);

                                        if (100 >= needseek && needseek >= 0) {
                                            if (source == null)
                                                return;
                                            // The seek goes through the playback source's channel;
                                            // a non-zero result only shows a toast.
                                            int result = source.getGlnkChannel()
                                                    .remoteFileCtrlRequest(
                                                            RecPlayCtrl.Play_Ctrl_SeekTo,
                                                            needseek, 0, 0);

                                            Log.e(TAG, "seekto==========="
                                                    + needseek
                                                    + "result================="
                                                    + result);
                                            if (result != 0) {
                                                showToast("拖动失败:result=" + result);
                                            }
                                        }
                                        if (player != null) {
                                            // Compares the drag target with the time now playing
                                            // (file start plus player position) to tell the timer
                                            // whether playback has to catch up forwards.
                                            long currentPosition = 0;
                                            try {
                                                if (player
                                                        .getCurrentPosition() > 0) {
                                                    currentPosition = player
                                                            .getCurrentPosition();
                                                } else {
                                                    currentPosition = 0;
                                                }
                                            } catch (IllegalStateException e) {
                                                Log.e(TAG, e.toString());
                                            }
                                            long nSec = currentPosition / 1000;
                                            Calendar newCalendar = Calendar
                                                    .getInstance();
                                            newCalendar.setTime(startCalendar
                                                    .getTime());
                                            newCalendar
                                                    .add(Calendar.SECOND,
                                                            (int) nSec);
                                            isForward = mCalendar
                                                    .getTimeInMillis() > newCalendar
                                                    .getTimeInMillis();
                                        }
                                    }
                                }
                            } else if (nVersion == 1) {
                                // Version 1 seeks to an absolute time: the year goes in the top 16
                                // bits of nDate with month and day in the lower bytes, and nTime
                                // packs the time the same way, so 13:05:09 gives 0x000D0509.
                                Date date = new Date(mCalendar.getTimeInMillis());

                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                                String sStartTime = sdf1.format(date);

                                String[] arrStartTime = sStartTime.split(":");

                                nStartYear = Integer.valueOf(arrStartTime[0]);
                                nStartMonth = Integer.valueOf(arrStartTime[1]);
                                nStartDay = Integer.valueOf(arrStartTime[2]);

                                int nStartHour = Integer.valueOf(arrStartTime[3]);
                                int nStartMinth = Integer.valueOf(arrStartTime[4]);
                                int nStartSec = Integer.valueOf(arrStartTime[5]);

                                int nDate = (((nStartYear) & 0xffff) << 16)
                                        | (((nStartMonth) & 0xff) << 8)
                                        | ((nStartDay) & 0xff);
                                int nTime = ((nStartHour & 0xffff) << 16)
                                        | ((nStartMinth & 0xff) << 8)
                                        | (nStartSec & 0xff);

                                if (source != null) {
                                    source.getGlnkChannel()
                                            .remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
                                }

                            }
                        }

                    }

                    @Override
                    public void onValueChange(float value) {
                    }

                    @Override
                    public void onValueChangeAndGetFileName(String fileName) {
                        // The panel reports file names while it scrolls; they switch files only in
                        // the start-of-file state after a new search or date.
                        if (isinit) {
                            filechange(fileName);
                        }
                    }

                });

    }

    private void filechange(String fileName) {
        // A request for the file already selected does nothing.
        if (this.fileName.equals(fileName))
            return;
        isinit = true;
        Log.e(TAG, "结束画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
        // Resets the stage timer; the log line above reports the time since the previous stage.
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        // Files switch only when playback has ended or the user is dragging, so the timer moving
        // across a file boundary cannot restart playback.
        if (!isEnd && !isTouching) {
            return;
        }
        isEnd = false;
        // Stops timeline updates while the switch is in progress; the first frame of the new
        // playback starts them again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Finds the entry for the name; if none matches, playFile keeps its previous value.
        for (final TVideoFile mVideoFile : mVideoFiles) {
            if (mVideoFile.getFileName().equals(fileName)) {
                playFile = mVideoFile;
                break;
            }
        }
        this.fileName = fileName;
        mScalePanel.mCurrentVideoFile = playFile;
        Log.e(TAG, "fileName====================" + fileName);
        // The seek percentage comes from the timeline position inside the file: with a 600000 ms
        // file and the panel 60000 ms from its end, playtime is 540000 and needseek 90.
        if(playFile != null){
            long totaltime = playFile.getEndTimeTnMills()
                    - playFile.getStartTimeInMills();
            long playtime = totaltime
                    - (playFile.getEndTimeTnMills() - mScalePanel.
                    mCalendar.getTimeInMillis());
            startCalendar.setTimeInMillis(playFile.getStartTimeInMills());
            needseek = (int) ((double) playtime / totaltime * 100);
        }

        // In version 1 only the first switch after a search continues, because SEARCH clears
        // ifFristPlay; later switches are seeked through remoteFileCtrlRequest2 in
        // onValueChangeEnd.
        if (nVersion == 1) {
            if (ifFristPlay) {
                return;
            } else {
                ifFristPlay = true;
            }
        }
        Log.d(TAG,
                "onValueChange --> " + fileName);

        if (mVideoFiles == null || mVideoFiles.isEmpty()) {
            return;
        }
        // Clears the touch state and restarts a 1 s countdown to REPLAY, so during a drag only the
        // last requested file is replayed.
        isTouching = false;
        //当触摸时，应该不断取消定时出图器
        handler.removeMessages(handler.REPLAY);
        handler.sendEmptyMessageDelayed(handler.REPLAY, 1000);
    }

    /**
     * A plain wrapper for String.split, so regex is a regular expression and trailing empty
     * strings are removed.
     */
    public static String[] mySplit(String str, String regex) {

        String[] result = str.split(regex);
        return result;
    }

    /**
     * Restarts playback by reconnecting; the file name is not used.
     *
     * @param fileName
     */
    private void sendPlayMsgToHandler(final String fileName) {

        if (vwin != null && vwin.isPlaying()) {

        }

        reConnectPlay();

    }

    /**
     * 重新播放
     */
    private void reConnectPlay() {
        // Tears down the current window and channel; the source reference is only cleared, so
        // play() builds a new GlnkDataSource for the next connection.
        if (vwin != null) {
            vwin.stop();
            vwin.release();
            vwin = null;
        }
        if (source != null) {
            source = null;
        }
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
            vodChannel = null;
        }
        // Marks the file as not playing yet, so onDisconnected during the reconnect asks for a
        // replay rather than the next file.
        isPlayingCurFile = false;
        initVWindow();
        // The new window is sized first, and VIDEO_PLAY starts play() 500 ms later; a pending
        // VIDEO_PLAY is removed so that several reconnects start only once.
        handler.sendEmptyMessage(handler.LAYOUT_INIT);
        handler.removeMessages(handler.VIDEO_PLAY);
        handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 500);
    }

    private void initVWindow() {
        // Creates a new surface in the same layout with the same index and mode as the one in
        // onCreate.
        vwin = new VideoWindow(GlnkVodSearchActivity.this, 0, layout, 2);
        vwin.setOnVideoSizeChangedListener(GlnkVodSearchActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    // 根据屏幕方向改变布局
    private void changeLayout(Configuration newConfig) {

        // Tells initVideoWindowLayout that this is a relayout, so it consumes the flag and adds no
        // second spinner.
        change = true;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the title bar, shows the control bar and hides it again after 5 s;
            // portrait shows the title bar and cancels the hide.
            h = 1;
            titlebar.setVisibility(View.GONE);
            fourIconView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5000);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            h = 2;
            titlebar.setVisibility(View.VISIBLE);
            fourIconView.setVisibility(View.GONE);
            handler.removeMessages(handler.DIMISS_CTRL_ICON);
        }
        relocateTimeScale(newConfig.orientation);
        handler.sendEmptyMessage(handler.LAYOUT_INIT);
    }

    /**
     * 改变时间刻度表位置
     *
     * @param orientation
     */
    private void relocateTimeScale(int orientation) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Landscape pins the timeline bar to the top; portrait pins it to the bottom and shows the
        // panel or seek bar again after a DIMISS_CTRL_ICON hid it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (lordingLocal) {
                seekbar.setVisibility(View.VISIBLE);
            } else {
                mScalePanel.setVisibility(View.VISIBLE);
            }
        }
        // Local and remote modes place different containers, matching the seek bar and timeline
        // views that each mode uses.
        if (lordingLocal)
            findViewById(R.id.paintView_rela2).setLayoutParams(layoutParams);
        else findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);
    }

    private void stop() {
        // Stops and releases the window, source and search channel, clearing each reference so a
        // second call does nothing.
        if (vwin != null) {
            vwin.stop();
            vwin.release();
            vwin = null;
        }
        if (source != null) {
            source.stop();
            source.release();
            source = null;
        }
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
            vodChannel = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on onDestroy");
        // Releases playback and timers before clearing all queued messages, so no delayed message
        // runs on a destroyed screen.
        stop();
        if (mVideoFiles != null) {
            mVideoFiles.clear();
            mVideoFiles = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        // stopPlayLocal calls the player directly, so this relies on playLocal having run in local
        // mode.
        if (lordingLocal)
            stopPlayLocal();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "on stop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape (h == 1), Back returns to portrait instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && (h == 1)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs every UI step on the main thread; the SDK callbacks and timers post to it with the
     * codes below as msg.what.
     */
    private static class MyHandler extends Handler {

        final int CONNECT = 2;
        final int CLOSE = 3;
        final int SHOW_TEXT = 5;
        final int SEARCH = 7;
        final int UPDATE = 8;
        final int VODFILE = 9;
        final int LAYOUT_INIT = 10;
        final int VIDEO_PLAY = 11;
        final int VOD_PLAY = 12;
        final int VOD_COUNT_ZERO = 14;
        final int NEXTVOD_TURE = 15;
        final int FRESH_PROGRESS = 16;
        final int FRESH_UPDATE_CONNECT = 17;
        final int DIMISS_CTRL_ICON = 18;
        final int TOUCH_CANCLE = 19;
        final int REPLAY = 20;
        final int REPLAYREAY = 21;
        private final int SHOW_SENOR = 23;
        WeakReference<GlnkVodSearchActivity> mActivity;

        public MyHandler(GlnkVodSearchActivity activity) {
            mActivity = new WeakReference<GlnkVodSearchActivity>(activity);
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            GlnkVodSearchActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }


            switch (msg.what) {
                case CLOSE:
                    if (activity.vodChannel != null) {
                        activity.vodChannel.stop();
                        activity.vodChannel.release();
                        activity.vodChannel = null;
                    }

                    break;
                // NEXTVOD_TURE clears haveNext and falls through to the same connection step as
                // CONNECT.
                case NEXTVOD_TURE:
                    activity.haveNext = false;
                    // falls through
                case CONNECT:
                    if (activity.lordingLocal) {
                        activity.playLocal();
                    } else {
                        activity.connectTo(activity.devicegid, activity.deviceaccount, activity.devicepswd);
                    }
                    break;
                case SEARCH: {
                    // Starts a recording search on the open search channel; without a channel only
                    // isEnd is set.
                    activity.isEnd = true;
                    //由于可能二次查询录像任务，所以每次都要取消之前的或在它的回调中取消
                    if (activity.vodChannel != null) {
                        // A new polling timer is made each time, because a cancelled
                        // java.util.Timer cannot take new tasks.
                        if (activity.timer2 == null) {
                            activity.timer2 = new Timer();
                        } else {
                            activity.timer2.cancel();
                            activity.timer2 = new Timer();
                        }
                        activity.isSetTime = false;
                        activity.TimertoRun();
                        activity.ifFristPlay = false;
                        // The raw list is replaced, so strings from an earlier search cannot mix
                        // with this one.
                        activity.list = new ArrayList<String>();
                        if (activity.list.size() != 0)
                            activity.list.clear();
                        activity.isGetVersion = true;

                        // Start and end come from the same selected day, so the search covers that
                        // whole day: hours 0 to 0x17 in version 0, and 00:00:00 to 0x17:0x3b:0x3b
                        // in version 1.
                        Date d1 = DateUtil.getDateFromString(
                                activity.endTime, "yyyy-MM-dd");
                        Date d2 = DateUtil.getDateFromString(
                                activity.endTime, "yyyy-MM-dd");
                        Calendar c1 = Calendar.getInstance();
                        c1.setTime(d1);
                        Calendar c2 = Calendar.getInstance();
                        c2.setTime(d2);

                        // The channel mask is 0xff for no selection, otherwise one bit, so channel
                        // 2 gives 0x04; Calendar months are counted from 0, hence the +1.
                        int channel = activity.selectChannel;

                        Log.d(activity.TAG, "channel = " + channel + " result = " + (1 << channel & 0xff));

                        int rs = 0;
                        if (nVersion == 0) {
                            rs = activity.vodChannel.searchRemoteFile(channel == -1 ? 0xff : (1 << channel),
                                    0xff,
                                    c1.get(Calendar.YEAR),
                                    c1.get(Calendar.MONTH) + 1,
                                    c1.get(Calendar.DAY_OF_MONTH),
                                    0,
                                    c2.get(Calendar.YEAR),
                                    c2.get(Calendar.MONTH) + 1,
                                    c2.get(Calendar.DAY_OF_MONTH),
                                    0x17);
                        } else if (nVersion == 1) {
                            rs = activity.vodChannel.searchRemoteFile2(channel == -1 ? 0xff : (1 << channel),
                                    0xff,
                                    c1.get(Calendar.YEAR),
                                    c1.get(Calendar.MONTH) + 1,
                                    c1.get(Calendar.DAY_OF_MONTH),
                                    0,
                                    0,
                                    0,
                                    c2.get(Calendar.YEAR),
                                    c2.get(Calendar.MONTH) + 1,
                                    c2.get(Calendar.DAY_OF_MONTH),
                                    0x17,
                                    0x3b,
                                    0x3b);
                        }
                        // Only a negative result counts as a failure here; the results themselves
                        // arrive through the search listener's callbacks.
                        if (rs < 0) {
                            Toast.makeText(activity, R.string.searching_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                // May arrive several times per search (polling, completion, disconnect); each time
                // the full current list is parsed again, and the old mVideoFiles is replaced.
                case VODFILE:
                    if (msg.obj != null) {
                        ArrayList<String> get_list = (ArrayList<String>) msg.obj;
                        for (int i = 0; i < get_list.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("fileName", get_list.get(i));
                            map.put("gid", activity.devicegid);
                            activity.list0.add(map);
                        }
                        activity.mVideoFiles = TestSplit.getTimeVideo_File(activity.list0, "_");
                        activity.list0.clear();
                        // If no string parses, a toast shows and the search channel stays open.
                        if (activity.mVideoFiles.isEmpty()) {
                            Toast.makeText(activity, "录像文件名格式错误", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        activity.isSetTime = true;
                        // Sorting gives the time order that the timeline lookups and next-file
                        // logic expect.
                        Collections.sort(activity.mVideoFiles);
                        activity.startCalendar = Calendar.getInstance();
                        activity.startCalendar
                                .setTimeInMillis(activity.mVideoFiles.get(0)
                                        .getStartTimeInMills());
                        if (nVersion == 1) {
                            activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0)
                                    .getStartTimeInMills());
                        }
                        activity.mScalePanel.setTimeData(activity.mVideoFiles);
                        if (activity.mVideoFiles.size() > 0) {
                            timeListSize = activity.mVideoFiles.size();
                            activity.haveDate = true;
                        }

                        // Once a list exists the search channel is released, and sensor rotation
                        // is allowed now that there is something to watch.
                        if (activity.vodChannel != null) {
                            activity.vodChannel.stop();
                            activity.vodChannel.release();
                            activity.vodChannel = null;
                        }
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    break;
                case LAYOUT_INIT: {
                    activity.initVideoWindowLayout();
                }

                break;

                case VIDEO_PLAY: {
                    activity.play();
                }
                break;

                // Posted by onAuthorized once the playback source is authorized; the spinner is
                // hidden before the file request.
                case VOD_PLAY: {
                    activity.progressBar.setVisibility(View.GONE);


                    String fileName = (String) msg.obj;
                    activity.playRemoteFile(fileName);
                }
                break;
                case VOD_COUNT_ZERO:
                    Toast.makeText(activity, R.string.fileisnull, Toast.LENGTH_SHORT).show();
                    activity.progressBar.setVisibility(View.GONE);
                    break;
                case FRESH_PROGRESS:
                    if (activity.mScalePanel != null) {
                        if (activity.vwin != null) {
                            activity.mScalePanel.freshPlayingProgress(activity.vwin.isPlaying());
                        } else {
                            activity.mScalePanel.freshPlayingProgress(false);
                        }

                    }
                    break;
                case FRESH_UPDATE_CONNECT: {
                    // arg1 holds a string resource id, and 0 clears the text; the empty message
                    // onConnected sends 1 s later therefore clears the status.
                    if (msg.arg1 == 0) {
                        activity.tv_connect_status.setText("");
                    } else
                        activity.tv_connect_status.setText(msg.arg1);

                    break;
                }
                case DIMISS_CTRL_ICON: {
                    // Auto-hide for landscape: hides the control bar and the mode's seek bar or
                    // timeline.
                    activity.fourIconView.setVisibility(View.GONE);
                    if (activity.lordingLocal)
                        activity.seekbar.setVisibility(View.GONE);
                    else activity.mScalePanel.setVisibility(View.GONE);
                    break;
                }
                case TOUCH_CANCLE: {
                    activity.TouchCancel();
                    break;
                }
                case REPLAY: {
                    // Replay restarts the whole playback connection; the file to play is chosen
                    // again in onAuthorized.
                    activity.sendPlayMsgToHandler("");
                    break;
                }
                case REPLAYREAY: {
                    activity.isEnd = false;
                    break;
                }
                case SHOW_SENOR:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;

            }
        }

    }

    private void connectTo(String gid, String asstuser, String asstpswd) {

        // The previous search channel is stopped and released before a new channel and listener
        // are made, so one search runs at a time.
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
        }
        vodSource = new MyGlnkVodSearchDataSource();
        vodChannel = new GlnkChannel(vodSource);

        // Connects to the picked channel, or channel 0 when none was picked; the two numeric
        // arguments are passed as they are.
        vodChannel.setMetaData(gid, asstuser, asstpswd, selectChannel == -1 ? 0 : selectChannel, 2, 0);
        vodChannel.start();

    }

    private void playLocal() {
        // Local playback reuses the source from onCreate but turns off reconnecting; the open,
        // stamp and EOF callbacks come back to this activity.
        if (source == null)
            source = new GlnkDataSource(GlnkClient.getInstance());
        source.setGlnkDataSourceListener(this);
        source.getGlnkChannel().setReconnectable(false);

        vwin.setViewTouchListener(new WindowTouchListener(null));
        vwin.setDataSource(source);
        // The player is prepared and bound to the window's renderer and the source before
        // LocalFilePlay opens the path.
        player = new GlnkPlayer();
        player.prepare();
        player.setPlayerType(1);
        player.setDisplay(vwin.mRenderer);
        player.setDataSource(source);
        player.LocalFilePlay(localpath);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void stopPlayLocal() {
        // Expects playLocal to have created the player; the window is then released the same way
        // as in stop().
        player.LocalFileStop();
        if (vwin != null) {
            vwin.stop();
            vwin.release();
            vwin = null;
        }
    }

    private void play() {

        // Builds or reuses the remote source for the device, channel and stream values;
        // onAuthorized from this source leads to VOD_PLAY.
        int st = 2;
        if (source == null)
            source = new GlnkDataSource(GlnkClient.getInstance());

        source.setMetaData("" + devicegid, "" + deviceaccount, ""
                + devicepswd, selectChannel == -1 ? 0 : selectChannel, st, 2);
        source.getGlnkChannel().setReconnectable(false);

        source.setGlnkDataSourceListener(this);

        if (vwin != null) {

            // Runs on the first drawn frame: starts the timeline timer and tracking if volume is
            // on, then removes itself so it runs once. If the source reports talking it returns
            // first and stays set for the next frame.
            vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {

                @Override
                public void imgCallback() {
                    Log.e(TAG, "出图" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
	            	/* 出图之后开始画轴 */
                    mCalendar.setTimeInMillis(System.currentTimeMillis());
                    starTimer();
                    if (volume) {
                        if (source.isTalking()) {
                            System.out.println("tracking or talking");
                            return;
                        } else {
                            int rs = source.startTracking();
                            System.out.println("startTracking: " + rs);
                        }
                    }
                    vwin.setInvalidateCallBack(null);
                }
            });
            vwin.setDataSource(source);

            vwin.setViewTouchListener(new WindowTouchListener(null));
            vwin.start();
        }
    }

    private void toggleIconOnSingleClick() {
        // Shows or hides the control bar together with the seek bar (local) or timeline (remote),
        // so both follow one tap.
        if (fourIconView.getVisibility() == View.VISIBLE) {
            fourIconView.setVisibility(View.GONE);
            if (lordingLocal)
                seekbar.setVisibility(View.GONE);
            else
                if (mScalePanel != null)
                    mScalePanel.setVisibility(View.GONE);
        } else if (fourIconView.getVisibility() == View.GONE) {
            fourIconView.setVisibility(View.VISIBLE);
            if (lordingLocal)
                seekbar.setVisibility(View.VISIBLE);
            else
                if (mScalePanel != null)
                    mScalePanel.setVisibility(View.VISIBLE);
        }
    }

    private void initVideoWindowLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Landscape sets fullscreen and portrait clears it.
        if (h == 1) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (h == 2) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        float times = 0;
        if (h == 2) {
            times = (float) screenWidth / (float) screenHeight;
        }
        if (h == 1) {
            times = (float) screenHeight / (float) screenWidth;
        }
        rect.left = 0;
        rect.top = 0;
        rect.right = screenWidth;
        if (h == 2) {
            // Portrait gives the video 3/7 of the screen height, so a 1080x2340 screen gets 1002
            // px. Landscape computes width times height/width, which is about the full height, so
            // 2340x1080 gets 1080 px.
            rect.bottom = screenHeight * 3 / 7;
        } else {
            rect.bottom = (int) (screenWidth * times);
        }
        if (vwin != null) {
            vwin.setLayoutParams(rect, 0);
        }
        // The spinner is added only on the first layout of a remote session; changeLayout sets
        // change so that rotations only clear the flag.
        if (!lordingLocal) {
            if (change == false) {
                AddProgressBar();
            } else {
                change = false;
            }
        }

    }

    private void playRemoteFile(String fileName) {

        if (source != null) {

            // If no file was chosen yet, the name from VOD_PLAY is looked up in the parsed list.
            if (playFile == null) {
                for (final TVideoFile mVideoFile : mVideoFiles) {
                    if (mVideoFile.getFileName().equals(fileName)) {
                        playFile = mVideoFile;
                        break;
                    }
                }
            }

            if (nVersion == 0) {
                // Version 0 asks for the file by name and then seeks by percent.
                result_vodfile_request = source
                        .remoteFileRequest(playFile.getFileName());

                Log.e(TAG, "fileName====================result_vodfile_request"
                        + playFile.getFileName());

                if (nVersion == 0) {
                    // In the start-of-file state the file begins at 0 and the timeline moves to
                    // its start; afterwards needseek from filechange is kept.
                    if (isinit) {
                        startCalendar = Calendar.getInstance();
                        startCalendar
                                .setTimeInMillis(playFile.getStartTimeInMills());
                        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault()).format(startCalendar.getTime());
                        Log.e(TAG, format);
                        needseek = 0;
                        mScalePanel.setCalendar(startCalendar);
                        isinit = false;
                    }
                    // Calendar.getInstance() returns a new object, so the comparison is false and
                    // orientateTime becomes the start time in millis.
                    orientateTime = startCalendar == Calendar.getInstance() ? 0
                            : startCalendar
                            .getTimeInMillis();
                }

                if (100 >= needseek && needseek >= 0) {
                    if (source == null)
                        return;
                    source.getGlnkChannel().remoteFileCtrlRequest(
                            RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
                }

            } else if (nVersion == 1) {
                // Version 1 asks by absolute start time instead of by name, using mPlayStartime
                // from onAuthorized broken into fields.
                mCurrentPlayFile = fileName;

                Date date = new Date(mPlayStartime);

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                String sStartTime = sdf1.format(date);

                String[] arrStartTime = sStartTime.split(":");

                nStartYear = Integer.valueOf(arrStartTime[0]);
                nStartMonth = Integer.valueOf(arrStartTime[1]);
                nStartDay = Integer.valueOf(arrStartTime[2]);

                int nStartHour = Integer.valueOf(arrStartTime[3]);
                int nStartMinth = Integer.valueOf(arrStartTime[4]);
                int nStartSec = Integer.valueOf(arrStartTime[5]);

                orientateTime = mPlayStartime;
                result_vodfile_request = source.remoteFileRequest2(nStartYear, nStartMonth, nStartDay, nStartHour, nStartMinth, nStartSec);
            }


            Log.v("test", "result_vodfile_request = " + result_vodfile_request
                    + " " + fileName);
            mCurrentPlayFile = fileName;
            // Success enables the playback icons; any other result starts a full reconnect, which
            // ends in another onAuthorized and request.
            if (result_vodfile_request == 0) {
                v1.setEnabled(true);
                v3.setEnabled(true);
                v4.setEnabled(true);
                v2.setEnabled(true);
                fourIconView.setSomeEnable();
                isPlayingCurFile = true;
            } else {
                reConnectPlay();
            }
        }

    }

    private void starTimer() {
        // Replaces any running timer; the task starts at once and repeats every 4000 ms on the
        // timer thread.
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Only runs while the window is playing and the user is not dragging; the player
                // is read from the window each tick.
                if (vwin != null && vwin.isPlaying() && !isTouching) {
                    player = vwin.getPlayer();
                    // Version 0: timeline time = file start + whole seconds of player position, so
                    // a start of 10:00:00 with position 95400 ms gives 10:01:35.
                    if (nVersion == 0) {
                        long currentPosition;
                        if (player.getCurrentPosition() > 0) {
                            currentPosition = player.getCurrentPosition();
                        } else {
                            currentPosition = 0;
                        }
                        long nSec = currentPosition / 1000;
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.setTime(startCalendar.getTime());
                        Log.e(TAG, "newCalendar.getTimeInMillis()"
                                + newCalendar.getTimeInMillis());
                        newCalendar.add(Calendar.SECOND, (int) nSec);
                        // Moving forward, updates wait until playback reaches the drag target.
                        // Moving backward, they wait until playback is within 60 s of it either
                        // way, and then switch back to forward.
                        if (isForward) {
                            if (newCalendar.getTimeInMillis() < orientateTime) {
                                return;
                            }
                        } else {
                            if (orientateTime - 60000 > newCalendar
                                    .getTimeInMillis() || orientateTime
                                    + 60000 < newCalendar
                                    .getTimeInMillis()) {
                                return;
                            }
                            isForward = true;
                        }
                        long nLastPlayLocation = newCalendar
                                .getTimeInMillis();

                        // The panel is changed on the UI thread and skipped once the activity is
                        // destroyed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mScalePanel == null || isDestroyed()) {
                                    return;
                                }
                                mScalePanel
                                        .setCalendar(nLastPlayLocation);
                            }
                        });
                        // Read on the timer thread; the update posted just above may not have run
                        // yet, so this is the panel's current time.
                        long timeInMillis = mScalePanel.mCalendar
                                .getTimeInMillis();
                        if (mVideoFiles == null) {
                            return;
                        }
                        // When the timeline has crossed into another file, filechange is asked to
                        // switch; it goes ahead only if isEnd or isTouching is set.
                        for (final TVideoFile mVideoFile : mVideoFiles) {
                            if (mVideoFile.getStartTimeInMills() <= timeInMillis
                                    && timeInMillis <= mVideoFile
                                    .getEndTimeTnMills()) {
                                TVideoFile nowFile = mVideoFile;
                                if (nowFile != null) {
                                    if (playFile != null && !nowFile.getFileName().equals
                                            (playFile.getFileName())) {
                                        filechange(mVideoFile.getFileName());
                                    }
                                }
                                return;
                            }
                        }
                    } else {
                        // Version 1 reads the player position as time of day: 3723000 ms is
                        // 1:02:03, which is joined with the saved start date.
                        long currentPosition0;
                        if (player.getCurrentPosition() > 0) {
                            currentPosition0 = player.getCurrentPosition();
                        } else {
                            currentPosition0 = 0;
                        }

                        final long nHour = currentPosition0 / (1000 * 60 * 60);
                        final long nMinth = (currentPosition0 / (1000 * 60)) % 60;
                        final long nSec = (currentPosition0 / 1000) % 60;

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, nStartYear);
                        calendar.set(Calendar.MONTH, nStartMonth - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, nStartDay);
                        calendar.set(Calendar.HOUR_OF_DAY, (int) nHour);
                        calendar.set(Calendar.MINUTE, (int) nMinth);
                        calendar.set(Calendar.SECOND, (int) nSec);
                        Log.e(TAG, nHour + ":" + nMinth + ":" + nSec
                        );

                        final long nLastPlayLocation = calendar.getTimeInMillis();
                        // While moving forward, the timeline updates only once that time has
                        // reached orientateTime.
                        if (isForward ? nLastPlayLocation >= orientateTime
                                : orientateTime - 30000 >= nLastPlayLocation
                                && orientateTime + 30000 <= nLastPlayLocation) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mScalePanel
                                            .setCalendar(nLastPlayLocation);
                                }
                            });
                        }

                    }
                }
            }
        }, 0, 4000);
    }

    private void TimertoRun() {
        // Every 3 s, starting after 3 s, posts a copy of the items received so far as VODFILE, so
        // the timeline fills even if the device never sends fileCount items. timer2 has to be a
        // fresh timer from SEARCH.
        timer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> copy;
                synchronized (list) {
                    copy = new ArrayList<String>(list);
                }
                if (copy.size() > 0) {
                    Message m = handler
                            .obtainMessage(handler.VODFILE, fileCount, 0, copy);

                    handler.sendMessage(m);
                }
            }
        }, 3000, 3000);

    }

    private void TouchCancel() {

        // Posted 3 s after the finger leaves the timeline.
        isTouching = false;

    }

    private void playNextVideoFile() {
        if (mVideoFiles == null || mVideoFiles.isEmpty()) {
            return;
        }
        // Takes the file after the timeline's current one; the last file or an unknown current
        // file does nothing.
        TVideoFile current = mScalePanel.getCurrentFile();
        if (current != null) {
            int index = mVideoFiles.indexOf(current);
            if (index >= 0 && index < mVideoFiles.size() - 1) {
                String sIn = "";
                TVideoFile current1 = mVideoFiles.get(index + 1);
                sIn = current1.getFileName();
                filechange(sIn);
            }
        }
    }

    /**
     * Touch handling on the video surface: a single-finger swipe of 100 px or more on an axis is
     * handled once per gesture, and a tap in landscape toggles the controls.
     */
    private class WindowTouchListener extends ViewTouchListener {
        public WindowTouchListener(VideoWindow vw[]) {
            super(vw);
        }

        @Override
        protected void onActionDown(View v, MotionEvent event) {
            super.onActionDown(v, event);
            x1 = (int) event.getX();
            y1 = (int) event.getY();
            VideoWindow win = (VideoWindow) v.getTag();
            // The start point is recorded only when the window is not draggable and not zoomed in;
            // otherwise swipes do not apply.
            if (!win.isDragable() && !hasZoomIn()) {
                point1[0] = (int) event.getX();
                point1[1] = (int) event.getY();
            }
        }

        @Override
        protected void onActionPointerDown(View v, MotionEvent event) {
            super.onActionPointerDown(v, event);
        }

        @Override
        protected void onActionMove(View v, MotionEvent event) {
            super.onActionMove(v, event);
            VideoWindow win = (VideoWindow) v.getTag();
            if (!win.isDragable() && !hasZoomIn()
                    && event.getPointerCount() == 1) {
                if (!isSendConnand) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    int xDistance = Math.abs(x - point1[0]);
                    int yDistance = Math.abs(y - point1[1]);

                    if (xDistance < 100 && yDistance < 100) /* distances too short */
                        return;

                    // The longer axis decides the direction code: right 11, left 12, down 9, up
                    // 10, and the point is reset afterwards.
                    if (xDistance > yDistance) {
                        if (x > point1[0]) // left --> right
                        {
                            changeImage(win, 11);
                        } else                  // right --> left
                        {
                            changeImage(win, 12);
                        }
                    } else {
                        if (y > point1[1]) // up --> down
                        {
                            changeImage(win, 9);
                        } else                  // down --> up
                        {
                            changeImage(win, 10);
                        }
                    }
                    point1[0] = x;
                    point1[1] = y;
                    isSendConnand = true;

                }
            }
        }

        @Override
        protected void onActionPointerUp(View v, MotionEvent event) {
            super.onActionPointerUp(v, event);
        }

        @Override
        protected void onActionUp(View v, MotionEvent event) {
            super.onActionUp(v, event);
            x2 = (int) event.getX();
            y2 = (int) event.getY();

            // A handled swipe ends with stopPTZ when the finger lifts, and the flag then allows
            // the next swipe.
            if (isSendConnand) {
                VideoWindow win = (VideoWindow) v.getTag();
                win.stopPTZ();
                isSendConnand = false;
            }
            // Movement under 10 px on both axes counts as a tap, which toggles the controls only
            // in landscape.
            if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10) {
                /* 横屏时单击切换控制图标的显示 */
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    toggleIconOnSingleClick();
                }
            }
        }

        /**
         * Touch coordinates for one gesture: down point, up point and last swipe point, plus
         * whether the swipe was already handled.
         */
        int x1;
        int y1;
        int x2;
        int y2;
        int[] point1 = {0, 0};
        boolean isSendConnand = false;

        private void changeImage(VideoWindow win, int cmd) {
        }
    }

    @Override
    public void onAuthorized(int status) {

        // Only status 1 plays. The method picks the file: if it equals the last played one, this
        // is a replay, so the next file is taken, and the last wraps to the first (index 2 of 3
        // gives 0).
        if (status == 1) {

            if (mScalePanel == null) return;
            if (mScalePanel.getCurrentFile() == null)
                return;
            if (mVideoFiles == null) return;
            if (mVideoFiles.size() < 1) return;

            String fileName = this.fileName;
            if (fileName.equalsIgnoreCase(mCurrentPlayFile)) {
                int index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());

                if (index == mVideoFiles.size() - 1) {
                    mScalePanel.setCurrentFile(mVideoFiles.get(0));
                    fileName = mVideoFiles.get(0).getFileName();
                    mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
                } else {
                    mScalePanel.setCurrentFile(mVideoFiles.get(index + 1));
                    fileName = mVideoFiles.get(index + 1).getFileName();
                    mPlayStartime = mVideoFiles.get(index + 1)
                            .getStartTimeInMills();
                }
            }
            // Version 1 also sets the start time: the file start in the start-of-file state,
            // otherwise the timeline's current time; the last index again wraps to file 0.
            if (isinit) {
                if (nVersion == 1) {
                    int index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
                    if (index == mVideoFiles.size() - 1) {
                        mScalePanel.setCurrentFile(mVideoFiles.get(0));
                        fileName = mVideoFiles.get(0).getFileName();
                        mPlayStartime = mVideoFiles.get(0)
                                .getStartTimeInMills();
                    } else {
                        mScalePanel
                                .setCurrentFile(mVideoFiles.get(index));
                        fileName = mVideoFiles.get(index).getFileName();
                        mPlayStartime = mVideoFiles.get(index).getStartTimeInMills();
                    }
                }
            } else {
                if (nVersion == 1) {
                    int index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
                    if (index == mVideoFiles.size() - 1) {
                        mScalePanel.setCurrentFile(mVideoFiles.get(0));
                        fileName = mVideoFiles.get(0).getFileName();
                        mPlayStartime = mScalePanel.mCalendar .getTimeInMillis();
                    } else {
                        mScalePanel
                                .setCurrentFile(mVideoFiles.get(index));
                        fileName = mVideoFiles.get(index).getFileName();
                        mPlayStartime = mScalePanel.mCalendar .getTimeInMillis();
                    }
                }
            }


            // The request itself runs on the main thread through VOD_PLAY.
            Message msg = handler.obtainMessage(handler.VOD_PLAY, fileName);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPermision(int permision) {
    }

    @Override
    public void onConnected(int mode, String ip, int port) {
        // Shows "connected" and clears the status 1 s later.
        handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.onConnected, 0));
        handler.sendEmptyMessageDelayed(handler.FRESH_UPDATE_CONNECT, 1000);
    }

    @Override
    public void onConnecting() {
        handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.onConnecting, 0));
    }

    @Override
    public void onDataRate(int rate) {
    }

    @Override
    public void onDisconnected(int errcode) {
        // Error -2 shows the offline text; any other code clears the status.
        int temp = 0;
        if (errcode == -2) {
            temp = R.string.offine;
        }
        handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, temp, 0));
        // If the file never started, the timeline's current file is replayed on the UI thread; if
        // a remote EOF was seen, playback moves to the next file.
        if (!isPlayingCurFile) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mScalePanel.getCurrentFile() != null) {
                        sendPlayMsgToHandler(mScalePanel.getCurrentFile().getFileName());
                    }
                }
            });
        } else if (hasRemoteEoF) {
            playNextVideoFile();
        }

    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {
    }

    @Override
    public void onReConnecting() {
        handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.on_re_Connecting, 0));
    }

    @Override
    public void onIOCtrl(int arg2, byte[] arg3) {
        if (arg2 == 1002) {
            Log.e(TAG, "debug 1002");
        } else if (arg2 == 48) {
            Log.e(TAG, "heart");
        } else if (arg2 == 49) {
            Log.e(TAG, "heart");

        }
    }

    @Override
    public void onIOCtrlByManu(byte[] arg0) {
    }

    @Override
    public void onRemoteFileEOF() {
        // Version 0 only: stops timeline updates and marks the end, so the filechange called by
        // playNextVideoFile is allowed to proceed.
        if (nVersion == 1) {
        } else {
            System.out.println("onRemoteFileEOF");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            isEnd = true;

            playNextVideoFile();
            hasRemoteEoF = true;
        }
    }

    @Override
    public void onEndOfFileCtrl(int arg0) {
        if (mVideoFiles == null || mVideoFiles.isEmpty()) {
            return;
        }
        // Marks the end and reconnects; the file chosen for replay is decided in onAuthorized.
        isEnd = true;
        if (fileName != null) {
            sendPlayMsgToHandler(fileName);
        } else {
            sendPlayMsgToHandler(mScalePanel.getCurrentFile().getFileName());
        }
    }


    @Override
    public void onLocalFileOpenResp(int result, int dur) {
        seekbar.setVisibility(View.VISIBLE);
        tvProgress1.setVisibility(View.VISIBLE);
        tvProgress2.setVisibility(View.VISIBLE);
        // dur is the duration in ms; the progress views are reset, and tracking starts
        // automatically with the speaker icons shown as on.
        this.totaltime = dur;
        seekbar.setProgress(0);
        totalminandsec = getTimeString(dur);
        Log.e(TAG, "dur========" + dur + ",totalminandsec============"
                + totalminandsec);
        tvProgress1.setText("0:00");
        curstamp = 0;
        tvProgress2.setText("-" + totalminandsec);
        fourIconView.setSomeEnable();
        if (source.isTalking()) {
            System.out.println("tracking or talking");
        } else {
            int rs = source.startTracking();
            ImageView view3 = (ImageView) findViewById(R.id.ima_3);
            view3.setImageResource(R.drawable.volume_small_grey_on_preesed);
            fourIconView.setlistenImage(R.drawable.volume_small_grey_on_preesed);
            volume = true;
            System.out.println("startTracking: " + rs);
        }
    }

    private String getTimeString(int dur) {
        // Formats milliseconds as minutes:seconds without an hour field: 125000 gives "2:05" and
        // 3725000 gives "62:05".
        long nMinth = dur / (1000 * 60);
        long nSec = (dur / 1000) % 60;

        if (nSec >= 10) {
            return nMinth + ":" + nSec;
        } else {
            return nMinth + ":0" + nSec;
        }

    }

    @Override
    public void onLocalFilePlayingStamp(int arg0) {
        Log.e(TAG, "curstamp========" + arg0
                + ",getTimeString(totaltime - curstamp)============"
                + getTimeString(totaltime - arg0));
        // The stamp becomes a bar percentage: 50000 of 200000 ms gives 25. Only stamps past
        // curstamp update the views, so a late older stamp cannot move them back.
        int progress = (int) ((double) arg0 / totaltime * 100);
        if (arg0 > curstamp) {
            curstamp = arg0;
            String timeString = getTimeString(arg0);
            tvProgress1.setText(timeString);
            tvProgress2.setText("-" + getTimeString(totaltime - arg0));
            seekbar.setProgress(progress);
        }

    }


    @Override
    public void onLocalFileEOF() {
        seekbar.setProgress(100);
    }

    @Override
    public void onOpenVideoProcess(int i) {
    }

    @Override
    public void onVideoFrameRate(int i) {
    }

    @Override
    public void onAppVideoFrameRate(int i) {
    }

    @Override
    public void onRemoteFileResp(int arg0, int result, int arg2) {
        // A new remote file response clears the next-file flags, so a later disconnect is not
        // treated as the end of this file.
        haveNext = false;
        hasRemoteEoF = false;
    }

    @Override
    public void onTalkingResp(int arg0) {
    }

    /**
     * Listener for the search channel: it connects, learns the recording version, runs SEARCH and
     * collects the items into list.
     */
    class MyGlnkVodSearchDataSource extends DataSourceListener2 {
        @Override
        public void onAuthorized(int result) {
            if (result == 1) { //连接成功
                Log.e(TAG, "连接成功" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                // With the version already known, the search starts after 10 ms; otherwise the
                // version is requested and the search waits 3 s, unless onDevRecVersion
                // reschedules it.
                if (isGetVersion) {
                    handler.sendEmptyMessageDelayed(handler.SEARCH, 10);
                } else {
                    vodChannel.getPlayBackVersion();
                    handler.sendEmptyMessageDelayed(handler.SEARCH, 3000);
                }

            } else {
                // A failed connection releases the search channel.
                handler.sendEmptyMessage(handler.CLOSE);
            }
        }

        @Override
        public void onPermision(int arg0) {

        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            String s = "onConnected: ";
            s += " mode: " + mode + ", ip: " + ip + ", port: " + port;
            Message m = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, s);
            handler.sendMessage(m);

        }

        @Override
        public void onDisconnected(int errcode) {
            // Error -20 shows the wrong-credentials toast; the spinner is hidden in every case.
            if(errcode == -20){
                showToast(R.string.user_pswd_wrong);
            }
            progressBar.setVisibility(android.view.View.GONE);
            String s = "\nonDisconnected: " + errcode;
            Message m = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, s);
            handler.sendMessage(m);
            // If the link drops before fileCount items arrive, the partial list is still parsed so
            // the timeline shows what was received.
            if (fileCount != list.size() && list.size() != 0) {
                Log.d(TAG, "file size = " + list.size());

                Message m1 = handler.obtainMessage(handler.VODFILE, list.size(), 0, list);
                handler.sendMessage(m1);

            }
        }

        public void onRecvDevRecVersion(int version, int reverse) {

        }

        @Override
        public void onIOCtrlByManu(byte[] arg0) {

        }

        @Override
        public void onRemoteFileSearchItem(String framename, int recordType,
                                           int startYear, int startMonth, int startDay, int startHour, int startMinute,
                                           int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour,
                                           int endMinute, int endSecond, int endMs) {

            // Builds "name,type,Y-M-D h:m:s,Y-M-D h:m:s" without zero padding, which TestSplit
            // later parses; milliseconds are dropped.
            String fitem = String.format(
                    Locale.getDefault(),
                    "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d",
                    framename, recordType,
                    startYear, startMonth, startDay, startHour, startMinute, startSecond,
                    endYear, endMonth, endDay, endHour, endMinute, endSecond);
            synchronized (list) {
                list.add(fitem);
            }
            // The last expected item ends polling and posts the list itself rather than a copy.
            if (list.size() == fileCount) {
                Log.e(TAG, "开始画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                timer2.cancel();
                Log.v("handler", "i am in the onRemoteFileSearchItem handler----------------->");
                Message m = handler
                        .obtainMessage(handler.VODFILE, fileCount, 0, list);

                handler.sendMessage(m);

            }

        }

        @Override
        protected void onRemoteFileSearchItem2(int recordType, int startYear,
                                               int startMonth, int startDay, int startHour, int startMinute,
                                               int startSecond, int startMs, int endYear, int endMonth, int endDay,
                                               int endHour, int endMinute, int endSecond, int endMs) {
            super.onRemoteFileSearchItem2(recordType, startYear, startMonth, startDay,
                    startHour, startMinute, startSecond, startMs, endYear, endMonth, endDay,
                    endHour, endMinute, endSecond, endMs);
            try {
                // Each version 1 item waits 200 ms on the callback thread before it is stored.
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Version 1 items have no name, so the running counter is used in its place: the first
            // is "1,...", the second "2,...".
            Count++;
            String fitem = String.format(Locale.getDefault(),
                    "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", Count + "",
                    recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond,
                    endYear, endMonth, endDay, endHour, endMinute, endSecond);

            Thread t = Thread.currentThread();
            String name = t.getName();
            Log.d(TAG, "list.size()=========" + list.size() + "fileCount======="
                    + fileCount + "ThreadName======" + name);
            synchronized (list) {
                list.add(fitem);
            }
            if (list.size() == fileCount) {
                Log.e(TAG, "开始画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                timer2.cancel();
                Count = 0;
                Log.v("handler", "i am in the onRemoteFileSearchItem2 handler----------------->");
                Message m = handler
                        .obtainMessage(handler.VODFILE, fileCount, 0, list);

                handler.sendMessage(m);
            }
        }

        @Override
        public void onRemoteFileSearchResp(int result, int count) {
            System.out.println("onRemoteFileSearchResp: " + result + ", count: "
                    + count);
            // The expected count sets when the search ends; a count of 0 shows the empty toast and
            // hides the spinner.
            fileCount = count;
            // 监控点下没有回放文件
            if (count == 0) {
                handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
            }

        }

        @Override
        public void onRemoteFileSearchResp2(int result, int count) {

            Thread t = Thread.currentThread();
            String name = t.getName();
            Log.d(TAG, "onRemoteFileSearchResp2: " + result + ", count: "
                    + count + "ThreadName==========" + name);
            // Resets the item counter so version 1 names start at 1 for this search.
            Count = 0;
            fileCount = count;
            // 监控点下没有回放文件
            if (count == 0) {
                handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
            }
        }

        @Override
        protected void onDevRecVersion(int nVersion, int nReverse) {

            super.onDevRecVersion(nVersion, nReverse);

            Log.e("", nVersion + "   ++++++++++++++++++");

            // Stores the version statically and in VersionManager; for version 1, any pending
            // SEARCH is replaced by one in 100 ms so that the search uses searchRemoteFile2.
            GlnkVodSearchActivity.nVersion = nVersion;
            if (nVersion == 1) {
                VersionManager.getInstance().setVersionType(1);
                handler.removeMessages(handler.SEARCH);
                handler.sendEmptyMessageDelayed(handler.SEARCH, 100);
            } else {
                VersionManager.getInstance().setVersionType(0);
            }

        }

    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width,
                                   int height) {
        if (vwin != null) {
            // Resizes the window to the video's own dimensions.
            vwin.winSizeReset(width, height);
        }
    }

    @Override
    protected void initListener() {
        // The portrait icons and play/pause all go to onClick below.
        findViewById(R.id.ima_1).setOnClickListener(this);
        findViewById(R.id.ima_3).setOnClickListener(this);
        findViewById(R.id.ima_4).setOnClickListener(this);
        findViewById(R.id.ima_2).setOnClickListener(this);
        findViewById(R.id.play_pause).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (vwin == null) {
            return;
        }

        // Works on the window's own data source; this local variable shadows the field for the
        // rest of the method.
        GlnkDataSource source = (GlnkDataSource) vwin.getDataSource();
        switch (v.getId()) {

            case R.id.ima_1:

                bitmap_capture = vwin.getFrame();
                if (bitmap_capture != null) {
                    if (Constants.NoLogin) {
                        saveBitmaptoPng.save(getApplication(),
                                bitmap_capture, dname, "log@localby.hy762458");
                    } else
                        saveBitmaptoPng.save(getApplication(),
                                bitmap_capture, dname, Constants.userName);


                    if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                        bitmap_capture.recycle();
                    }
                    bitmap_capture = null;
                }
                break;
            case R.id.ima_2:

                // Same toggle as the control bar's record callback: the flag and icons flip, and
                // recording starts or stops only when the window has a source.
                ImageView view2 = (ImageView) findViewById(R.id.ima_2);
                if (recording) {
                    view2.setImageResource(R.drawable.video_small_grey);
                    fourIconView.setrecordImage(R.drawable.video_small_grey);
                    Toast.makeText(getApplicationContext(), R.string.stop_record,
                            Toast.LENGTH_SHORT).show();
                    recording = false;
                } else {
                    view2.setImageResource(R.drawable.video_small_grey_off);
                    fourIconView.setrecordImage(R.drawable.video_small_grey_off);
                    Toast.makeText(getApplicationContext(), R.string.start_record,
                            Toast.LENGTH_SHORT).show();
                    recording = true;
                }
                if (source != null) {
                    if (recording) {
                        String filename = saveBitmaptoPng.getName(
                                getApplicationContext(), dname, Constants.userName);
                        Bitmap bitmap_capture = vwin.getFrame();
                        if (bitmap_capture != null) {
                            if (Constants.NoLogin) {
                                saveBitmaptoPng.save(bitmap_capture, filename, ".ngp");
                            } else {
                                saveBitmaptoPng.save(bitmap_capture, filename, ".ngp");
                            }
                            if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                                bitmap_capture.recycle();
                            }
                        }
                        if (filename != "") {
                            source.startRecordVideo(3, filename + ".BareStream");
                        }
                    } else {
                        source.stopRecordVideo();
                    }
                }
                break;

            case R.id.ima_3:
                // With no source the speaker toggle does nothing; otherwise the flag and icons
                // flip and tracking starts or stops.
                if (source == null) {
                    break;
                }
                ImageView view3 = (ImageView) findViewById(R.id.ima_3);
                if (volume) {
                    view3.setImageResource(R.drawable.volume_small_grey_off);
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
                    volume = false;
                } else {
                    view3.setImageResource(R.drawable.volume_small_grey_on_preesed);
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_on_preesed);
                    volume = true;
                }
                if (volume) {
                    if (source != null) {
                        if (source.isTalking()) {
                            System.out.println("tracking or talking");
                        } else {
                            int rs = source.startTracking();
                            System.out.println("startTracking: " + rs);
                        }
                    }
                } else {
                    source.stopTracking();
                }
                break;

            case R.id.ima_4: //全屏
                // Ignored while the loading spinner shows; otherwise landscape is locked and
                // sensor rotation returns after 5 s.
                if (progressBar != null
                        && progressBar.getVisibility() == View.VISIBLE) {
                    break;
                }
                System.out.println("getRequestedOrientation():"
                        + getRequestedOrientation());
                handler.removeMessages(handler.SHOW_SENOR);

                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        | getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    /* full screen */
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                handler.sendEmptyMessageDelayed(handler.SHOW_SENOR, 5000);
                break;
            case R.id.play_pause:
                if (source != null) {
                    int result = -1;
                    // Toggles pause on the window's player; result is never assigned, so the logs
                    // always show -1.
                    if (!isPause) {
                        //暂停
                        vwin.player.pause();
                        isPause = true;
                        Log.d(TAG, "pause result =" + result);
                    } else {
                        vwin.player.resume();
                        isPause = false;
                        Log.d(TAG, "resume result =" + result);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Any scroll state change hides the date picker 2 s later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                datepicker.setVisibility(View.GONE);
            }
        }, 2000);
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:

                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                break;
        }

    }

    @Override
    public String format(int value) {
        // Pads single digits to two, so 7 is shown as "07".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    }


    private void showSelectOptionDialog() {
        // Dialog for picking a channel and a date before a search; only its Search button
        // connects.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_search)
                .create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_select_option_dialog, null);
        final TextView text = (TextView) view.findViewById(R.id.txt_select_date);
        Spinner spnChannel = (Spinner) view.findViewById(R.id.spn_channel);
        Button btnSearch = (Button) view.findViewById(R.id.btn_sch);

        text.setText(endTime);
        final int count = getDeviceChannelCount(devicegid);

        // One spinner entry per device channel, labelled from 1; the position picked becomes
        // selectChannel, counted from 0.
        String[] channels = new String[count];
        for (int i = 0; i < count; i++) {
            channels[i] = getString(R.string.label_channel_item, i + 1);
        }
        ArrayAdapter<String> adapterChannel =
                new ArrayAdapter<>(this,
                        R.layout.layout_channel_item, channels);
        spnChannel.setAdapter(adapterChannel);

        spnChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectChannel = position;
                Log.d(TAG, "select position " + selectChannel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectChannel = -1;
            }
        });


        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                isinit = true;
                                isSetTime = false;
                                list.clear();
                                Calendar ca = Calendar.getInstance();
                                // As in the plain date picker, the timeline goes to midnight of
                                // the previous day and the search uses the day picked; picking a
                                // date here only closes the old search.
                                ca.set(year, monthOfYear, dayOfMonth - 1, 0, 0, 0);
                                mScalePanel.setCalendar(ca);

                                ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        .format(ca.getTime());
                                // 刷新ui
                                text.setText(endTime);

                                Log.v("test", "endTime:------------->" + endTime);
                                list0.clear();
                                if (mVideoFiles != null) {
                                    mVideoFiles.clear();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                handler.sendEmptyMessage(handler.CLOSE);
                            }
                        }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the channel label and date to the title text, stops all playback, then
                // sends CONNECT to search again.
                if (selectChannel != -1) {
                    time.setText(getString(R.string.label_channel_item, selectChannel + 1) + " " + endTime);
                } else {
                    time.setText(endTime);
                }
                stop();
                Message m = handler.obtainMessage(handler.CONNECT);
                handler.sendMessage(m);
                isSend = true;
                dialog.dismiss();
            }
        });

        dialog.setView(view);

        dialog.show();
    }

    private int getDeviceChannelCount(String gid) {
        // Defaults to one channel; the device's channel text is parsed only when non-blank, and a
        // non-numeric value throws NumberFormatException.
        int i = 1;

        DeviceInfo deviceInfo = Constants.queryDevice(true, devicegid);
        if (deviceInfo != null) {
            String channelTotal = deviceInfo.getChanums();

            if (channelTotal.trim().length() > 0) {
                i = Integer.valueOf(channelTotal);
            }
        }

        return i;
    }
}
