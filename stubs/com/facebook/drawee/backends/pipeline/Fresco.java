/* Stand-in for Fresco (com.facebook.fresco), whose native loader does not start under Robolectric: the image pipeline entry point. */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
	private static ImagePipeline imagePipeline;

	public static synchronized void initialize(Context context) {
		if (imagePipeline == null) {
			imagePipeline = new ImagePipeline();
		}
	}

	public static synchronized ImagePipeline getImagePipeline() {
		if (imagePipeline == null) {
			throw new NullPointerException("Fresco was not initialized!");
		}
		return imagePipeline;
	}
}
