/*
 * Collects card details for a cloud-recording plan and answers with a result dialog. onCreate
 * shows the device from the extra "gid" and binds the three card fields. The pay button checks
 * that each field is filled, then calls showUnpaid, whose OK button closes the screen.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Card payment of a cloud-recording plan (extras "gid", "rentrid", "storagerid", "renttime",
 * "flag"). Stand-in for the card billing service: no card is charged and every payment ends
 * unpaid.
 */
public class StripePayActivity extends BaseActivity {

	private EditText cardNumber;
	private EditText cardExpiry;
	private EditText cardCvc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stripe_pay);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.pay_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		((TextView) findViewById(R.id.stripe_device)).setText(getIntent().getStringExtra("gid"));
		cardNumber = (EditText) findViewById(R.id.stripe_card_number);
		cardExpiry = (EditText) findViewById(R.id.stripe_card_expiry);
		cardCvc = (EditText) findViewById(R.id.stripe_card_cvc);
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.stripe_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is only trimmed and tested for emptiness, so whitespace alone counts
				// as empty. No number, date or length format is checked.
				if (cardNumber.getText().toString().trim().length() == 0
						|| cardExpiry.getText().toString().trim().length() == 0
						|| cardCvc.getText().toString().trim().length() == 0) {
					showToast(R.string.stripe_card_incomplete);
					return;
				}
				showUnpaid();
			}
		});
	}

	private void showUnpaid() {
		// The dialog cannot be cancelled, so Back or a touch outside it does not dismiss it. OK is
		// the only way out, and it also closes this screen, returning to the one that opened it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.payment_result_title)
				.setMessage(R.string.stripe_unpaid)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.show();
	}
}
