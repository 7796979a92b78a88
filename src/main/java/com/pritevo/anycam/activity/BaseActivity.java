/*
 * Common base for the app's screens. It reports resume and pause to Umeng analytics, tints the
 * status bar on Android 5.0 and later, and offers helpers that start other activities with
 * optional string or Bundle extras. It also runs a callback after a delay and shows toasts from
 * any thread. Subclasses implement initListener, and onCreate creates UIHandler, so subclasses
 * that override onCreate call super.onCreate first.
 */
package com.pritevo.anycam.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.DelayCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 自定义消息机制
     */
    Handler UIHandler;
    /**
     * 是否应该对（沉浸式）进行配置
     */
    protected boolean isTitleNoEnable;
    /**
     * 沉浸式
     */
    protected SystemBarTintManager tintManager;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On API 21 and later, the translucent flag is cleared and the window draws its own status
        // bar in titlecolor2. Because this runs on every resume, it overrides any earlier
        // setTranslucentStatus(true).
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.titlecolor2));

            // The first child of the content frame is the view set by setContentView. It is null
            // when no layout was set, which is why it is checked.
            View mChildView = ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
            if (mChildView != null)
                ViewCompat.setFitsSystemWindows(mChildView, true);
        }
    }

    /**
     * 设置透明状态栏
     *
     * @param on
     */
    protected void setTranslucentStatus(boolean on) {
        // Changes only the FLAG_TRANSLUCENT_STATUS bit. OR sets it, AND with the complement clears
        // it, and every other window flag is kept.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 抽象方法用于强制子类实现接口的初始化
     */
    protected abstract void initListener();


    /**
     * 通过类的字节码对象启动另一个窗体
     *
     * @param clazz 另一个窗体的字节码对象
     */
    protected void nextActivity(Class clazz) {
        Log.d("nextActivity", "startActivity " + clazz.toString());
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivity(intent);
    }

    /**
     * 通过类的字节码对象启动另一个窗体
     *
     * @param clazz 另一窗体的字节码对象
     * @param extra Bundle 数据
     */
    protected void nextActivity(Class clazz, Bundle extra) {
        Log.d("nextActivity", "startActivity " + clazz.toString());
        Intent intent = new Intent(BaseActivity.this, clazz);
        // Extras are copied only when the Bundle is non-null, so passing null starts the activity
        // with no extras.
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(intent);
    }

    /**
     * 通过类的字节码对象启动另一个窗体
     *
     * @param activity 另一窗体的字节码对象
     * @param extraKey 主窗体传递给从窗体的String类型的键
     * @param value    主窗体传递给从窗体的String类型的值
     */
    protected void nextActivity(Class activity, String extraKey, String value) {
        Intent intent = new Intent(BaseActivity.this, activity);
        intent.putExtra(extraKey, value);
        startActivity(intent);
    }

    /**
     * 通过类的字节码对象启动另一个窗体
     *
     * @param activity  另一窗体的字节码对象
     * @param extraKey  主窗体传递给从窗体的String类型的键
     * @param value     主窗体传递给从窗体的String类型的值
     * @param extraKey2
     * @param value2
     */
    protected void nextActivity(Class activity, String extraKey, String value, String extraKey2, String value2) {
        // Both pairs go into one Intent. If extraKey2 equals extraKey, value2 replaces value.
        Intent intent = new Intent(BaseActivity.this, activity);
        intent.putExtra(extraKey, value);
        intent.putExtra(extraKey2, value2);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Created on the UI thread in onCreate, so it is bound to the main looper. dispatchMessage
        // only delegates to the default routing.
        UIHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }
        };
    }

    /**
     * 延迟执行代码
     *
     * @param ms       延迟的毫秒数
     * @param callback 延迟结束时需要执行的方法,无需开线程
     */
    public void Delayed(final int ms, final DelayCallback callback) {
        // Sleeps on a new thread, so callback.EndOfDelay runs on that background thread, not the
        // UI thread. An interrupt ends the wait early, but the callback still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callback.EndOfDelay();
            }
        }).start();
    }


    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public void showToast(final CharSequence msg) {
        // runOnUiThread makes this callable from any thread. On the UI thread the toast is shown
        // at once, otherwise it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹出Toast消息
     *
     * @param msgId
     */
    public void showToast(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload treats msgId as a string resource id, not as text.
                Toast.makeText(BaseActivity.this, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹出Toast消息
     *
     * @param msgId
     */
    public void showToastLong(final int msgId) {
        // Same as showToast(int) but uses Toast.LENGTH_LONG.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msgId, Toast.LENGTH_LONG).show();
            }
        });
    }


}
