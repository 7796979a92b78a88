/*
 * Runs the first registration screen. A code presenter serves both buttons: it requests and checks
 * a verification code, and it answers through startCount, enableButton and go2InputPwd. On the
 * path without a code, each click builds a RegisteredPresenter, which reads the name, passwords
 * and security fields back through the getters below. The resend countdown lives in handleMessage,
 * which reposts itself once a second on the handler created in initViews. go2NextPage, called back
 * by the register presenter, confirms with a dialog and then opens login.
 */
package com.pritevo.anycam.activity.registered;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.presenter.impl.GetRegisteredCodePresenter;
import com.pritevo.anycam.presenter.impl.RegisteredPresenter;
import com.pritevo.anycam.utils.DialogAllCueUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration form: the Next button is enabled while the five fields of the name, passwords and
 * security question are non-empty, or the name and a verification code. With a code, clicking it
 * checks the code and opens the password screen; otherwise it checks the user name and password
 * locally, then asks the presenter to register.
 */
public class GetVerifyCodeActivity extends BaseActivity implements Handler.Callback,
		IRegisteredView, IGetVerifyCodeView {
	private Button mBtnNext;
	private EditText mEdtUserName;
	private EditText mEdtPwd;
	private EditText mEdtComfirmPwd;
	private EditText mEdtVerifyCode;
	private EditText mEditQu;
	private EditText mEditAn;
	private Button mBtnGetCode;
	/**
	 * Created in initViews with this activity as its callback, so countdown messages reach
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle saveInstace) {
		super.onCreate(saveInstace);
		setContentView(R.layout.activity_get_verifycode);
		initViews();
	}

	private void initViews() {
		handler = new Handler(this);
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		mEdtComfirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
		mEditQu = (EditText) findViewById(R.id.custom_the_question);
		mEditAn = (EditText) findViewById(R.id.custom_the_answer);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mEdtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		// This activity is the presenter's view, so the IGetVerifyCodeView methods below answer it
		// for both the get-code and Next buttons.
		final GetRegisteredCodePresenter codePresenter = new GetRegisteredCodePresenter(this, 1, this);
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codePresenter.getVerifyCode();
			}
		});
		addTextWatcher(mEdtUserName, mEdtComfirmPwd, mEdtPwd,mEditQu,mEditAn,mEdtVerifyCode);
		// Stays disabled until the watcher sees one complete field group.
		mBtnNext.setEnabled(false);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A typed code takes precedence, and none of the other fields is validated on this
				// path.
				if (mEdtVerifyCode.length() > 0) {
					codePresenter.checkVerifyCode();
					return;
				}
				final int userlength = mEdtUserName.getText().toString().trim().length();
				final int comfirmpwdlength = mEdtComfirmPwd.getText().toString().trim().length();
				final int pwdlength = mEdtPwd.getText().toString().trim().length();

				// The trimmed name must be 3 to 20 characters long. For example "ab" shows the
				// first validationErrors entry and goes no further.
				if(userlength<3 || userlength>20){
					String[] localString = GetVerifyCodeActivity.this.getResources().getStringArray(R.array.validationErrors);
					String str = localString[0];
					showToast(str);
				}else if(isMatches(mEdtComfirmPwd.getText().toString().trim())){
					Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.error_psw), Toast.LENGTH_SHORT).show();
				}else{
					// The untrimmed name is passed here, whereas getInputUserName trims it.
					IRegisteredPresenter registeredPresenter = new RegisteredPresenter(GetVerifyCodeActivity.this, GetVerifyCodeActivity.this,
							mEdtUserName.getText().toString());
					registeredPresenter.checkNRegistered();
				}
			}
		});
	}

	/**
	 * 匹配特殊字符
	 * @param mobiles
	 * @return
	 */
	public static boolean isMatches(String mobiles) {
		int length = mobiles.trim().length();
		boolean isOk = true;
		if(length>=6 && length<=12){
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			if (TextUtils.isEmpty(mobiles)){
				isOk = false;
			}else{
				Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(mobiles);
				isOk = m.find();
			}
		}
		return isOk;
	}
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Next is disabled only when both groups have an empty field. For example, a filled
			// name and code with the passwords empty leaves it enabled. Emptiness is checked
			// without trimming, so a lone space counts as content.
			if (checkTextisEmpty(mEdtUserName, mEdtComfirmPwd, mEdtPwd,mEditQu,mEditAn)
					&& checkTextisEmpty(mEdtUserName, mEdtVerifyCode)) {
				mBtnNext.setEnabled(false);
			} else {
				mBtnNext.setEnabled(true);
			}
		}
	};

	@Override
	protected void initListener() {

	}

	/**
	 * Every listed field shares the one watcher, so an edit to any of them re-evaluates the
	 * button.
	 */
	private void addTextWatcher(EditText... text) {
		for (EditText s : text) {
			s.addTextChangedListener(watcher);
		}
	}

	private boolean checkTextisEmpty(EditText... text) {
		for (EditText s : text) {
			if (TextUtils.isEmpty(s.getText().toString())){
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so that none of them reaches the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A what value of 1 carries the remaining seconds in arg1. For example startCount(60)
		// shows 60, 59, … down to 0, one second apart; at 0 it restores the label and re-enables
		// the button.
		switch (msg.what) {
		case 1:
			this.mBtnGetCode
					.setText(getString(R.string.label_count_getcode, msg.arg1));
			if (msg.arg1 > 0) {
				msg.arg1--;
				// A fresh message is obtained because the one being handled is recycled once
				// dispatch returns.
				Message message = Message.obtain();
				message.arg1 = msg.arg1;
				message.what = msg.what;
				this.handler.sendMessageDelayed(message, 1000);
			} else {
				this.mBtnGetCode.setText(R.string.label_get_verifycode);
				this.mBtnGetCode.setEnabled(true);
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// this plain Handler.
		return false;
	}
	@Override
	public String getInputUserName() {
		return mEdtUserName.getText().toString().trim();
	}

	@Override
	public String getInputVersionCode() {
		return mEdtVerifyCode.getText().toString().trim();
	}

	@Override
	public void startCount(int seconds) {
		mBtnGetCode.setEnabled(false);
		// The first tick is sent at once, so the label changes immediately.
		handler.obtainMessage(1, seconds, 0).sendToTarget();
	}

	@Override
	public void enableButton(boolean enable) {
		mBtnGetCode.setEnabled(enable);
	}

	/** The code is right: the password screen registers the name. */
	@Override
	public void go2InputPwd() {
		startActivity(new Intent(this, RegisteredView.class).putExtra("user", getInputUserName()));
	}

	@Override
	public String getFirstEdtPwd() {
		return mEdtPwd.getText().toString();
	}

	@Override
	public String getConfirmEdtPwd() {
		return mEdtComfirmPwd.getText().toString();
	}

	@Override
	public String getSecurityQu() {
		return mEditQu.getText().toString();
	}

	@Override
	public String getSecurityAn() {
		return mEditAn.getText().toString();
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
		// Entry 5 of result_registered_code is the dialog text. On confirm, the untrimmed name and
		// the password go as extras to the login screen and this screen finishes.
		new DialogAllCueUtils(this, getResources().getStringArray(R.array.result_registered_code)[5], new DialogAllCueUtils.onSureListener() {
			@Override
			public void showDialogSure(Dialog dialog) {
				Intent intent = new Intent(GetVerifyCodeActivity.this, LoginActivity.class);
				intent.putExtra("username",mEdtUserName.getText().toString());
				intent.putExtra("password",mEdtPwd.getText().toString());
				startActivity(intent);
				finish();
			}
		},null).showDialog();
	}

}
