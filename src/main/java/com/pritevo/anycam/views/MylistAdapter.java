/*
 * Backs the device list: each row shows a device number and name, an image, an online state and
 * buttons for edit, delete and cloud. Images come from picsMap, which maps lowercased device
 * numbers to local file paths; statusMap maps device numbers to numeric status codes. Both maps
 * are pushed in through the update methods, and each update redraws the rows. Button clicks are
 * passed to MainActivity, to fragmentListView when type is "1" and to local_fragmentListView
 * otherwise. MyOnScrollListener reloads the visible images from the ImageDowloader cache once
 * scrolling stops.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.image.ImageDowloader;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	private Context mContext = null;
	private static String TAG = "MylistAdapter";

	ArrayList<Integer> statuslist ;
	List<DeviceInfo> list;
	Bitmap bmp;
	ArrayList<String> path;
	ArrayList<String> picname;
	BitmapUtils bitmapUtils;
	private ImageDowloader dowloader = null;
	/**
	 * The range of visible positions, end exclusive, recorded by onScroll and used up by
	 * onScrollStateChanged.
	 */
	private int end_index;
	private int start_index;
	/**
	 * Set true by any scroll state change and reset to false by updateRealStatus.
	 */
	public boolean isInit = false;
	private HashMap<String, String> picsMap;
	private HashMap<String, String> statusMap;
	private ListView mylistView;
	private DisplayImageOptions options;
	private String type;

	/**
	 * Leaves type null; then the delete and edit buttons do nothing, and an icon click ends in a
	 * caught NullPointerException.
	 */
	public MylistAdapter(ArrayList<Integer> statuslist,
			List<DeviceInfo> list, Context context,
			ArrayList<String> path, ArrayList<String> picname) {
		this.mContext = context;
		this.list = list;
		this.statuslist=statuslist;
		this.bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.testlist);
		this.bitmapUtils=new BitmapUtils(context);
		this.path=path;
		this.picname=picname;
		isInit = false;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.testlist)
		.showImageForEmptyUri(R.drawable.testlist)
		.showImageOnFail(R.drawable.testlist).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}
	public MylistAdapter(ArrayList<Integer> statuslist,
			List<DeviceInfo> list, Context context,
			ArrayList<String> path, ArrayList<String> picname,String type) {
		this.mContext = context;
		this.list = list;
		this.statuslist=statuslist;
		this.bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.testlist);
		this.bitmapUtils=new BitmapUtils(context);
		this.path=path;
		this.picname=picname;
		isInit = false;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.testlist)
		.showImageForEmptyUri(R.drawable.testlist)
		.showImageOnFail(R.drawable.testlist).cacheInMemory(true)
		.cacheOnDisc(true).build();
		this.type=type;
	}

	/**
	 * A null list becomes an empty list, so getCount returns 0 and no rows show.
	 */
	public void updatelist(List<DeviceInfo> templist) {
		if (templist == null) {
			list = new ArrayList<DeviceInfo>();
			notifyDataSetChanged();
		} else {
			list = templist;
			this.notifyDataSetChanged();
		}
	}
	public void updatestatus(ArrayList<Integer> statuslist2) {
	}
	/**
	 * Replaces the lists only when both are non-null.
	 */
	public void updatepic(ArrayList<String> path2,ArrayList<String> picname2) {
		if(path2!=null&&picname2!=null){
			this.path=path2;
			this.picname=picname2;
			this.notifyDataSetChanged();
		}
	}
	public void updateRealPics(HashMap<String, String> realList) {
		picsMap = realList;
		notifyDataSetChanged();
	}

	public void updateRealStatus(HashMap<String, String> statusList) {
		// Resets isInit before the new statuses are drawn.
		isInit = false;
		statusMap = statusList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_itemup, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets each row's height to 9/16 of the screen width; for a 1080 px screen, 1080*9/16 =
		// 607 with integer division.
		ViewGroup.LayoutParams layoutParams = holder.footView.getLayoutParams();
		if (mContext != null) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = width * 9 / 16;
			layoutParams.height = height;
			holder.footView.setLayoutParams(layoutParams);
		}
		holder.address.setText(mContext.getString(R.string.gid_)+ list.get(position).getDevno());
		holder.dName.setText(list.get(position).getDevname());
		// The owner badge shows only when ownerflag is "1" and the device number contains "gw".
		if (list.get(position).getOwnerflag().equals("1")&&list.get(position).getDevno().contains("gw")) {
			convertView.findViewById(R.id.owner).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.owner).setVisibility(View.GONE);
		}

		final String devNo = list.get(position).getDevno();
		String path = null;
		if(picsMap != null){
			// picsMap is keyed by the lowercased device number, while statusMap below uses the
			// number as given.
			path = picsMap.get(devNo.toLowerCase());
		}
		// The position tag lets MyOnScrollListener find this row's icon with findViewWithTag.
		holder.iv_icon.setTag(position);  
		if(path == null)
		{
			holder.iv_icon.setImageResource(R.drawable.testlist);
		}
		if(path != null)
		{
			// The stored path is turned into a file URI, so it is expected to be a local file.
			Uri iconUri = Uri.parse("file:///" + path);  	
			holder.iv_icon.setImageURI(iconUri);
		}
		// A missing map, a missing entry or an empty string all leave status 0, which the default
		// case shows as offline.
		int currItemStatus = 0;
		if(statusMap != null){
			String statusReal = statusMap.get(devNo);
			if(statusReal == null){
				currItemStatus = 0;
			}else if(statusReal.equals("")){
				currItemStatus = 0;
			}else{
				currItemStatus = Integer.valueOf(statusReal);
			}
		}
		// Codes 1, 2 and 3 mean online; -1, -2, -5400 and any other value mean offline.
		switch (currItemStatus) {
		case 1:
			holder.isonline.setText(R.string.online);
			holder.status.setImageResource(R.drawable.online);
			break;
		case 2:
			holder.isonline.setText(R.string.online);
			holder.status.setImageResource(R.drawable.online);
			break;
		case -1:
			holder.isonline.setText(R.string.offine);
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -2:
			holder.isonline.setText(R.string.offine);
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -5400:
			holder.isonline.setText(R.string.offine);
			holder.status.setImageResource(R.drawable.offine);
			break;
		case 3:
			holder.isonline.setText(R.string.online);
			holder.status.setImageResource(R.drawable.online);
			break;
		default:
			holder.status.setImageResource(R.drawable.offine);
			holder.isonline.setText(R.string.offine);
			break;
		}
		// The listeners capture position and read list when clicked, so they act on whatever list
		// the adapter holds at that time.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext is cast to MainActivity, so this adapter must be created with that
				// activity as its context.
				if (mContext != null && ((MainActivity) mContext).fragmentListView != null && list != null && type != null) {
					if(type.equals("1")){
						((MainActivity) mContext).fragmentListView.deleteDeivce(position);
					}else{
						((MainActivity) mContext).local_fragmentListView.deleteDeivce(position);
					}
				}
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext != null && ((MainActivity) mContext).fragmentListView != null && list != null && type != null) {
					try {
						if(type.equals("1")){
							((MainActivity) mContext).fragmentListView.toEdit(list
									.get(position));
						}else{
							((MainActivity) mContext).local_fragmentListView.toEdit(list
									.get(position));
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The cloud button shows only when the device status is "1", and never while
		// Constants.NoLogin is set.
		String s=list.get(position).getStatus();
		if(s==null){
			holder.iv_cloud.setVisibility(View.GONE);
		}
		else if(s.equals("1")){
			holder.iv_cloud.setVisibility(View.VISIBLE);
		}
		else{
			holder.iv_cloud.setVisibility(View.GONE);
		}
		if (Constants.NoLogin) {
			holder.iv_cloud.setVisibility(View.GONE);
		}

		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext != null && ((MainActivity) mContext).fragmentListView != null && list != null) {
					try {
						if(type.equals("1")){
							((MainActivity) mContext).fragmentListView.showDevice(list
									.get(position));
						}else{
							((MainActivity) mContext).local_fragmentListView.showDevice(list
									.get(position));
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Refreshes cloud status through fragmentListView whatever the type is.
		holder.iv_cloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext != null && ((MainActivity) mContext).fragmentListView != null && list != null) {
					((MainActivity) mContext).fragmentListView.freshDeviceCloudStatus(list.get(position));
				}
			}
		});
		return convertView;
	}
	public class ViewHolder {
		ImageView iv_icon;
		ImageView delete;
		ImageView edit;
		ImageView iv_cloud;
		View footView;
		TextView address;
		ImageView status; // 在线离线状态
		TextView dName;
		TextView isonline;
		public ViewHolder(View view) {
			// The holder stores itself as the view's tag, so getView can get it back from a
			// recycled view.
			footView = view.findViewById(R.id.RelaEachList);
			iv_icon = (ImageView) view.findViewById(R.id.picture);
			address = (TextView) view.findViewById(R.id.address);
			status = (ImageView) view.findViewById(R.id.status);
			dName = (TextView) view.findViewById(R.id.dname);
			edit = (ImageView) view.findViewById(R.id.item_set);
			delete = (ImageView) view.findViewById(R.id.item_delete);
			iv_cloud=(ImageView) view.findViewById(R.id.item_cloud);
			isonline=(TextView) view.findViewById(R.id.isonline);
			view.setTag(this);
		}
	}
	/**
	 * When scrolling stops, refills icons for positions start_index up to end_index - 1 from the
	 * ImageDowloader cache. picsMap must be non-null.
	 */
	public class MyOnScrollListener implements AbsListView.OnScrollListener { 
	    public void onScrollStateChanged(AbsListView view, int scrollState) { 
			isInit = true;
	        switch (scrollState) { 
	        // 当不滚动时 
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
	            	// start_index moves up to end_index, so a second idle event with no onScroll
	            	// in between loads nothing.
	            	while(start_index < end_index){
	            		ImageView img = (ImageView)view.findViewWithTag(start_index);
	            		String devNo = list.get(start_index).getDevno();
	            		String path = picsMap.get(devNo.toLowerCase());
	            		if(path != null){
	                		if(dowloader == null){
	                			dowloader = new ImageDowloader(mContext);
	                		}
	                		Bitmap bitMap = null;
	                		try {
	                			// The cache key is the path with every non-word character removed;
	                			// for example "/a/b_1.jpg" becomes "ab_1jpg".
	                			String key = path.replaceAll("[^\\w]", "");
	    	            		bitMap = dowloader.showCacheBitmap(key);
							} catch (Exception e) {
							}
	                		// A cache miss or an exception from the lookup leaves the placeholder
	                		// image.
	                		if(bitMap == null){img.setImageResource(R.drawable.testlist);}
	                		if(bitMap != null){
	                			img.setImageBitmap(bitMap);
	                		}
	                	}else{
	            			img.setImageResource(R.drawable.testlist);
	            		}
	            		start_index ++;
	            	}
	                 break; 
	         } 
	     } 
	      
	     public void onScroll(AbsListView view, int firstVisibleItem, 
	                       int visibleItemCount, int totalItemCount) { 
	    	 // Records the visible range, for example first 3 and count 5 gives positions 3 to 7,
	    	 // for the next idle state.
	    	 start_index = firstVisibleItem;
	    	 end_index = firstVisibleItem + visibleItemCount;
	     } 
	 } 
}
