/*
 * Shows the app's about screen. onCreate sets the title bar and fills a text view with the string
 * from getVersion, which reads the package version name through the PackageManager and adds the
 * Glnk library build date on a second line, each value behind a label taken from resources.
 */
package com.pritevo.anycam.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.GlnkClient;

public class SoftAboutActivity extends BaseActivity {
	TitleBarView titlebar;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_software_about);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.about);
		tv = (TextView) findViewById(R.id.about_appversion);
		tv.setText(this.getVersion());
	}

	/**
	 * Example result: the version label plus versionName, then a newline, then the library label
	 * plus the build date.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = pkgInfo.versionName;
			versionName = this.getResources().getString(R.string.version_name)
					+ versionName;
			String libVersionLabel = this.getString(R.string.libversion_name);
			GlnkClient.getInstance();
			versionName = versionName + "\n"
					+ libVersionLabel
					+ GlnkClient.getGlnkBuildDate();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the package not being found, yields an empty string, so the
			// about text shows blank.
			return "";
		}
		return versionName;
	}

	@Override
	protected void initListener() {
	}

}
