// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no registry
// serves: a left menu behind the screen's content. attachToActivity moves the content into it; the content
// slides right to show the menu (toggle/showMenu/showContent, a swipe from the left margin, a tap on the
// content while the menu shows). Only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private static final long SLIDE_MS = 200;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float fadeDegree;
	private boolean showing;
	private float downX = -1;
	private final int margin;
	private final int slop;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		// The menu is the first child, so that a search by id meets the menu's views before the content's.
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Only LEFT is supported. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only LEFT is supported");
		}
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** How much darker the menu is while it slides in (0 to 1). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		if (menu.getParent() != null) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Width of the content left in sight while the menu shows, in pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behind.setPadding(0, 0, offset, 0);
	}

	/**
	 * Puts the screen's content into this menu and this menu in its place. A sliding menu that is already
	 * there gives its content over and goes.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View[] children = new View[content.getChildCount()];
		for (int i = 0; i < children.length; i++) {
			children[i] = content.getChildAt(i);
		}
		content.removeAllViews();
		for (View child : children) {
			if (child instanceof SlidingMenu) {
				SlidingMenu old = (SlidingMenu) child;
				while (old.above.getChildCount() > 0) {
					View v = old.above.getChildAt(0);
					old.above.removeViewAt(0);
					above.addView(v);
				}
			} else {
				above.addView(child);
			}
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showing = true;
		behind.setVisibility(View.VISIBLE);
		behind.setAlpha(1 - fadeDegree);
		behind.animate().alpha(1).setDuration(SLIDE_MS);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.animate().translationX(width - behindOffset).setDuration(SLIDE_MS);
	}

	public void showContent() {
		showing = false;
		above.animate().translationX(0).setDuration(SLIDE_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!showing) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// While the menu shows, a touch on the content that is still in sight closes it.
			return showing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			if (!showing && downX >= 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= margin)
					&& ev.getX() - downX > slop) {
				showMenu();
				downX = -1;
				return true;
			}
			return false;
		default:
			downX = -1;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && showing) {
			showContent();
		}
		return true;
	}
}
