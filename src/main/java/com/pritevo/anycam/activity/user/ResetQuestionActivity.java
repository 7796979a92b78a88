/*
 * Lets the user set a new custom security question and answer, with their password, through
 * `ForgetPswPresenter.resetQuAn`, using the account name held in `Constants.USER_NAME`. One shared
 * watcher keeps Done enabled only while all three fields hold text. The values are passed exactly
 * as typed, untrimmed, and all further handling happens in the presenter.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.presenter.impl.ForgetPswPresenter;
import com.pritevo.anycam.views.TitleBarView;

public class ResetQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titleBar;
	private EditText edtPwd;
	private EditText edtCtp;
	private EditText edtCta;
	private Button btnDone;
	ForgetPswPresenter forgetPswPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_question);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_question);
		
		setViews();
		initListener();
	}

	private void setViews() {
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		edtCtp = (EditText) findViewById(R.id.custom_the_question);
		edtCta = (EditText) findViewById(R.id.custom_the_answer);
		btnDone = (Button) findViewById(R.id.done);
		addTextWatcher(edtPwd, edtCtp, edtCta);
		// The presenter is created here, so it exists before `initListener` attaches the click
		// that uses it.
		forgetPswPresenter = new ForgetPswPresenter(this);
	}

	@Override
	protected void initListener() {
		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			// Argument order is the account name, then password, question and answer, read at
			// click time.
			forgetPswPresenter.resetQuAn(Constants.USER_NAME, edtPwd.getText().toString(), edtCtp.getText().toString(),edtCta.getText().toString());
			break;
		}
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Called after each edit to any of the three fields. A field holding only spaces
			// counts as non-empty, because the text is not trimmed.
			if (checkTextisEmpty(edtPwd, edtCtp,edtCta)) {
				btnDone.setEnabled(false);
			} else {
				btnDone.setEnabled(true);
			}
		}
	};

	private void addTextWatcher(EditText... text) {
		for (EditText editText : text) {
			editText.addTextChangedListener(watcher);
		}
	}

	private boolean checkTextisEmpty(EditText... text) {
		boolean isEmpty = false;
		for (EditText editText : text) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				isEmpty = true;
				break;
			}
		}
		return isEmpty;
	}
}
