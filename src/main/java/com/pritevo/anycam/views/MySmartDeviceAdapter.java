/*
 * Fills a list view with Wi-Fi smart devices, one row per item, showing its name and an icon
 * chosen by its device type. Rows reuse recycled views through a holder stored in each view's tag.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;

import java.util.ArrayList;
import java.util.List;

public class MySmartDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<SmartSwithWifiDevice> list = new ArrayList<SmartSwithWifiDevice>();

	public MySmartDeviceAdapter(
			List<SmartSwithWifiDevice> list,
			Context context) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null list is ignored, and the current rows stay as they are.
	 */
	public void updatelist(List<SmartSwithWifiDevice> newlist) {
		if (newlist != null) {
			this.list = newlist;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder = null;
		// The ViewHolder constructor stores itself as the view's tag, so the getTag call below
		// works for new and for recycled views.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		SmartSwithWifiDevice vo = list.get(position);

		holder.address.setText(vo.getDevname());
		
		// Types "3" and "2" get the same icon; any other type leaves the image the row view
		// already shows.
		if(vo.getStrDtype().equals("3")){
			holder.iv_icon.setImageResource(R.drawable.icon_wifi_product_cell);
		}else if(vo.getStrDtype().equals("2")){
			holder.iv_icon.setImageResource(R.drawable.icon_wifi_product_cell);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;// 图标
		TextView address;
		ImageView status; // 在线离线状态

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.picture);
			address = (TextView) view.findViewById(R.id.address);
			status = (ImageView) view.findViewById(R.id.status);
			view.setTag(this);
		}
	}
	
}
