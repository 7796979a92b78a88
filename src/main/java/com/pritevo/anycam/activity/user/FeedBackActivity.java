/*
 * Collects feedback text and offers it, through the system chooser, to any app that accepts a
 * plain-text send, with the feedback title as the subject. Empty text is refused with a toast.
 */
package com.pritevo.anycam.activity.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Feedback: the text the user writes is handed to a sending app of the phone's choice (the
 * server has no feedback request).
 */
public class FeedBackActivity extends BaseActivity {

	private EditText feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.feedback_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		feedbackText = (EditText) findViewById(R.id.feedback_text);
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only whitespace counts as empty.
				String text = feedbackText.getText().toString().trim();
				if (text.length() == 0) {
					showToast(R.string.feedback_empty);
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
				send.putExtra(Intent.EXTRA_TEXT, text);
				try {
					// finish() is reached only when the chooser starts; the exception skips it.
					startActivity(Intent.createChooser(send, getString(R.string.feedback_title)));
					finish();
				} catch (ActivityNotFoundException e) {
					// When no activity is found, the screen stays open and the typed text is kept.
					showToast(R.string.feedback_no_app);
				}
			}
		});
	}
}
