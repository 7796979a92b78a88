/*
 * Decodes the local picture at the given path into a Bitmap and shows it full screen. A fallback
 * view appears when there is no path or the file cannot be decoded, and tapping the picture closes
 * the screen.
 */
package com.pritevo.anycam.activity.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.pritevo.anycam.R;

/**
 * Shows one alarm picture, the local file named by the extra "url", full screen. A tap closes it.
 */
public class ImageShower extends AppCompatActivity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		ImageView image = (ImageView) findViewById(R.id.image_shower_img);
		String path = getIntent().getStringExtra("url");
		if (path != null) {
			// decodeFile returns null for a missing or undecodable file, which leads to the
			// fallback view.
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			findViewById(R.id.image_shower_none).setVisibility(View.VISIBLE);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			// The bitmap is recycled when the screen is destroyed, freeing its pixel memory at
			// once.
			bitmap.recycle();
			bitmap = null;
		}
	}
}
