// Stand-in for FloatingActionButton of the floating-action-button code copied into the app
// (com.example.floatingactionbutton), a package no registry serves: a round button with an icon.
package com.example.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
			ShapeDrawable round = new ShapeDrawable(new OvalShape());
			round.getPaint().setColor(Color.rgb(0x1E, 0x88, 0xE5));
			setBackground(round);
		}
		setScaleType(ScaleType.CENTER_INSIDE);
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}
}
