/*
 * Backs a list of cloud rental plans (CloudRentInfo), showing each plan's name and rent in a
 * recycled row view. Selection is stored in the items themselves: seletedPosition gives state 1 to
 * one row and 0 to the rest, then asks the list to redraw. getView paints selected rows with the
 * focused background and white text and other rows with the normal look. When onlyShow is set,
 * state is ignored and every row gets the neutral look.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor assigns the caller's list reference, so row state changes made here are seen
	 * by the caller, and this initial empty list is always replaced.
	 */
	ArrayList<CloudRentInfo> datas = new ArrayList<CloudRentInfo>();
	/**
	 * When true every row is drawn with the neutral background and black text whatever its state.
	 */
	private boolean onlyShow = false;

	public OrderAdapter(Context context, ArrayList<CloudRentInfo> datas, boolean onlyShow) {
		mContext = context;
		this.datas = datas;
		this.onlyShow = onlyShow;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position; rows have no stable ids.
		return position;
	}

	/**
	 * Gives the row at position state 1 and every other row 0, then redraws. A position outside
	 * 0..size-1 matches no row, so all rows end up deselected; for example size 3 with position 5
	 * clears them all.
	 */
	public void seletedPosition(int position) {
		int n = datas.size();
		CloudRentInfo info;
		for (int i = 0; i < n; i++) {
			info = datas.get(i);
			if (i == position) {
				info.setState(1);
			} else {
				info.setState(0);
			}
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given; the ViewHolder kept as the view's
		// tag saves the findViewById lookups for reused rows.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_order_item, null);
			holder = new ViewHolder();
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_rent);
			holder.txtDays = (TextView) convertView.findViewById(R.id.txt_days);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CloudRentInfo item = (CloudRentInfo) getItem(position);
		holder.txtDays.setText(item.getName());
		holder.txtPrice.setText(item.getRent());
		// Background and text colors are set on every call, not just on inflation, because a
		// recycled view still carries the look of the row it showed before.
		if (onlyShow) {
			convertView.setBackgroundResource(R.drawable.shap_combo_gr);
			holder.txtDays.setTextColor(Color.BLACK);
			holder.txtPrice.setTextColor(Color.BLACK);
		} else {
			if (item.getState() == 0) {
				convertView.setBackgroundResource(R.drawable.shap_combo_nm);
				holder.txtDays.setTextColor(Color.BLACK);
				holder.txtPrice.setTextColor(Color.BLACK);
			} else {
				convertView.setBackgroundResource(R.drawable.shap_combo_fc);
				holder.txtDays.setTextColor(Color.WHITE);
				holder.txtPrice.setTextColor(Color.WHITE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView txtDays;
		TextView txtPrice;
	}
}
