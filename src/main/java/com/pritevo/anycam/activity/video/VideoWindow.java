package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.pritevo.anycam.Constants;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.AliOSSDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

/**
 * One video window of the recording players: a view added to the given layout (its tag is this
 * window), a renderer for it, and a player for the data source set. The picture is fitted into
 * the window (stretched in full view, else whole and centred); a pinch zooms it up to MAX_ZOOM
 * and a drag then moves it (see ViewTouchListener).
 */
public class VideoWindow
{
	public interface ViewInvalidateImgCallback
	{
		void imgCallback();
	}

	static final float MAX_ZOOM = 4f;

	public VideoRenderer mRenderer;
	public GlnkPlayer player;
	/** Where the window is in its layout; null until setLayoutParams. */
	public Rect rect;

	private final AView view;
	private final RelativeLayout parent;
	private GlnkDataSource source;
	private VideoRenderer.OnVideoSizeChangedListener sizeListener;
	private ViewInvalidateImgCallback invalidateCallBack;
	private final Matrix fit = new Matrix();
	private final Matrix zoom = new Matrix();
	private int videoWidth;
	private int videoHeight;

	/** index and mode are not needed by one window alone. */
	public VideoWindow(Context context, int index, RelativeLayout parent, int mode)
	{
		this.parent = parent;
		view = new AView(context);
		view.setBackgroundColor(Color.BLACK);
		view.setTag(this);
		parent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		AViewRenderer renderer = new AViewRenderer(context, view);
		renderer.setOnVideoSizeChangedListener(new VideoRenderer.OnVideoSizeChangedListener()
		{
			@Override
			public void onVideoSizeChanged(VideoRenderer r, int width, int height)
			{
				winSizeReset(width, height);
				if (sizeListener != null)
				{
					sizeListener.onVideoSizeChanged(r, width, height);
				}
			}
		});
		renderer.setInvalidateCallBack(new AViewRenderer.InvalidateImgCallback()
		{
			@Override
			public void imgCallback()
			{
				ViewInvalidateImgCallback cb = invalidateCallBack;
				if (cb != null)
				{
					cb.imgCallback();
				}
			}
		});
		mRenderer = renderer;
	}

	public void setOnVideoSizeChangedListener(VideoRenderer.OnVideoSizeChangedListener listener)
	{
		sizeListener = listener;
	}

	/** Called on each drawn frame; null stops the calls. */
	public void setInvalidateCallBack(ViewInvalidateImgCallback callBack)
	{
		invalidateCallBack = callBack;
	}

	public void setViewTouchListener(ViewTouchListener listener)
	{
		view.setOnTouchListener(listener);
	}

	/** A new player for the source, drawing here; start() starts it. */
	public void setDataSource(GlnkDataSource source)
	{
		if (player != null)
		{
			player.stop();
			player.release();
		}
		this.source = source;
		player = new GlnkPlayer();
		player.prepare();
		player.setDataSource(source);
		player.setDisplay(mRenderer);
	}

	public GlnkDataSource getDataSource()
	{
		return source;
	}

	public void start()
	{
		if (player != null)
		{
			player.start();
		}
	}

	public void stop()
	{
		if (player != null)
		{
			player.stop();
		}
		mRenderer.clearScreen();
	}

	/** Frees the player and takes the view out of its layout. */
	public void release()
	{
		if (player != null)
		{
			player.release();
		}
		parent.removeView(view);
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	public GlnkPlayer getPlayer()
	{
		return player;
	}

	/** The last frame, or null. */
	public Bitmap getFrame()
	{
		return mRenderer.getFrame();
	}

	/** Places the window at r in its layout; margin is left free around it. */
	public void setLayoutParams(Rect r, int margin)
	{
		rect = new Rect(r);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		p.width = r.width() - 2 * margin;
		p.height = r.height() - 2 * margin;
		p.leftMargin = r.left + margin;
		p.topMargin = r.top + margin;
		view.setLayoutParams(p);
		winSizeReset(videoWidth, videoHeight);
	}

	/** Fits a picture of that size into the window again and drops the zoom. */
	public void winSizeReset(int width, int height)
	{
		videoWidth = width;
		videoHeight = height;
		int w = rect != null ? view.getLayoutParams().width : view.getWidth();
		int h = rect != null ? view.getLayoutParams().height : view.getHeight();
		if (width <= 0 || height <= 0 || w <= 0 || h <= 0)
		{
			return;
		}
		float sx = w / (float) width;
		float sy = h / (float) height;
		if (!Constants.isFullView)
		{
			sx = sy = Math.min(sx, sy);
		}
		fit.setScale(sx, sy);
		fit.postTranslate((w - width * sx) / 2f, (h - height * sy) / 2f);
		zoom.reset();
		apply();
	}

	private void apply()
	{
		Matrix m = new Matrix(fit);
		m.postConcat(zoom);
		((AViewRenderer) mRenderer).matrixChangeTo(m);
	}

	private float zoomScale()
	{
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** Zooms in or out by factor about (px, py), between 1 and MAX_ZOOM. */
	void zoomBy(float factor, float px, float py)
	{
		float total = zoomScale() * factor;
		if (total <= 1f)
		{
			zoom.reset();
		}
		else
		{
			if (total > MAX_ZOOM)
			{
				factor = MAX_ZOOM / zoomScale();
			}
			zoom.postScale(factor, factor, px, py);
		}
		apply();
	}

	/** Moves the zoomed picture. */
	void panBy(float dx, float dy)
	{
		if (isDragable())
		{
			zoom.postTranslate(dx, dy);
			apply();
		}
	}

	/** True while the picture is zoomed in, so that a drag moves it. */
	public boolean isDragable()
	{
		return zoomScale() > 1f;
	}

	/** A camera movement command (as SingleVideoView sends them); none for cloud recordings. */
	public void ptz(int cmd, int arg)
	{
		if (source != null && !(source instanceof AliOSSDataSource) && source.getGlnkChannel() != null)
		{
			source.getGlnkChannel().sendPTZCmd(cmd, arg);
		}
	}

	public void stopPTZ()
	{
		ptz(0, 4);
	}
}
