// Stand-in for PagerSlidingTabStrip as copied into the app from the PagerSlidingTabStrip sample
// (com.astuetz.viewpager.extensions.sample), a package no registry serves: a row of tabs, one per page of a
// ViewPager titled by its adapter, with a line under the current tab; a tap on a tab opens its page, and the
// pager's page events go on to the listener set here. Only the members the app calls.
package com.astuetz.viewpager.extensions.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabs;
	private final Paint indicator = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int textSize;
	private int textColor = Color.BLACK;
	private int position;
	private float offset;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
			position = pos;
			offset = posOffset;
			invalidate();
			if (listener != null) {
				listener.onPageScrolled(pos, posOffset, posOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int pos) {
			position = pos;
			offset = 0;
			invalidate();
			if (listener != null) {
				listener.onPageSelected(pos);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		textSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
		indicator.setColor(Color.rgb(0x66, 0x66, 0x66));
	}

	/** Size of the tabs' text in pixels. */
	public void setTextSize(int px) {
		textSize = px;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	public void setTextColor(int color) {
		textColor = color;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(color);
		}
	}

	public void setIndicatorColor(int color) {
		indicator.setColor(color);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Builds one tab per page of the pager's adapter (again on each call) and follows the pager. */
	public void setViewPager(ViewPager viewPager) {
		if (pager != null) {
			pager.removeOnPageChangeListener(pageListener);
		}
		pager = viewPager;
		pager.addOnPageChangeListener(pageListener);
		position = pager.getCurrentItem();
		offset = 0;
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives no tabs in this stub, while the published
		// PagerSlidingTabStrip throws IllegalStateException there.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(textColor);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabs.getChildCount() == 0 || position >= tabs.getChildCount()) {
			return;
		}
		View tab = tabs.getChildAt(position);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (offset > 0 && position + 1 < tabs.getChildCount()) {
			View next = tabs.getChildAt(position + 1);
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		int h = getHeight();
		canvas.drawRect(left, h - indicatorHeight, right, h, indicator);
	}
}
