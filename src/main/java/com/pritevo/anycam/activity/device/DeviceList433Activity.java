/*
 * Shows the 433 MHz sensors of one gateway and reloads them each time the screen resumes. load()
 * posts the gateway id and user name, encoded, to sen_info.php on a pool thread. It turns the
 * "slist" array into one JSON text per sensor and hands the list to the handler as LOADED, or
 * sends LOAD_FAIL. On the UI thread the handler replaces sensors and refills the adapter in the
 * same order, so a row's position indexes sensors, both for a tap and for the list handed to the
 * learn screen.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.views.TitleBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The 433 MHz sensors of the gateway named by the extra "gid" (sen_info.php). A tap opens the
 * sensor; the title bar's right icon learns a new one.
 */
public class DeviceList433Activity extends BaseActivity {

	private static final int LOADED = 1;
	private static final int LOAD_FAIL = 2;

	private String gid;
	/** JSON text of each sensor, as the sensor screens take it. */
	private ArrayList<String> sensors = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	/**
	 * Created on the UI thread with the no-argument constructor, so it runs on the main looper and
	 * may touch views; the loading dialog is dismissed for both outcomes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog();
			if (msg.what == LOAD_FAIL) {
				showToast(R.string.network_fail_try);
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<String> list = (ArrayList<String>) msg.obj;
			// sensors is replaced only here, on the UI thread, so a tap or the learn screen sees
			// the list the rows were built from.
			sensors = list;
			adapter.clear();
			for (String sensor : list) {
				JSONObject object = JsonGenerator.castStringToJson(sensor);
				// A sensor whose text does not parse as JSON shows its raw text; one without
				// "senname" shows the empty string optString returns.
				adapter.add(object == null ? sensor : object.optString("senname"));
			}
			adapter.notifyDataSetChanged();
			// An empty list, for example when the server's slist is empty or "null", shows the
			// empty-list view instead of rows.
			findViewById(R.id.list433_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list433);
		gid = getIntent().getStringExtra("gid");
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(gid);
		titlebar.setRightIncon(R.drawable.adddevice);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this) {
			@Override
			public void ClickRight() {
				Intent intent = new Intent(DeviceList433Activity.this, Device433LearnActivity.class);
				intent.putExtra("gid", gid);
				// The learn screen gets the sensors from the last load; before the first answer
				// this is the empty list the field starts with.
				intent.putStringArrayListExtra("list", sensors);
				startActivity(intent);
			}
		});
		// The adapter has its own backing list, separate from sensors, so adapter.clear() in the
		// handler never empties sensors.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.list433)).setAdapter(adapter);
		initListener();
	}

	@Override
	protected void initListener() {
		((ListView) findViewById(R.id.list433)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DeviceList433Activity.this, DeviceEdit433Activity.class);
				intent.putExtra("gid", gid);
				// position matches sensors because the handler adds the rows in the same order as
				// the list.
				intent.putExtra("json_value433", sensors.get(position));
				startActivity(intent);
			}
		});
	}

	/** The list is read again each time the screen shows, after a sensor was added, changed or deleted. */
	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		// The handler dismisses this dialog for either message.
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.get_alarm_433));
		String[] keys = { "gwdevno", "ua" };
		String[] values = { gid, Constants.USER_NAME };
		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		// The request JSON is trimmed and encoded on the UI thread; only the network call runs on
		// the pool.
		final String postChar = JsonGenerator.encode_decode.encode(json.toString().trim());
		final String url = Constants.ServerURL + "/sen_info.php";
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.getInstance().post(url, postChar);
				// A failed post (null) and an answer without "slist" both end as LOAD_FAIL.
				String slist = result == null ? null : JsonGenerator.getInstance().getString(result, "slist");
				if (slist == null) {
					handler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				ArrayList<String> list = new ArrayList<String>();
				try {
					// An empty slist or the text "null" means a gateway with no sensors, and the
					// empty list is still sent as LOADED.
					if (slist.length() > 0 && !slist.equalsIgnoreCase("null")) {
						JSONArray array = new JSONArray(slist);
						for (int i = 0; i < array.length(); i++) {
							// Each element must be an object; any other element raises
							// JSONException, and the whole load counts as failed.
							list.add(array.getJSONObject(i).toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				handler.obtainMessage(LOADED, list).sendToTarget();
			}
		});
	}
}
