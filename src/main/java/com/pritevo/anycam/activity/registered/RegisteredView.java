/*
 * Second registration step, opened from the verification-code screen with the name in the "user"
 * extra. It collects a password and its confirmation. The presenter reads them back through the
 * getters and reports through showRegisteredResult or go2NextPage.
 */
package com.pritevo.anycam.activity.registered;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.presenter.impl.RegisteredPresenter;

public class RegisteredView extends BaseActivity implements IRegisteredView{
	private EditText mEdtComfirmPwd;
	private EditText mEdtPwd;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_registered_pwd);
		
		mEdtComfirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
		
		
		// A single presenter, built from this screen (it shows the loading dialog), is reused for every click.
		final IRegisteredPresenter registeredPresenter = new RegisteredPresenter(this, this,
				getIntent().getStringExtra("user"));
		
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click re-runs the presenter's check, which reads the current field text
				// through the getters below.
				registeredPresenter.checkNRegistered();
			}
		});
	}
	
	@Override
	protected void initListener() {
		
	}

	@Override
	public String getSecurityQu() {
		// This screen has no question or answer fields, so it reports a fixed empty text for both.
		return "";
	}

	@Override
	public String getSecurityAn() {
		return "";
	}

	@Override
	public String getFirstEdtPwd() {
		// The text is returned untrimmed, so spaces reach the presenter as typed.
		return mEdtPwd.getText().toString();
	}

	@Override
	public String getConfirmEdtPwd() {
		return mEdtComfirmPwd.getText().toString();
	}
	
	@Override
	public void showRegisteredResult(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void showRegisteredResult(String res) {
		Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
	}

	@Override
	public void go2NextPage() {
		// Hands the registered name to the login screen and removes this screen from the back
		// stack.
		Intent intent = new Intent(RegisteredView.this, LoginActivity.class);
		intent.putExtra("username", getIntent().getStringExtra("user"));
		startActivity(intent);
		finish();
	}
}
