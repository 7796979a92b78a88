/*
 * Registers a new account from an email address and a password typed twice, after the terms
 * checkbox has been ticked. `onClick` checks the email, then the password, then that both password
 * fields match, then the agreement flag. It posts message 0 to show a loading dialog and then runs
 * `returnCodeResolve.userReg` on a pool thread with `handler`. Message 1 dismisses the dialog and
 * sets `RESULT_OK` without finishing the screen.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    EditText email;
    EditText pswd;
    EditText confirmpswd;
    TitleBarView titleBar;
    /**
     * Toggled by each tap on the agree button. Registration proceeds only while it is true.
     */
    boolean agree = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                DialogUtil.instance().showLoadingDialog(SignUpActivity.this, R.string.commiting);
                DialogUtil.instance().showDialog();
                
                break;
            case 1:
                // Code 1 closes the dialog and records success for the caller. Closing the screen
                // is left to other code.
                DialogUtil.dismissDialog();
                setResult(RESULT_OK);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_signup);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.signup));
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        initedittext();
        initListener();
    }

    public void initedittext() {
        email = (EditText) findViewById(R.id.username);
        pswd = (EditText) findViewById(R.id.password);
        confirmpswd = (EditText) findViewById(R.id.confirmpassword);
    }

    /**
     * Marks characters from `startIndex` up to but not including `endIndex` as bold and clickable.
     * Both indices must lie within `text`, or `setSpan` throws. A tap on the span shows a short
     * toast.
     */
    private SpannableString getClickableSpan(String text, int startIndex, int endIndex) {
        SpannableString spanableInfo = new SpannableString(text);
        int start = startIndex;
        int end = endIndex;
        spanableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// 改变文字的颜色和样式
                ds.setUnderlineText(false);// 去掉下划线
                ds.setColor(getResources().getColor(R.color.clickspan));
            }

            @Override
            public void onClick(View arg0) {
                Toast.makeText(SignUpActivity.this, "zzzzz", Toast.LENGTH_SHORT).show();// 点击后弹出一个Toast，验证点击效果
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);
    }

    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.agree:
            // The same view that was clicked is re-fetched by id, and its background is swapped to
            // show the new checkbox state.
            Button signup = (Button) findViewById(R.id.agree);
            if (agree) {
                agree = false;
                signup.setBackgroundResource(R.drawable.check_button_unchecked);
            } else {
                agree = true;
                signup.setBackgroundResource(R.drawable.check_button_checked);
            }
            break;
        case R.id.signup:

         // Both values are trimmed and final so the background runnable can read them. The
         // confirmation is trimmed too, so trailing spaces do not break the equality check.
         final String emailString = email.getText().toString().trim();
         final String pswdString = pswd.getText().toString().trim();
            String confirmPswd = confirmpswd.getText().toString().trim();
            
            // Each failed validation stops here without a toast of its own in this method. Toasts
            // appear only for mismatched passwords and for unaccepted terms.
            boolean is_email = RE.isEmail(emailString, getApplicationContext());
            if (is_email) {
                boolean is_pasw = RE.isProperPswd(pswdString, getApplicationContext());
                if (is_pasw) {
                    // This second check receives `pswdString` again, so `confirmPswd` is tested
                    // only by the equality below.
                    boolean confirm_Is_pasw = RE.isProperPswd((pswdString), getApplicationContext());
                    if (confirm_Is_pasw) {
                        if((pswdString).equals(confirmPswd)){
                          //开始注册请求
                            if(agree){
                                // The message is queued before `execute`, so the loading dialog is
                                // shown ahead of any message that `userReg` posts to the same
                                // handler.
                                handler.sendEmptyMessage(0);
                                MyThreadPool.getInstance().execute(new Runnable() {
    								
									@Override
									public void run() {
										// `userReg` gets this activity and `handler`, so its
										// outcome can reach the UI only through handler messages.
										returnCodeResolve.userReg(emailString, pswdString,SignUpActivity.this,handler);
									
									}
								});
                                
                            }else{
                                Toast.makeText(getApplicationContext(), R.string.read_terms, Toast.LENGTH_SHORT).show();

                            }
                        
                        }
                        else{
                            Toast.makeText(getApplicationContext(), R.string.pswd_notsame, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
        }
    }
}
