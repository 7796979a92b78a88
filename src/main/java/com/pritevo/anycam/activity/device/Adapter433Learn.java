/*
 * Binds a list of strings to plain rows built by AdapterAddAp.rowView. The list is held, not
 * copied, so later changes by the caller show after notifyDataSetChanged.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The address codes learned from 433 MHz sensors, one text row each.
 */
public class Adapter433Learn extends BaseAdapter {

	private final Context context;
	private final List<String> list;

	public Adapter433Learn(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so getItem and getView are never asked for a position.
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
		// Recycled rows are TextViews made by rowView, so the cast holds; a new row is built only
		// when none is passed in.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = AdapterAddAp.rowView(context);
		}
		row.setText(list.get(position));
		return row;
	}
}
