/*
 * Stand-in for the camera P2P SDK's (glnk.*) video renderer, which no registry serves: keeps the last frame the
 * player hands it and reports its size.
 */
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}

	private OnVideoSizeChangedListener sizeListener;
	Bitmap frame;

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	public int getVideoWidth() {
		Bitmap f = frame;
		return f == null ? 0 : f.getWidth();
	}

	public int getVideoHeight() {
		Bitmap f = frame;
		return f == null ? 0 : f.getHeight();
	}

	/** A copy of the last frame, or null before the first one. */
	public Bitmap getFrame() {
		Bitmap f = frame;
		return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
	}

	public void clearScreen() {
		frame = null;
		redraw();
	}

	void render(Bitmap bitmap) {
		Bitmap old = frame;
		frame = bitmap;
		if ((old == null || old.getWidth() != bitmap.getWidth() || old.getHeight() != bitmap.getHeight())
				&& sizeListener != null)
			sizeListener.onVideoSizeChanged(this, bitmap.getWidth(), bitmap.getHeight());
		redraw();
	}

	abstract void redraw();
}
