package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritevo.anycam.activity.video.SingleVideoView.IGetChannels;
import com.pritevo.anycam.activity.video.SingleVideoView.IOnGetDeviceResponse;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.activity.video.playstate.StopRecordVideo;

import glnk.media.GlnkDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

/**
 * Four video windows of one device, shown one at a time (the focus window fills the view) or as
 * a 2x2 grid. The focus window, outlined in the grid, is the one the controls act on; a touch on
 * a window makes it the focus. A channel is played in the focus window when that one is free,
 * else in a free window, else it replaces the focus window's channel. Observers (the channel bar)
 * get the playing channels as a List of Integer after every change.
 */
public class MultiVideoView extends RelativeLayout
{
	public interface onTouchCallBack
	{
		void callBack();
	}

	/** stopchannels entry of a window that played nothing when all were stopped. */
	public static final int NO_CHANNEL = 1024;
	private static final int FOCUS_COLOR = Color.rgb(255, 152, 0);
	private static final int WINDOW_COLOR = Color.DKGRAY;

	public final SingleVideoView[] mAllVideoViews = new SingleVideoView[4];
	public SingleVideoView mFocusVideo;
	/** True after perFormStopAll stopped the windows, until something plays again. */
	public boolean isAllStop;
	/** The channel each window played when all were stopped, else NO_CHANNEL. */
	public int[] stopchannels = { NO_CHANNEL, NO_CHANNEL, NO_CHANNEL, NO_CHANNEL };

	private final PlayArguments[] lastPlayed = new PlayArguments[4];
	private int viewNums = 1;
	private IGetChannels channelListener;
	private IOnGetDeviceResponse deviceResponse;
	private onTouchCallBack touchCallBack;
	private IFocusViewChange focusListener;
	private final List<IVideoViewState> viewStateObservers = new ArrayList<IVideoViewState>();
	private final List<Observer> channelObservers = new ArrayList<Observer>();

	public MultiVideoView(Context context)
	{
		super(context);
		init(context);
	}

