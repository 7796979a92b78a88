/*
 * A horizontally scrolling control bar for live video: it inflates a row of buttons into itself
 * and turns each tap into one callback carrying the tapped view and an integer action code. Every
 * constructor runs the same inflation, so each instance has its listeners attached once it is
 * built. A host registers a single OnPTZControlClick, and taps made while none is set are dropped.
 * The update and show methods work in the other direction: the host passes playback state (audio,
 * talk, recording, stream type, video control, bulb visibility) and the matching child view's
 * image, checked state or visibility changes.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.pritevo.anycam.R;
import com.pritevo.protocol.OWSP_StreamType;

public class FramePTZView extends HorizontalScrollView {
    /**
     * Single listener slot. setOnPTZControlClick replaces any earlier listener, and null is
     * accepted, which makes every button do nothing.
     */
    private OnPTZControlClick onPtzClick = null;

    public interface OnPTZControlClick{
        /**
         * Fields of an interface are implicitly final, so these are constants. The 16 values 0 to
         * 15 are distinct, and each is sent by exactly one button in initPTZLayout.
         */
        public static int CODE_CAPTURE = 0 ;//视频截图
        public static int CODE_RECORD = 1 ;//视频录制
        public static int CODE_AUDIO = 2 ;//音频
        public static int CODE_TALK = 3 ;//对讲
        public static int CODE_SW_LAND = 4 ;//横竖屏
        public static int CODE_ZOOM_INC = 5 ;//放大
        public static int CODE_ZOOM_DEC = 6 ;//缩小
        public static int CODE_FOCUS_INC = 7 ;//聚焦放大（增加焦点距离）
        public static int CODE_FOCUS_DEC = 8 ;//聚焦缩小（减少焦点距离）
        public static int CODE_IRIS_INC = 9 ;//光圈增强（增加光圈）
        public static int CODE_IRIS_DEC = 10 ;//光圈减弱（减少光圈）
        public static int CODE_UNLOCK = 11 ;//解除闭锁
        public static int CODE_STEAM_CHANGE = 12 ;//数据流切换
        public static int CODE_CONTROL_VIDEO = 13 ;//控制视频流
        public static int CODE_STOP_VIDEO = 14 ;//停止视频流
        public static int CODE_CONTROL_BULB = 15 ;//控制灯泡

        /**
         * v is the child that was tapped, so a handler can read its state. For example,
         * cbx_control_video is the CheckBox that updateControlVideoState casts. The call comes
         * from a view click listener and runs on the UI thread.
         */
        public void onPTZClick(View v, int code) ;
    }

    /**
     * Each constructor calls super first, so the scroll view is set up before initPTZLayout adds
     * its child.
     */
    public FramePTZView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPTZLayout(context) ;
    }

    public FramePTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPTZLayout(context) ;
    }

    public FramePTZView(Context context) {
        super(context);
        initPTZLayout(context) ;
    }

    /**
     * 加载布局并添加监听事件
     */
    private void initPTZLayout(Context context) {
        // Passing this as root attaches the inflated layout as the scroll view's child and returns
        // this view, so the lookups below search this view's tree. A HorizontalScrollView holds
        // only one direct child.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ptz_view, this) ;

        //视频截图
        view.findViewById(R.id.ima_capture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_CAPTURE);
            }
        });

        //视频录制
        view.findViewById(R.id.ima_record).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_RECORD);
            }
        });

        //音频
        view.findViewById(R.id.ima_audio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_AUDIO);
            }
        });

        //对讲
        view.findViewById(R.id.ima_talk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_TALK);
            }
        });

        //横竖屏
        view.findViewById(R.id.ima_switch_land).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_SW_LAND);
            }
        });

        //放大
        view.findViewById(R.id.iv_zoom_inc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_ZOOM_INC);
            }
        });
        //缩小
        view.findViewById(R.id.iv_zoom_dec).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_ZOOM_DEC);
            }
        });
        //增加焦点距离
        view.findViewById(R.id.iv_focus_increase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_FOCUS_INC);
            }
        });
        //减少焦点距离
        view.findViewById(R.id.iv_focus_decrease).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_FOCUS_DEC);
            }
        });
        //增加光圈
        view.findViewById(R.id.iv_iris_inc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_IRIS_INC);
            }
        });
        //减少光圈
        view.findViewById(R.id.iv_iris_dec).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_IRIS_DEC);
            }
        });
        //解除闭锁按钮
        view.findViewById(R.id.img_unlock_activity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_UNLOCK);
            }
        });
        //切换视频流
        view.findViewById(R.id.ima_straam).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_STEAM_CHANGE);
            }
        });
        // The two video checkboxes use click listeners, not checked-change listeners. A setChecked
        // call from updateControlVideoState therefore never fires the callback; only user taps do.
        view.findViewById(R.id.cbx_stop_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_STOP_VIDEO);
            }
        });
        view.findViewById(R.id.cbx_control_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_CONTROL_VIDEO);
            }
        });
        // The bulb reports CODE_CONTROL_BULB on tap; whether it is shown at all is set by
        // showBulbVisible.
        view.findViewById(R.id.img_bulb2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_CONTROL_BULB);
            }
        });
    }

    /**
     * Shared dispatch for every button. It reads the listener field at tap time, so a listener set
     * after construction still receives later taps.
     */
    private void setOnClick(View v, int code) {
        if(null != onPtzClick) {
            onPtzClick.onPTZClick(v, code);
        }
    }

    /**
     * May be called at any time; the new listener takes effect from the next tap.
     */
    public void setOnPTZControlClick(OnPTZControlClick onPtzClick) {
        this.onPtzClick = onPtzClick;
    }

    //更新有无声音按钮
    public void updateAudioStatus(boolean isAudio)
    {
        // true selects the volume-off selector and false selects the grey volume image. The flag
        // only picks a drawable, and this class keeps no audio state of its own.
        ImageView img_audio = (ImageView) findViewById(R.id.ima_audio);
        if (isAudio)
            img_audio.setImageResource(R.drawable.selector_volume_off);
        else
            img_audio.setImageResource(R.drawable.volume_small_grey_on_preesed);
    }

    /**
     * 更新有没有开启对讲
     */
    public void updateTalkStatus(boolean isTalk) {
        ImageView ima_talk = (ImageView) findViewById(R.id.ima_talk);
        // Same pattern as audio: true shows the microphone-off selector, false shows the plain
        // microphone image.
        if (isTalk) {
            ima_talk.setImageResource(R.drawable.selector_microphone_off);
        } else {
            ima_talk.setImageResource(R.drawable.microphone_small_on_pressed);
        }
    }

    /**
     * 更新是否开启录制视频
     */
    public void updateRecordStatus(boolean isRecord) {
        ImageView ima_record = (ImageView) findViewById(R.id.ima_record);
        // The test is negated: false picks video_small_on and true picks video_small_off.
        if (!isRecord) {
            ima_record.setImageResource(R.drawable.video_small_on);
        } else {
            ima_record.setImageResource(R.drawable.video_small_off);
        }
    }

    /**
     * 更新数据流类型
     */
    public void updateStreamType(int streamType) {
        ImageView ima_streamType = (ImageView) findViewById(R.id.ima_straam);
        // Only OWSP_VIEWMODE_HD gets the pressed HD image. Every other value, including unknown
        // ones, gets the plain HD icon.
        if (streamType == OWSP_StreamType.OWSP_VIEWMODE_HD) {
            ima_streamType.setImageResource(R.drawable.ic_stream_hd_pressed);
        } else {
            ima_streamType.setImageResource(R.drawable.ic_stream_hd);
        }
    }

    /**
     * 更新控制视频流按钮
     */
    public void updateControlVideoState(boolean enable, boolean isChecked) {
        // Enabled and checked are set independently, so a disabled box can still show as checked.
        findViewById(R.id.cbx_control_video).setEnabled(enable);
        ((CheckBox) findViewById(R.id.cbx_control_video)).setChecked(isChecked);
    }

    //控制灯泡是否显示
    public void showBulbVisible(int Visible)
    {
        // Expects a View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it through
        // unchanged. GONE also removes the bulb's space from the scrolling row.
        findViewById(R.id.img_bulb2).setVisibility(Visible);
    }

}
