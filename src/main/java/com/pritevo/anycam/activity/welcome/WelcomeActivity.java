/*
 * Guide screen that SplashActivity opens when no user is stored. It shows a ViewPager of launch
 * images with a circle indicator and buttons for login, sign-up, trying nearby devices and adding
 * a device. Each case in onClick sets shared flags in Constants or GlnkApplication before starting
 * the next screen. Adding a device needs a stored auto-registered account; when none exists,
 * RegAutoPresenter registers one, and its callback through onAcivityResult opens the add-device
 * screen. Login starts for a result, and RESULT_OK from it closes this screen.
 */
package com.pritevo.anycam.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.impl.RegAutoPresenter;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.BitmapUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PresnenterCallBack {

	private static String TAG = "WelcomeActivity";
	/**
	 * Slide images as drawable ids; each entry becomes one page.
	 */
	private static final int[] images_slidePath = { 
			
			R.drawable.launch_image_1};
	private ViewPager mPager;
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	private CirclePageIndicator mIndicator;

	/**
	 * Request code for the login screen, matched again in onActivityResult.
	 */
	public int requestCode = 1;

	/**
	 * Page views cached by position, so each position is inflated only once.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private BitmapUtils bitmapUtils;
	private RegAutoPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReturnMainPage.getInstance().addActivity(this);
		setContentView(R.layout.layout_welcome);
		// initViews creates mPager, so it must run before setViewPager below.
		initViews();
		initListener();

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		// Converts a radius in dp to pixels: 5 dp at density 2.0 gives 10 px. The padding on the
		// next line is in raw pixels and is not scaled.
		mIndicator.setRadius(5 * density);

		mIndicator.setPadding(40, 20, 40, 20);

	}

	private void initViews() {
		views = new ArrayList<View>();
		int n = images_slidePath.length;
		for (int i = 0; i < n; i++) {
			// Uses the int overload, so every page loads a drawable resource.
			View view = getView(i, (int) images_slidePath[i]);
			views.add(view);
		}

		vpAdapter = new ViewPagerAdapter(views, this);
		mPager = (ViewPager) findViewById(R.id.welcome_pager);
		mPager.setAdapter(vpAdapter);
		mPager.setOnPageChangeListener(this);

	}

	/**
	 * Loads the image from a caller-supplied address. It shares viewMap with the int overload, so
	 * a position already cached by either overload is returned without loading again.
	 */
	public View getView(int position, String imagePath) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = getLayoutInflater().inflate(R.layout.guide_item, null);
			ImageView image_item = (ImageView) rowView
					.findViewById(R.id.image);

			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(this);
			}
			bitmapUtils.display(image_item, imagePath);

			viewMap.put(position, rowView);
		}
		return rowView;
	}

	public View getView(int position, int imageResId) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = getLayoutInflater().inflate(R.layout.guide_item, null);
			ImageView image_item = (ImageView) rowView
					.findViewById(R.id.image);
			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(this);
			}
			bitmapUtils.display(image_item, "drawable://" + imageResId);
			viewMap.put(position, rowView);
		}
		return rowView;
	}

	private long lastTime = 0;

	/**
	 * Back must be pressed twice to leave. A press more than 2000 ms after the previous one only
	 * shows a toast, and a press within 2000 ms finishes. lastTime updates on every press: presses
	 * at 0 and 1500 ms finish at 1500 ms, while presses at 0 and 2500 ms toast twice.
	 */
	private void exit() {
		long time = System.currentTimeMillis();
		if (time - lastTime > 2000) {
			Toast.makeText(WelcomeActivity.this, R.string.confirm_exit,
					Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
		lastTime = time;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first down event of Back. Key repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// NoLogin false marks an account login; the outcome is handled in onActivityResult.
			Constants.NoLogin = false;
			startActivityForResult(new Intent(this, LoginActivity.class),
					requestCode);
			break;
		case R.id.btn_loacal_login:
			Constants.NoLogin = true;
			GlnkApplication.HAS_LOGIN=false;
			if (Constants.MainisStart) {
				init = true;
			}
			startActivity(new Intent(this, MainActivity.class));
			finish();

			break;
		case R.id.btn_experience:
			startActivity(new Intent(this, AroundDeviceListActivity.class));
			break;
		// Sign-up also clears loginFail, then opens MainActivity without an account and closes
		// this screen.
		case R.id.signup:
			Constants.NoLogin = true;
			GlnkApplication.HAS_LOGIN=false;
			Constants.loginFail = false;
			if (Constants.MainisStart) {
				init = true;
			}
			startActivity(new Intent(this, MainActivity.class));
			finish();

			break;
		case R.id.adddevice:
			// The first element is the auto-registered username, and an empty or null value means
			// none is registered yet.
			ArrayList userArrayList = UserInfo.getAuthRegUser(this);
			String userAuto = (String) userArrayList.get(0);

			if (TextUtils.isEmpty(userAuto)) {
				//说明没有注册免密账号，请注册
				presenter = new RegAutoPresenter(this, this);
				// Registration success continues in onAcivityResult, which opens the add-device
				// screen.
				presenter.authReg();
			} else {
				// Registers this activity with ReturnMainPage, then opens the add-device screen
				// with isFirstIn set to true. onAcivityResult runs the same steps.
				ReturnMainPage.getInstance().addActivity(this);
				Intent addadvice_intent = new Intent();
				addadvice_intent.setClass(this, ChoosetoAddActivity.class);
				addadvice_intent.putExtra("isFirstIn", true);
				startActivity(addadvice_intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Static flag set by the local-login and sign-up cases when MainActivity has already started.
	 * No code in this class resets it.
	 */
	public static boolean init = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request ending in RESULT_OK closes this screen; any other result returns
		// the user here.
		if (requestCode == this.requestCode
				&& resultCode == LoginActivity.RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.login).setOnClickListener(this);
		View sign = findViewById(R.id.signup);
		View adddevice = findViewById(R.id.adddevice);
		sign.setOnClickListener(this);
		adddevice.setOnClickListener(this);
		findViewById(R.id.btn_loacal_login).setVisibility(View.GONE);//隐藏
		findViewById(R.id.btn_loacal_login).setOnClickListener(this);
		findViewById(R.id.btn_experience).setOnClickListener(this); //体验模式
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * The contents of object are never read, so every callback from RegAutoPresenter opens the
	 * add-device screen.
	 */
	@Override
	public void onAcivityResult(Object[] object) {
		//说明没有注册免密账号，注册免密成功以后返回此
		ReturnMainPage.getInstance().addActivity(this);
		Intent addadvice_intent = new Intent();
		addadvice_intent.setClass(this, ChoosetoAddActivity.class);
		addadvice_intent.putExtra("isFirstIn", true);
		startActivity(addadvice_intent);

	}
}
