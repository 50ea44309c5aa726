/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {
	public final float radius;

	public RoundOutlineProvider(float radius) {
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		// Reads the size on each call, so the outline follows the view's current bounds.
		ViewUtils2.setRoundRectOutline(outline, view.getWidth(), view.getHeight(), radius);
	}
}
