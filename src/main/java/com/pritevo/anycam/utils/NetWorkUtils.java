package com.pritevo.anycam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pritevo.anycam.R;

/**
 * Whether the phone has a network connection.
 */
public class NetWorkUtils {
	public static boolean isNetwordConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** As isNetwordConnected, and tells the user when there is no connection. */
	public static boolean isNetworkAvailableCue(Context context) {
		boolean connected = isNetwordConnected(context);
		if (!connected) {
			Toast.makeText(context, R.string.err_not_network, Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
