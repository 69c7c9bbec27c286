/*
 * Checks that three mirrored widgets, and the child inside the mirrored layout, draw with a
 * vertical scale of -1 while flip mode is on and 1 while it is off. Each widget is measured, laid
 * out and drawn at 100 × 40 px into a canvas that keeps the lowest Y scale it sees.
 */
package com.evvovex.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.LinearLayout;

import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.misc.Misc;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The mirrored widgets draw upside down while flip mode is on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirroredWidgetsTest extends HudTestCase {

	/** Records the lowest vertical scale the view draws with, read as each drawing state ends (native graphics keep the matrix). */
	private static class ScaleCanvas extends Canvas {
		/**
		 * This starts at 1, so a view that never scales keeps 1 and any flipped drawing state
		 * pulls it down to -1.
		 */
		float scaleY = 1;

		ScaleCanvas() {
			super(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void restore() {
			float[] values = new float[9];
			getMatrix().getValues(values);
			// The matrix is read before super.restore, while it still belongs to the state being
			// closed.
			scaleY = Math.min(scaleY, values[Matrix.MSCALE_Y]);
			super.restore();
		}
	}

	private static float drawnScale(View view) {
		// The exact 100 × 40 specs match the canvas bitmap, so the view fills it.
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 40);
		ScaleCanvas canvas = new ScaleCanvas();
		view.draw(canvas);
		return canvas.scaleY;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void widgetsFlipWithFlipMode() {
		// A one-slot array lets the anonymous child hand its scale out. It holds the value from
		// the latest draw of the layout.
		final float[] childScale = { 0 };
		MirroredLinearLayout layout = new MirroredLinearLayout(app());
		layout.addView(new View(app()) {
			@Override
			protected void onDraw(Canvas canvas) {
				float[] values = new float[9];
				canvas.getMatrix().getValues(values);
				childScale[0] = values[Matrix.MSCALE_Y];
			}
		}, new LinearLayout.LayoutParams(100, 40));
		View[] widgets = { new MirroredTextView(app()), new MirroredChronometer(app()), layout };
		// The true pass runs first, so a widget that stayed flipped after it would fail the false
		// pass.
		for (boolean flip : new boolean[] { true, false }) {
			HudSetting.fetch().setFlip(flip);
			// The flag is set both in HudSetting and in the shared preferences under
			// KEY_FLIP_MODE, and it is committed before any widget is drawn.
			Misc.mEditor.putBoolean(HudSetting.PrefKeys.KEY_FLIP_MODE, flip).commit();
			for (View widget : widgets) {
				assertEquals(widget.getClass().getSimpleName(), flip ? -1f : 1f, drawnScale(widget), 0f);
			}
			// The child's onDraw ran while the layout drew, so its matrix carries the layout's
			// flip.
			assertEquals("the layout's child", flip ? -1f : 1f, childScale[0], 0f);
		}
	}
}