	public MultiVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		for (int i = 0; i < mAllVideoViews.length; i++)
		{
			mAllVideoViews[i] = new SingleVideoView(context, i);
			addView(mAllVideoViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mFocusVideo = mAllVideoViews[0];
		arrange(getWidth(), getHeight());
	}

	/** One window fills the view, or each takes a quarter, outlined by its background. */
	private void arrange(int w, int h)
	{
		for (SingleVideoView v : mAllVideoViews)
		{
			boolean shown = viewNums == 4 || v == mFocusVideo;
			v.setVisibility(shown ? View.VISIBLE : View.GONE);
			v.setSingleView(viewNums == 1);
			v.setBackgroundColor(v == mFocusVideo && viewNums == 4 ? FOCUS_COLOR : WINDOW_COLOR);
			LayoutParams p = new LayoutParams(viewNums == 4 ? w / 2 : w, viewNums == 4 ? h / 2 : h);
			p.leftMargin = viewNums == 4 ? (v.index % 2) * (w / 2) : 0;
			p.topMargin = viewNums == 4 ? (v.index / 2) * (h / 2) : 0;
			v.setLayoutParams(p);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				arrange(w, h);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && viewNums == 4)
		{
			for (SingleVideoView v : mAllVideoViews)
			{
				if (ev.getX() >= v.getLeft() && ev.getX() < v.getRight() && ev.getY() >= v.getTop()
						&& ev.getY() < v.getBottom())
				{
					if (v != mFocusVideo)
					{
						setFocusView(v);
					}
					break;
				}
			}
		}
		return false;
	}

	public void setOnTouchCallBack(onTouchCallBack callBack)
	{
		touchCallBack = callBack;
		for (SingleVideoView v : mAllVideoViews)
		{
			v.setOnTouchCallBack(callBack);
		}
	}

	/** Handed to a window each time it plays, as its stop() drops it. */
	public void setChannelUpdateListener(IGetChannels listener)
	{
		channelListener = listener;
	}

	/** Handed to a window each time it plays, as its stop() drops it. */
	public void setOnGetDeviceResponse(IOnGetDeviceResponse response)
	{
		deviceResponse = response;
	}

	public void addViewNumStateObserver(IVideoViewState observer)
	{
		viewStateObservers.add(observer);
	}

	public void addObserver(Observer observer)
	{
		channelObservers.add(observer);
	}

	public void setFocusVideoChangeListener(IFocusViewChange listener)
	{
		focusListener = listener;
	}

	public void setFocusView(SingleVideoView view)
	{
		SingleVideoView old = mFocusVideo;
		mFocusVideo = view;
		if (old != view && focusListener != null)
		{
			focusListener.updateOldFocusInfo(old, isRecording(old), old.isTalking(), old.isTracking());
		}
		arrange(getWidth(), getHeight());
		if (focusListener != null)
		{
			PlayArguments args = view.getPlayingInfos();
			focusListener.updateNewFocusInfo(view, isRecording(view), view.isTalking(), view.isTracking(),
					view.streamType, args != null ? args.channel : lastPlayed[view.index] != null ? lastPlayed[view.index].channel
							: view.index);
		}
	}

	private static boolean isRecording(SingleVideoView v)
	{
		return v.getRecordVideoState() instanceof StopRecordVideo;
	}

	/** Plays args in window v and makes it the focus window. */
	void play(SingleVideoView v, PlayArguments args)
	{
		v.setChannelUpdateListener(channelListener);
		v.setOnGetDeviceResponse(deviceResponse);
		v.setOnTouchCallBack(touchCallBack);
		v.play(args);
		lastPlayed[v.index] = args.clone();
		isAllStop = false;
		setFocusView(v);
		notifyChannels();
	}

	/** The channels that play now, as a List of Integer, to the observers. */
	private void notifyChannels()
	{
		List<Integer> playing = new ArrayList<Integer>();
		for (SingleVideoView v : mAllVideoViews)
		{
			PlayArguments args = v.getPlayingInfos();
			if (v.isPlaying() && args != null)
			{
				playing.add(args.channel);
			}
		}
		for (Observer o : channelObservers)
		{
			o.update(null, playing);
		}
	}

	private void notifyViewState()
	{
		for (IVideoViewState o : viewStateObservers)
		{
			o.updateVideoNumbers(viewNums, viewNums == 4 ? View.VISIBLE : View.GONE, isAllStop);
		}
	}

	/** The window playing that channel of that device, or null. */
	private SingleVideoView windowOf(String gid, int channel)
	{
		for (SingleVideoView v : mAllVideoViews)
		{
			PlayArguments args = v.getPlayingInfos();
			if (v.isPlaying() && args != null && args.channel == channel && args.gid != null && args.gid.equals(gid))
			{
				return v;
			}
		}
		return null;
	}

	/** Stop for a channel that plays, else play. */
	public IChannelPlayState getDeviceChannelState(String gid, int channel)
	{
		final SingleVideoView playing = windowOf(gid, channel);
		if (playing != null)
		{
			return new IChannelPlayState()
			{
				@Override
				public void performAction(MultiVideoView mv, PlayArguments args)
				{
					playing.stop();
					notifyChannels();
				}
			};
		}
		return new IChannelPlayState()
		{
			@Override
			public void performAction(MultiVideoView mv, PlayArguments args)
			{
				SingleVideoView target = mFocusVideo;
				if (target.isPlaying() && viewNums == 4)
				{
					for (SingleVideoView v : mAllVideoViews)
					{
						if (!v.isPlaying())
						{
							target = v;
							break;
						}
					}
				}
				play(target, args);
			}
		};
	}

	public void stopAllVideo()
	{
		for (SingleVideoView v : mAllVideoViews)
		{
			v.stop();
		}
		notifyChannels();
	}

	/**
	 * Stops every playing window and remembers their channels in stopchannels; when all are
	 * stopped already, plays those channels again.
	 */
	public void perFormStopAll()
	{
		if (isAllstop())
		{
			for (SingleVideoView v : mAllVideoViews)
			{
				PlayArguments args = v.getPlayingInfos();
				stopchannels[v.index] = v.isPlaying() && args != null ? args.channel : NO_CHANNEL;
				v.stop();
			}
			isAllStop = true;
		}
		else
		{
			for (SingleVideoView v : mAllVideoViews)
			{
				if (stopchannels[v.index] != NO_CHANNEL && lastPlayed[v.index] != null)
				{
					play(v, lastPlayed[v.index]);
				}
			}
			isAllStop = false;
			Arrays.fill(stopchannels, NO_CHANNEL);
		}
		notifyChannels();
		notifyViewState();
	}

	/**
	 * True while a window plays, that is while perFormStopAll (and the all-stop button) stops
	 * them; false when all are stopped and the button plays them again.
	 */
	public boolean isAllstop()
	{
		for (SingleVideoView v : mAllVideoViews)
		{
			if (v.isPlaying())
			{
				return true;
			}
		}
		return false;
	}

	/** Between one window and four. */
	public void performViewChange()
	{
		viewNums = viewNums == 1 ? 4 : 1;
		arrange(getWidth(), getHeight());
		notifyViewState();
	}

	/** The device's channel count after sign-in: a device with one channel keeps one window. */
	public void setAutoPlayChannel(String gid, int channels)
	{
		if (channels <= 1 && viewNums == 4)
		{
			performViewChange();
		}
	}

	public boolean isPlaying()
	{
		return mFocusVideo.isPlaying();
	}

	public Bitmap getFrame()
	{
		return mFocusVideo.getFrame();
	}

	public GlnkDataSource getSource()
	{
		return mFocusVideo.getSource();
	}

	public void setPressTalk(boolean talk)
	{
		mFocusVideo.setPressTalk(talk);
	}

	public void ptz(int cmd, int arg)
	{
		mFocusVideo.ptz(cmd, arg);
	}

	public boolean sendData2Device(int tlvType, byte[] data)
	{
		return mFocusVideo.sendData2Device(tlvType, data);
	}

	/** The focus window's last pinch step, 1 once its picture is fitted. */
	public float getScale()
	{
		return mFocusVideo.scale;
	}

	public IRecordState getFocusVideoRecordState()
	{
		return mFocusVideo.getRecordVideoState();
	}

	public void actionSwitchStream()
	{
		mFocusVideo.actionSwitchStream();
	}
}
