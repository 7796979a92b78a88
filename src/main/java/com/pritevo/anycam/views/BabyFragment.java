/*
 * The device type comes from the fragment arguments in onCreateView. Each onResume and each state
 * change rebuilds two parallel lists in the same order: devices holds the matching DeviceInfo
 * objects and the adapter holds their display rows. A tapped row's position therefore indexes
 * straight into devices. Online state is not kept here; each rebuild reads it from the "status"
 * preferences, where a value above 0 counts as online.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices of one type (doorbell "6", baby "7", pet "8", fish-eye "9") with their
 * online state; a tap opens live video.
 */
public class BabyFragment extends Fragment {

	private static final String KEY_GIDTYPE = "gidtype";

	private String gidtype;
	private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ArrayAdapter<String> adapter;

	/**
	 * The context is unused. The type travels in the arguments bundle so that it survives the
	 * system recreating the fragment.
	 */
	public static BabyFragment newInstance(String gidtype, Context context) {
		BabyFragment fragment = new BabyFragment();
		Bundle args = new Bundle();
		args.putString(KEY_GIDTYPE, gidtype);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments leave gidtype null, and refresh then adds no rows.
		gidtype = getArguments() == null ? null : getArguments().getString(KEY_GIDTYPE);
		View view = inflater.inflate(R.layout.fragment_baby, container, false);
		ListView listView = (ListView) view.findViewById(R.id.baby_list);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(R.id.baby_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DeviceInfo info = devices.get(position);
				Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
				intent.putExtra("gid", info.getDevno());
				intent.putExtra("user", info.getDevuser());
				intent.putExtra("pswd", info.getDevpwd());
				intent.putExtra("gidtype", gidtype);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Rebuilds the rows from the device list and the states the main screen keeps in "status". */
	private void refresh() {
		// A resume or state change can arrive before the view exists or after the fragment is
		// detached. Without this check the adapter or getActivity() below would be null.
		if (adapter == null || getActivity() == null) {
			return;
		}
		// Both lists are cleared together so their indexes stay aligned for the tap handler.
		devices.clear();
		adapter.clear();
		if (Constants.listServer != null) {
			for (DeviceInfo info : Constants.listServer) {
				if (gidtype != null && gidtype.equals(info.getGidtype())) {
					devices.add(info);
					// A device with no stored state reads 0 and shows as offline. For example, a
					// stored 1 gives the row "name  online".
					int status = getActivity().getSharedPreferences("status", Context.MODE_PRIVATE)
							.getInt(info.getDevno(), 0);
					adapter.add(info.getDevname() + "  "
							+ getString(status > 0 ? R.string.online : R.string.offine));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** A device's state changed (the main screen has stored it already). */
	public void onChanged(String gid, int status) {
		if (getActivity() != null) {
			// The rebuild is posted to the UI thread because the adapter and list may only be
			// changed there. gid and status are ignored, since refresh rereads every device's
			// state.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	/** The device's push server; these rows do not use it. */
	public void onPushSvrInfo(String gid, String ip, int port) {
	}
}
