package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.FourIconHandler;

/**
 * The control bar over the video in landscape (R.id.four_icon): take a photo, record, listen and leave full
 * screen, reported to a {@link FourIconHandler}. Photo, record and listen can be turned off together while
 * nothing plays.
 */
public class FourIconView extends LinearLayout {

	private final ImageView photo;
	private final ImageView record;
	private final ImageView listen;
	private final ImageView fullscreen;
	private FourIconHandler handler;

	public FourIconView(Context context) {
		this(context, null);
	}

	public FourIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		photo = addIcon(R.drawable.four_icon_view_photo);
		record = addIcon(R.drawable.four_icon_view_record);
		listen = addIcon(R.drawable.four_icon_view_listen);
		fullscreen = addIcon(R.drawable.four_icon_view_fullscreen);
	}

	private ImageView addIcon(int resId) {
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(resId);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		icon.setPadding(pad, pad, pad, pad);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler == null || !v.isEnabled()) {
					return;
				}
				if (v == photo) {
					handler.takephoto();
				} else if (v == record) {
					handler.record();
				} else if (v == listen) {
					handler.listen();
				} else {
					handler.fullscreen();
				}
			}
		});
		addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return icon;
	}

	public void setFourIconClickListener(FourIconHandler handler) {
		this.handler = handler;
	}

	/** Photo, record and listen off (nothing plays). */
	public void setSomeUnEnable() {
		enable(false);
	}

	/** Photo, record and listen on. */
	public void setSomeEnable() {
		enable(true);
	}

	private void enable(boolean enabled) {
		ImageView[] icons = { photo, record, listen };
		for (ImageView icon : icons) {
			icon.setEnabled(enabled);
			icon.setAlpha(enabled ? 1f : 0.4f);
		}
	}

	public void setrecordImage(int resId) {
		record.setImageResource(resId);
	}

	public void setlistenImage(int resId) {
		listen.setImageResource(resId);
	}

	/** A local file plays: there is nothing to record. */
	public void setLocal() {
		record.setVisibility(View.GONE);
	}
}
