package com.pritevo.anycam.views.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A horizontal time line with the recordings drawn on it and a fixed cursor in the middle at
 * mCalendar. The view's width shows SPAN_MS; dragging moves the time under the cursor by
 * SPAN_MS / width per pixel, against the finger. When a drag ends the listener gets
 * onValueChangeEnd with the cursor time, and onValueChangeAndGetFileName when the cursor came
 * into another file; setCalendar does the latter too. setTimeData picks the current file: the
 * one under the cursor, else the first one after it, else the first one.
 * setCalendar, setTimeData, setCurrentFile and freshPlayingProgress may be called from any
 * thread.
 */
public class ScalePanel extends View
{
	public interface OnPannelValueChangeListener
	{
		/** During a drag: the cursor time of day in hours. */
		void onValueChange(float value);

		/** A drag ended; the Calendar is a copy of the cursor time. */
		void onValueChangeEnd(Calendar calendar);

		/** The current file changed to this one. */
		void onValueChangeAndGetFileName(String fileName);
	}

	/** Time shown across the whole width. */
	public static final long SPAN_MS = 2 * 60 * 60 * 1000L;
	private static final long TICK_MS = 10 * 60 * 1000L;
	private static final long LABEL_MS = 60 * 60 * 1000L;

	/** The time under the cursor. */
	public Calendar mCalendar = Calendar.getInstance();
	public TVideoFile mCurrentVideoFile;
	private final List<TVideoFile> files = new ArrayList<TVideoFile>();
	private OnPannelValueChangeListener listener;
	private float lastX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public ScalePanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(11 * density);
	}

	public void setValueChangeListener(OnPannelValueChangeListener listener)
	{
		this.listener = listener;
	}

	public void setCalendar(Calendar calendar)
	{
		setCalendar(calendar.getTimeInMillis());
	}

	public void setCalendar(long millis)
	{
		synchronized (files)
		{
			mCalendar.setTimeInMillis(millis);
		}
		pickFile(false);
		postInvalidate();
	}

	/** Keeps a copy of the list: the caller may clear its own later. */
	public void setTimeData(ArrayList<TVideoFile> data)
	{
		synchronized (files)
		{
			files.clear();
			if (data != null)
			{
				files.addAll(data);
			}
		}
		pickFile(true);
		postInvalidate();
	}

	public TVideoFile getCurrentFile()
	{
		return mCurrentVideoFile;
	}

	public void setCurrentFile(TVideoFile file)
	{
		mCurrentVideoFile = file;
		postInvalidate();
	}

	public void freshPlayingProgress(boolean playing)
	{
		postInvalidate();
	}

	/** The file under time t, else (with orNext) the first one starting after it, else null. */
	TVideoFile fileAt(long t, boolean orNext)
	{
		synchronized (files)
		{
			TVideoFile next = null;
			for (TVideoFile f : files)
			{
				if (f.getStartTimeInMills() <= t && t <= f.getEndTimeTnMills())
				{
					return f;
				}
				if (orNext && f.getStartTimeInMills() > t && (next == null || f.compareTo(next) < 0))
				{
					next = f;
				}
			}
			return next;
		}
	}

	private void pickFile(boolean newData)
	{
		TVideoFile f;
		synchronized (files)
		{
			f = fileAt(mCalendar.getTimeInMillis(), newData);
			if (f == null && newData)
			{
				f = files.isEmpty() ? null : files.get(0);
			}
			if (f != null && (newData || !f.equals(mCurrentVideoFile)))
			{
				mCurrentVideoFile = f;
			}
			else
			{
				f = null;
			}
		}
		if (f != null && listener != null)
		{
			listener.onValueChangeAndGetFileName(f.getFileName());
		}
	}

	/** Milliseconds one pixel stands for. */
	float msPerPixel()
	{
		return SPAN_MS / (float) Math.max(getWidth(), 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = (int) (80 * density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				|| (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && MeasureSpec.getSize(heightMeasureSpec) < height))
		{
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth()
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			if (getParent() != null)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			lastX = event.getX();
			float hours;
			synchronized (files)
			{
				mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - (long) (dx * msPerPixel()));
				hours = mCalendar.get(Calendar.HOUR_OF_DAY) + mCalendar.get(Calendar.MINUTE) / 60f;
			}
			if (listener != null)
			{
				listener.onValueChange(hours);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Calendar end;
			synchronized (files)
			{
				end = (Calendar) mCalendar.clone();
			}
			if (listener != null)
			{
				listener.onValueChangeEnd(end);
			}
			pickFile(false);
			invalidate();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float mid = w / 2f;
		float perPx = msPerPixel();
		long cursor;
		long offset;
		synchronized (files)
		{
			cursor = mCalendar.getTimeInMillis();
			offset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
		}
		long left = cursor - (long) (mid * perPx);
		long right = cursor + (long) (mid * perPx);
		float barTop = h * 0.45f;
		float barBottom = h * 0.75f;

		paint.setStyle(Paint.Style.FILL);
		synchronized (files)
		{
			for (TVideoFile f : files)
			{
				if (f.getEndTimeTnMills() < left || f.getStartTimeInMills() > right)
				{
					continue;
				}
				paint.setColor(f.equals(mCurrentVideoFile) ? Color.rgb(255, 152, 0) : Color.rgb(33, 150, 243));
				canvas.drawRect(mid + (f.getStartTimeInMills() - cursor) / perPx, barTop,
						mid + (f.getEndTimeTnMills() - cursor) / perPx, barBottom, paint);
			}
		}

		paint.setColor(Color.GRAY);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
		for (long t = ((left + offset) / TICK_MS) * TICK_MS - offset; t <= right; t += TICK_MS)
		{
			float x = mid + (t - cursor) / perPx;
			boolean label = (t + offset) % LABEL_MS == 0;
			canvas.drawLine(x, barBottom, x, barBottom + (label ? 10 : 5) * density, paint);
			if (label)
			{
				canvas.drawText(hm.format(t), x - paint.measureText("00:00") / 2, h - 2 * density, paint);
			}
		}

		paint.setColor(Color.RED);
		canvas.drawRect(mid - density, 0, mid + density, barBottom, paint);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(cursor);
		paint.setColor(Color.WHITE);
		canvas.drawText(now, mid - paint.measureText(now) / 2, barTop - 6 * density, paint);
	}
}
