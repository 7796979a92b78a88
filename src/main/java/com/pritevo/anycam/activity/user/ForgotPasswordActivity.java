/*
 * Runs a two-step password recovery screen. First the user enters a user name and the presenter
 * fetches that account's security question. Then the user types an answer and the presenter checks
 * it. Both steps use the same Next button, and the getAnswer flag decides which presenter call it
 * makes. Results come back through onAcivityResult as a two-element array of an Integer code and a
 * String. Code 0 swaps the name input for the question and answer views. Code 1 opens
 * ResetPswdActivity and closes this screen with RESULT_OK.
 */
package com.pritevo.anycam.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.presenter.IForgetPswPresenter;
import com.pritevo.anycam.presenter.impl.ForgetPswPresenter;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, PresnenterCallBack {

    TitleBarView titleBar;
    private Button btnNext;
    public EditText userName;
    private View userInputView;
    private View answerView;
    private EditText answer;
    IForgetPswPresenter forgetPswPresenter;
    private TextView tvQue;
    /**
     * Holds the String from the latest presenter result: the question text after code 0, or the
     * value forwarded as "old_psw" after code 1.
     */
    private String resultString;
    /**
     * Stays false while the screen asks for the user name. It flips to true once a question
     * arrives, and from then on Next submits the answer instead.
     */
    boolean getAnswer = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ExitApplication.getInstance().add(ForgotPasswordActivity.this);
        setContentView(R.layout.layout_forgotpassword);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(this.getResources().getString(R.string.forgotpassword));
        userName = (EditText) findViewById(R.id.username);
        answer = (EditText) findViewById(R.id.edit_answer);
        userInputView = findViewById(R.id.user_input);
        answerView = findViewById(R.id.answer);
        tvQue = (TextView) findViewById(R.id.tv_question);

        // Created before initListener registers the click handler, so onClick always has a
        // presenter to call.
        forgetPswPresenter = new ForgetPswPresenter(this);

        btnNext = (Button) findViewById(R.id.next);
        // Next is enabled only while the name field holds text; deleting the last character
        // disables it again.
        userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initListener();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // The user name is re-read from the field on every click and sent with the answer
                // too, even though its input view is hidden after step one.
                if (!getAnswer) {
                    forgetPswPresenter.getSecurityQu(userName.getText().toString(), this);
                } else {
                    forgetPswPresenter.getPswfromAn(userName.getText().toString(), answer.getText().toString(), this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAcivityResult(Object[] result) {
        // result[0] must be an Integer and result[1] a String, or these casts throw
        // ClassCastException; an array shorter than two throws ArrayIndexOutOfBoundsException.
        int resultcod = (Integer) result[0];
        resultString = (String) result[1];
        // Codes other than 0 and 1 change nothing on screen, though resultString is still
        // overwritten.
        switch (resultcod) {
            case 0:
                getAnswer = true;
                userInputView.setVisibility(View.GONE);
                answerView.setVisibility(View.VISIBLE);
                tvQue.setText(resultString);
                // The answer field starts empty, so Next is disabled here and the watcher below
                // re-enables it once the user types.
                btnNext.setEnabled(false);
                answer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (TextUtils.isEmpty(s)) {
                            btnNext.setEnabled(false);
                        } else {
                            btnNext.setEnabled(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;

            case 1:
                Intent intent = new Intent(this, ResetPswdActivity.class);
                intent.putExtra("username", userName.getText().toString());
                intent.putExtra("old_psw", resultString);
                startActivity(intent);
                // RESULT_OK tells LoginActivity, which started this screen for a result, to clear
                // its user name and password fields.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
