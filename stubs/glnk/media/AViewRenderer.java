/*
 * Stand-in for the camera P2P SDK's (glnk.*) renderer into an AView, which no registry serves: the view draws the
 * last frame through getMatrix(), and each drawn frame calls the invalidate callback.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {

	public interface InvalidateImgCallback {
		void imgCallback();
	}

	private final AView view;
	private final Matrix matrix = new Matrix();
	private InvalidateImgCallback callback;

	public AViewRenderer(Context context, AView view) {
		this.view = view;
		view.renderer = this;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void matrixChangeTo(Matrix m) {
		matrix.set(m);
		view.invalidate();
	}

	public void setInvalidateCallBack(InvalidateImgCallback callback) {
		this.callback = callback;
	}

	@Override
	void redraw() {
		view.invalidate();
		InvalidateImgCallback cb = callback;
		if (frame != null && cb != null)
			cb.imgCallback();
	}
}
