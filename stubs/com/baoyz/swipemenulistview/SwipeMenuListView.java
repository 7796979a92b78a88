// Stand-in for SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview), which no
// registry serves (library 1.3.0 was refused by name): the app sets up no swipe menu and uses it as a plain
// ListView, so this is one.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
