/*
 * Draws a light-grey touch marker: a faint filled disc of 20 dp radius with a darker outline,
 * centred on the last reported position. setPosition turns screen coordinates into view
 * coordinates and makes the marker visible; show and hide only flip the flag. Redrawing must be
 * requested by the caller.
 */
package remotecontrol.host.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import unnamed.AppUtil;

public class TouchView extends View {
	public boolean visible = false;
	public Paint paint;
	public RectF bounds;

	public float radius;

	public TouchView(Context context) {
		super(context);
		visible = false;
		paint = new Paint();
		bounds = new RectF();

		radius = AppUtil.dpToPx(context, 20);
	}

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	public void setPosition(short x, short y) {
		visible = true;

		Point location = AppUtil.getViewLocation(this);
		// For example, screen y 900 with the view at y 60 centres the disc at 840.
		x = (short) (x - location.x);
		y = (short) (y - location.y);

		bounds.left = x - radius;
		bounds.right = x + radius;
		bounds.top = y - radius;
		bounds.bottom = y + radius;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (visible) {
			paint.setColor(Color.LTGRAY);
			// Alpha must be set after setColor, which would otherwise overwrite it.
			paint.setAlpha(50);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			canvas.drawOval(bounds, paint);

			paint.setColor(Color.LTGRAY);
			paint.setAlpha(150);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);
			canvas.drawOval(bounds, paint);
		}
	}

}
