/*
 * Shows a screen where the user picks a payment method, then forwards the caller's order extras to
 * the chosen payment activity. The buttons live in PaySelectActivityFragment, which calls
 * stripePay or wechatPay on this activity. Both paths copy the same five string extras into a
 * fresh intent, start the chosen screen and finish this one, so the picker does not stay on the
 * back stack.
 */
package com.pritevo.anycam.v12.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.pritevo.anycam.activity.cloudrecord.StripePayActivity;
import com.pritevo.anycam.v12.R;

/**
 * 选择一个Activity, 让用户选择微信支付或是其他支付
 */
public class PaySelectActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_select);
	}// end onCreate

	/**
	 * 将CallingActivity传进来的intent extdata取出, 放到一个新的intent中返回
	 */
	private Intent prepareIntent(){
		// A missing extra is copied as a null string, so the target activity sees the same
		// absence.
		Intent intent = new Intent();
		intent.putExtra("gid", getIntent().getStringExtra("gid"));
		intent.putExtra("rentrid", getIntent().getStringExtra("rentrid"));
		intent.putExtra("storagerid", getIntent().getStringExtra("storagerid"));
		intent.putExtra("renttime", getIntent().getStringExtra("renttime"));
		intent.putExtra("flag", getIntent().getStringExtra("flag"));
		return intent;
	}//end prepareIntent
	
	public void stripePay(){
		Intent i = prepareIntent();
		i.setClass(this, StripePayActivity.class);
		startActivity(i);
		finish();
	}// end stripePay
	
	public void wechatPay(){
		Intent i = prepareIntent();
		i.setClass(this, WechatPayActivity.class);
		startActivity(i);
		finish();
	}// end wechatPay
	
	
	
}// end PaySelectActivity
