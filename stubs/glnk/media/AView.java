/* Stand-in for the camera P2P SDK's (glnk.*) video view, which no registry serves: draws its renderer's frame. */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AView extends View {

	AViewRenderer renderer;

	public AView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap f = renderer == null ? null : renderer.frame;
		if (f != null)
			canvas.drawBitmap(f, renderer.getMatrix(), null);
	}
}
