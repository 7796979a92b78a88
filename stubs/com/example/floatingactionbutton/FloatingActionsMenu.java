// Stand-in for FloatingActionsMenu of the floating-action-button code copied into the app
// (com.example.floatingactionbutton), a package no registry serves: a round "+" button with the buttons of
// the layout stacked above it, shown only while the menu is expanded. A tap on the "+" button tells the
// ButtonOnTouchListener when one is set, and else expands or collapses the menu. While collapsed, touches
// outside the "+" button go to the views beneath.
package com.example.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {

	public interface ButtonOnTouchListener {
		void onTouch();
	}

	private final FloatingActionButton mainButton;
	private boolean expanded;
	private ButtonOnTouchListener buttonListener;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		mainButton = new FloatingActionButton(context);
		mainButton.setImageDrawable(new Plus());
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onTouch();
				} else {
					toggle();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Called when the "+" button is tapped, instead of expanding the menu. */
	public void setOnTouchListener(ButtonOnTouchListener listener) {
		buttonListener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void toggle() {
		if (expanded) {
			collapse();
		} else {
			expand();
		}
	}

	public void expand() {
		expanded = true;
		invalidate();
	}

	public void collapse() {
		expanded = false;
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return (expanded || child == mainButton) && super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!expanded && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Rect hit = new Rect();
			mainButton.getHitRect(hit);
			if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The white "+" of the main button. */
	private static class Plus extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Plus() {
			paint.setColor(Color.WHITE);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			float arm = Math.min(b.width(), b.height()) / 2f;
			float half = Math.max(1, arm / 6);
			canvas.drawRect(cx - arm, cy - half, cx + arm, cy + half, paint);
			canvas.drawRect(cx - half, cy - arm, cx + half, cy + arm, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return 48;
		}

		@Override
		public int getIntrinsicHeight() {
			return 48;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
			paint.setColorFilter(filter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
