package com.pritevo.anycam.activity.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a VideoWindow's view (the view's tag is the window): two fingers zoom the
 * picture, one finger moves it while zoomed. Subclasses add to the hooks and call super.
 */
public abstract class ViewTouchListener implements View.OnTouchListener
{
	private boolean pinched;
	private float lastDistance;
	private float lastX;
	private float lastY;

	/** windows is not needed: the window touched is the view's tag. */
	public ViewTouchListener(VideoWindow[] windows)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			onActionDown(v, event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onActionPointerDown(v, event);
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(v, event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onActionPointerUp(v, event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onActionUp(v, event);
			break;
		default:
			break;
		}
		return true;
	}

	/** True once a second finger came down in this gesture. */
	protected boolean hasZoomIn()
	{
		return pinched;
	}

	private static float distance(MotionEvent e)
	{
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	protected void onActionDown(View v, MotionEvent event)
	{
		pinched = false;
		lastDistance = 0;
		lastX = event.getX();
		lastY = event.getY();
	}

	protected void onActionPointerDown(View v, MotionEvent event)
	{
		pinched = true;
		lastDistance = distance(event);
	}

	protected void onActionMove(View v, MotionEvent event)
	{
		VideoWindow win = (VideoWindow) v.getTag();
		if (event.getPointerCount() >= 2)
		{
			float d = distance(event);
			if (lastDistance > 0 && d > 0)
			{
				win.zoomBy(d / lastDistance, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			}
			lastDistance = d;
		}
		else
		{
			win.panBy(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
		}
	}

	/** The finger left on the view goes on moving the picture from where it is. */
	protected void onActionPointerUp(View v, MotionEvent event)
	{
		int rest = event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(rest);
		lastY = event.getY(rest);
		lastDistance = 0;
	}

	protected void onActionUp(View v, MotionEvent event)
	{
		lastDistance = 0;
	}
}
