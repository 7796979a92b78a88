/*
 * Fetches a list of public cameras from the server and opens live video for the one tapped.
 * onCreate builds the list and calls loadArundData, which shows a loading dialog and runs the
 * request on the shared thread pool. The worker decodes the reply and passes the result to
 * handler, which fills devices and adapter on the main thread. The click listener reads devices by
 * row position, so the two lists must stay in the same order.
 */
package com.pritevo.anycam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.presenter.IAroundPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;

/**
 * 体验模式: the public cameras the server lists (request tid "9999"). A tap opens live video.
 */
public class AroundDeviceListActivity extends BaseActivity implements IAroundPresenter {

	/**
	 * Message codes from the worker to handler: LOADED carries the decoded list in msg.obj, and
	 * LOAD_FAIL carries nothing.
	 */
	private static final int LOADED = 1;
	private static final int LOAD_FAIL = 2;
	/** The list request has the form of a media list request (tid), so it goes to that script. */
	private static final String AROUND_PATH = "/media_list.php";

	/**
	 * Kept in step with adapter, so item i here is row i on screen; onItemClick depends on this.
	 */
	private ArrayList<AroundDeviceInfo> devices = new ArrayList<AroundDeviceInfo>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen has started finishing is dropped, so no dialog
			// or toast acts on a closing activity.
			if (isFinishing()) {
				return;
			}
			DialogUtil.dismissDialog();
			// On failure the list already shown stays as it was, and only the toast appears.
			if (msg.what == LOAD_FAIL) {
				showToast(R.string.network_fail_try);
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<AroundDeviceInfo> list = (ArrayList<AroundDeviceInfo>) msg.obj;
			devices.clear();
			adapter.clear();
			// A null list from the decoder leaves an empty screen instead of causing a crash.
			if (list != null) {
				devices.addAll(list);
				for (AroundDeviceInfo info : list) {
					adapter.add(info.getDevname());
				}
			}
			adapter.notifyDataSetChanged();
			// The empty text shows only when the cleared and refilled list has no items.
			emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_device_list);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.around_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		emptyView = (TextView) findViewById(R.id.around_empty);
		ListView listView = (ListView) findViewById(R.id.around_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		initListener();
		loadArundData();
	}

	@Override
	protected void initListener() {
		ListView listView = (ListView) findViewById(R.id.around_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AroundDeviceInfo info = devices.get(position);
				Intent intent = new Intent(AroundDeviceListActivity.this, GlnkPlayActivity.class);
				intent.putExtra("gid", info.getDevno());
				intent.putExtra("user", info.getDevuser());
				intent.putExtra("pswd", info.getDevpwd());
				// Every public camera is opened with gid type "1".
				intent.putExtra("gidtype", "1");
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadArundData() {
		DialogUtil.instance().showLoadingDialog(this, R.string.loading1);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.getInstance().post(Constants.ServerURL + AROUND_PATH,
						JsonGenerator.getInstance().getAroundJSONData());
				// A null or empty HTTP reply, or one that the decoder turns into null, counts as a
				// failed load.
				String json = result == null || result.length() == 0 ? null : JsonGenerator.getInstance().getDecodeString(result);
				if (json == null) {
					handler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				handler.obtainMessage(LOADED, JsonGenerator.getInstance().decodeArroundDevices(json)).sendToTarget();
			}
		});
	}
}
