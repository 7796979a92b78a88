package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The Wi-Fi networks found by a scan, one row each with the network's name (SSID); row positions are the
 * positions in the list.
 */
public class AdapterAddAp extends BaseAdapter {

	private final Context context;
	private final List<ScanResult> list;

	public AdapterAddAp(Context context, List<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = rowView(context);
		}
		row.setText(list.get(position).SSID);
		return row;
	}

	/** A plain text row, dark on white, shared with Adapter433Learn. */
	static TextView rowView(Context context) {
		TextView row = new TextView(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(Color.rgb(33, 33, 33));
		row.setBackgroundColor(Color.WHITE);
		return row;
	}
}
