package com.pritevo.anycam.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.TitleBarHandler;

/**
 * The title bar at the top of the screens (R.id.titlebar): a back button on the left, the title in the
 * middle and an optional right button that shows an icon or a text. The left button calls
 * {@link TitleBarHandler#ClickLeft()}, the right one {@link TitleBarHandler#ClickRight()}; while no handler is
 * set, the left button finishes the screen that holds the bar.
 */
public class TitleBarView extends RelativeLayout {

	private ImageView leftIcon;
	private TextView title;
	private View right;
	private ImageView rightIcon;
	private TextView rightText;
	private TitleBarHandler handler;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_bar_view, this, true);
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.title_bar_view_background));
		}
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_view_height));
		leftIcon = (ImageView) findViewById(R.id.title_bar_view_left);
		title = (TextView) findViewById(R.id.title_bar_view_title);
		right = findViewById(R.id.title_bar_view_right);
		rightIcon = (ImageView) findViewById(R.id.title_bar_view_right_icon);
		rightText = (TextView) findViewById(R.id.title_bar_view_right_text);

		leftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.ClickLeft();
					return;
				}
				Activity activity = findActivity(getContext());
				if (activity != null) {
					activity.finish();
				}
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.ClickRight();
				}
			}
		});
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public void setTitleBarClickListener(TitleBarHandler handler) {
		this.handler = handler;
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	/** Text size in sp. */
	public void setTitleSize(int size) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTitleTypeface(Typeface typeface) {
		title.setTypeface(typeface);
	}

	/** Background colour of the whole bar. */
	public void setTitleColorBackGroud(int color) {
		setBackgroundColor(color);
	}

	/** Height of the bar in pixels. */
	public void setTitleBarHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
		setMinimumHeight(height);
	}

	public void setLeftIcon(int resId) {
		leftIcon.setImageResource(resId);
	}

	/** Shows the right button as an icon. */
	public void setRightIncon(int resId) {
		rightIcon.setImageResource(resId);
		rightIcon.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
	}

	/** Shows the right button as a text. */
	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
	}

	public void setRightTextColor(int color) {
		rightText.setTextColor(color);
	}

	public void setRightVisibility(int visibility) {
		right.setVisibility(visibility);
	}
}
