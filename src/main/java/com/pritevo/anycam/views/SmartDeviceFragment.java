/*
 * Shows the shared Constants.smartDeviceList at once when the tab resumes. If a user name is set,
 * it then asks the server on a pool thread. After that call it reads the same shared list again
 * and posts it to the adapter on the UI thread. The refreshed data is taken from that shared list,
 * not from a return value of the request.
 */
package com.pritevo.anycam.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品: the user's smart Wi-Fi items, read again from the server each time the tab shows.
 */
public class SmartDeviceFragment extends Fragment {

	private MySmartDeviceAdapter adapter;

	public static SmartDeviceFragment newInstance(String title, Context context) {
		return new SmartDeviceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smart_device, container, false);
		ListView listView = (ListView) view.findViewById(R.id.smart_list);
		adapter = new MySmartDeviceAdapter(new ArrayList<SmartSwithWifiDevice>(), getActivity());
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(R.id.smart_empty));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.updatelist(Constants.smartDeviceList);
		// Without a user name only the list already in memory is shown and no request is made.
		if (Constants.userName == null || Constants.userName.length() == 0) {
			return;
		}
		final Context context = getActivity().getApplicationContext();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				returnCodeResolve.getSmartDevicelists(context, Constants.userName);
				// The shared list is read on the worker thread right after the request returns;
				// updatelist itself runs on the UI thread.
				final List<SmartSwithWifiDevice> list = Constants.smartDeviceList;
				final Activity activity = getActivity();
				// Once the fragment is detached there is no activity to post to, so the fetched
				// list is dropped.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.updatelist(list);
						}
					});
				}
			}
		});
	}
}
