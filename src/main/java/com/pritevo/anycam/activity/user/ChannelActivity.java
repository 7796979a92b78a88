/*
 * Shows the main screen's tabs as a list that does nothing on a tap, and returns CHANNELRESULT
 * whenever the screen is left. The list holds the camera and AP camera tabs, plus the scene tab
 * only when Constants.NoLogin is false.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;

/**
 * The main screen's tabs. The tab list is fixed (MainActivity.initColumnData), so this screen
 * shows it; leaving answers CHANNELRESULT, which makes the main screen rebuild its tabs.
 */
public class ChannelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.channel_title);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickLeft() {
				// The title bar's back also goes through onBackPressed, so both ways of leaving
				// send CHANNELRESULT.
				onBackPressed();
			}

			@Override
			public void ClickRight() {
			}
		});
		ArrayList<String> tabs = new ArrayList<String>();
		tabs.add(getString(R.string.tab_camera));
		tabs.add(getString(R.string.tab_apcamera));
		// Without login there is no scene tab, so two rows show; with login there are three.
		if (!Constants.NoLogin) {
			tabs.add(getString(R.string.tab_scene));
		}
		ListView listView = (ListView) findViewById(R.id.channel_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tabs));
		initListener();
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onBackPressed() {
		// No data Intent goes with the result; the result code alone tells the main screen to
		// rebuild.
		setResult(MainActivity.CHANNELRESULT);
		finish();
	}
}
