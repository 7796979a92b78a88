package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Stands in for the camera QR-code scanner: the code's text is typed or pasted into a field, and
 * OK returns it as the extra "scanresult" with RESULT_OK, as a scan would.
 */
public class ScanQRCode extends BaseActivity {

	private EditText scanText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.scan_title);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickLeft() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void ClickRight() {
			}
		});
		scanText = (EditText) findViewById(R.id.scan_text);
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.scan_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = scanText.getText().toString().trim();
				if (text.length() == 0) {
					showToast(R.string.scan_empty);
					return;
				}
				Intent data = new Intent();
				data.putExtra("scanresult", text);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
