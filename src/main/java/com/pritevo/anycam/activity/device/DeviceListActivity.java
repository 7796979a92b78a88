/*
 * Lists the device ids handed in by a LAN search and returns the tapped one to the caller as the
 * activity result. A missing extra is treated as an empty list, which shows the empty-list view.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;

/**
 * The ids a LAN search found (extra "devicelist"). A tap returns the chosen id as
 * "lansearchresult" with RESULT_OK.
 */
public class DeviceListActivity extends BaseActivity {

	private ArrayList<String> gids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.device_list_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		gids = getIntent().getStringArrayListExtra("devicelist");
		if (gids == null) {
			gids = new ArrayList<String>();
		}
		if (gids.isEmpty()) {
			findViewById(R.id.device_list_empty).setVisibility(View.VISIBLE);
		}
		ListView listView = (ListView) findViewById(R.id.device_list);
		// The adapter wraps gids itself, so a row's position indexes gids directly in the click
		// listener.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, gids));
		initListener();
	}

	@Override
	protected void initListener() {
		ListView listView = (ListView) findViewById(R.id.device_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("lansearchresult", gids.get(position));
				// The result is set before finish(); leaving with the system back key without a
				// tap gives the default RESULT_CANCELED and no data.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
