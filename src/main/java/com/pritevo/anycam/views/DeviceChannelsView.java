package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

/**
 * The channel bar of a multi-channel camera (R.id.ll_channel): one check box per channel, 85 dp wide, checked
 * while the channel plays; the focus channel is drawn highlighted. A tap is reported to an
 * {@link OnChannelClick}; a tap that comes less than a second after the one before is undone and reported as
 * {@link OnChannelClick#channelWaiting()}. As an {@link Observer} of the video windows it takes the channels
 * that play now (a {@code Collection<Integer>} or an {@code int[]}) and checks exactly those.
 */
public class DeviceChannelsView extends LinearLayout implements Observer {

	public interface OnChannelClick {
		void clickChannel(int index, boolean checked);

		void channelWaiting();
	}

	private static final long WAIT_MS = 1000;
	private static final int FOCUS_COLOR = Color.rgb(255, 179, 0);
	private static final int TEXT_COLOR = Color.WHITE;

	/** Focus channel before the latest {@link #setFocusChannel}; 999 while none was set. */
	public int lastSeleted = 999;
	private int selected = -1;
	private OnChannelClick onChannelClick;
	private long lastClick;
	/** The channels playing as last told by {@link #update}, checked again when the boxes are rebuilt. */
	private Object playing;

	public DeviceChannelsView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DeviceChannelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnChannelClick(OnChannelClick onChannelClick) {
		this.onChannelClick = onChannelClick;
	}

	/** Builds one box per channel, checked for the channels that play; no focus. */
	public void freshDeviceChannels(int count) {
		removeAllViews();
		selected = -1;
		lastSeleted = 999;
		int width = (int) (85 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			CheckBox box = new CheckBox(getContext());
			box.setText("CH" + (i + 1));
			box.setTextColor(TEXT_COLOR);
			box.setGravity(Gravity.CENTER_VERTICAL);
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox button = (CheckBox) v;
					long now = SystemClock.elapsedRealtime();
					if (now - lastClick < WAIT_MS) {
						button.setChecked(!button.isChecked());
						if (onChannelClick != null) {
							onChannelClick.channelWaiting();
						}
						return;
					}
					lastClick = now;
					if (onChannelClick != null) {
						onChannelClick.clickChannel(index, button.isChecked());
					}
				}
			});
			addView(box, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		}
		update(null, playing);
	}

	/** Makes that channel the focus one (highlighted). */
	public void setFocusChannel(int index) {
		lastSeleted = selected == -1 ? 999 : selected;
		selected = index;
		for (int i = 0; i < getChildCount(); i++) {
			((CheckBox) getChildAt(i)).setTextColor(i == index ? FOCUS_COLOR : TEXT_COLOR);
		}
	}

	/** The focus channel, or -1. */
	public int getSelectedChannel() {
		return selected;
	}

	@Override
	public void update(Observable observable, Object playing) {
		this.playing = playing;
		boolean[] on = new boolean[getChildCount()];
		if (playing instanceof int[]) {
			for (int channel : (int[]) playing) {
				mark(on, channel);
			}
		} else if (playing instanceof Collection) {
			for (Object channel : (Collection<?>) playing) {
				if (channel instanceof Integer) {
					mark(on, (Integer) channel);
				}
			}
		} else {
			return;
		}
		for (int i = 0; i < on.length; i++) {
			((CheckBox) getChildAt(i)).setChecked(on[i]);
		}
	}

	private static void mark(boolean[] on, int channel) {
		if (channel >= 0 && channel < on.length) {
			on[channel] = true;
		}
	}
}
