/*
 * Adds a header whose height follows a downward pull while the list is at its top. On release it
 * starts a refresh if it was pulled past trigger, otherwise it collapses. A pull at the bottom
 * moves no view: it is only counted in footerPull, changes the footer text and, past trigger,
 * starts loading more on release. The refreshing and loading flags block new pulls until the owner
 * calls stopRefresh or stopLoadMore. The footer is added once, in the first setAdapter call.
 */
package com.pritevo.anycam.views.refreshlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;

/**
 * A list that refreshes when pulled down at its top and loads more when pulled up at its bottom (or when its
 * footer is tapped). It tells an {@link IXListViewListener}; the owner ends each state with
 * {@link #stopRefresh()} and {@link #stopLoadMore()}.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Share of the finger's way that the header or footer follows. */
	private static final float FOLLOW = 0.55f;

	private final LinearLayout header;
	private final TextView headerState;
	private final TextView headerTime;
	private final TextView footer;
	/**
	 * One threshold of 60 dp, used for both the header height and the bottom pull distance.
	 */
	private final int trigger;

	private IXListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no previous position; a move that arrives without a down starts from its own point,
	 * so its dy is 0.
	 */
	private float lastY = -1;
	/**
	 * Current header height in pixels, kept equal to the header's layout height by
	 * setHeaderHeight; above 0 means the header is showing.
	 */
	private int headerHeight;
	/**
	 * Pull distance in pixels at the bottom while the finger is down; reset to 0 on every release.
	 */
	private int footerPull;
	private boolean footerAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		trigger = (int) (60 * density);
		int pad = (int) (12 * density);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerState = text(context, R.string.xlistview_pull);
		headerTime = text(context, 0);
		headerTime.setVisibility(View.GONE);
		header.addView(headerState);
		header.addView(headerTime);
		// Height 0 hides the header until it is pulled; adding it with isSelectable false keeps it
		// from being selected as a row.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = text(context, R.string.xlistview_more);
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView text(Context context, int resId) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		if (resId != 0) {
			view.setText(resId);
		}
		return view;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be in place before the adapter: older platforms accept footers only then.
		if (!footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
			// The footer's first visibility follows pullLoad as it is at that moment; later
			// changes go through setPullLoadEnable.
			footer.setVisibility(pullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// Turning refresh off collapses a header that is showing but leaves the refreshing flag as
		// it is.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		if (!enable) {
			// Turning loading off also clears the loading flag, so after it is turned back on a
			// pull can load even if stopLoadMore was never called.
			loading = false;
			footer.setText(R.string.xlistview_more);
		}
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows the time of the last update under the header's state. */
	public void setRefreshTime(String time) {
		headerTime.setText(getResources().getString(R.string.xlistview_time, time));
		headerTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerState.setText(R.string.xlistview_pull);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(R.string.xlistview_more);
	}

	/**
	 * Shows the footer as loading and asks the listener for more. Without a listener yet it only shows the
	 * footer as loading (the owner is loading the first page).
	 */
	public void startLoadMore() {
		// A tap or release while a load runs, or while loading is off, is ignored, so the listener
		// never gets two requests at once.
		if (loading || !pullLoad) {
			return;
		}
		footer.setText(R.string.xlistview_loading);
		// Without a listener the loading flag stays false, so once a listener is set a later call
		// can still reach it.
		if (listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		refreshing = true;
		headerState.setText(R.string.xlistview_refreshing);
		// The header stays open at trigger height for as long as the refresh runs; only
		// stopRefresh collapses it.
		setHeaderHeight(trigger);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		android.view.ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = headerHeight;
		header.setLayoutParams(params);
	}

	private boolean atTop() {
		// The list is at its top when the first row is visible and not scrolled above the view's
		// top edge; an empty list counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean atBottom() {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		// An empty adapter counts as being at the bottom, so a pull up can still load more.
		return count == 0 || getLastVisiblePosition() >= count - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Example at density 2 (trigger 120 px): a 20 px move down grows the header by
			// (int)(20 * 0.55) = 11 px, so about eleven such moves pass trigger and the text turns
			// to release. Moves up while the header is open shrink it, but never below 0.
			if (pullRefresh && !refreshing && atTop() && (dy > 0 || headerHeight > 0)) {
				setHeaderHeight(headerHeight + (int) (dy * FOLLOW));
				headerState.setText(headerHeight > trigger ? R.string.xlistview_release : R.string.xlistview_pull);
				// Keeps the first row in place while the header grows; returning true skips the
				// list's own scrolling.
				setSelection(0);
				return true;
			}
			if (pullLoad && !loading && atBottom() && (dy < 0 || footerPull > 0)) {
				// Moving up (dy < 0) adds to footerPull and moving down takes it away again, never
				// below 0. This branch does not return, so the list still scrolls normally.
				footerPull = Math.max(0, footerPull - (int) (dy * FOLLOW));
				footer.setText(footerPull > trigger ? R.string.xlistview_more_release : R.string.xlistview_more);
			}
			break;
		default:
			// Any action other than down or move, including up and cancel, ends the pull.
			lastY = -1;
			if (headerHeight > 0 && !refreshing) {
				if (headerHeight > trigger) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerPull > 0) {
				// The decision is taken before footerPull is reset. A short pull brings back the
				// more text, unless a load is running, in which case its loading text stays.
				boolean load = footerPull > trigger;
				footerPull = 0;
				if (load) {
					startLoadMore();
				} else if (!loading) {
					footer.setText(R.string.xlistview_more);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
