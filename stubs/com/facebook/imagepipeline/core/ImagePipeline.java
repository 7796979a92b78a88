/* Stand-in for Fresco (com.facebook.fresco), whose native loader does not start under Robolectric: the image pipeline. */
package com.facebook.imagepipeline.core;

import android.net.Uri;

/** No picture is loaded through this pipeline here, so its caches stay empty and there is nothing to evict or pause. */
public class ImagePipeline {
	public void evictFromMemoryCache(Uri uri) {
	}

	public void evictFromDiskCache(Uri uri) {
	}

	public void evictFromCache(Uri uri) {
	}

	public void pause() {
	}

	public void resume() {
	}
}
