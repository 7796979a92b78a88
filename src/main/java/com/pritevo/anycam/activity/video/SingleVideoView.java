/*
 * Shows one camera stream inside a RelativeLayout: an AView draws the frames, with a status label
 * at the bottom left and a red REC label at the top right. Playing builds a GlnkDataSource (by
 * device id or by ip and port) and a GlnkPlayer that renders through an AViewRenderer. This view
 * is the data source's listener: it turns the callbacks into status text and forwards several of
 * them to an IOnGetDeviceResponse. Video-size and layout changes refit the renderer's matrix. The
 * fit, zoom and pan state in the ratio, translate and bitmap-size fields is shared by initMatrix2,
 * scaleVideo, scaleView and the drag code. A play call must come first, because the command,
 * record and stream methods send nothing until a source exists.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.StartRecodVideo;
import com.pritevo.anycam.activity.video.playstate.StopRecordVideo;
import com.pritevo.anycam.utils.Encrypt;
import com.pritevo.anycam.utils.Log;
import com.pritevo.protocol.OWSP_StreamType;
import com.pritevo.protocol._TLV_V_VideoModeRequest;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.util.HashMap;

public class SingleVideoView extends RelativeLayout implements
		VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener {
	/**
	 * Raw screen distance in pixels that a single finger must travel on either axis, at the fitted
	 * zoom, before a drag sends a pan/tilt command.
	 */
	private static final int MIN_MOVE = 100;
	/**
	 * Argument sent with every gesture pan/tilt command and with the stop command in stopPTZ.
	 */
	private static final int DEFAULT_PTZ_ARG = 4;
	private static final String TAG = SingleVideoView.class.getSimpleName();
	private ViewInvalidateImgCallback invalidateCallBack;
	/**
	 * Set when onAuthorized gets code 2, so that a later disconnect with -20 does not write the
	 * same credential message again.
	 */
	private boolean StausisShow;
	private AView mVideoView = null;
	private GlnkPlayer player = null;
	private VideoRenderer mRender;
	private GlnkDataSource source;
	private String mVodFile = null;
	private TextView mTxtStatus = null;
	private TextView mTxtRec = null;// 正在录像
	/**
	 * Both values are in dp and are multiplied by mDensity. BOTTOM_MARGIN also serves as the REC
	 * label's top margin, and LEFT_MARGIN as its right margin.
	 */
	private int BOTTOM_MARGIN = 2;// 文本边距
	private int LEFT_MARGIN = 10;// 文本相对左侧边距
	private float mDensity = 1f;

	private String gid = null;
	public int index = -1;// 在可播放视频中的位置
	private boolean isFocusView = false;// 是否为焦点窗口
	/**
	 * Per-move drag delta, x then y. An axis is zeroed when the move would pull that edge of the
	 * zoomed picture inside the view.
	 */
	private float movedDistance[] = new float[2];

	public static final int STATUS_ZOOM_IN = 2;
	public static final int STATUS_ZOOM_OUT = 3;
	/**
	 * Rewritten on each two-finger move: ZOOM_IN when the fingers spread apart, ZOOM_OUT
	 * otherwise. STATUS_ZOOM_IN is also the default stored per gid in onAuthorized.
	 */
	private int currentStatus = STATUS_ZOOM_IN;
	private boolean isSingleView = false;
	/**
	 * Last pan/tilt command passed to ptz; stopPTZ resets it to -1.
	 */
	private int lastCMD = -1;
	private IGetChannels channelListener = null;



	/**
	 * The receiver gets auth, disconnect, IO-control, remote-file and talk callbacks; stop()
	 * clears it.
	 */
	public void setOnGetDeviceResponse(
			IOnGetDeviceResponse onGetDeviceResponse) {
		this.onGetDeviceResponse = onGetDeviceResponse;
	}

	public SingleVideoView(Context context) {
		super(context);
		prepare(context);
	}

	public boolean isSingleView() {
		return isSingleView;
	}

	public void setSingleView(boolean isSingleView) {
		this.isSingleView = isSingleView;
	}

	public SingleVideoView(Context context, int index) {
		super(context);
		this.index = index;
		prepare(context);
	}

	public SingleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepare(context);
	}

	/**
	 * Density is read first because both labels size their margins from it. The labels are added
	 * before the AView, so the video sits on top of them; this is why updateStatus and
	 * updateRecStatus call bringToFront.
	 */
	private void prepare(Context context) {
		mDensity = getResources().getDisplayMetrics().density;
		addConnectStatus();
		addRecordStatus();
		addVideoView();
	}

	private void addVideoView() {
		mVideoView = new AView(getContext());
		mVideoView.setBackgroundColor(Color.BLACK);// 缺省为黑色背景
		LayoutParams viewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		addView(mVideoView, viewParams);
	}

	private void addConnectStatus() {
		LayoutParams txtParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 设置垂直居底
		txtParams.bottomMargin = (int) (BOTTOM_MARGIN * mDensity);
		txtParams.leftMargin = (int) (LEFT_MARGIN * mDensity);
		mTxtStatus = new TextView(getContext());
		mTxtStatus.setTextColor(getResources()
				.getColor(R.color.background_white));
		addView(mTxtStatus, txtParams);
	}

	private void addRecordStatus() {
		LayoutParams recParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		recParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);// 设置垂直居顶
		recParams.topMargin = (int) (BOTTOM_MARGIN * mDensity);
		recParams.rightMargin = (int) (LEFT_MARGIN * mDensity);
		mTxtRec = new TextView(getContext());
		mTxtRec.setTextColor(getResources().getColor(R.color.RED));
		mTxtRec.setText("REC");
		addView(mTxtRec, recParams);
		// The REC label stays hidden until startRecordVideo gets a success code.
		updateRecStatus(false);
	}

	/**
	 * Copies the new width and height onto the inner AView. In single view it fills the cell;
	 * otherwise it is inset 2 raw pixels on each side, so the layout background shows as a border.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		LayoutParams params2 = (LayoutParams) mVideoView
				.getLayoutParams();
		params2.width = params.width;
		params2.height = params.height;
		if (isSingleView) {
			params2.setMargins(0, 0, 0, 0);
		} else {
			params2.setMargins(2, 2, 2, 2);
		}
		mVideoView.setLayoutParams(params2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d("Size", "size l = " + l + " t=" + t + " r=" + r + " b =" + b);
		// Only a real bounds change with a live renderer refits the matrix, and that refit drops
		// any zoom or pan.
		if (changed && mRender != null)
			initMatrix2(((AViewRenderer) mRender).getMatrix(),
					mRender.getVideoWidth(), mRender.getVideoHeight());
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d("onMeasure", "onMeasure video");

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("Size", "size w = " + w + " h=" + h + " oldw=" + oldw
				+ " oldH =" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Current uniform scale from video pixels to view pixels in fit mode; the X and Y fields below
	 * hold the per-axis scale in full-view mode.
	 */
	private float lastRatio = 1f;
	private float lastRatioX;
	private float lastRatioY;
	/**
	 * On-screen size of the scaled video in view pixels, used to clamp pans and to choose between
	 * centering and anchoring in scaleView.
	 */
	private float curBitmapWidth = 0, curBitmapHeight = 0;
	/**
	 * Midpoint between the two pinching fingers, in view coordinates; it is the fixed point of a
	 * zoom step.
	 */
	private float[] centerPoint = new float[2];
	/**
	 * Current x and y offset of the video's top-left corner inside the view.
	 */
	private float[] totalTranslate = new float[2];
	/**
	 * Scales set by the last fit. Zoom never goes below them, and they decide whether a one-finger
	 * drag means pan/tilt or pan.
	 */
	private float defaultRatio;
	private float defaultRatioX;
	private float defaultRatioY;

	/**
	 * Despite the parameter names, viewWidth and viewHeight are the video's size. Full-view mode
	 * stretches each axis on its own with no offset. Otherwise the smaller of the two ratios is
	 * used and the other axis is centered. Example: view 1080x608 and video 1280x720 give 0.84375
	 * and 0.8444, so the scale is 0.84375, the height is 607.5 and the y offset is 0.25.
	 */
	private void initMatrix2(Matrix mMatrixChecked, int viewWidth, int viewHeight) {
		lastRatio = 1f;
		scale = 1f;
		mMatrixChecked.reset();
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		if (Constants.isFullView) {
			float ratio1 = (screenWidth * 1.0f / (viewWidth * 1.0f));
			float ratio2 = (screenHeight * 1.0f / (viewHeight * 1.0f));
			mMatrixChecked.postScale(ratio1, ratio2);
			lastRatioX = ratio1;
			lastRatioY = ratio2;
			defaultRatioX = lastRatioX;
			defaultRatioY = lastRatioY;
			mMatrixChecked.postTranslate(0, 0);
		} else {
			// Both branches end up using the smaller ratio. The first handles a video no larger
			// than the view (upscaling); the second handles one that overflows on some axis.
			// Example: a 640x360 video in 1920x1080 gives 3 and 3, so the else branch scales by 3
			// with a zero offset.
			if (viewWidth <= screenWidth && viewHeight <= screenHeight) {
				float ratio = (screenWidth * 1.0f / (viewWidth * 1.0f));
				float tarTranslate = 0;
				float ratioY = (screenHeight * 1.0f / (viewHeight * 1.0f));
				if (ratio > ratioY) {
					ratio = ratioY;
					mMatrixChecked.postScale(ratio, ratio);
					tarTranslate = (screenWidth - viewWidth * ratio) / 2f;
					mMatrixChecked.postTranslate(tarTranslate, 0);
					// The displayed size is truncated to whole pixels, so 607.5 is stored as 607.
					curBitmapHeight = (int) (viewHeight * ratio);//第一次适配
					curBitmapWidth = (int) (viewWidth * ratio);
					totalTranslate[0] = tarTranslate;
					totalTranslate[1] = 0;
					lastRatio = ratio;
					defaultRatio = lastRatio;

				} else {
					mMatrixChecked.postScale(ratio, ratio);
					tarTranslate = (screenHeight - viewHeight * ratio) / 2f;
					mMatrixChecked.postTranslate(0, tarTranslate);
					curBitmapHeight = (int) (viewHeight * ratio);//第一次适配
					curBitmapWidth = (int) (viewWidth * ratio);
					totalTranslate[0] = 0;
					totalTranslate[1] = tarTranslate;
					lastRatio = ratio;
					defaultRatio = lastRatio;
				}
			} else {
				float ratio = (screenWidth * 1.0f / (viewWidth * 1.0f));
				float ratioY = (screenHeight * 1.0f / (viewHeight * 1.0f));
				if (ratioY > ratio) {
					ratio = (screenWidth * 1.0f / (viewWidth * 1.0f));
					mMatrixChecked.postScale(ratio, ratio);
					float tarTranslate = (screenHeight - viewHeight * ratio) / 2f;
					mMatrixChecked.postTranslate(0, tarTranslate);
					curBitmapHeight = (int) (viewHeight * ratio);//第一次适配
					curBitmapWidth = (int) (viewWidth * ratio);
					totalTranslate[0] = 0;
					totalTranslate[1] = tarTranslate;
					lastRatio = ratio;
					defaultRatio = lastRatio;
				} else {
					ratio = (screenHeight * 1.0f / (viewHeight * 1.0f));
					mMatrixChecked.postScale(ratio, ratio);
					float tarTranslate = (screenWidth - viewWidth * ratio) / 2f;
					mMatrixChecked.postTranslate(tarTranslate, 0);
					curBitmapHeight = (int) (viewHeight * ratio);//第一次适配
					curBitmapWidth = (int) (viewWidth * ratio);
					totalTranslate[0] = tarTranslate;
					totalTranslate[1] = 0;
					lastRatio = ratio;
					defaultRatio = lastRatio;
				}
			}
		}
	}

	/**
	 * A w of 0 refits through initMatrix2. Any other w stretches the video to exactly w by h,
	 * which makes both computed offsets zero; this path leaves the zoom and pan fields untouched.
	 * stop() calls it with -1 and 1.
	 */
	public void winSizeReset(int w, int h) {
		if (mRender != null) {
			Matrix mMatrixChecked = (((AViewRenderer) mRender).getMatrix());
			int viewWidth = mRender.getVideoWidth();
			int viewHeight = mRender.getVideoHeight();
			if (w == 0) {
				initMatrix2(mMatrixChecked, viewWidth, viewHeight);
			} else {
				mMatrixChecked.reset();
				float ratio = (w * 1.0f / (viewWidth * 1.0f));
				float ratioY = (h * 1.0f / (viewHeight * 1.0f));
				mMatrixChecked.postScale(ratio, ratioY);
				float tarTranslateY = (h - viewHeight * ratioY) / 2f;
				float tarTranslatex = (w - viewWidth * ratio) / 2f;
				mMatrixChecked.postTranslate(tarTranslatex, tarTranslateY);
			}
		}
	}

	/**
	 * If Constants.gidipmap holds an "ip:port" entry for the gid, connects by address; otherwise
	 * connects by gid. Both use channel 0 with 1 and 2 as stream mode and data type. Unlike the
	 * other overload, this one neither stops the previous player nor sets playArguments.
	 */
	public boolean play(String gid, String user, String pwd) {
		// This renderer is stored in the field mRender, so layout refit, touch handling, getFrame
		// and clearScreen see it as well.
		// This overload always returns false.
		mRender = new AViewRenderer(getContext(), mVideoView);

		mRender.setOnVideoSizeChangedListener(this);
		source = new GlnkDataSource(GlnkClient.getInstance());
		String ipport = Constants.gidipmap.get(gid);
		if (!TextUtils.isEmpty(ipport)) {
			// The entry must contain a colon followed by a number; otherwise indexing or
			// Integer.valueOf throws.
			String[] split = ipport.split(":");
			source.setMetaData2(split[0], Integer.valueOf(split[1]), user, pwd,
					0, 1, 2); // 设备id
		} else
			source.setMetaData(gid, user, pwd, 0, 1,
					2); // 设备id
		this.gid = gid;
		source.setGlnkDataSourceListener(this);
		// Same start order as the other overload: prepare, attach the source, attach the renderer,
		// then start.
		player = new GlnkPlayer();
		player.prepare();
		player.setDataSource(source);
		player.setDisplay(mRender);
		player.start();
		return false;
	}

	public GlnkDataSource getSource() {
		return source;
	}

	private PlayArguments playArguments;

	/**
	 * With useEncryPwd, the password goes through Encrypt.getEncryPwdByte, and the gid and user
	 * bytes (platform default charset) are set directly on the channel. The only caller in this
	 * class passes false.
	 */
	private GlnkDataSource getDataSourceByGid(String gid, String user,
			String pwd, int channel, int streammode, int datatype,
			boolean useEncryPwd) {
		GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
		if (useEncryPwd) {// 使用加密的密码
			byte[] byteTest = Encrypt.getEncryPwdByte(pwd);
			source.getGlnkChannel().setMetaData(gid.getBytes(),
					user.getBytes(), byteTest, channel, streammode, datatype);
		} else {
			source.setMetaData(gid, user, pwd, channel, streammode, datatype);
		}
		return source;
	}

	private GlnkDataSource getDataSourceByIp(String ip, int port, String user,
			String pwd, int channel, int streammode, int dataType) {
		GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
		source.setMetaData2(ip, port, user, pwd, channel, streammode, dataType);
		return source;
	}

	/**
	 * Tears down the previous playback before validating anything, so an argument exception still
	 * leaves the old stream stopped. connectType 0 connects by gid and needs a trimmed gid longer
	 * than one character; 1 connects by ip and port and leaves gid null; any other value throws.
	 * Returns true once the player has started.
	 */
	public boolean play(PlayArguments playArguments) {
		stopPlaying();
		release();
		player = null;
		if (playArguments == null) {
			throw new IllegalArgumentException("device cannot be null");
		}
		if (playArguments.fileType == 0) {
			this.mVodFile = playArguments.playFile;
		}
		if (playArguments.connectType == 0) {
			if (playArguments.gid != null
					&& playArguments.gid.trim().length() > 1) {
				source = getDataSourceByGid(playArguments.gid,
						playArguments.user, playArguments.pwd,
						playArguments.channel, playArguments.steamMode,
						playArguments.dataType, false);
				gid = playArguments.gid;
			} else {
				throw new IllegalArgumentException("GID is NUll");
			}
		} else if (playArguments.connectType == 1) {
			source = getDataSourceByIp(playArguments.ip, playArguments.port,
					playArguments.user, playArguments.pwd, playArguments.channel,
					playArguments.steamMode, playArguments.dataType);
		} else {
			throw new IllegalArgumentException(
					"Connect type must to be 0 / 1 ");
		}
		mRender = new AViewRenderer(getContext(), mVideoView);
		mRender.setOnVideoSizeChangedListener(this);
		source.setGlnkDataSourceListener(this);
		player = new GlnkPlayer();
		player.prepare();
		player.setDataSource(source);
		player.setDisplay(mRender);
		player.start();
		// Stored only after start. stopPlaying already nulled it, so a throw above leaves
		// getPlayingInfos returning null.
		this.playArguments = playArguments;
		// The wrapper reads invalidateCallBack each time it fires, so setInvalidateCallBack can
		// retarget frames without rebuilding the renderer.
		AViewRenderer.InvalidateImgCallback callBack = new AViewRenderer.InvalidateImgCallback() {

			@Override
			public void imgCallback() {
				if (invalidateCallBack != null) {
					invalidateCallBack.imgCallback();
				}
			}
		};

		((AViewRenderer) mRender).setInvalidateCallBack(callBack);
		return true;
	}

	public ViewInvalidateImgCallback getInvalidateCallBack() {
		return invalidateCallBack;
	}

	/**
	 * A null callback also detaches the wrapper from the current renderer. A non-null one takes
	 * effect only through the wrapper, which only play(PlayArguments) installs.
	 */
	public void setInvalidateCallBack(ViewInvalidateImgCallback callBack) {
		invalidateCallBack = callBack;
		if (callBack == null && mRender != null)
			((AViewRenderer) mRender).setInvalidateCallBack(null);
	}

	public interface ViewInvalidateImgCallback {
		void imgCallback();
	}

	/**
	 * Returns null before play(PlayArguments) or after stopPlaying; otherwise returns
	 * playArguments.clone().
	 */
	public PlayArguments getPlayingInfos() {
		return playArguments == null ? null : playArguments.clone();
	}

	/**
	 * 设置视频视图的背景颜色
	 */
	public void setAViewBackground(int color) {
		mVideoView.setBackgroundColor(color);
	}

	public void setLayoutBg(int id) {
		setBackgroundColor(getResources().getColor(id));
	}

	/**
	 * The command is recorded and hasSendCmd is set even when no source exists. Commands 11, 12,
	 * 10 and 9 also show the left, right, down and up labels; other commands leave the status text
	 * alone.
	 */
	public void ptz(int cmd, int arg) {
		this.lastCMD = cmd;
		if (source != null && source.getGlnkChannel() != null
				&& source.getGlnkChannel() != null
				&& source instanceof GlnkDataSource) {
			source.getGlnkChannel().sendPTZCmd(cmd, arg);
			if (cmd == 11) {
				updateStatus(R.string.left);
			} else if (cmd == 12) {
				updateStatus(R.string.right);
			} else if (cmd == 10) {
				updateStatus(R.string.down);
			} else if (cmd == 9) {
				updateStatus(R.string.up);
			}
		}
		hasSendCmd = true;
	}

	public void stopPTZ() {
		// Uses GlnkPlayActivity's static flag, not this view's isSingleView. In a grid it restores
		// the 1-based channel label, so channel 0 shows as 1.
		if (GlnkPlayActivity.isSingleView) {
			updateStatus("");
		} else if (playArguments != null) {
			updateStatus(getResources().getString(R.string.label_channel,
					playArguments.channel + 1));
		}
		if (source != null && source instanceof GlnkDataSource) {
			// Command 0 with the default argument is the stop sent after any gesture command.
			source.getGlnkChannel().sendPTZCmd(0, DEFAULT_PTZ_ARG);
		}
		lastCMD = -1;
		hasSendCmd = false;
	}

	/**
	 * Push-to-talk: while talking the speaker is muted and the microphone is open, and the reverse
	 * otherwise.
	 */
	public void setPressTalk(boolean talk) {
		if (player != null) {
			player.setSpeakerMute(talk);
			player.setMicrophoneMute(!talk);
		}
	}

	public GlnkPlayer getPlayer() {
		return player;
	}

	// 真正关闭停止播放视频
	public void stopPlaying() {
		if (source != null && source.isRecordingVideo()) {
			source.stopRecordVideo();
		}
		if (player != null) {
			mRender.clearScreen();
			player.stop();
		}
		gid = null;
		if (playArguments != null) {
			playArguments = null;
		}
	}

	// 视图回到普通视频播放的状态，停止播放视频
	public void stop() {
		// Resets the matrix first, while mRender still exists, then swaps in a fresh AView.
		// addView puts the new one last, on top of the labels.
		winSizeReset(-1, 1);
		if (source != null && source.isRecordingVideo()) {
			source.stopRecordVideo();
		}
		this.removeView(mVideoView);
		addVideoView();
		// Stop and release failures are printed and swallowed so that the reset of fields and
		// labels below still runs.
		try {
			if (player != null) {
				mRender.clearScreen();
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		gid = null;
		channelListener = null;
		onGetDeviceResponse = null;
		updateStatus("");
		clearScreen();
		hasSendCmd = false;
	}

	public void clearScreen() {
		if (mRender != null)
			mRender.clearScreen();
	}

	/**
	 * Frees the player's resources but keeps the reference; play(PlayArguments) nulls it right
	 * after calling this.
	 */
	public void release() {
		if (player != null) {
			player.release();
		}
	}

	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	/**
	 * Returns null unless both a player and a renderer exist.
	 */
	public Bitmap getFrame() {
		return player != null && mRender != null ? mRender.getFrame() : null;
	}

	public void updateStatus(String status) {
		// bringToFront is needed because the AView was added after this label and would cover it.
		mTxtStatus.setText(status);
		mTxtStatus.bringToFront();
	}

	public void updateStatus(int id) {
		mTxtStatus.setText(id);
		mTxtStatus.bringToFront();
	}

	/**
	 * Without a source, returns false without checking the name. A null or blank name throws. The
	 * call passes 3 with the file name, and only a return code of 0 counts as success and shows
	 * REC.
	 */
	public boolean startRecordVideo(String filename) {
		boolean state = false;
		if (source != null) {
			if (filename == null) {
				throw new IllegalArgumentException(
						"filename must be not null");
			}
			if (filename.trim().length() < 1) {
				throw new IllegalArgumentException(
						"filename length must > 1");
			}
			int code = source.startRecordVideo(
					3, filename);
			state = code == 0;
			updateRecStatus(state);
		}
		return state;
	}

	/**
	 * Returns the state for the next user action: StopRecordVideo while recording, StartRecodVideo
	 * otherwise, and null when nothing is playing.
	 */
	public IRecordState getRecordVideoState() {
		if (isPlaying()) {
			return source.isRecordingVideo() ? new StopRecordVideo()
					: new StartRecodVideo();
		} else {
			return null;
		}
	}

	public void stopRecordVideo() {
		if (source != null)
			source.stopRecordVideo();
		// REC is hidden even when there is no source.
		updateRecStatus(false);
	}

	public void updateRecStatus(boolean state) {
		mTxtRec.setVisibility(state ? View.VISIBLE : View.GONE);
		if (state)
			mTxtRec.bringToFront();
	}

	/**
	 * Every code is forwarded first. Code 1 restores the normal label, stores a default zoom
	 * status per gid and reports the channel count. Codes 2, 24, 5, 9 and 31 show their error
	 * strings. Any other code leaves the status unchanged.
	 */
	@Override
	public void onAuthorized(int errcode) {
		Log.d(TAG, "errcode = " + errcode);		
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoAuthed(errcode);
		}
		if (errcode == 1) {
			if (playArguments != null) {
				if (GlnkPlayActivity.isSingleView) {
					updateStatus("");
				} else {
					updateStatus(getResources().getString(
							R.string.label_channel, playArguments.channel + 1));
				}
			}

			SharedPreferences preferences = getContext()
					.getApplicationContext().getSharedPreferences("status",
							Context.MODE_APPEND);
			// IP playback leaves gid null, so for those streams the default-status store and the
			// channel report are skipped.
			if (gid == null) {
				return;
			}
			int status = preferences.getInt(gid, -1);
			// A gid with no stored value gets STATUS_ZOOM_IN, which is pushed to the hosting
			// GlnkPlayActivity and saved synchronously with commit.
			if (status < 0) {
				status = STATUS_ZOOM_IN;
				if (getContext() != null
						&& getContext() instanceof GlnkPlayActivity) {
					((GlnkPlayActivity) getContext()).status = status;
				}
				preferences.edit().putInt(gid, status).commit();
			}
			// player is dereferenced here, so this branch expects a live player while auth
			// callbacks arrive.
			if (channelListener != null
					&& player.getDataSource() != null) {
				HashMap<String, Object> deviceInfo = ((GlnkDataSource) player
						.getDataSource()).getDeviceInfo();
				if (null != deviceInfo) {
					// Unboxing requires "channelNum" to be present in the device info map.
					int channel = (Integer) deviceInfo.get("channelNum");
					channelListener.onUpdateChannels(channel);
				}
			}
		} else if (errcode == 2) {
			StausisShow = true;
			updateStatus(R.string.user_pswd_wrong);
		} else if (errcode == 24) {
			updateStatus(R.string.err_channel_video);
		} else if (errcode == 5) {
			updateStatus(R.string.err_max_user);
		} else if (errcode == 9) {
			updateStatus(R.string.err_channel);
		} else if (errcode == 31) {
			updateStatus(R.string.err_device);
		}
	}

	@Override
	public void onPermision(int dan) {

	}

	/*
	 * 连接类型
	 */
	@Override
	public void onConnected(int connectType, String ip, int errCode) {
		((GlnkPlayActivity) getContext()).saveModeandIp(ip, connectType);
	}

	@Override
	public void onConnecting() {
		updateStatus(R.string.onConnecting);
	}

	/**
	 * The context is cast to GlnkPlayActivity unconditionally, so this view must be hosted by that
	 * activity when rates arrive.
	 */
	@Override
	public void onDataRate(int rate) {
		((GlnkPlayActivity) getContext()).saveDate(rate);
	}

	@Override
	public void onDisconnected(int errCode) {
		// -5400, -2 and -20 map to status strings, and -20 is skipped when code 2 already showed
		// the credential message. Every code is still forwarded below.
		if (errCode == -5400) {
			updateStatus(R.string.no_network);
		} else if (errCode == -2) {
			updateStatus(R.string.offine);
		} else if (errCode == -20) {
			if (!StausisShow)
				updateStatus(R.string.user_pswd_wrong);
		}
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoDisconnect(errCode);
		}
		Log.d(TAG, "errcode = " + errCode);
	}

	@Override
	public void onModeChanged(int connectType, String ip, int errCode) {

	}

	@Override
	public void onReConnecting() {
		updateStatus(R.string.on_re_Connecting);
	}

	/**
	 * The data is forwarded unchanged, and is dropped when no response listener is set; the IO and
	 * remote-file callbacks below follow the same pattern.
	 */
	@Override
	public void onIOCtrl(int type, byte[] data) {
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoIoCtrl(type, data);
		}
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoIOCtrlByManu(data);
		}
	}

	@Override
	public void onRemoteFileEOF() {
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoRemoteFileEOF();
		}
	}

	/**
	 * The empty callbacks from here to onAppVideoFrameRate ignore end-of-file, local-file,
	 * progress and frame-rate events.
	 */
	@Override
	public void onEndOfFileCtrl(int i) {

	}

	public void onLocalFileOpenResp(int errcode) {

	}

	@Override
	public void onLocalFileOpenResp(int errcode, int result) {

	}

	@Override
	public void onLocalFilePlayingStamp(int stamp) {

	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onOpenVideoProcess(int progress) {

	}

	@Override
	public void onVideoFrameRate(int framerate) {

	}

	@Override
	public void onAppVideoFrameRate(int framerate) {

	}

	public void onRecvDevRecVersion(int recver, int result) {

	}

	@Override
	public void onRemoteFileResp(int recver, int result, int message) {
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoRemoteFileResp(recver, result, message);
		}
	}

	@Override
	public void onTalkingResp(int result) {
		if (onGetDeviceResponse != null) {
			onGetDeviceResponse.onVideoTalkResponse(result);
		}
	}

	/**
	 * Refits to the new video size, then stores the size for the double-tap reset and for
	 * scaleVideo's target size.
	 */
	@Override
	public void onVideoSizeChanged(VideoRenderer video, int w, int h) {
		Matrix mMatrixChecked = (((AViewRenderer) video).getMatrix());
		initMatrix2(mMatrixChecked, w, h);
		videoHeight = h;
		videoWidth = w;
	}

	private IOnGetDeviceResponse onGetDeviceResponse = null;

	public void setChannelUpdateListener(IGetChannels channelListener) {
		this.channelListener = channelListener;
	}

	public interface IGetChannels {
		void onUpdateChannels(int channels);
	}

	/**
	 * Starts as SD. actionSwitchStream flips it only after the device accepts the request.
	 */
	public int streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;

	public interface IOnGetDeviceResponse {

		void onVideoTalkResponse(int result);

		void onVideoAuthed(int result);

		void onVideoRemoteFileResp(int version, int result, int fileDuration);

		void onVideoDisconnect(int errcode);

		void onVideoIOCtrlByManu(byte[] data);

		void onVideoIoCtrl(int type, byte[] data);

		void onVideoRemoteFileEOF();

	}


	public int getStreamType() {
		return streamType;
	}

	/**
	 * Asks the device for the opposite of the current mode on the playing channel, using TLV type
	 * 431. This needs playArguments, which only play(PlayArguments) sets.
	 */
	public void actionSwitchStream() {
		if (source != null) {
			_TLV_V_VideoModeRequest mode = new _TLV_V_VideoModeRequest();
			mode.channel = (short) playArguments.channel;
			mode.mode = (streamType == OWSP_StreamType.OWSP_VIEWMODE_HD) ? OWSP_StreamType.OWSP_VIEWMODE_SD
					: OWSP_StreamType.OWSP_VIEWMODE_HD;
			int res = source.getGlnkChannel().sendData(
					431, mode.serialize());
			if (res == 0) {// 设置成功
				streamType = mode.mode;
			}
		}
	}

	/**
	 * Time of the last qualifying tap. It is zeroed after a double tap so that a third quick tap
	 * starts a new pair.
	 */
	private long lastClickTime = 0;

	public MultiVideoView.onTouchCallBack getOnTouchCallBack() {
		return onTouchCallBack;
	}

	public void setOnTouchCallBack(MultiVideoView.onTouchCallBack onTouchCallBack) {
		this.onTouchCallBack = onTouchCallBack;
	}

	/**
	 * Raw screen coordinates. During a zoomed pan, start is advanced to end on every move, so each
	 * move applies only the new delta.
	 */
	float startX;
	float startY;
	float endX;
	float endY;
	private final int CODE_MODE_FULL = 0;
	private final int CODE_MODE_NORMAL = 1;
	private int view_mode = CODE_MODE_NORMAL;
	/**
	 * Lets ACTION_UP send a stop only after a gesture actually sent a pan/tilt command.
	 */
	private boolean hasSendCmd = false;

	/**
	 * Without a renderer, touches get default handling. Otherwise every event notifies
	 * onTouchCallBack first. One finger at the fitted zoom drives pan/tilt, one finger when zoomed
	 * pans the picture, and two fingers pinch-zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Log.d("dispatch", "dispatch onTouchEvent  video" + action);
		if (mRender == null) {
			return super.onTouchEvent(event);
		}
		if (onTouchCallBack != null) {
			onTouchCallBack.callBack();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("dispatch", "dispatch onTouchEvent  ACTION_DOWN video");
			startX = event.getRawX();
			startY = event.getRawY();
			if (event.getPointerCount() == 1) {// 云台模式
				touchMode = CODE_TOUCH_PTZ;
			} else if (event.getPointerCount() == 2) {// 缩放模式
				float xdis = Math.abs(event.getX(0) - event.getX(1));
				float yDis = Math.abs(event.getY(0) - event.getY(1));
				lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
				touchMode = CODE_TOUCH_ZOOM;
			}
			// 双击还原缩放
			if (System.currentTimeMillis() - lastClickTime < 300) {
				if (mRender != null)
					initMatrix2(((AViewRenderer) mRender).getMatrix(),
							videoWidth, videoHeight);
				lastClickTime = 0;
			} else {
				lastClickTime = System.currentTimeMillis();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE video");

			if (event.getPointerCount() == 1 && touchMode == CODE_TOUCH_PTZ) {
				endX = event.getRawX();
				endY = event.getRawY();

				// At the fitted zoom, the dominant axis of the whole drag picks the command, and
				// ties go vertical. Example: start (500,500), now (620,540) gives 120 versus 40, a
				// rightward drag, so ptz(11, 4) is sent. Start is not advanced, so every further
				// move past the threshold resends.
				if (lastRatioisDefault()) {
					int xChange = (int) Math.abs(endX - startX);
					int yChange = (int) Math.abs(endY - startY);
					if (xChange >= MIN_MOVE || yChange >= MIN_MOVE) {
						if (xChange > yChange) {
							if (endX > startX) {
								hasSendCmd = true;
								ptz(11, DEFAULT_PTZ_ARG);
							} else if (endX < startX) {
								ptz(12, DEFAULT_PTZ_ARG);
							} else {
								return false;
							}
						} else {
							if (endY > startY) {
								ptz(9, DEFAULT_PTZ_ARG);
							} else if (endY < startY) {
								ptz(10, DEFAULT_PTZ_ARG);
							} else {
								return false;
							}
						}
					} else {
						return false;
					}
				} else if (lastRatioBigtoDefault()) {
					Matrix mMatrixChecked = (((AViewRenderer) mRender)
							.getMatrix());
					mMatrixChecked.reset();
					movedDistance[0] = endX - startX;
					movedDistance[1] = endY - startY;
					startX = endX;
					startY = endY;
					int viewWidth = getWidth();
					int viewHeight = getHeight();

					// 布局在横向开始的坐标 + 移动的距离
					// 如果结果 > 0 说明图片坐标超过左侧屏幕
					if (totalTranslate[0] + movedDistance[0] > 0) {
						movedDistance[0] = 0;
						// 如果当前图片的右边距大于实际宽度，说明坐标超过右侧屏幕
					} else if (viewWidth - (totalTranslate[0] + movedDistance[0]) > curBitmapWidth) {
						movedDistance[0] = 0;
					}
					if (totalTranslate[1] + movedDistance[1] > 0) {
						movedDistance[1] = 0;
					} else if (viewHeight - (totalTranslate[1] + movedDistance[1]) > curBitmapHeight) {
						movedDistance[1] = 0;
					}
					float tarTranslatex = totalTranslate[0] + movedDistance[0];
					float tarTranslatey = totalTranslate[1] + movedDistance[1];
					if (Constants.isFullView) {
						mMatrixChecked.postScale(lastRatioX, lastRatioY);
					} else {
						mMatrixChecked.postScale(lastRatio, lastRatio);
					}
					mMatrixChecked.postTranslate(tarTranslatex, tarTranslatey);
					totalTranslate[0] = tarTranslatex;
					totalTranslate[1] = tarTranslatey;
					((AViewRenderer) mRender).matrixChangeTo(mMatrixChecked);

				}
			} else if (event.getPointerCount() == 2) {
				float xdisend = Math.abs(event.getX(0) - event.getX(1));
				float ydisend = Math.abs(event.getY(0) - event.getY(1));
				double endDisBtm = Math.sqrt(xdisend * xdisend + ydisend
						* ydisend);

				if (endDisBtm > lastDisBetweenFingers) {
					currentStatus = STATUS_ZOOM_IN;
				} else {
					currentStatus = STATUS_ZOOM_OUT;
				}
				if ((currentStatus == STATUS_ZOOM_IN && (lastRatio < 9f | lastRatioX < 9f))
						| (currentStatus == STATUS_ZOOM_OUT && lastRatioBigtoDefault())) {
					centerPoint[0] = (event.getX(0) + event.getX(1)) / 2;
					centerPoint[1] = (event.getY(0) + event.getY(1)) / 2;
					// The first two-finger move after pan/tilt mode, or with no baseline, uses a
					// scale of 1 so that the picture does not jump.
					if (touchMode == CODE_TOUCH_PTZ
							|| lastDisBetweenFingers == 0) {
						touchMode = CODE_TOUCH_ZOOM;
						scale = 1f;
					} else {
						scale = (float) (endDisBtm / lastDisBetweenFingers);
					}
					Log.d(TAG, "two finger " + scale);
					scaleVideo(scale);
					// The baseline is moved each step, so zoom accumulates incrementally.
					lastDisBetweenFingers = endDisBtm;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		// Lifting one of two fingers also ends the touch mode.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = -1;
			Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP video");

			if (source != null && source instanceof GlnkDataSource) {
				if (hasSendCmd) {// 发送过云台命令时才发送停止命令
					stopPTZ();
				}
			}
			endX = event.getRawX();
			endY = event.getRawY();
			// A touch that moved less than 10 pixels on both axes is consumed here; larger moves
			// fall through to super.
			if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10) {
				Log.d(TAG, "dispatch select the focus video multi");
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		// Adding 0x100 gives the same action for pointer index 1. A
		// second finger sets the baseline distance for pinch zoom.
		case MotionEvent.ACTION_POINTER_DOWN + 0x100:
			Log.d("dispatch", "dispatch onTouchEvent  ACTION_POINTER_DOWN video");

			float xdis = Math.abs(event.getX(0) - event.getX(1));
			float yDis = Math.abs(event.getY(0) - event.getY(1));
			lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
			touchMode = CODE_TOUCH_ZOOM;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Exact float equality holds after zooming back out because scaleVideo snaps the ratio back to
	 * the default value itself. Full-view mode compares only the X ratio.
	 */
	private boolean lastRatioisDefault() {
		if (Constants.isFullView) {
			return lastRatioX == defaultRatioX;
		} else {
			return lastRatio == defaultRatio;
		}
	}

	private boolean lastRatioBigtoDefault() {
		if (Constants.isFullView) {
			return lastRatioX > defaultRatioX;
		} else {
			return lastRatio > defaultRatio;
		}
	}

	/**
	 * If the previous displayed width or height was smaller than the view, that axis is centered.
	 * Otherwise the pinch point stays fixed: t' = t*r + c*(1-r), clamped to the edges. Example: t
	 * -200, c 500, r 1.1 gives -270; with view 1000 and width 1200, 1270 > 1200 clamps t' to -200.
	 */
	private void scaleView(float ratio, Matrix mMatrixChecked,
			float tarBitWidth, float tarBitHeight) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float tarTranslatex;
		if (curBitmapWidth < viewWidth) {
			tarTranslatex = (viewWidth - tarBitWidth) / 2;
		} else {
			tarTranslatex = totalTranslate[0] * (ratio)
					+ centerPoint[0] * (1 - (ratio));
			if (tarTranslatex > 0) {
				tarTranslatex = 0;
			} else if (viewWidth - tarTranslatex > tarBitWidth) {
				tarTranslatex = viewWidth - tarBitWidth;
			}
		}
		float tarTranslatey;
		if (curBitmapHeight < viewHeight) {
			tarTranslatey = (viewHeight - tarBitHeight) / 2;
		} else {
			tarTranslatey = totalTranslate[1] * (ratio)
					+ centerPoint[1] * (1 - (ratio));
			if (tarTranslatey > 0) {
				tarTranslatey = 0;
			} else if (viewHeight - tarTranslatey > tarBitHeight) {
				tarTranslatey = viewHeight - tarBitHeight;
			}
		}
		mMatrixChecked.postTranslate(tarTranslatex, tarTranslatey);
		totalTranslate[0] = tarTranslatex;
		totalTranslate[1] = tarTranslatey;
		// The new size is stored after the checks above, which compare against the size from
		// before this step.
		curBitmapWidth = tarBitWidth;
		curBitmapHeight = tarBitHeight;
		((AViewRenderer) mRender).matrixChangeTo(mMatrixChecked);
	}

	private MultiVideoView.onTouchCallBack onTouchCallBack;

	/**
	 * Last per-move pinch factor; initMatrix2 resets it to 1.
	 */
	public float scale;
	private double lastDisBetweenFingers = 0;
	private final int CODE_TOUCH_ZOOM = 1;
	private final int CODE_TOUCH_PTZ = 0;
	/**
	 * Set to -1 when the fingers lift, so the next two-finger move starts with scale 1.
	 */
	private int touchMode = CODE_TOUCH_PTZ;
	private int videoHeight = 0;

	private int videoWidth = 0;

	/**
	 * Infinite or negative factors and a missing renderer are ignored. The ratio is multiplied,
	 * capped at 9 and snapped to the default when not above it. Example: 0.84375 times 1.2 gives
	 * 1.0125, so a 1280-wide video targets 1296 pixels. scaleView then computes the offset.
	 */
	private void scaleVideo(float scale) {
		if (scale == Float.POSITIVE_INFINITY
				|| scale == Float.NEGATIVE_INFINITY || scale == Float.NaN
				|| mRender == null || scale < 0) {
			return;
		}
		if (Constants.isFullView) {
			lastRatioX = lastRatioX * scale;
			lastRatioY = lastRatioY * scale;
			if (lastRatioX > 9f) {
				lastRatioX = 9f;
			} else if (!lastRatioBigtoDefault()) {
				lastRatioX = defaultRatioX;
			}
			if (lastRatioY > 9f) {
				lastRatioY = 9f;
			} else if (!lastRatioBigtoDefault()) {
				lastRatioY = defaultRatioY;
			}
			Matrix mMatrixChecked = (((AViewRenderer) mRender).getMatrix());
			mMatrixChecked.reset();
			mMatrixChecked.postScale(lastRatioX, lastRatioY);

			float tarBitWidth = videoWidth * lastRatioX;
			float tarBitHeight = videoHeight * lastRatioY;
			scaleView(scale, mMatrixChecked, tarBitWidth, tarBitHeight);
		} else {
			lastRatio = lastRatio * scale;
			if (lastRatio > 9f) {
				lastRatio = 9f;
			} else if (!lastRatioBigtoDefault()) {
				lastRatio = defaultRatio;
			}
			Matrix mMatrixChecked = (((AViewRenderer) mRender).getMatrix());
			mMatrixChecked.reset();
			mMatrixChecked.postScale(lastRatio, lastRatio);
			float tarBitWidth = videoWidth * lastRatio;
			float tarBitHeight = videoHeight * lastRatio;
			scaleView(scale, mMatrixChecked, tarBitWidth, tarBitHeight);
		}

	}

	/**
	 * Both queries report false when there is no source.
	 */
	public boolean isTalking() {
		return source != null ? source.isTalking() : false;
	}

	public boolean isTracking() {
		return source != null ? source.isTracking() : false;
	}

	/**
	 * Sends any TLV type and data through the source's channel. Returns true only when a source
	 * exists and the channel returns 0.
	 */
	public boolean sendData2Device(int tlvType, byte[] data) {
		return	source != null
				&& source instanceof GlnkDataSource
				&& source.getGlnkChannel().sendData(
						tlvType,
						data) == 0;
	}
}
