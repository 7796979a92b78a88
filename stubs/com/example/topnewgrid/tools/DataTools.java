// Stand-in for DataTools of the copied "TopNewGrid" channel-editor sample (com.example.topnewgrid.tools),
// which no registry serves: only the dp-to-pixel conversion the app calls.
package com.example.topnewgrid.tools;

import android.content.Context;

public class DataTools {

	/** dp to pixels on this screen, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
